package com.lanmedex.bubble.bluehole.adapter.near;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.fragment.near.NearMainTalkFragment;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Nearby messages listed under the map, drawn with the same row as the nearby chat
 * (i_list_near_msg_item). Per message, bak1 is the head image path, bak3 the sender name, bak4
 * the sender code and bak5 the name shown after "@". Tapping the head opens the sender's page.
 * The list is kept by reference, so addItem and the caller share one list.
 */
public class NearMapSendsAdapter extends BaseAdapter {

    private Context mContext;
    private List<Msg> list;
    private String myUserCode;

    /**
     * talkFragment is null at both call sites and not used: replying from this list is not
     * offered (the nearby chat's own adapter does that).
     */
    public NearMapSendsAdapter(Context mContext, NearMainTalkFragment talkFragment, List<Msg> list) {
        this.mContext = mContext;
        this.list = list;
        myUserCode = MyApplication.userCode;
    }

    /**
     * Appends to the shared list and redraws.
     */
    public void addItem(Msg aMsg) {
        list.add(aMsg);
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

    class ViewHolder {
        LinearLayout near_root_layout;
        TextView userName;
        TextView near_send_content;
        TextView near_send_date;
        CircleImageView near_image_head;
        View near_split_line;
        RelativeLayout user_logo_layout;

        ViewHolder(View view) {
            near_image_head = (CircleImageView) view.findViewById(R.id.near_image_head);
            userName = (TextView) view.findViewById(R.id.near_nick_name);
            near_send_content = (TextView) view.findViewById(R.id.near_send_content);
            near_send_date = (TextView) view.findViewById(R.id.near_send_date);
            near_root_layout = (LinearLayout) view.findViewById(R.id.near_root_layout);
            near_split_line = view.findViewById(R.id.near_split_line);
            user_logo_layout = (RelativeLayout) view.findViewById(R.id.user_logo_layout);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Msg msg = list.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.i_list_near_msg_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (msg.getBak1() != null) {
            ImageManager.imageLoader.displayImage("http://img.host.example/" + msg.getBak1() + "@!p-l-h-e-280-n",
                    holder.near_image_head, ImageManager.options);
        } else {
            ImageManager.imageLoader.displayImage(null, holder.near_image_head, ImageManager.options);
        }
        holder.userName.setText(msg.getBak3());
        // Messages addressed to the current user stand out.
        if (myUserCode.equals(msg.getToUser())) {
            holder.near_root_layout.setBackgroundResource(R.drawable.caht_input_me_bg);
            holder.near_split_line.setBackgroundResource(R.color.white);
        } else {
            holder.near_root_layout.setBackgroundResource(R.drawable.red_package_solitaire_content_bg);
            holder.near_split_line.setBackgroundResource(R.color.gainsboro);
        }

        // A message to someone other than "nearby" starts with "@name:", styled on its own.
        int styleLength = 0;
        String content;
        if (!"nearby".equals(msg.getToUser())) {
            String at = "@" + msg.getBak5() + ":";
            styleLength = at.length();
            content = at + msg.getContent();
        } else {
            content = msg.getContent();
        }
        SpannableStringBuilder sb = ExpressionUtil.prase(mContext, holder.near_send_content, content, 1, styleLength);
        holder.near_send_content.setText(sb);
        holder.near_send_date.setText(msg.getDate());

        holder.user_logo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, OtherPropleActivity_.class);
                intent.putExtra("userCode", msg.getBak4());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
