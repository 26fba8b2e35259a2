/*
 * Lists the players of a plane game with rank, name, score, state and avatar, from data the caller
 * passes in. Rank is position plus one, so the caller's list order decides it. A result of 0
 * counts as finished, showing a red 已结束 and the styled avatar. Any other result, null included,
 * shows a white 进行中 and the plain avatar.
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

public class PlaneEndAdapter extends BaseAdapter {
    /**
     * The starting empty list is replaced by the constructor's argument; null is allowed, and
     * getCount then returns 0.
     */
    List<PlaneGameInfo> dataList = new ArrayList<PlaneGameInfo>();
    /**
     * Must be an Activity, because getView casts it to reach the layout inflater.
     */
    Context ctx;

    public PlaneEndAdapter(Context ctx, List<PlaneGameInfo> dataList) {
        this.dataList = dataList;
        this.ctx=ctx;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public UserBase getItem(int position) {
        // Always null, so callers needing row data must read dataList directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final PlaneGameInfo obj = dataList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = ((Activity) ctx).getLayoutInflater().inflate(
                    R.layout.i_list_plane_item, parent, false);
            holder = new ViewHolder();
            holder.palne_wait_user_img = (CircleImageView) convertView.findViewById(R.id.palne_wait_user_img);
            holder.palne_wait_user_name = (TextView) convertView.findViewById(R.id.palne_wait_user_name);
            holder.palne_wait_user_score = (TextView) convertView.findViewById(R.id.palne_wait_user_score);
            holder.palne_wait_user_index = (TextView) convertView.findViewById(R.id.palne_wait_user_index);
            holder.palne_user_game_state = (TextView) convertView.findViewById(R.id.palne_user_game_state);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null point is shown as 分数：0 rather than null.
        if(obj.getPoint()==null){
            holder.palne_wait_user_score.setText("分数：0");
        }else {
            holder.palne_wait_user_score.setText("分数："+obj.getPoint());
        }
        //process the game state
        if(obj.getResult()!=null&&"0".equals(obj.getResult())){
            holder.palne_user_game_state.setText("已结束");
            holder.palne_user_game_state.setTextColor(ctx.getResources().getColor(R.color.base_color_red_1));
        }else {
            holder.palne_user_game_state.setText("进行中");
            holder.palne_user_game_state.setTextColor(ctx.getResources().getColor(R.color.white));
        }
        holder.palne_wait_user_name.setText(obj.getUserName());
        // Rank comes from the row position: position 0 shows 名次：1, position 2 shows 名次：3.
        holder.palne_wait_user_index.setText("名次：" + (position + 1));
        // An empty or null head image cancels any load still pending for this recycled view and
        // clears the drawable, so another player's avatar cannot appear here.
        if (obj.getHeadImage() != null&&!"".equals(obj.getHeadImage())) {
            //a finished game shows the head image with the player style applied
            if(obj.getResult()!=null&&"0".equals(obj.getResult())){
                ImageManager.imageLoader.displayImage("http://img.host.example/" + obj.getHeadImage()+"@!player-head-logo", holder.palne_wait_user_img,
                        ImageManager.options);
            }else {
                ImageManager.imageLoader.displayImage("http://img.host.example/" + obj.getHeadImage(), holder.palne_wait_user_img,
                        ImageManager.options);

            }
        } else {
            ImageManager.imageLoader.cancelDisplayTask(holder.palne_wait_user_img);
            holder.palne_wait_user_img.setImageDrawable(null);
        }

        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged; the caller must do it to redraw the list.
     */
    public void setDataList(List<PlaneGameInfo> dataList) {
        this.dataList = dataList;
    }

    /**
     * Holds the child views found when a row is first inflated, so reused rows skip the lookups.
     */
    static class ViewHolder {
        CircleImageView palne_wait_user_img;
        TextView palne_wait_user_name;
        TextView palne_wait_user_score;
        TextView palne_wait_user_index;
        TextView palne_user_game_state;
    }
}
