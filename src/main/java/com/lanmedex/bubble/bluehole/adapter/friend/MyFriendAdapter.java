/*
 * Shows a list of UserFriend entries as rows of i_myfriend_item_layout with name, sign, age, head
 * image and sex icon, and wires three actions per row. Tapping the head opens OtherPropleActivity_
 * for the friend's userCode. Tapping the middle area opens UserChatActivity_ with the friend's
 * account and name. Long-pressing the row offers a delete entry that removes the friend from the
 * XMPP roster held by MyApplication and from the list. The list comes from the constructor or
 * setList, getCount treats null as empty, and row views are cached in a ViewHolder kept as the
 * view tag.
 */
package com.lanmedex.bubble.bluehole.adapter.friend;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.chat.UserChatActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.UserFriend;
import com.lanmedex.bubble.bluehole.util.AgeCount;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.Util;
import com.lanmedex.bubble.bluehole.util.XmppUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.jivesoftware.smack.Roster;

public class MyFriendAdapter extends BaseAdapter {
	List<UserFriend> list;
	Context context;
	
	public void setList(List<UserFriend> list){
		this.list=list;
	}
	
	public MyFriendAdapter(Context context, List<UserFriend> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final UserFriend obj = list.get(position);		
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, then wrapped in a holder stored as the tag for reuse.
			convertView = View.inflate(context, R.layout.i_myfriend_item_layout,
					null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 把数据绑定到ui上
		holder.friendusername.setText(obj.getFriendName());
		// The slogan is shown when it is non-empty, and cleared otherwise.
		if(obj.getSign()!=null&&!"".equals(obj.getSign())){
			holder.frienduserslogan.setText(obj.getSign());
		} else {
			holder.frienduserslogan.setText("");
		}
		// The age shown is computed by AgeCount.ageSwitch from the numeric value of getAge.
		holder.user_age.setText(""+AgeCount.ageSwitch(Integer.valueOf(obj.getAge())));
		if(obj.getFriendHeadImg()!=null&&!"".equals(obj.getFriendHeadImg())){
			// The address is a fixed host, the friend's image name and a fixed suffix.
			ImageManager.imageLoader.displayImage("http://img.example/"+obj.getFriendHeadImg()+"@!p-l-h-e-280-n", holder.frienduserhead,
					ImageManager.options);
		} else {
			// A missing image name is still passed to the loader as null, so a recycled head view
			// is rebound for this friend.
			ImageManager.imageLoader.displayImage(null, holder.frienduserhead, ImageManager.options);
		}

		// Sex 1 takes the female icon and any other value the male icon; the bitmap is decoded on
		// every bind.
		if (obj.getSex() == 1) {
			holder.user_sex.setImageBitmap(Util.getBitmapFromResource(context, R.mipmap.pp_female));
		} else {
			holder.user_sex.setImageBitmap(Util.getBitmapFromResource(context, R.mipmap.pp_men));
		}
		holder.frienduserhead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are ignored when the friend has no userCode.
				if (obj.getUserCode() != null && !"".equals(obj.getUserCode())) {
					Intent intent = OtherPropleActivity_.intent(context).get();
					intent.putExtra("userCode", obj.getUserCode());
					context.startActivity(intent);
				}
			}
		});
		
		holder.friend_mid_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The account is sent as both "from" and "userName", and the friend's name as both
				// "fromName" and "nickName"; the head image is passed as a bare name without the
				// host.
				String from = obj.getFriendAccount();
				Intent intent = UserChatActivity_.intent(context).get();
				intent.putExtra("from",from);
				intent.putExtra("userName",from);
				intent.putExtra("fromName",obj.getFriendName());
				intent.putExtra("nickName",obj.getFriendName());
				intent.putExtra("headImage",obj.getFriendHeadImg());
				context.startActivity(intent);
			}
		});
		
		holder.friend_root_layout.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				AlertDialog.Builder bd = new AlertDialog.Builder(context);
				bd.setItems(new String[] {"删除好友" },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Expects MyApplication.xmppConnection to be set; the roster entry
								// is addressed as the account plus "@" and the connection's
								// service name.
								Roster roster = MyApplication.xmppConnection
										.getRoster();
								XmppUtil.removeUser(roster, obj
										.getFriendAccount()
										+ "@"
										+ MyApplication.xmppConnection
												.getServiceName());
								// Uses the position captured when this row was bound.
								// notifyDataSetChanged then rebinds the rows, so the remaining
								// rows get listeners with their new positions.
								list.remove(position);
								ToastUtil.showShortToast(context, "删除成功！");
								notifyDataSetChanged();
							}
						});
				bd.create().show();
				return false;
			}
		});
		return convertView;
	}

	/**
	 * Looks up all the row's child views once, when the row is inflated.
	 */
	public class ViewHolder {
		public final View root;
		public final CircleImageView frienduserhead;
		public final TextView friendusername;
		public final TextView frienduserslogan;
		public final TextView friendnewdynamictext;
		public final TextView user_age;
		public final TextView user_level;
		public final ImageView user_sex;
		public final RelativeLayout friendnewdynamic;;
		public final RelativeLayout friend_mid_layout;
		public final LinearLayout friend_root_layout;
		public ViewHolder(View view) {
			this.root = view;
			frienduserhead = (CircleImageView) view.findViewById(R.id.friend_user_head);
			friendusername = (TextView) view.findViewById(R.id.friend_user_name);
			frienduserslogan = (TextView) view.findViewById(R.id.friend_user_slogan);
			friendnewdynamictext = (TextView) view.findViewById(R.id.friend_new_dynamic_text);
			user_age = (TextView) view.findViewById(R.id.user_age);
			user_level = (TextView) view.findViewById(R.id.user_level);
			user_sex = (ImageView) view.findViewById(R.id.user_sex);
			friendnewdynamic = (RelativeLayout) view.findViewById(R.id.friend_new_dynamic);
			friend_mid_layout = (RelativeLayout) view.findViewById(R.id.friend_mid_layout);
			friend_root_layout = (LinearLayout) view.findViewById(R.id.friend_root_layout);
		}
	}

}
