/*
 * Shows a grid of round user head images for one box. Each cell loads its image from the user's
 * head-image name, or clears it when there is none. Tapping any head opens the box's good list for
 * the adapter-wide box code. The adapter reads the caller's list directly, so later changes
 * through add or update are picked up on the next notifyDataSetChanged.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.BoxGoodListActivity_;
import com.lanmedex.bubble.bluehole.entity.BoxGoodUser;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class GiveGoodUserGridAdapter extends BaseAdapter {
    List<BoxGoodUser> list;
    Context context;
    LayoutInflater inflater;
    /**
     * One code shared by every cell, so each head click opens the same box list whichever user was
     * tapped.
     */
    String boxCode;

    public GiveGoodUserGridAdapter(Context context, List<BoxGoodUser> list,String code) {
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.boxCode=code;
    }

    /**
     * Swaps in a new list reference instead of appending to the old one; passing null leaves the
     * grid empty through the null checks below.
     */
    public void add(List<BoxGoodUser> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so the list must already be non-null or list.add throws.
     */
    public void update(BoxGoodUser boxGoodUser) {
        list.add(boxGoodUser);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return list == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled cells reuse their holder, so the image lookup runs only once per inflated cell.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_give_good_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.box_good_user_head = (CircleImageView) convertView.findViewById(R.id.box_good_user_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String headImg = list.get(position).getHeadImage();
        // A fixed style suffix is added to the image name to build the request.
        if (headImg != null) {
            ImageManager.getImageLoader().displayImage("http://images.example/" + headImg + "@!p-l-h-e-280-n", viewHolder.box_good_user_head, ImageManager.nohcOptions);
        } else {
            // A null URI still goes through the loader, so a recycled cell does not keep showing
            // an earlier user's picture.
            ImageManager.getImageLoader().displayImage(null, viewHolder.box_good_user_head, ImageManager.nohcOptions);
        }
        // The listener is set again on every bind; it only captures boxCode, so the position does
        // not matter.
        viewHolder.box_good_user_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent= BoxGoodListActivity_.intent(context).get();
                intent.putExtra("boxCode",boxCode);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder {
        CircleImageView box_good_user_head;
    }
}
