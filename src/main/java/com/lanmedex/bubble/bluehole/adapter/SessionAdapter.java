/*
 * Binds a list of Session records to conversation rows and routes taps on each row. getView styles
 * a row by its sender: four fixed sender values get set colours and local icons, and every other
 * sender gets a name, a tips line and a remote avatar. It then attaches a long-press handler that
 * deletes the stored record, and a click handler that clears the unread marker and opens a screen
 * chosen by the row's type, sender and code fields. The list is the caller's own object, which
 * removeData and addData change in place before refreshing the view.
 */
package com.lanmedex.bubble.bluehole.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.lanmedex.bubble.bluehole.R;
import com.lanmedex.bubble.bluehole.activity.box.DiscussBoxActivity_;
import com.lanmedex.bubble.bluehole.activity.chat.UserChatActivity_;
import com.lanmedex.bubble.bluehole.activity.game.SystemNoticeActivity_;
import com.lanmedex.bubble.bluehole.activity.game.UserRecordActivity;
import com.lanmedex.bubble.bluehole.activity.post.PostDetailActivity_;
import com.lanmedex.bubble.bluehole.activity.post.SectionGridListActivity_;
import com.lanmedex.bubble.bluehole.activity.user.MyLiwuActivity_;
import com.lanmedex.bubble.bluehole.activity.user.OtherPropleActivity_;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.listener.entity.OfMsg;
import com.lanmedex.bubble.bluehole.util.ExpressionUtil;
import com.lanmedex.bubble.bluehole.util.ImageManager;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.ToastUtil;
import com.lanmedex.bubble.bluehole.util.XmppUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;

