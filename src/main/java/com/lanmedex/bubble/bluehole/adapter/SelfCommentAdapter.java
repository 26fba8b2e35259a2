/*
 * Lists the Box entries shown in SelfCommentActivity: title, author nickname, formatted creation
 * time and author avatar. The list stays empty until add supplies one, and update appends further
 * entries to it. Tapping the title or the info layout opens DiscussBoxActivity for that box's
 * boxCode. Tapping the avatar or the nickname opens OtherPropleActivity for the author's userCode.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.box.SelfCommentActivity;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.Box;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 自己的评论
 */
public class SelfCommentAdapter extends BaseAdapter{

    List<Box> list;
    SelfCommentActivity ctx;
    LayoutInflater inflater;
    /**
     * No list is set here, so the adapter reports zero rows until add is called.
     */
    public SelfCommentAdapter(SelfCommentActivity ctx){
        this.ctx=ctx;
        inflater=LayoutInflater.from(ctx);
    }


    /**
     * Replaces the list reference; update then appends onto this same object, so add must come
     * first.
     */
    public void add(List<Box> list){
        this.list=list;
        notifyDataSetChanged();
    }

    public void update(List<Box> list){
        this.list.addAll(list);
        notifyDataSetChanged();
      
    }
    @Override
    public int getCount() {
        return list!=null?list.size():0;
    }

    @Override
    public Object getItem(int i) {
        return list!=null?list.get(i):null;
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not box identifiers.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
       final Box obj =list.get(position);
        ViewHold hold;
        // The holder is built once per inflated row and reused through the view tag when the row
        // is recycled.
        if(view==null) {
            view = inflater.inflate(R.layout.i_list_box_my_item, viewGroup, false);
            hold=new ViewHold(view);
            view.setTag(hold);
        }   else{
            hold=(ViewHold) view.getTag();
        }
        hold.my_message.setText(obj.getTitle());
        hold.my_user_name.setText(obj.getNickName());
        String send_time;
        // Without a create date the time view is cleared. The value must parse as a long.
        if(obj.getCreateDate()!=null){
            // The pattern gives month, day and 24-hour time with no year.
            send_time= DateProcess.longToDateString(Long.valueOf(obj.getCreateDate()),"MM月dd日 HH:mm");
            hold.my_send_time.setText(send_time);
        } else {
            hold.my_send_time.setText("");
        }
        // This checks the box author's head image, which is the image shown.
        if(obj.getHeadImg()!=null) {
            ImageManager.getImageLoader().displayImage("http://images.example/" + obj.getHeadImg(), hold.user_logo_image, ImageManager.options);
        } else {
            // Passing null rather than skipping the call makes the loader handle the empty URI
            // with ImageManager.options, so a recycled row is not left showing another author's
            // avatar.
            ImageManager.getImageLoader().displayImage(null, hold.user_logo_image, ImageManager.options);
        }
        // All four listeners are set again on every bind so they capture this row's Box; the title
        // and the info layout both lead to the discussion, while the avatar and the name both lead
        // to the author's profile.
        hold.my_message.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent intent = DiscussBoxActivity_.intent(ctx).get();
                intent.putExtra("boxCode", obj.getBoxCode());
                ctx.startActivity(intent);
            }
        });
         hold.user_logo_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            // Writes a fixed tag at error level on every avatar tap before navigating.
            Log.e("click","true");
                Intent intent = OtherPropleActivity_.intent(ctx).get();
                intent.putExtra("userCode", obj.getUserCode());
                ctx.startActivity(intent);
            }
        });
        hold.my_user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = OtherPropleActivity_.intent(ctx).get();
                intent.putExtra("userCode", obj.getUserCode());
                ctx.startActivity(intent);
            }
        });
        hold.user_info_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = DiscussBoxActivity_.intent(ctx).get();
                intent.putExtra("boxCode",obj.getBoxCode());
                ctx.startActivity(intent);
            }
        });
        return view;
    }

    static class ViewHold {
        CircleImageView user_logo_image;       //用户头像
        TextView my_user_name;       //用户昵称
        TextView my_send_time;    //发表时间
        TextView my_message;    //动态内容
        RelativeLayout send_msg_layout;     //显示评论的嵌套组件
        FancyButton discuss_send_msg;       //点击评论按钮
        LinearLayout user_info_view;        //去用户信息的嵌套布局

        /**
         * Every child is looked up once per inflated row, including the send layout and the
         * comment button.
         */
        public ViewHold(View view) {
            user_logo_image= (CircleImageView) view.findViewById(R.id.user_logo_image);
            my_user_name = (TextView) view.findViewById(R.id.my_user_name);
            my_send_time= (TextView) view.findViewById(R.id.my_send_time);
            my_message = (TextView) view.findViewById(R.id.my_message);
            send_msg_layout = (RelativeLayout) view.findViewById(R.id.send_msg_layout);
            discuss_send_msg = (FancyButton) view.findViewById(R.id.discuss_send_msg);
            user_info_view = (LinearLayout) view.findViewById(R.id.user_info_view);
        }
    }

}
