package com.lanmedex.bubble.bluehole.util.smack;

import android.util.Log;

import com.lanmedex.bubble.bluehole.util.ContentsUtils;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;

/**
 * 聊天服务器连接 (单例)
 * initConnection only builds the connection object; connect() and login() are done by the
 * caller (MainSmackService, RegistTask) on a background thread.
 */
public class XMPPConnectionManager {

    private static final String TAG = "XMPPConnectionManager";

    private static XMPPConnectionManager instance;

    private XMPPConnection connection;

    private XMPPConnectionManager() {
    }

    public static synchronized XMPPConnectionManager getInstance() {
        if (instance == null) {
            instance = new XMPPConnectionManager();
        }
        return instance;
    }

    /**
     * 返回当前连接, 没有时新建一个(不连接):
     * ContentsUtils.XMPP_HOST:XMPP_PORT, 服务名 XMPP_SERVER_NAME, 不加密, 断线自动重连.
     * The account in loginConfig (it may be null) is logged in by the caller with
     * XMPPConnection.login(username, password).
     */
    public synchronized XMPPConnection initConnection(LoginConfig loginConfig) {
        if (connection == null) {
            ConnectionConfiguration config = new ConnectionConfiguration(
                    ContentsUtils.XMPP_HOST, ContentsUtils.XMPP_PORT, ContentsUtils.XMPP_SERVER_NAME);
            config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
            config.setReconnectionAllowed(true);
            config.setCompressionEnabled(false);
            connection = new XMPPTCPConnection(config);
        }
        return connection;
    }

    public synchronized XMPPConnection getConnection() {
        return connection;
    }

    /**
     * 断开并丢弃当前连接, 下次 initConnection 时新建
     */
    public synchronized void disonnection() {
        if (connection != null) {
            try {
                if (connection.isConnected()) {
                    connection.disconnect();
                }
            } catch (SmackException.NotConnectedException e) {
                Log.e(TAG, "disonnection", e);
            }
            connection = null;
        }
    }
}
