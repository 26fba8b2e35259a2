// Part of the app-server stand-in: Gson helpers for building responses.
package standin.app;

import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public final class Json {

    public static final Gson GSON = new Gson();

    private Json() {
    }

    public static JsonElement tree(Object value) {
        return GSON.toJsonTree(value);
    }

    /** A JSON object from name/value pairs; null values are left out. */
    public static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], tree(pairs[i + 1]));
            }
        }
        return o;
    }

    public static String str(Object value) {
        return GSON.toJson(value);
    }

    /** Adds the values of the members named ...ImgUrl anywhere in the tree (object keys of pictures). */
    static void imgUrls(JsonElement e, List<String> keys) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                imgUrls(item, keys);
            }
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().endsWith("ImgUrl")) {
                    keys.add(m.getValue().getAsString());
                } else {
                    imgUrls(m.getValue(), keys);
                }
            }
        }
    }
}
