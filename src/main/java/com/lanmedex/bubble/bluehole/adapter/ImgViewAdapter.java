/*
 * Backs a list of Photo items, each row showing a local image with a delete badge, or the layout's
 * placeholder when the photo has no path. The list is held by reference and changed through add
 * and del, and each of those calls notifyDataSetChanged so the view redraws. getView reuses rows
 * through a ViewHolder tag. A tap on an image opens PreviewActivity with the tapped position, the
 * index of a photo whose id is "add", and the whole list.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.photo.Photo;
import com.lanmedex.bubble.bluehole.activity.photo.PreviewActivity;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import java.util.ArrayList;

/**
 * 图片显示 Adapter
 */
public class ImgViewAdapter extends BaseAdapter {

    LayoutInflater inflater;
    Context context;
    ArrayList<Photo> list;

    public void add(Photo photo) {
        this.list.add(photo);
        this.notifyDataSetChanged();
    }

    /**
     * Stores the caller's own ArrayList, not a copy, so later add and del calls also change the
     * caller's list.
     */
    public void add(ArrayList<Photo> list) {
        this.list = list;
        this.notifyDataSetChanged();
    }

    public ImgViewAdapter(Context context, ArrayList<Photo> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * ArrayList.remove(Object) drops the first element equal to photo; if none matches, the list
     * is unchanged but the view still refreshes.
     */
    public void del(Photo photo) {
        this.list.remove(photo);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Photo getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so after add or del the same id can point at a different
        // photo.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Photo p = list.get(position);

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.adapter_img_item, parent, false);
            holder.mImg = (ImageView) convertView.findViewById(R.id.id_index_gallery_item_image);
            holder.delImg = (ImageView) convertView.findViewById(R.id.item_del);
            // Captured once per inflated row, before any image is loaded into it, so it holds the
            // layout's own drawable for rows without a path.
            holder.defaultImg = holder.mImg.getDrawable();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置图片
        if (p.imgPath != null) {
            ImageManager.getImageLoader().displayImage("file://" + p.imgPath, holder.mImg);
            holder.delImg.setVisibility(View.VISIBLE);
            holder.delImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImgViewAdapter.this.del(p);
                }
            });
        } else {
            // A recycled row may still show another photo and carry its delete listener, so the
            // placeholder is restored, the badge hidden and its listener cleared.
            holder.mImg.setImageDrawable(holder.defaultImg);
            holder.delImg.setVisibility(View.GONE);
            holder.delImg.setOnClickListener(null);
        }
        holder.mImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, PreviewActivity.class);
                // position is the value captured when the row was bound, while the list below is
                // read at tap time.
                intent.putExtra("position", position);

                // The loop does not stop at a match, so with several "add" ids the last index
                // wins; with none, addIndex is left out of the intent.
                for (int i = 0; i < list.size(); i++) {
                    Photo p = list.get(i);
                    if (p.id != null && p.id.equals("add")) {
                        intent.putExtra("addIndex", i);
                    }
                }

                intent.putExtra("com.lanmedex.bubble.bluehole.PHOTO_LIST", list);
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    private class ViewHolder {

        ImageView mImg;

        ImageView delImg;

        android.graphics.drawable.Drawable defaultImg;
    }

}
