// Stand-in for the object store the app uploads images to and loads them from
// (http://ossimg.example/<key>, Aliyun OSS behind it): PUT stores the bytes under the key, GET
// returns them. Style suffixes the app appends to a key ("@!map-user-head-62",
// "@150h_150w.jpg") select the stored object named by the part before '@'. The pictures the
// stand-ins' own data names are there from the start as a plain placeholder (a gift's own
// picture, its name in its colour, from stubs/server/pictures).
package standin.http;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ObjectStore {

    /** A plain grey square, as a PNG: the placeholder picture. */
    public static final byte[] PLACEHOLDER = placeholder();

    private static byte[] placeholder() {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int[] grey = new int[64 * 64];
        Arrays.fill(grey, 0xC0C0C0);
        image.setRGB(0, 0, 64, 64, grey, 0, 64);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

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
