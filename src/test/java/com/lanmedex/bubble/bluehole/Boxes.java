package com.lanmedex.bubble.bluehole;

import android.preference.PreferenceManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanmedex.bubble.bluehole.util.MD5Util;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;
import standin.device.Device;

/** Other users and their doings for the box tests: accounts, boxes dropped, a second Mina client. */
public final class Boxes {

    public static final double LAT = 39.9151, LNG = 116.4039;

    private Boxes() {
    }

    /** Puts the device (its location setting) at a place of its own, away from other tests' boxes; false: back to the default. */
    public static double[] somewhere(boolean away) {
        double[] p = {25 + Math.random() * 10, 100 + Math.random() * 10};
        for (int i = 0; i < 2; i++) {
            String key = i == 0 ? "location.latitude" : "location.longitude";
            if (away) {
                System.setProperty(key, String.valueOf(p[i]));
            } else {
                System.clearProperty(key);
            }
        }
        return p;
    }

    public static class Account {
        public String phone, userCode, nick;
    }

    /** A form POST to the app-server stand-in, as another device would send it; the body. */
    public static String post(String path, String form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StandIns.HTTP_PORT + "/box/" + path)
                    .openConnection(Proxy.NO_PROXY);
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers an account (password "secret1", sex 0 male / 1 female). */
    public static Account register(String nick, int sex) {
        StandIns.start();
        for (int i = 0; i < 300 && !StandIns.accepts(StandIns.HTTP_PORT); i++) {
            sleep(100);
        }
        Account a = new Account();
        a.phone = "139" + (10000000 + (long) (Math.random() * 89999999));
        a.nick = nick;
        String body = post("boxdata/saveUser.do", "account=" + a.phone + "&password=" + MD5Util.MD5("secret1")
                + "&nickName=" + enc(nick) + "&age=19990101&sex=" + sex + "&phoneNumber=" + a.phone);
        a.userCode = new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("obj").get("userCode").getAsString();
        return a;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** A box dropped by the account at a point of Beijing; its boxCode. */
    public static String drop(Account a, String type, String text, double lat, double lng) {
        return drop(a, type, text, lat, lng, "北京市");
    }

    public static String drop(Account a, String type, String text, double lat, double lng, String city) {
        String body = post("boxdata/saveBoxInfo.do", "userCode=" + a.userCode + "&typeCode=" + type + "&typeName=x&title="
                + enc(text) + "&contents=" + enc(text) + "&address=" + enc(city) + "&latitude=" + lat + "&longitude=" + lng);
        return new JsonParser().parse(body).getAsJsonObject().getAsJsonObject("obj").get("boxCode").getAsString();
    }

    /** The app started with the account saved (automatic sign-in), on the main screen. */
    public static Device signIn(Account a) {
        Device d = new Device();
        PreferenceManager.getDefaultSharedPreferences(d.application()).edit().putString("username", a.phone)
                .putString("pwd", "secret1").putBoolean("first_time", false).commit();
        d.launch();
        d.await(MainActivity.class, 15000);
        return d;
    }

    /** The app started on a device without an account (silent device login), on the main screen. */
    public static Device anonymous() {
        Device d = new Device();
        PreferenceManager.getDefaultSharedPreferences(d.application()).edit().putBoolean("first_time", false).commit();
        d.launch();
        d.await(MainActivity.class, 15000);
        return d;
    }

    /** Another user's Mina client: keeps what the push server relays to it. */
    public static class Peer extends IoHandlerAdapter {
        public final List<JsonObject> got = new CopyOnWriteArrayList<>();
        private final NioSocketConnector connector = new NioSocketConnector();
        private final IoSession session;

        public Peer() {
            connector.getFilterChain().addLast("o", new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
            connector.setHandler(this);
            session = connector.connect(new InetSocketAddress("127.0.0.1", StandIns.MINA_PORT))
                    .awaitUninterruptibly().getSession();
        }

        @Override
        public void messageReceived(IoSession s, Object message) {
            got.add(new JsonParser().parse(message.toString()).getAsJsonObject());
        }

        public void send(JsonObject himiObject) {
            session.write(himiObject.toString());
        }

        /** The first message received of the type whose field has the value, or null. */
        public JsonObject find(String type, String field, String value) {
            for (JsonObject o : got) {
                if (type.equals(o.get("msgType").getAsString()) && o.has(field) && value.equals(o.get(field).getAsString())) {
                    return o;
                }
            }
            return null;
        }

        public void close() {
            connector.dispose();
        }
    }
}
