/*
 * Turns each text message from the MINA connection into a HimiObject with Gson and dispatches it
 * by msgType. Most types are only re-sent as broadcasts restricted to this app's package, carrying
 * the object or its text. Notice, gift, greeting and game-result types are first written to the
 * local database as Msg and Session rows through ActiveAndroid. Current-user data comes from the
 * static fields of MyApplication, and the sd field links getChatInfoTo to updateSession, which
 * reads it afterwards.
 */
package com.lanmedex.bubble.bluehole.mina;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.activeandroid.query.Select;
import com.google.gson.Gson;
import com.lanmedex.bubble.bluehole.entity.Msg;
import com.lanmedex.bubble.bluehole.entity.Session;
import com.lanmedex.bubble.bluehole.entity.UserUnnotice;
import com.lanmedex.bubble.bluehole.mina.HimiObject.MsgType;
import com.lanmedex.bubble.bluehole.util.DateProcess;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.wangjie.androidbucket.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;

/**
 * 客户端消息处理器
 */
public class BroadcastMinaHanlder extends IoHandlerAdapter 
{
	
	private String YOU ;
	private String I ;
	/**
	 * Assigned only in getChatInfoTo and read in updateSession, so updateSession depends on
	 * getChatInfoTo having run first, as sendHiGirl does.
	 */
	private SimpleDateFormat sd ;  
	/**
	 * One Gson instance is reused to parse every incoming message.
	 */
	Gson gson = new Gson();
	
	/**
	 * Supplies the package name and the broadcast sender; set once by the constructor.
	 */
	Context ctx;
	public BroadcastMinaHanlder(Context activity) {
		  ctx = activity;
	}

	private void sendAppBroadcast(Intent intent) {
		// Setting the package makes only receivers inside this same app get the broadcast, and
		// every broadcast in this class goes through here.
		intent.setPackage(ctx.getPackageName());
		ctx.sendBroadcast(intent);
	}

	@Override
	public void sessionOpened(IoSession session) throws Exception 
	{
		String userName = MyApplication.userName;
		// Reads the login state kept in MyApplication's static fields when the connection opens.
		if(!MyApplication.isLogOut && MyApplication.userBase != null && MyApplication.userBase.getUserCode() != null) //用户自己登录后帐号信息才有效
		{
			MyApplication.isLogOut = false;
		}
	}

	/**
	 * Left empty, so a closed connection triggers no broadcast or cleanup in this handler.
	 */
	@Override
	public void sessionClosed(IoSession session) 
	{
	}