public class SessionAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Stored by reference, not copied, so removals and inserts made here also change the caller's
	 * list. A null list counts as empty in getCount, but getItem and getView expect it to be set.
	 */
	private List<Session> lists;
	/**
	 * Shared by the click handlers to turn the greeting sent after accepting a friend request into
	 * JSON.
	 */
	final Gson gson = new Gson();

	public SessionAdapter(Context context, List<Session> lists) {
		this.mContext = context;
		this.lists = lists;
	}

	/**
	 * Swaps the backing list without calling notifyDataSetChanged, so the caller must refresh the
	 * view afterwards.
	 */
	public void setLists(List<Session> lists) {
		this.lists = lists;
	}

	/**
	 * Position is an index into the current list; an index outside 0..size-1 makes List.remove
	 * throw.
	 */
	public void removeData(int position) {
		lists.remove(position);
		notifyDataSetChanged();
	}

	public void addData(int position,Session session) {
		lists.add(position,session);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {

		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so ids change whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated, and its child views are cached in a Holder tag, only when
		// convertView is null; otherwise the cached Holder is reused. For that reason every branch
		// below resets visibility, colour and image instead of relying on the inflated defaults.
		final Holder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.i_list_messge_item,
					null);
			holder = new Holder();
			holder.iv = (CircleImageView) convertView.findViewById(R.id.user_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.tv_tips = (TextView) convertView.findViewById(R.id.tips);
			holder.tv_content = (TextView) convertView.findViewById(R.id.content);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.notice_item_back_layout = (RelativeLayout) convertView
					.findViewById(R.id.notice_item_back_layout);
			holder.home_new_msg_red = (ImageView) convertView
					.findViewById(R.id.home_new_msg_red);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();

		}
		final Session session = lists.get(position);

		// Hidden first so a recycled row never keeps another session's dot. It is shown only for a
		// non-empty count above zero: "3" shows it, while "0" and "" leave it hidden. A
		// non-numeric count makes Integer.valueOf throw.
		holder.home_new_msg_red.setVisibility(View.GONE);
		if (session.getNotReadCount() != null
				&& !"".equals(session.getNotReadCount())) {
			if (Integer.valueOf(session.getNotReadCount()) > 0) {
				holder.home_new_msg_red.setVisibility(View.VISIBLE);
			}
		}

		// The fixed name literal gets a fixed title and icon and no tips line. The three notice
		// senders below use Bak3 as the title and FromName as the tips line, each with its own
		// colour and icon.
		if ("精灵小宝".equals(session.getFrom())) {
			holder.tv_name.setText("精灵小宝");
			holder.tv_name.setTextColor(mContext.getResources().getColor(
					R.color.base_color_blue_1));
			holder.tv_content.setText(session.getContent());
			holder.tv_time.setText(session.getTime());
			holder.tv_tips.setVisibility(View.GONE);
			holder.iv.setImageResource(R.mipmap.msg_game);
		}else if("from_game_notice".equals(session.getFrom())){
			holder.tv_name.setText(session.getBak3());
			holder.tv_name.setTextColor(mContext.getResources().getColor(
					R.color.orange));
			holder.tv_content.setText(session.getContent());
			holder.tv_time.setText(session.getTime());
			holder.tv_tips.setVisibility(View.VISIBLE);
			holder.tv_tips.setText(session.getFromName());
			holder.iv.setImageResource(R.mipmap.msg_game_new);
		}else if("from_system_notice".equals(session.getFrom())){
			holder.tv_name.setText(session.getBak3());
			holder.tv_name.setTextColor(mContext.getResources().getColor(
					R.color.primary));
			holder.tv_content.setText(session.getContent());
			holder.tv_time.setText(session.getTime());
			holder.tv_tips.setVisibility(View.VISIBLE);
			holder.tv_tips.setText(session.getFromName());
			holder.iv.setImageResource(R.mipmap.msg_notice);
		}else if("from_welcome_tieba".equals(session.getFrom())){
			holder.tv_name.setText(session.getBak3());
			holder.tv_name.setTextColor(mContext.getResources().getColor(
					R.color.primary));
			holder.tv_content.setText(session.getContent());
			holder.tv_time.setText(session.getTime());
			holder.tv_tips.setVisibility(View.VISIBLE);
			holder.tv_tips.setText(session.getFromName());
			holder.iv.setImageResource(R.mipmap.mlsc_gift);
		}else {
			holder.tv_name.setTextColor(mContext.getResources().getColor(
					R.color.black));
			// FromName stays as the title only for friend requests; the two other type branches
			// replace it with Bak3.
			holder.tv_name.setText(session.getFromName());
			holder.tv_content.setText(ExpressionUtil.prase(mContext,
					holder.tv_content,
					session.getContent() == null ? "" : session.getContent()));
			holder.tv_time.setText(session.getTime());
			if(session.getType().equals("msg_type_add_friend")){
				holder.tv_tips.setVisibility(View.VISIBLE);
				holder.tv_tips.setText("");
			} else if(session.getType().equals("sys_notice_mina")) {
				holder.tv_name.setText(session.getBak3());
				holder.tv_tips.setVisibility(View.VISIBLE);
				holder.tv_tips.setText(session.getFromName());
			} else {
				holder.tv_name.setText(session.getBak3());
				holder.tv_tips.setVisibility(View.VISIBLE);
				holder.tv_tips.setText(session.getFromName());
			}
			// A non-empty FromHead becomes an image URL with a fixed suffix. An empty one passes
			// null, so the loader still rebinds this view rather than leaving an earlier row's
			// avatar in place.
			if (!TextUtils.isEmpty(session.getFromHead())) {
				ImageManager.imageLoader.displayImage("http://img.example/"+session.getFromHead()
						+ "@!p-l-h-e-280-n", holder.iv,
						ImageManager.nohcOptions);
			} else {
				ImageManager.imageLoader.displayImage(null, holder.iv, ImageManager.nohcOptions);
			}
		}

		// A long press offers a one-item menu. Choosing it finds the first stored Session whose
		// SsFrom and SsTo columns match this row, deletes it, and removes the row at the position
		// captured when this view was bound. If no stored record matches, the list stays
		// unchanged.
		holder.notice_item_back_layout
				.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						AlertDialog.Builder bd = new AlertDialog.Builder(
								mContext, AlertDialog.THEME_HOLO_LIGHT);
						bd.setItems(new String[] { "删除该记录" },
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										Session _session = new Select()
												.from(Session.class)
												.where("SsFrom = ?",
														session.getFrom())
												.and("SsTo = ?",
														session.getTo())
												.executeSingle();
										if (_session != null) {
											_session.delete();
											removeData(position);
										}
									}
								});
						bd.create().show();
						// Returning true consumes the long press, so the click listener below
						// does not also run when the touch is released.
						return true;
					}
				});
		
		final Holder holder1 = holder;
		// A tap first clears the unread marker in both the view and the stored record. It then
		// dispatches in this order: friend-request type, mina notice type, each fixed sender
		// value, and finally an ordinary chat. The type and sender checks call equals on getType
		// and getFrom, so both must be non-null for rows that reach them.
		holder.notice_item_back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				holder1.home_new_msg_red.setVisibility(View.GONE);
				session.setNotReadCount("");
				session.save();
				if (session.getType().equals("msg_type_add_friend")) {
					// 加好友
					if (!TextUtils.isEmpty(session.getIsdispose())) {
						if (!session.getIsdispose().equals("1")) {
							AlertDialog.Builder bd = new AlertDialog.Builder(
									mContext);
							bd.setItems(new String[] { "同意" },
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Ensures the roster group exists, then adds the
											// requester as a contact. The contact's JID is the
											// sender value plus "@" plus the connection's service
											// name, so MyApplication.xmppConnection must be
											// non-null here.
											Roster roster = MyApplication.xmppConnection
													.getRoster();
											XmppUtil.addGroup(roster, "我的好友");
											boolean success = XmppUtil
													.addUsers(
															roster,
															session.getFrom()
																	+ "@"
																	+ MyApplication.xmppConnection
																	.getServiceName(),
															session.getFrom(),
															"我的好友");
											if (success) {
												// The greeting is saved and sent on a separate
												// thread, so the XMPP send stays off the UI thread.
												// The steps after start() do not wait for it, and an
												// XMPPException in it is only printed.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// OfMsg is the copy sent as JSON and Msg is the
															// locally saved copy. Both carry the same text and
															// an MM-dd HH:mm time; the sender's name and head
															// image are added only when a user profile is
															// loaded.
															OfMsg ofMsg = new OfMsg();
															ofMsg.setMsgto(session.getFrom());
															ofMsg.setMsgfrom(session.getTo());
															ofMsg.setMsgtype("msg_type_text");
															ofMsg.setMsgcontent("你好，很高兴认识你");
															SimpleDateFormat dateFormat = new SimpleDateFormat(
																	"MM-dd HH:mm");
															ofMsg.setMsgtime(dateFormat.format(new Date()));
															Msg msg = new Msg();
															msg.setFromUser(session.getFrom());
															msg.setToUser(session.getTo());
															msg.setType("msg_type_text");
															msg.setIsComing(1);
															msg.setContent("你好，很高兴认识你");
															msg.setDate(ofMsg.getMsgtime());
															msg.save();
															if(null != MyApplication.getUserBase()){
																ofMsg.setFromName(MyApplication.getUserBase().getNickName());
																ofMsg.setFromHead(MyApplication.getUserBase().getHeadImg());
															}
															
															String ho = gson
																	.toJson(ofMsg);
															XmppUtil.sendMessage(
																	MyApplication.xmppConnection,
																	ho,
																	session.getFrom());
														} catch (XMPPException e) {
															e.printStackTrace();
														}
													}
												}).start();
												// The request is marked as handled before the chat
												// opens, so a later tap on a stored copy of this
												// record only shows the already-accepted toast.
												session.setIsdispose("1");
												session.save();
												ToastUtil.showShortToast(
														mContext,
														"你已经同意了好友请求，快去聊天吧！");

												Intent intent = UserChatActivity_
														.intent(mContext).get();
												intent.putExtra("from",
														session.getFrom());
												intent.putExtra("userName",
														session.getFrom());
												intent.putExtra("fromName",
														session.getBak3());
												intent.putExtra("nickName",
														session.getBak3());
												mContext.startActivity(intent);
												removeData(position);
											} else {
												ToastUtil.showLongToast(
														mContext, "添加好友失败");
											}

										}
									});
							bd.create().show();
						} else {
							ToastUtil.showShortToast(mContext, "已同意");
						}
					}
				} else  if ("sys_notice_mina".equals(session.getType())) {
					// Bak2 holds the notice code that picks the target screen, and Bak1 holds the
					// id passed to it. A code that matches none of the five causes no navigation.
					if ("N001".equals(session.getBak2())) {
						//进到具体的盒子
						Intent intent = DiscussBoxActivity_.intent(mContext).get();
						intent.putExtra("boxCode", session.getBak1());
						mContext.startActivity(intent);
					}  else if ("N002".equals(session.getBak2())) {
						//上墙
						Intent intent = DiscussBoxActivity_.intent(mContext).get();
						intent.putExtra("boxCode", session.getBak1());
						mContext.startActivity(intent);
					} else if ("N003".equals(session.getBak2())) {
						//添加好友
						Intent intent = OtherPropleActivity_.intent(mContext).get();
						intent.putExtra("userCode", session.getBak1());
						mContext.startActivity(intent);
					}else if ("N004".equals(session.getBak2())) {
						//到了某个弹幕
						Intent intent = PostDetailActivity_.intent(mContext).get();
						intent.putExtra("postId", session.getBak1());
						intent.putExtra("userCode", MyApplication.userCode);
						mContext.startActivity(intent);
					}else if ("N008".equals(session.getBak2())) {
						//礼物，跳转到我的礼物列表
						Intent intent = MyLiwuActivity_.intent(mContext).get();
						mContext.startActivity(intent);
					}
				} else if(session.getFrom().equals("from_game_notice")){
					Intent intent = new Intent(mContext, UserRecordActivity.class);//战绩
					mContext.startActivity(intent);
				} else if(session.getFrom().equals("from_system_notice")){
					Intent intent = SystemNoticeActivity_.intent(mContext).get();//系统通知
					intent.putExtra("userName", session.getFrom());
					intent.putExtra("fromName", session.getFromName());
					mContext.startActivity(intent);
				} else if(session.getFrom().equals("精灵小宝")){
					Intent intent = UserChatActivity_.intent(mContext).get();
					intent.putExtra("from", session.getFrom());
					intent.putExtra("userName", session.getFrom());
					intent.putExtra("fromName", session.getFromName());
					intent.putExtra("nickName", "精灵小宝");
					mContext.startActivity(intent);
				} else if(session.getFrom().equals("from_welcome_tieba")){
					Intent intent = SectionGridListActivity_.intent(mContext).get();
					mContext.startActivity(intent);
				}else {
					// For an ordinary chat, the sender is passed as both from and userName, and
					// Bak3 as both display names.
					Intent intent = UserChatActivity_.intent(mContext).get();
					intent.putExtra("from", session.getFrom());
					intent.putExtra("userName", session.getFrom());
					intent.putExtra("fromName", session.getBak3());
					intent.putExtra("nickName", session.getBak3());
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	class Holder {
		TextView tv_name, tv_tips, tv_content, tv_time;
		CircleImageView iv;
		ImageView home_new_msg_red;
		RelativeLayout notice_item_back_layout;
	}
}
