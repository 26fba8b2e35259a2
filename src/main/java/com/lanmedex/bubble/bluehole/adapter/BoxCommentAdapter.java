/*
 * Lists the comments of a discussion screen, showing each author's nickname or an anonymous label,
 * an avatar, the posting time and the text. Rows belonging to the current user get a light gray
 * background. The list is set three ways: add(UserComment) appends one comment and creates the
 * list if needed, add(List) replaces the whole list, and update appends a batch to the existing
 * list. All three refresh the view, while setList only swaps the reference. Tapping an avatar
 * opens the profile for the comment's userCode.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.UserComment;
import com.lanmedex.bubble.bluehole.util.BitmapUtil;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class BoxCommentAdapter extends BaseAdapter {
    DiscussBoxActivity ctx;
    LayoutInflater inflater;
    List<UserComment> list;//评论集合

    public BoxCommentAdapter(DiscussBoxActivity context) {
        ctx = context;
        inflater = LayoutInflater.from(ctx);
    }

    public void add(UserComment userComment) {
        if (list == null)
            list = new ArrayList<UserComment>();
        list.add(userComment);
        notifyDataSetChanged();
    }

    public void add(List<UserComment> userCommentList) {
        list = userCommentList;
        notifyDataSetChanged();
    }
    /**
     * Requires a list already set by add or setList, since addAll runs on the current reference.
     */
    public void update(List<UserComment> userCommentList){
        list.addAll(userCommentList);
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
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final UserComment obj = list.get(position);
        ViewHold hold;
        if (view == null) {
            view = inflater.inflate(R.layout.i_box_discuss_item, parent, false);
            hold = new ViewHold(view);
            view.setTag(hold);
        } else {
            hold = (ViewHold) view.getTag();
        }
        hold.discuss_text.setText(obj.getContents());
        // The background is reset to white on every bind because a recycled row may still carry
        // the gray of an earlier own comment.
        hold.layout.setBackgroundColor(Color.WHITE);
        if (obj.getUserBase() != null) {
            if (obj.getUserBase().getNickName() != null)
                hold.reply_user_name.setText(obj.getUserBase().getNickName());
            else
                hold.reply_user_name.setText("匿名用户");
            if (obj.getUserBase().getHeadImg() != null) {
                ImageManager.getImageLoader().displayImage("http://images.example/" + obj.getUserBase().getHeadImg(), hold.user_logo_image, ImageManager.options);
            } else {
                // With no head image path, the bundled default image is decoded instead.
                hold.user_logo_image.setImageBitmap(BitmapUtil.readBitMap(ctx, R.mipmap.ibl));
            }

            // Compares with the logged-in user's code; a match turns the row gray, for example the
            // user's own reply in the thread.
            if(obj.getUserBase().getUserCode().equals(MyApplication.getUserBase().getUserCode())){
                hold.layout.setBackgroundColor(Color.rgb(238, 238, 238));
            }

            hold.user_logo_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = OtherPropleActivity_.intent(ctx).get();
                    // The profile opens for the comment's own userCode field, not the code of the
                    // nested user object.
                    intent.putExtra("userCode", obj.getUserCode());
                    ctx.startActivity(intent);
                }
            });
        }
        // The date is written only when present; createDate is parsed as a long before formatting.
        if (obj.getCreateDate() != null) {
            String date = DateProcess.longToDateString(Long.valueOf(obj.getCreateDate()), "MM月dd日 HH:mm");
            hold.reply_date.setText(date);
        }
        return view;
    }

    static class ViewHold {
        CircleImageView user_logo_image;
        TextView reply_user_name;
        TextView reply_date;
        TextView discuss_text;
        LinearLayout layout;

        public ViewHold(View view) {
            user_logo_image = (CircleImageView) view.findViewById(R.id.user_logo_image);
            reply_user_name = (TextView) view.findViewById(R.id.reply_user_name);
            reply_date = (TextView) view.findViewById(R.id.reply_date);
            discuss_text = (TextView) view.findViewById(R.id.discuss_text);
            layout = (LinearLayout)view.findViewById(R.id.com_layout);
        }
    }

    /**
     * Replaces the list without notifying, so notifyDataSetChanged must follow; add(List) does
     * both.
     */
    public void setList(List<UserComment> list) {
        this.list = list;
    }

    public List<UserComment> getList() {
        return list;
    }
}