	/**
	 * 客户端得到服务器发过来的msg信息;
	 **/
	@Override
	public void messageReceived(IoSession session, Object message)
			throws Exception {
		HimiObject obj = null;
		try {
			// The message object is turned into text and parsed as JSON. A parse error is only
			// printed, and obj stays null. Gson also returns null for empty text.
			obj = gson.fromJson(message.toString(), HimiObject.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both a failed parse and empty input end here, so such messages are dropped without
		// notice.
		if (obj == null) {
			return;
		}
		// Each msgType goes to exactly one helper. A type not tested below passes through with no
		// effect.
		if (obj.msgType == MsgType.ClientLogin) {
			sendMinaMsgBroadcast("ClientLogin", obj);
		} else if (obj.msgType == MsgType.SendMsg) {
			this.sendMinaMsgBroadcast("SendMsg", obj);
		} else if (obj.msgType == MsgType.NewBox) {
			//发送过程会出现自己收取自己发的包;
			if (!MyApplication.userCode.equals(obj.getId())) {
				// MyApplication.userCode must be non-null here because equals is called on it.
				sendMinaMsgBroadcast("NewBox", obj);
			}
		}else  if (obj.msgType == MsgType.GameInfo) {
			Logger.e("ClentMinaServerHanlder", "-游戏结果通知 - " + message);
			// Game results and system info are saved locally before anyone is notified. The
			// plane-game types below are only rebroadcast.
			senGameNotice();
		}else  if (obj.msgType == MsgType.SystemInfo) {
			Logger.e("ClentMinaServerHanlder", "-系统结果通知 - " + message);
			senSystemNotice(obj);
		}
		else if(obj.msgType == MsgType.JoinPlaneGame){
			Logger.e("ClentMinaServerHanlder", "-有人加入飞机游戏 - " + message);
			// The four plane-game types share one broadcast action, and receivers tell them apart
			// by the msgType extra: JoinGame, QuitGame, StartGame or ChangeScore.
			sendMinaGamePlaneBroadcast("JoinGame",obj);
		} 
		else if(obj.msgType == MsgType.QuitPlaneGame){
			Logger.e("ClentMinaServerHanlder", "-有人退出飞机游戏 - " + message);
			sendMinaGamePlaneBroadcast("QuitGame", obj);
		}
		else if(obj.msgType == MsgType.StartPlanGame){
			Logger.e("ClentMinaServerHanlder", "-开始飞机游戏 - " + message);
			sendMinaGamePlaneBroadcast("StartGame", obj);
		}
		else if(obj.msgType == MsgType.ChangeScore){
			Logger.e("ClentMinaServerHanlder", "-积分变化 - " + message);
			sendMinaGamePlaneBroadcast("ChangeScore", obj);
		}
		
		else if(obj.msgType == MsgType.GiftMessage){
			Logger.e("ClentMinaServerHanlder", "- 送礼物 - " + message);
			sendMinaGiftMessage("SendGift", obj);
		}
		else if(obj.msgType == MsgType.HiGirl){
			Logger.e("ClentMinaServerHanlder", "- 打招呼 - " + message);
			sendHiGirl("HiGirl", obj);
		}
		else if(obj.msgType == MsgType.KickOut){
			Logger.e("ClentMinaServerHanlder", "- 踢出用户 - " + message);
			// KickOut uses the same mina_msg_oper action as ClientLogin and SendMsg, so receivers
			// of that action must check the msgType extra.
			sendKickOut("KickOut", obj);
		}
		else if(obj.msgType == MsgType.giveBox){
			Logger.e("ClentMinaServerHanlder", "- 添加箱子 - " + message);
			sendGiveBox("giveBox", obj);
		}
		else if(obj.msgType == MsgType.Notice){
			Logger.e("ClentMinaServerHanlder", "- 系统通知 - " + message);
			sendNotice(obj);
		}
		//系统宝箱;
		else if(obj.msgType == MsgType.sysBox){
			Logger.e("ClentMinaServerHanlder", "- 系统宝箱 - " + message);
			sysBox(obj);
		}
		else if(obj.msgType == MsgType.TestQuestion){
			Logger.e("ClentMinaServerHanlder", "- 完成系统测试题 - " + message);
			testQuestion(obj);
		}
	}

	
	//系统问题回答完毕;
	private void testQuestion(HimiObject object){
		Intent intent = new Intent("com.android.blue.mina_test_question");
		intent.putExtra("minaObject", object);
		sendAppBroadcast(intent);
	}
	
	//系统宝箱;
	private void sysBox(HimiObject object){
		Intent intent = new Intent("com.android.blue.mina_sys_box");
		// Unlike the other helpers, the "msgType" extra here holds the object's message text, not
		// a type name.
		intent.putExtra("msgType", object.getMsg());
		sendAppBroadcast(intent);
	}
	
	//接收到系统消息处理;
	private void sendNotice(HimiObject obj) {
		// A notice message without a UserUnnotice payload is ignored entirely.
		if(obj.getNotice() != null){
			String noticeType = "sys_notice_mina";
			UserUnnotice noticeInfo = obj.getNotice();
			//不发送给自己;自己发送系统消息时;
			if(!MyApplication.getUser_2().getAccount().equals(noticeInfo.getSendUserCode())){
				//处理系统消息和战绩消息;N005系统 N006战绩;
				//消息;
				Msg infoMsg = new Msg();
				//保存会话;
				Session noticeSession = new Session();
				// Only N005 and N006 write a Msg row. N005 gets fromUser and session type
				// "from_system_notice" with isComing 9, and N006 gets "from_game_notice" with
				// isComing 10. Any other notice type skips the Msg but still updates the session,
				// with type "sys_notice_mina".
				if("N005".equals(noticeInfo.getNoticeType())||"N006".equals(noticeInfo.getNoticeType())){
					if("N005".equals(noticeInfo.getNoticeType())){
						//保存系统通知消息;
						infoMsg.setFromUser("from_system_notice");
						infoMsg.setIsComing(9);
						noticeType = "from_system_notice";
					}else{
						//保存战绩通知消息;
						infoMsg.setFromUser("from_game_notice");
						infoMsg.setIsComing(10);
						noticeType = "from_game_notice";
					}
					infoMsg.setToUser(MyApplication.getUser_2().getAccount());
					infoMsg.setContent(noticeInfo.getNoticeContent());
					infoMsg.setDate(DateProcess.getSysDate("MM-dd HH:mm"));
					infoMsg.setIsReaded("1");
					infoMsg.setType("msg_type_text");
					infoMsg.save();
				}
				// The session is keyed by sender and receiver code, and the lookup below turns the
				// save into an update when a row for that pair exists.
				noticeSession.setFrom(noticeInfo.getSendUserCode());
				noticeSession.setTo(noticeInfo.getReceiveUserCode());
				noticeSession.setNotReadCount("1");
				noticeSession.setTime(DateProcess.getSysDate("MM-dd HH:mm"));
				noticeSession.setType(noticeType);
				noticeSession.setContent(noticeInfo.getNoticeContent());
				noticeSession.setFromHead(noticeInfo.getParams1());
				noticeSession.setFromName(noticeInfo.getNoticeTitle());
				noticeSession.setBak1(noticeInfo.getParams2());
				noticeSession.setBak2(noticeInfo.getNoticeType());
				noticeSession.setBak3(noticeInfo.getParams3());
				
				// executeSingle gives the first row matching both columns, or null. An existing
				// row is updated in place, so one row per pair is kept, and its From and To
				// already match.
				Session oldSession=new Select().from(Session.class).where("SsFrom = ?", noticeInfo.getSendUserCode()).and("SsTo = ?",  noticeInfo.getReceiveUserCode()).executeSingle();
				if(oldSession!=null){
					oldSession.setType(noticeSession.getType());
					oldSession.setTime(noticeSession.getTime());
					oldSession.setNotReadCount(noticeSession.getNotReadCount());
					oldSession.setContent(noticeSession.getContent());
					
					oldSession.setFromHead(noticeSession.getFromHead());
					oldSession.setFromName(noticeSession.getFromName());
					oldSession.setBak1(noticeInfo.getParams2());
					oldSession.setBak2(noticeInfo.getNoticeType());
					oldSession.setBak3(noticeInfo.getParams3());
					oldSession.save();
				}else{
					noticeSession.save();
				}
				
				// Type 4 marks a notice. The content joins params3 and the notice text with a
				// colon, so params3 "A" and content "B" give "A:B".
				Intent intent = new Intent("com.android.blue.msgoper");
				intent.putExtra("type", 4);
				intent.putExtra("from", noticeSession.getFrom());
				intent.putExtra("fromHead", noticeInfo.getParams1());
				intent.putExtra("fromName", noticeInfo.getNoticeTitle());
				intent.putExtra("content", noticeInfo.getParams3()+":" + noticeSession.getContent());
				intent.putExtra("msg", noticeInfo.getNoticeTitle());
				sendAppBroadcast(intent);
				
				// A second broadcast with no extras, sent after the message one.
				Intent intent2 = new Intent("com.android.blue.msgnew");
				sendAppBroadcast(intent2);
			}
		}
	}

	//添加宝箱;
	private void sendGiveBox(String msgType, HimiObject object) {
		Log.d("sendGiveBox", "添加箱子");
		Intent intent = new Intent(
				"com.android.blue.mina_give_box");
		intent.putExtra("msgType", msgType);
		intent.putExtra("minaObject", object);
		 sendAppBroadcast(intent);
	}

	//踢出用户;
	private void sendKickOut(String msgType, HimiObject object) {
		Log.d("sendHiGirl", "发送踢出");
		
		Intent intent = new Intent(
				"com.android.blue.mina_msg_oper");
		intent.putExtra("msgType", msgType);
		intent.putExtra("minaObject", object);
		 sendAppBroadcast(intent);
	}

	//打招呼信息;
	private Msg getChatInfoTo(HimiObject object,String msgtype){
		// Builds an incoming message (isComing 1) from the sender to the receiver in the object's
		// UserInfo, stamped with the current month-day and hour:minute. It is not saved here.
		UserInfo userInfo=object.getUserInfo();
		// 得到当前日期和时间
		sd = new SimpleDateFormat("MM-dd HH:mm");
		String time = sd.format(new Date());
		
		Msg minaMsg = new Msg();
		minaMsg.setFromUser(userInfo.getUserCode());
		minaMsg.setToUser(userInfo.getToUserCode());
		minaMsg.setType(msgtype);
		minaMsg.setIsComing(1);
		minaMsg.setContent(object.getMsg());
		minaMsg.setDate(time);
		return minaMsg;
	}
	
	//更新会话;
	void updateSession(String sessionType, String content,HimiObject object){
		// Saves or updates the session row for the UserInfo sender and receiver pair. A new row
		// gets an empty NotReadCount, and an existing row only has its type, time and content
		// replaced.
		UserInfo userInfo=object.getUserInfo();
		Session session= new Session();
		session.setFrom(userInfo.getUserCode());
		session.setTo(userInfo.getToUserCode());
		session.setNotReadCount("");
		session.setContent(content);
		session.setTime(sd.format(new Date()));
		session.setType(sessionType);
		
		Session oldSession=new Select().from(Session.class).where("SsFrom = ?", userInfo.getUserCode()).and("SsTo = ?",  userInfo.getToUserCode()).executeSingle();
		if(oldSession!=null){
			oldSession.setType(session.getType());
			oldSession.setTime(session.getTime());
			oldSession.setContent(session.getContent());
			oldSession.save();
		}else{
			session.save();
		}
		
		// Sent only after the session row has been written, so receivers reading the database see
		// the update.
		Intent intent = new Intent("com.android.blue.addfriend");
		 sendAppBroadcast(intent);
	}
	
	//打招呼广播;
	private void sendHiGirl(String msgType, HimiObject object) {
		// 消息内容更新;
		Msg minaMsg= this.getChatInfoTo(object, "msg_type_text");
		// Saves the message before the session is updated and the greeting broadcast goes out.
		minaMsg.save();
		// The database id exists only after save(), so msgId can only be filled in after the row
		// is written; the object is then saved again.
		minaMsg.setMsgId(minaMsg.getId().intValue());
		minaMsg.save();
		
		Log.d("sendHiGirl", "发送打招呼广播");
		
		//更新会话;
		this.updateSession("msg_type_text", "打招呼", object);
		
		// The broadcast carries the whole object, after both the message and the session have been
		// stored.
		Intent intent = new Intent("com.android.blue.mina_hi_girl_oper");
		intent.putExtra("msgType", msgType);
		intent.putExtra("minaObject", object);
		 sendAppBroadcast(intent);
	}
	
	private void sendMinaGiftMessage(String msgType, HimiObject object) {
		// A system-style Msg is stored only when the current user is the gift's recipient. The
		// broadcast below goes out in every case. The date uses the "MM月dd日 HH:mm" pattern, unlike
		// the "MM-dd HH:mm" used for notices.
		if(MyApplication.getUserBase().getUserCode().equals(object.getUserInfo().getToUserCode())){
			Msg msg = new Msg();
			msg.setToUser(MyApplication.getUser_2().getAccount());
			msg.setFromUser("from_system_notice");
			msg.setIsComing(9);
			msg.setContent("系统消息:"+object.getMsg());
			msg.setDate(DateProcess.getSysDate("MM月dd日 HH:mm"));
			msg.setIsReaded("1");
			msg.setType("msg_type_text");
			msg.save();
		}
		Intent intent = new Intent(
				"com.android.blue.mina_gift_oper");
		intent.putExtra("msgType", msgType);
		intent.putExtra("minaObject", object);
		 sendAppBroadcast(intent);
	}
	
	//飞机游戏mina信息广播;
	void sendMinaGamePlaneBroadcast(String msgType, HimiObject object) {
		// Every plane-game type ends here, carrying both the type name and the whole object.
		Intent intent = new Intent(
				"com.android.blue.mina_game_oper");
		intent.putExtra("msgType", msgType);
		intent.putExtra("minaObject", object);
		 sendAppBroadcast(intent);
	}
	
	//Mina信息广播;
	void sendMinaMsgBroadcast(String msgType, HimiObject object) {
		// Shared by ClientLogin, SendMsg and NewBox, which differ only in the msgType extra.
		Intent intent = new Intent(
				"com.android.blue.mina_msg_oper");
		intent.putExtra("msgType", msgType);
		intent.putExtra("minaObject", object);
		 sendAppBroadcast(intent);
	}
	
	//系统通知
	private void senSystemNotice(HimiObject obj) {
		
		//消息;
		Msg msg = new Msg();
		
		//保存会话;
		Session noticeSession = new Session();
		//保存系统通知消息;
		msg.setToUser(MyApplication.getUser_2().getAccount());
		// The fixed sender name keys one shared conversation row, so each system notice overwrites
		// the previous one in that session.
		msg.setFromUser("from_system_notice");
		msg.setIsComing(9);
		msg.setContent("系统消息:"+obj.getMsg());
		msg.setDate(DateProcess.getSysDate("MM月dd日 HH:mm"));
		msg.setIsReaded("1");
		msg.setType("msg_type_text");
		msg.save();
		
		//保存会话;
		noticeSession.setFrom("from_system_notice");
		noticeSession.setTo(MyApplication.getUser_2().getAccount());
		
		noticeSession.setNotReadCount("");
		noticeSession.setTime(DateProcess.getSysDate("MM月dd日 HH:mm"));
		noticeSession.setType("msg_type_text");
		noticeSession.setContent("系统消息:"+obj.getMsg());
		
		Session oldSession=new Select().from(Session.class).where("SsFrom = ?", "from_system_notice").and("SsTo = ?",  MyApplication.getUser_2().getAccount()).executeSingle();
		if(oldSession!=null){
			oldSession.setType(noticeSession.getType());
			oldSession.setTime(noticeSession.getTime());
			oldSession.setContent(noticeSession.getContent());
			oldSession.save();
		}else{
			noticeSession.save();
		}
		
		Intent intent = new Intent("com.android.blue.msgoper");
		// Type 4 with fixed text. The game notice below uses type 3, and the text of the incoming
		// message is not included.
		intent.putExtra("type", 4);
		intent.putExtra("from", "系统通知");
		String content="您有一条新的系统信息,点击查看";
		intent.putExtra("content", content);
		intent.putExtra("msg","系统消息通知");
		sendAppBroadcast(intent);
	}
	
	//对战通知;
	private void senGameNotice() {
		//消息;
		Msg msg = new Msg();
		
		//保存会话;
		Session noticeSession = new Session();
		//保存战绩通知消息;
		msg.setToUser(MyApplication.getUser_2().getAccount());
		// The content is fixed, so the incoming message text is used only for logging in
		// messageReceived.
		msg.setFromUser("from_game_notice");
		msg.setIsComing(10);
		msg.setContent("您有一条最新战绩");
		msg.setDate(DateProcess.getSysDate("MM月dd日 HH:mm"));
		msg.setIsReaded("1");
		msg.setType("msg_type_text");
		msg.save();
		
		//保存会话;
		noticeSession.setFrom("from_game_notice");
		noticeSession.setTo(MyApplication.getUser_2().getAccount());
		
		noticeSession.setNotReadCount("");
		noticeSession.setTime(DateProcess.getSysDate("MM月dd日 HH:mm"));
		noticeSession.setType("msg_type_text");
		noticeSession.setContent("您有一条最新战绩");
		
		Session oldSession=new Select().from(Session.class).where("SsFrom = ?", "from_game_notice").and("SsTo = ?",  MyApplication.getUser_2().getAccount()).executeSingle();
		if(oldSession!=null){
			oldSession.setType(noticeSession.getType());
			oldSession.setTime(noticeSession.getTime());
			oldSession.setContent(noticeSession.getContent());
			oldSession.save();
		}else{
			noticeSession.save();
		}
		
		Intent intent = new Intent("com.android.blue.msgoper");
		intent.putExtra("type", 3);
		intent.putExtra("from", "对战通知");
		String content="您有一条新的对战信息,点击查看";
		intent.putExtra("content", content);
		intent.putExtra("msg","一起猜数字");
		sendAppBroadcast(intent);
	}

	/* 会话空闲时关闭会话 */
	public class IoHandler extends IoHandlerAdapter {
		/**
		 * Closes the session as soon as it goes idle. Passing true to close asks MINA to close it
		 * immediately, without flushing pending writes.
		 */
		@Override
		public void sessionIdle(IoSession session, IdleStatus status)
				throws Exception {
			Logger.e("ClentMinaServerHanlder", "-客户端与服务端连接[空闲] - " + status.toString());
			if (session != null) {
				session.close(true);
			}
		}
	}
	
	public String getRandomNumber(int digCount) {
		// Appends digCount random characters from '0' to '9', so leading zeros are kept: 3 could
		// give "047". A count of 0 returns an empty string, and a negative count makes the
		// StringBuilder constructor throw.
		StringBuilder sb = new StringBuilder(digCount);
		for (int i = 0; i < digCount; i++)
			sb.append((char) ('0' + rnd.nextInt(10)));
		return sb.toString();
	}
	
	/**
	 * Instance field initializers run during construction, so rnd is set before getRandomNumber
	 * can be called, even though it is declared below it.
	 */
	Random rnd = new Random();
}
