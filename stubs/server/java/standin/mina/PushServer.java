// Stand-in for the app's Mina push server (203.0.113.10:9988; the app reaches it as
// 127.0.0.1 through -Dmina_server_url): Apache MINA with ObjectSerializationCodecFactory, as the
// client's MainMinaService/MinaThread use. Messages are Java-serialized Strings holding the JSON
// of mina.HimiObject {id, name, msg, msgType, baseId, boxCode, boxType, latitude, longitude,
// userInfo, giftInfo, qusTest, notice}. Keeps sessions by userCode (ClientLogin), sends KickOut to
// a user's older session when the user logs in from another device, relays the chat and event
// messages, and lets the app server push Notice, SystemInfo, GameInfo, giveBox and sysBox to one
// user (a giveBox follows each OpenBox).
package standin.mina;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.service.SimpleIoProcessorPool;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.serialization.ObjectSerializationCodecFactory;
import org.apache.mina.transport.socket.nio.NioProcessor;
import org.apache.mina.transport.socket.nio.NioSession;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

import standin.Daemons;

public class PushServer extends IoHandlerAdapter {

    private static final String USER_CODE = "standin.userCode";
    private static final String BASE_ID = "standin.baseId";

    /** userCode -> the session that logged in last for it. */
    private final Map<String, IoSession> sessions = new ConcurrentHashMap<>();
    private NioSocketAcceptor acceptor;
    private Consumer<String> boxOpened;

    public void start(int port) throws IOException {
        ExecutorService pool = Daemons.pool("standin-mina");
        acceptor = new NioSocketAcceptor(pool, new SimpleIoProcessorPool<NioSession>(NioProcessor.class, pool));
        acceptor.getFilterChain().addLast("objectFilter", new ProtocolCodecFilter(new ObjectSerializationCodecFactory()));
        acceptor.setHandler(this);
        acceptor.setReuseAddress(true);
        acceptor.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port));
    }

    /** Told the userCode of each OpenBox (the app server then gives that user another box). */
    public void onBoxOpened(Consumer<String> boxOpened) {
        this.boxOpened = boxOpened;
    }

    @Override
    public void messageReceived(IoSession session, Object message) {
        String text = message.toString();
        JsonObject obj;
        try {
            JsonElement e = new JsonParser().parse(text);
            if (!e.isJsonObject()) {
                return;
            }
            obj = e.getAsJsonObject();
        } catch (RuntimeException e) {
            System.err.println("[standin-mina] not a HimiObject: " + text);
            return;
        }
        String type = string(obj, "msgType");
        if (type == null) {
            return;
        }
        switch (type) {
            case "ClientLogin":
                login(session, obj);
                broadcast(text);
                break;
            case "ClientOuter":
                logout(session, string(obj, "id"));
                break;
            case "OpenBox":
                broadcast(text);
                if (boxOpened != null && string(obj, "id") != null) {
                    boxOpened.accept(string(obj, "id"));
                }
                break;
            case "SendMsg":
            case "NewBox":
            case "TestQuestion":
            case "GiftMessage":
                broadcast(text);
                break;
            default:
                break;
        }
    }

    /** Binds the userCode to this session; an older session of the user from another device gets KickOut. */
    private void login(IoSession session, JsonObject obj) {
        String userCode = string(obj, "id");
        if (userCode == null) {
            return;
        }
        String baseId = string(obj, "baseId");
        session.setAttribute(USER_CODE, userCode);
        if (baseId != null) {
            session.setAttribute(BASE_ID, baseId);
        }
        IoSession older = sessions.put(userCode, session);
        if (older != null && older != session && older.isConnected()) {
            Object olderBaseId = older.getAttribute(BASE_ID);
            if (olderBaseId == null || !olderBaseId.equals(baseId)) {
                JsonObject kick = new JsonObject();
                kick.addProperty("id", userCode);
                kick.addProperty("name", string(obj, "name"));
                kick.addProperty("msg", "您的账号在其他设备登录");
                kick.addProperty("msgType", "KickOut");
                kick.addProperty("baseId", baseId);
                older.write(kick.toString());
            }
        }
    }

    private void logout(IoSession session, String userCode) {
        if (userCode != null) {
            sessions.remove(userCode, session);
        }
    }

    @Override
    public void sessionClosed(IoSession session) {
        Object userCode = session.getAttribute(USER_CODE);
        if (userCode != null) {
            sessions.remove(userCode, session);
        }
    }

    @Override
    public void exceptionCaught(IoSession session, Throwable cause) {
        System.err.println("[standin-mina] " + cause);
        session.close(true);
    }

    /** Sends the JSON to every connected client, the sender too (the app drops its own NewBox by id). */
    private void broadcast(String json) {
        for (IoSession s : acceptor.getManagedSessions().values()) {
            if (s.isConnected()) {
                s.write(json);
            }
        }
    }

    /** Sends a HimiObject JSON to the user's session; false when the user is not connected. */
    public boolean push(String userCode, JsonObject himiObject) {
        IoSession s = userCode == null ? null : sessions.get(userCode);
        if (s == null || !s.isConnected()) {
            return false;
        }
        s.write(himiObject.toString());
        return true;
    }

    public boolean isOnline(String userCode) {
        IoSession s = sessions.get(userCode);
        return s != null && s.isConnected();
    }

    /** HimiObject of the given type from the server to the user. */
    public static JsonObject message(String msgType, String userCode, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("id", userCode);
        o.addProperty("msgType", msgType);
        if (msg != null) {
            o.addProperty("msg", msg);
        }
        return o;
    }

    /**
     * System/record notice; notice = the app's UserUnnotice {noticeType ("N005" system, "N006"
     * record), noticeTitle, noticeContent, sendUserCode, receiveUserCode, params1..params3}.
     */
    public boolean pushNotice(String userCode, JsonObject notice) {
        JsonObject o = message("Notice", userCode, null);
        o.add("notice", notice);
        return push(userCode, o);
    }

    public boolean pushSystemInfo(String userCode, String msg) {
        return push(userCode, message("SystemInfo", userCode, msg));
    }

    public boolean pushGameInfo(String userCode, String msg) {
        return push(userCode, message("GameInfo", userCode, msg));
    }

    /** A box handed to the user's home screen (boxCode, boxType "01".."06"). */
    public boolean pushGiveBox(String userCode, String boxCode, String boxType) {
        JsonObject o = message("giveBox", userCode, null);
        o.addProperty("boxCode", boxCode);
        o.addProperty("boxType", boxType);
        return push(userCode, o);
    }

    /** Mystery box message; msg is handed to the app's sysBox broadcast as "msgType". */
    public boolean pushSysBox(String userCode, String msg) {
        return push(userCode, message("sysBox", userCode, msg));
    }

    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
