/*
 * Logs each XMPP connection event and, in two cases, asks the app to log in again by sending a
 * broadcast. When the connection closes with an error whose message mentions a conflict, it first
 * disconnects through the shared connection manager and then broadcasts. A successful
 * authentication sends the same broadcast. The service given to the constructor is used only to
 * send these broadcasts.
 */
package com.lanmedex.bubble.bluehole.listener;

import android.content.Intent;
import android.util.Log;

import com.lanmedex.bubble.bluehole.service.MainSmackService;
import com.lanmedex.bubble.bluehole.util.smack.XMPPConnectionManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * xmpp连接状态管理
 */
public class CheckConnectionListener implements ConnectionListener {

    private static String TAG="CheckConnectionListener";

    private MainSmackService context;

    public CheckConnectionListener(MainSmackService context){
        this.context=context;
    }



    @Override
    public void reconnectionSuccessful() {
        Log.e(TAG,"重连成功");

    }

    @Override
    public void reconnectionFailed(Exception arg0) {
        Log.e(TAG,"重连失败");

    }

    @Override
    public void reconnectingIn(int arg0) {
        Log.e(TAG,"重连中");
    }

    @Override
    public void connectionClosedOnError(Exception arg0) {
        Log.e(TAG, "连接出错，关闭");
        // A null message is treated as empty, so the contains checks below cannot throw.
        String message = arg0.getMessage() == null ? "" : arg0.getMessage();
        Log.e(TAG,message);
        // Matching is by substring of the error text; any other error, including a timeout, is
        // only logged.
        if(message.contains("conflict")){
            // The shared connection is dropped before the broadcast is sent.
            XMPPConnectionManager.getInstance().disonnection();
            Intent intent=new Intent("com.android.blue.smack_re_login");
            context.sendBroadcast(intent);
            Log.e(TAG, "广播通知重连中");
        }else if(message.contains("Connection timed out")){
            Log.e(TAG, "连接超时");
        }
    }

    @Override
    public void connectionClosed() {
        Log.e(TAG,"连接关闭");
    }

    @Override
    public void connected(XMPPConnection arg0) {
        Log.e(TAG,"连接成功");
    }

    @Override
    public void authenticated(XMPPConnection arg0) {
        Log.e(TAG,"连接成功:authenticated");
        // Sends the same action string as the conflict case, so receivers cannot tell the two
        // apart.
        Intent intent=new Intent("com.android.blue.smack_re_login");
        context.sendBroadcast(intent);
        Log.e(TAG, "广播通知重连中");
    }
}
