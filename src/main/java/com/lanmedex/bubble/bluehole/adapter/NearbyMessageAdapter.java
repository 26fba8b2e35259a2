/*
 * Binds nearby chat messages to list rows; the list comes from the constructor, setList or
 * addItem. Each row shows the sender's avatar from bak1, the nickname from bak3, the date, and the
 * content rendered through ExpressionUtil. Messages addressed to the current user get a
 * highlighted background, and messages not sent to nearby get an @name: prefix built from bak5.
 * Tapping the right side calls talkFragment.sendMsgToUser with bak4 and bak3; tapping the avatar
 * opens the profile for bak4.
 */
package com.lanmedex.bubble.bluehole.adapter;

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

public class NearbyMessageAdapter extends BaseAdapter {

	private Context mContext;
	private List<Msg> list;
	/**
	 * Read once in the constructor, so a later change to MyApplication.userCode does not reach
	 * this adapter.
	 */
	private String myUserCode;
	private NearMainTalkFragment talkFragment;

	public NearbyMessageAdapter(Context mContext, NearMainTalkFragment talkFragment, List<Msg> list) {
		this.mContext = mContext;
		this.list = list;
		myUserCode = MyApplication.userCode;
		this.talkFragment = talkFragment;
	}

	/**
	 * The list must be non-null; the row is appended at the end and the view refreshed at once.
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

		// Every row reports the same id, 0.
		return 0;
	}

	class ViewHodler {
		LinearLayout near_root_layout;
		TextView userName;
		TextView near_my_level;
		TextView near_send_content;
		TextView near_send_date;
		CircleImageView near_image_head;
		LinearLayout near_right_layout;
		View near_split_line;
		RelativeLayout user_logo_layout;

		public ViewHodler(View view) {
			near_image_head = (CircleImageView) view.findViewById(R.id.near_image_head);
			userName = (TextView) view.findViewById(R.id.near_nick_name);
			near_my_level = (TextView) view.findViewById(R.id.near_my_level);
			near_send_content = (TextView) view.findViewById(R.id.near_send_content);
			near_send_date = (TextView) view.findViewById(R.id.near_send_date);
			near_right_layout = (LinearLayout) view.findViewById(R.id.near_right_layout);
			near_root_layout = (LinearLayout) view.findViewById(R.id.near_root_layout);
			near_split_line = view.findViewById(R.id.near_split_line);
			user_logo_layout = (RelativeLayout) view.findViewById(R.id.user_logo_layout);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Msg msg = list.get(position);
		ViewHodler hodler = null;
		// Reuses the recycled row's cached holder; a new row is inflated and tagged with one.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.i_list_near_msg_item, null);
			hodler = new ViewHodler(convertView);
			convertView.setTag(hodler);
		} else {
			hodler = (ViewHodler) convertView.getTag();
		}

		if (msg != null) {

			// A null avatar still calls displayImage with a null URI rather than skipping, so a
			// recycled row is rebound and does not keep the previous sender's picture.
			if (msg.getBak1() != null) {
				ImageManager.imageLoader.displayImage("http://img.host.example/" + msg.getBak1() + "@!p-l-h-e-280-n",
						hodler.near_image_head, ImageManager.options);
			} else {
				ImageManager.imageLoader.displayImage(null, hodler.near_image_head, ImageManager.options);
			}
			hodler.userName.setText(msg.getBak3());
			// A message whose toUser equals the current user gets the me background and a white
			// divider; every other message gets the gainsboro divider.
			if (myUserCode.equals(msg.getToUser())) {
				hodler.near_root_layout.setBackgroundResource(R.drawable.caht_input_me_bg);
				hodler.near_split_line.setBackgroundResource(R.color.white);
			} else {
				hodler.near_root_layout.setBackgroundResource(R.drawable.red_package_solitaire_content_bg);
				hodler.near_split_line.setBackgroundResource(R.color.gainsboro);
			}

			// styleLenght is the length of the prefix passed to ExpressionUtil.prase; for example,
			// bak5 Tom gives @Tom: and 5, while toUser nearby gives no prefix and 0.
			int styleLenght = 0;
			String content;
			if (!"nearby".equals(msg.getToUser())) {
				String html = "@" + msg.getBak5() + ":";
				styleLenght = html.length();
				content = html + msg.getContent();
			} else {
				content = msg.getContent();
			}
			SpannableStringBuilder sb = ExpressionUtil.prase(mContext, hodler.near_send_content, content, 1,
					styleLenght);
			hodler.near_send_content.setText(sb);

			hodler.near_send_date.setText(msg.getDate());
		}

		// Listeners are set on every bind so a recycled row acts on its current message, not on
		// the one it last showed.
		hodler.near_right_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				talkFragment.sendMsgToUser(msg.getBak4(), msg.getBak3());
			}
		});
		hodler.user_logo_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OtherPropleActivity_.class);
				intent.putExtra("userCode", msg.getBak4());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Does not call notifyDataSetChanged; the caller must do it for the new list to appear.
	 */
	public void setList(List<Msg> list) {
		this.list = list;
	}

}
