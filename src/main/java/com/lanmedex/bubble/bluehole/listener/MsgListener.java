/*
 * Receives Smack chat messages and turns each one into local database rows and app broadcasts.
 * processMessage drops a message that lacks a body, sender or recipient, then takes one of two
 * paths. A message from the 精灵小宝 account is stored as plain text. Any other message is parsed from
 * JSON into OfMsg, checked against the real sender, and dispatched on its msgtype. The text and
 * image paths save a Msg row, upsert a Session row keyed by SsFrom/SsTo, and broadcast
 * "com.android.blue.msgoper".
 */
package com.lanmedex.bubble.bluehole.listener;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.listener.entity.OfMsg;
import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.util.DateProcess;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.packet.Message;

/** 监听收到的消息 */
@SuppressWarnings("deprecation")
public class MsgListener implements MessageListener {
	/**
	 * Decodes the bodies of messages not sent by 精灵小宝 into OfMsg.
	 */
	Gson gson = new Gson();
	private KeyguardManager mKeyguardManager = null;
	private Notification mNotification;
	private NotificationManager mNotificationManager;
	private boolean isShowNotice = false;
	/**
	 * Formats the receive time of 精灵小宝 messages, for example "03-07 14:05", and is shared by every
	 * call on this listener.
	 */
	SimpleDateFormat sd = new SimpleDateFormat("MM-dd HH:mm");
	private MainSmackService context;

	/**
	 * The service is kept so that later calls can send broadcasts through it, and the keyguard
	 * manager is fetched from it once, here.
	 */
	public MsgListener(MainSmackService context, NotificationManager notificationCompat) {
		this.context = context;
		mNotificationManager = notificationCompat;
		mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
	}

