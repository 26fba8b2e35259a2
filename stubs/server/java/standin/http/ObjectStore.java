// Stand-in for the object store the app uploads images to and loads them from
// (http://ossimg.example/<key>, Aliyun OSS behind it): PUT stores the bytes under the key, GET
// returns them. Style suffixes the app appends to a key ("@!map-user-head-62",
// "@150h_150w.jpg") select the stored object named by the part before '@'.
package standin.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class ObjectStore {

    private static class Item {
        final String contentType;
        final byte[] bytes;

        Item(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final Map<String, Item> objects = new LinkedHashMap<>();

    /** The object key for a request path: leading '/' dropped, style suffix from '@' dropped. */
    public static String key(String rawPath) {
        String key = rawPath.startsWith("/") ? rawPath.substring(1) : rawPath;
        int at = key.indexOf('@');
        if (at >= 0) {
            key = key.substring(0, at);
        }
        return key;
    }

    public synchronized void put(String key, String contentType, byte[] bytes) {
        objects.put(key, new Item(contentType == null ? "application/octet-stream" : contentType, bytes));
    }

    public synchronized byte[] get(String key) {
        Item item = objects.get(key);
        return item == null ? null : item.bytes;
    }

    public synchronized boolean has(String key) {
        return objects.containsKey(key);
    }

    public Reply handle(String method, String rawPath, String contentType, byte[] body) {
        String key = key(rawPath);
        if (key.isEmpty()) {
            return Reply.notFound();
        }
        if ("PUT".equals(method)) {
            put(key, contentType, body);
            return new Reply(200, "text/plain", new byte[0]);
        }
        if ("GET".equals(method) || "HEAD".equals(method)) {
            Item item;
            synchronized (this) {
                item = objects.get(key);
            }
            if (item == null) {
                return Reply.notFound();
            }
            return Reply.bytes(item.contentType, item.bytes);
        }
        return Reply.text(405, "method not allowed");
    }
}
