package com.lanmedex.bubble.bluehole.listener;

import android.util.Log;

import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.util.MyApplication;
import com.lanmedex.bubble.bluehole.util.XmppUtil;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;

/**
 * 好友订阅状态 (Presence) 监听
 * Friend requests themselves travel as chat messages (OfMsg msg_type_add_friend, see MsgListener);
 * the roster accepts a "subscribe" on its own (Smack's default accept_all mode). Here:
 * - unsubscribe: the other user removed us, so they are removed from our roster too;
 * - the other presence types are only logged.
 * It runs while MyApplication.xmppConnection is the logged-in connection (MainSmackService adds
 * it right after setting that field).
 */
public class FriendsPacketListener implements PacketListener {

    private static final String TAG = "FriendsPacketListener";

    public FriendsPacketListener(MainSmackService context) {
    }

    @Override
    public void processPacket(Packet packet) {
        // MainSmackService registers this listener with a Presence type filter
        Presence presence = (Presence) packet;
        String from = presence.getFrom();
        Presence.Type type = presence.getType();
        Log.i(TAG, "presence " + type + " from " + from);
        if (type == Presence.Type.unsubscribe) {
            // 对方删除了我, 我也删除对方 (bare address, without the resource)
            XmppUtil.removeUser(MyApplication.xmppConnection.getRoster(), from.split("/")[0]);
        }
    }
}
