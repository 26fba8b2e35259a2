package com.lanmedex.bubble.bluehole;

import android.content.Context;

import com.lanmedex.bubble.bluehole.util.MD5Util;
import com.lanmedex.bubble.bluehole.util.PreferencesUtils;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import standin.StandIns;

/**
 * Test set-up: accounts registered earlier (on another device: app server and chat server) and what
 * a sign-in saves on this one; a look at the chat server as another client.
 */
public final class Accounts {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Accounts() {
    }

    /** A mobile number no run has used. */
    public static String newPhone() {
        return String.format("13%09d", RANDOM.nextInt(1_000_000_000));
    }

    /** Registers an account on the app server (saveUser.do) and the chat server; returns its number. */
    public static String register(String nickName, String password) throws Exception {
        String phone = newPhone();
        for (int i = 0; i < 100 && !StandIns.accepts(StandIns.HTTP_PORT); i++) {
            Thread.sleep(50);
        }
        String form = "account=" + phone + "&phoneNumber=" + phone + "&password=" + MD5Util.MD5(password)
                + "&nickName=" + URLEncoder.encode(nickName, "UTF-8") + "&sex=1&age=19900101";
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.HTTP_PORT
                + "/box/boxdata/saveUser.do").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) {
            throw new IOException("saveUser.do answered " + c.getResponseCode());
        }
        c.getInputStream().close();
        XMPPTCPConnection chat = chat();
        try {
            AccountManager.getInstance(chat).createAccount(phone, password);
        } finally {
            chat.disconnect();
        }
        return phone;
    }

    private static XMPPTCPConnection chat() throws Exception {
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", StandIns.XMPP_PORT, "local");
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPTCPConnection connection = new XMPPTCPConnection(config);
        connection.connect();
        return connection;
    }

    /** Whether the chat server lets this user in with this password. */
    public static boolean chatLogin(String user, String password) {
        XMPPTCPConnection connection = null;
        try {
            connection = chat();
            connection.login(user, password, "test");
            return connection.isAuthenticated();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                connection.disconnect();
            } catch (Exception ignored) {
                // not connected
            }
        }
    }

    /** The guide was seen on an earlier start. */
    public static void guideSeen() {
        PreferencesUtils.putSharePre(RuntimeEnvironment.getApplication(), "first_time", false);
    }

    /** An earlier sign-in saved this account and password. */
    public static void saveSignIn(String phone, String password) {
        Context context = RuntimeEnvironment.getApplication();
        guideSeen();
        PreferencesUtils.putSharePre(context, "username", phone);
        PreferencesUtils.putSharePre(context, "pwd", password);
    }
}