	@Override
	public void processMessage(Chat chat, Message message) {
		try {
			String msgBody = null;
			msgBody = message.getBody();

			// Checking for null or empty values here keeps the split calls below from
			// dereferencing a null address.
			if(TextUtils.isEmpty(msgBody) || TextUtils.isEmpty(message.getFrom())||TextUtils.isEmpty(message.getTo())) return;
			Log.e("jj", "收到消息:"+msgBody);
			Log.e("jj", "message.getFrom():"+message.getFrom()+"---type:"+ message.getType().toString()+ "--getLanguage:"+message.getLanguage());
			OfMsg msg = null;
			// Keeps the part before the first '@', so "alice@host/res" gives "alice"; an address
			// with no '@' is kept whole.
			String fromName = message.getFrom().split("@")[0];
			String toName = message.getTo().split("@")[0];
			// messages from the bare server address come from the system account
			if("203.0.113.10".equals(message.getFrom()))
				fromName = "精灵小宝";
			// Messages from 精灵小宝 are not parsed, so the raw body becomes the content, with a fixed
			// avatar path and a read flag of "1".
			if (fromName != null&&"精灵小宝".equals(fromName)) {
				msg = new OfMsg();
				Session sessionJJ = new Session();
				sessionJJ.setFrom("精灵小宝");
				sessionJJ.setTo(toName);
				sessionJJ.setNotReadCount("");
				sessionJJ.setTime(sd.format(new Date()));
				sessionJJ.setFromHead("box_msg/images_595a6fe6-d945-42e0-bd71-63c551be51a6.jpg");
				Msg msgJj = new Msg();
				msgJj.setToUser(toName);
				msgJj.setFromUser("精灵小宝");
				msgJj.setIsComing(0);
				msgJj.setContent(msgBody);
				// The Msg date reuses the session time, so both rows carry the same "MM-dd HH:mm"
				// stamp.
				msgJj.setDate(sessionJJ.getTime());
				msgJj.setIsReaded("1");
				msgJj.setType("msg_type_text");
				msgJj.setFromHead("box_msg/images_595a6fe6-d945-42e0-bd71-63c551be51a6.jpg");
				msgJj.save();
				sessionJJ.setType("msg_type_text");
				sessionJJ.setContent(msgBody);
				// Keeps one session per sender/recipient pair: an existing row gets only its type,
				// time and content replaced, and its other fields are kept.
				Session sessionOld = new Select().from(Session.class).where("SsFrom = ?", "精灵小宝").and("SsTo = ?", toName).executeSingle();
				if(sessionOld != null){
					sessionOld.setType(sessionJJ.getType());
					sessionOld.setTime(sessionJJ.getTime());
					sessionOld.setContent(sessionJJ.getContent());
					sessionOld.save();
				}else{
					sessionJJ.save();
				}
				Intent intent = new Intent("com.android.blue.msgoper");
				intent.putExtra("type", 2);
				intent.putExtra("from", sessionJJ.getFrom());
				intent.putExtra("content", sessionJJ.getContent());
				intent.putExtra("msg", msgJj);
				context.sendBroadcast(intent);
			}else {
				try {
					// A body that is not valid JSON leaves msg null, so nothing is stored for it,
					// but the msgnew broadcast at the end is still sent.
					msg = gson.fromJson(msgBody, OfMsg.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// the sender named in the body must be the account the message arrived from
				if (msg != null && !fromName.equalsIgnoreCase(msg.getMsgfrom())) {
					// The names are compared ignoring case, so a body msgfrom of "Alice" passes
					// for "alice@host". A mismatch clears msg, and nothing is stored.
					Log.e("jj", "msgfrom does not match sender:" + message.getFrom());
					msg = null;
				}
				if (msg != null) {
					// Sender and recipient now come from the JSON body rather than the XMPP
					// addresses, though the check above has tied msgfrom to the real sender.
					String oftoUser = msg.getMsgto();
					String fromUser = msg.getMsgfrom();
					String type = msg.getMsgtype();
					String content = msg.getMsgcontent();
					String theDate = msg.getMsgtime();
					Session session = new Session();
					session.setFrom(fromUser);
					session.setTo(oftoUser);
					session.setNotReadCount("");
					session.setTime(theDate);
					session.setFromHead(msg.getFromHead());
					session.setFromName(msg.getFromName());
					// msgtime becomes the Msg date, while the session time is replaced below by
					// the current device time.
					if (type.equals("msg_type_text")) {
						Msg info = new Msg();
						info.setToUser(oftoUser);
						info.setFromUser(fromUser);
						info.setIsComing(0);
						info.setContent(content);
						info.setDate(theDate);
						info.setIsReaded("1");
						info.setType(type);
						info.setFromName(msg.getFromName());
						info.setFromHead(msg.getFromHead());
						info.setBak1(msg.getFromUserCode());
						info.save();
						session.setType("msg_type_text");
						session.setNotReadCount("1");
						session.setTime(DateProcess.getSysDate("MM-dd HH:mm"));
						session.setContent(content);
						session.setFromName("发来了一条消息");
						session.setBak3(msg.getFromName());
						// An existing session is overwritten rather than counted up: its unread
						// count is set to "1" whatever it held before.
						Session sessionOld = new Select().from(Session.class).where("SsFrom = ?", fromUser).and("SsTo = ?", oftoUser).executeSingle();
						if(sessionOld != null){
							sessionOld.setType(session.getType());
							sessionOld.setTime(session.getTime());
							sessionOld.setNotReadCount("1");
							sessionOld.setContent(session.getContent());
							sessionOld.setFromHead(msg.getFromHead());
							sessionOld.setFromName("发来了一条消息");
							sessionOld.setBak3(msg.getFromName());
							sessionOld.save();
						}else{
							session.save();
						}
						Intent intent = new Intent("com.android.blue.msgoper");
						intent.putExtra("type", 2);
						intent.putExtra("from", session.getFrom());
						intent.putExtra("fromHead", msg.getFromHead());
						intent.putExtra("fromName", msg.getFromName());
						intent.putExtra("content", session.getContent());
						intent.putExtra("msg", info);
						context.sendBroadcast(intent);
					}else if (type.equals("msg_type_img")) {
						Msg info = new Msg();
						info.setToUser(oftoUser);
						info.setFromUser(fromUser);
						info.setIsComing(0);
						info.setContent(content);
						info.setDate(theDate);
						info.setIsReaded("1");
						info.setType(type);
						info.setFromName(msg.getFromName());
						info.setFromHead(msg.getFromHead());
						info.setBak1(msg.getFromUserCode());
						info.save();
						session.setType("msg_type_text");
						session.setNotReadCount("1");
						session.setTime(DateProcess.getSysDate("MM-dd HH:mm"));
						session.setContent(content);
						session.setFromName("发来了一张图片");
						session.setBak3(msg.getFromName());
						Session sessionOld = new Select().from(Session.class).where("SsFrom = ?",fromUser).and("SsTo = ?", oftoUser).executeSingle();
						if(sessionOld != null){
							sessionOld.setType(session.getType());
							sessionOld.setTime(session.getTime());
							sessionOld.setNotReadCount("1");
							sessionOld.setContent(session.getContent());
							// session's fromHead was set from msg.getFromHead() when it was built,
							// so this stores the same value as the text branch.
							sessionOld.setFromHead(session.getFromHead());
							sessionOld.setFromName(session.getFromName());
							sessionOld.setBak3(session.getBak3());
							sessionOld.save();
						}else{
							session.save();
						}
						Intent intent = new Intent("com.android.blue.msgoper");
						intent.putExtra("type", 2);
						intent.putExtra("from", session.getFrom());
						intent.putExtra("fromHead", msg.getFromHead());
						intent.putExtra("fromName", msg.getFromName());
						intent.putExtra("content", session.getContent());
						intent.putExtra("msg", info);
						context.sendBroadcast(intent);
					}else if(type.equals("msg_type_add_friend")){
						session.setType(type);
						session.setContent(content);
						session.setIsdispose("0");
						session.save();
						Intent intent = new Intent("com.android.blue.addfriend");
						context.sendBroadcast(intent);
					}else if(type.equals("msg_type_add_friend_success")){
						session.setType("msg_type_text");
						session.setContent("我们已经是好友了，快来和我聊天吧！");
						session.save();
					}
				}
			}
			// Sent for every message that passed the first check and reaches this point, whether
			// or not anything was stored.
			Intent intent = new Intent("com.android.blue.msgnew");
			context.sendBroadcast(intent);
		} catch (Exception e) {
			// Any exception thrown while parsing, saving or broadcasting is printed and swallowed,
			// so the msgnew broadcast is skipped for that message.
			e.printStackTrace();
		}
	}
}
