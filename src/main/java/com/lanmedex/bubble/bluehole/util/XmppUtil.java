package com.lanmedex.bubble.bluehole.util;

import android.util.Log;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * XMPP(openfire 聊天服务器)操作: 好友分组, 好友, 改密码, 发消息
 */
public class XmppUtil {

    private static final String TAG = "XmppUtil";

    /**
     * 在花名册里建一个分组, 已有同名分组时不做任何事
     * (the server keeps a group only once an entry is put in it)
     */
    public static void addGroup(Roster roster, String groupName) {
        if (roster.getGroup(groupName) == null) {
            roster.createGroup(groupName);
        }
    }

    /**
     * 添加好友: 把 userName (完整地址, 如 "13800000000@local") 以 name 为昵称放进 groupName 分组,
     * 并向对方请求订阅. 成功返回 true, 出错返回 false
     */
    public static boolean addUsers(Roster roster, String userName, String name, String groupName) {
        try {
            roster.createEntry(userName, name, new String[]{groupName});
            return true;
        } catch (Exception e) {
            Log.e(TAG, "addUsers " + userName, e);
            return false;
        }
    }

    /**
     * 删除好友 (完整地址); 不在花名册里时不做任何事, 出错只记日志
     */
    public static void removeUser(Roster roster, String userName) {
        try {
            RosterEntry entry = roster.getEntry(userName);
            if (entry != null) {
                roster.removeEntry(entry);
            }
        } catch (Exception e) {
            Log.e(TAG, "removeUser " + userName, e);
        }
    }

    /**
     * 修改当前登录账号在聊天服务器上的密码; 出错只记日志
     */
    public static void chnagePassword(XMPPConnection connection, String pwd) {
        try {
            AccountManager.getInstance(connection).changePassword(pwd);
        } catch (Exception e) {
            Log.e(TAG, "chnagePassword", e);
        }
    }

    /**
     * 给 toUser (账号, 不带 "@服务名") 发一条文字消息
     */
    public static void sendMessage(XMPPConnection connection, String content, String toUser)
            throws XMPPException {
        Chat chat = createChat(connection, toUser);
        try {
            chat.sendMessage(content);
        } catch (SmackException.NotConnectedException e) {
            throw notConnected(e);
        }
    }

    /**
     * 给 toUser (账号, 不带 "@服务名") 发一条消息, 消息体是 OfMsg 的 JSON
     */
    public static void sendMessageObj(XMPPConnection connection, String json, String toUser)
            throws XMPPException {
        Chat chat = createChat(connection, toUser);
        Message message = new Message(chat.getParticipant(), Message.Type.chat);
        message.setBody(json);
        try {
            chat.sendMessage(message);
        } catch (SmackException.NotConnectedException e) {
            throw notConnected(e);
        }
    }

    /**
     * The chat with toUser + "@" + the server's service name. Its incoming messages reach the
     * MsgListener that MainSmackService adds to every chat.
     */
    private static Chat createChat(XMPPConnection connection, String toUser) {
        String jid = toUser + "@" + connection.getServiceName();
        return ChatManager.getInstanceFor(connection).createChat(jid, null);
    }

    private static XMPPException notConnected(SmackException.NotConnectedException e) {
        return new XMPPException.XMPPErrorException("not connected to the chat server",
                new XMPPError(XMPPError.Condition.service_unavailable), e);
    }
}
