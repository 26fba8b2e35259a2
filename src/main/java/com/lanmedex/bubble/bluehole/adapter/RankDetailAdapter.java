/*
 * Binds ranking entries to RecyclerView rows, showing the rank number, nickname, score and avatar.
 * The row number is the adapter position plus four. The type given at construction selects a wins
 * label or a points label. Tapping the user area opens that user's profile page when someone is
 * signed in, and the login screen otherwise. Replacing the data with setmDataset does not refresh
 * the view by itself.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.game.FootballAnimActivity;
import com.lanmedex.bubble.bluehole.activity.init.LoginActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.RankInfo;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class RankDetailAdapter extends RecyclerView.Adapter<RankDetailAdapter.ViewHolder> {
    Context ctx;
    List<RankInfo> mDataset;
    /**
     * The value "number" or "football" shows the score as wins. Any other value, including null,
     * shows it as points.
     */
    String type;

    /**
     * Looks up the row's views once when the holder is created, so binding only sets their
     * contents.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView rank_index, rank_nick, rank_score;
        View v;
        private CircleImageView rank_head;
        private LinearLayout user_layout;

        public ViewHolder(View v) {
            super(v);
            this.v = v;
            rank_index = (TextView) v.findViewById(R.id.rank_index);
            rank_nick = (TextView) v.findViewById(R.id.rank_nick);
            rank_score = (TextView) v.findViewById(R.id.rank_score);
            rank_head = (CircleImageView) v.findViewById(R.id.rank_head);
            user_layout = (LinearLayout) v.findViewById(R.id.user_layout);
        }
    }

    public RankDetailAdapter(Context ctx, List<RankInfo> myDataset, String type) {
        this.ctx = ctx;
        mDataset = myDataset;
        this.type = type;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RankDetailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                           int viewType) {
        // The row is inflated against the parent so its layout params apply, but it is not
        // attached; the RecyclerView attaches it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.i_list_rank_detail_item, parent, false);
        RankDetailAdapter.ViewHolder vh = new RankDetailAdapter.ViewHolder(v);
        return vh;
    }

    @Override
    public int getItemCount() {
        // A null dataset gives zero rows, so onBindViewHolder is never reached with no data.
        return mDataset == null ? 0 : mDataset.size();
    }


    @Override
    public void onBindViewHolder(RankDetailAdapter.ViewHolder holder, int position) {
        final RankInfo item = mDataset.get(position);
        // Position 0 shows "4" and position 5 shows "9".
        holder.rank_index.setText((position + 4) + "");
        holder.rank_nick.setText(item.getNickName());
        // The constant string is the receiver of equals, so a null type is safe here and falls
        // through to the points label.
        if("number".equals(type)||"football".equals(type)){
            holder.rank_score.setText("胜利："+item.getUserScore());
        }else{
            holder.rank_score.setText("积分："+item.getUserScore());
        }
        // A new listener is set on every bind, so a recycled row always opens the user now bound
        // to it.
        holder.user_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null account on the stored user counts as signed in.
                if(MyApplication.getUser_2().getAccount()!=null){
                    Intent intent = new Intent(ctx, OtherPropleActivity_.class);
                    // The profile screen gets the clicked entry's userCode under the key
                    // "userCode".
                    intent.putExtra("userCode", item.getUserCode());
                    ctx.startActivity(intent);
                }else{
                    LoginActivity_.intent(ctx).start();
                }
            }
        });
        // A head image value that is null, empty or the literal text "null" counts as missing. A
        // present value is loaded from the image host with a fixed style suffix appended.
        if (item.getHeadImage() != null && !"".equals(item.getHeadImage()) && !"null".equals(item.getHeadImage())) {
            ImageManager.imageLoader.displayImage("http://images.example/"+ item.getHeadImage() + "@!p-l-h-e-280-n", holder.rank_head, ImageManager.options);
        } else {
            // A missing avatar falls back to a bundled image read through
            // FootballAnimActivity.readBitMap.
            holder.rank_head.setImageBitmap(FootballAnimActivity.readBitMap(ctx, R.mipmap.ibl));
        }
    }

    /**
     * Only swaps the reference. The caller must call notifyDataSetChanged for the change to show.
     */
    public void setmDataset(List<RankInfo> mDataset) {
        this.mDataset = mDataset;
    }
}
