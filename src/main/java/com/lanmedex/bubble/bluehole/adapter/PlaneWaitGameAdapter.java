/*
 * Feeds a grid of players waiting for a plane game, showing each PlaneGameInfo's user name under a
 * round avatar. getView reuses a recycled cell when one is passed in; otherwise it inflates the
 * shared cell layout and caches its two views in a ViewHolder tag before filling them. setDataList
 * only replaces the list reference and does not call notifyDataSetChanged.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.entity.UserBase;
import com.lanmedex.bubble.bluehole.mina.PlaneGameInfo;
import com.lanmedex.bubble.bluehole.util.ImageManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PlaneWaitGameAdapter extends BaseAdapter {
    List<PlaneGameInfo> dataList = new ArrayList<PlaneGameInfo>();
    Context ctx;

    public PlaneWaitGameAdapter(Context ctx, List<PlaneGameInfo> dataList) {
        super();
        this.dataList = dataList;
        this.ctx = ctx;
    }

    @Override
    public int getCount() {
        // A null list reports zero cells.
        return this.dataList == null ? 0 : this.dataList.size();
    }

    @Override
    public UserBase getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        PlaneGameInfo pgi = dataList.get(position);
        if (convertView == null) {
            // Requires an Activity context: the cast throws ClassCastException for any other
            // Context once a fresh cell must be inflated.
            convertView = ((Activity) ctx).getLayoutInflater().inflate(
                    R.layout.i_grid_plane_item, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.palne_wait_user_img = (CircleImageView) convertView
                    .findViewById(R.id.palne_wait_user_img);
            viewHolder.palne_wait_user_name = (TextView) convertView
                    .findViewById(R.id.palne_wait_user_name);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The name and the avatar are both set on every call, for reused and new cells alike, so a
        // recycled cell gets this entry's content.
        viewHolder.palne_wait_user_name.setText(pgi.getUserName());
        // Both null and the empty string count as having no image; in that case the loader gets a
        // null URI instead of a host-prefixed URL.
        if(pgi.getHeadImage() != null && !"".equals(pgi.getHeadImage()))
        {
            ImageManager.imageLoader.displayImage("http://img.photos.example/" + pgi.getHeadImage(),
                    viewHolder.palne_wait_user_img, ImageManager.options);
        }
        else
        {
            ImageManager.imageLoader.displayImage(null,
                    viewHolder.palne_wait_user_img, ImageManager.options);
        }
        return convertView;
    }

    public void setDataList(List<PlaneGameInfo> dataList) {
        this.dataList = dataList;
    }

    static class ViewHolder {
        CircleImageView palne_wait_user_img;
        TextView palne_wait_user_name;

    }
}
