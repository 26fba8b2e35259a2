// Stand-in for the app's HTTP hosts, all on one local server (127.0.0.1:18080, reached through
// the SOCKS front): the object store (Host ossimg.example), the app server (/box/... on
// 203.0.113.10 and 203.0.113.1), the update server (/boxUpload/version.xml, /boxUpload/xunxun.apk),
// Baidu's cloud search (/geosearch/v3/nearby on api.map.baidu.com) and static map (/staticimage:
// a placeholder picture), plus /standin/... hooks for test runs (SMS codes, offered version, Mina pushes).
package standin.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import standin.Daemons;
import standin.app.AppServer;
import standin.app.Json;
import standin.baidu.GeoSearch;
import standin.mina.PushServer;

public class HttpFront implements HttpHandler {

    public static final String OSS_HOST = "ossimg.example";
    /** The image host in front of the same objects (http://img.example/<key>@<style>). */
    public static final String IMG_HOST = "img.example";

    private final AppServer app;
    private final ObjectStore objects;
    private final VersionFile version;
    private final GeoSearch geo;
    private PushServer pushServer;
    private List<String> socksRefused;
    private HttpServer server;

    public HttpFront(AppServer app, ObjectStore objects, VersionFile version) {
        this.app = app;
        this.objects = objects;
        this.version = version;
        this.geo = new GeoSearch(app);
    }

    public void setPushServer(PushServer pushServer) {
        this.pushServer = pushServer;
    }

    public void setSocksRefused(List<String> socksRefused) {
        this.socksRefused = socksRefused;
    }

    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 1}), port), 50);
        server.createContext("/", this);
        server.setExecutor(Daemons.pool("standin-http"));
        server.start();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = dispatch(ex);
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.text(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", reply.contentType);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(reply.status, head ? -1 : reply.body.length == 0 ? -1 : reply.body.length);
        if (!head && reply.body.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        ex.close();
    }

    private Reply dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String host = ex.getRequestHeaders().getFirst("Host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getRawPath();
        byte[] body = readAll(ex.getRequestBody());

        if (host.endsWith(".example")) { // ossimg.example and the image hosts
            return objects.handle(method, path, ex.getRequestHeaders().getFirst("Content-Type"), body);
        }
        Params params = new Params().addEncoded(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            params.addEncoded(new String(body, StandardCharsets.UTF_8));
        }
        if (path.startsWith("/box/")) {
            return app.handle(path.substring("/box/".length()), params);
        }
        if (path.equals("/boxUpload/version.xml")) {
            return Reply.xml(version.xml());
        }
        // Unlike a real update server, this returns whatever bytes VersionFile holds, by default a
        // short ASCII text rather than an Android package, under the APK content type.
        if (path.equals("/boxUpload/xunxun.apk")) {
            return Reply.bytes("application/vnd.android.package-archive", version.apk());
        }
        if (path.equals("/geosearch/v3/nearby")) {
            return geo.nearby(params);
        }
        if (path.equals("/staticimage")) { // Baidu's static map: a placeholder, no map is drawn
            return Reply.bytes("image/png", ObjectStore.PLACEHOLDER);
        }
        if (path.startsWith("/standin/")) {
            return control(path.substring("/standin/".length()), params, body);
        }
        return Reply.notFound();
    }

    /** Hooks for test runs (reached directly on 127.0.0.1:18080). */
    private Reply control(String what, Params p, byte[] body) {
        switch (what) {
            case "sms": {
                String code = app.lastSmsCode(p.text("phone"));
                return code == null ? Reply.notFound() : Reply.text(200, code);
            }
            case "version":
                version.set(p.text("version"), p.text("description"), p.text("url"), p.text("down"));
                return Reply.xml(version.xml());
            case "push": {
                if (pushServer == null) {
                    return Reply.text(503, "no push server in this class loader");
                }
                JsonObject himi = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                return Reply.json(String.valueOf(pushServer.push(p.text("userCode"), himi)));
            }
            case "refused":
                return Reply.json(Json.str(socksRefused));
            default:
                return Reply.notFound();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) >= 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
