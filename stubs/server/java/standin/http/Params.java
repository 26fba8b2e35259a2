// Stand-in infrastructure for the app-server stand-in: request parameters as the app's loopj
// RequestParams sends them (GET query string and/or form-encoded POST body, UTF-8).
package standin.http;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class Params {

    private final Map<String, String> values = new LinkedHashMap<>();

    public Params() {
    }

    /** Adds the pairs of an x-www-form-urlencoded string; the first value of a name wins. */
    public Params addEncoded(String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return this;
        }
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            if (!values.containsKey(name)) {
                values.put(name, value);
            }
        }
        return this;
    }

    public Params put(String name, String value) {
        values.put(name, value);
        return this;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The value, or null when the parameter was not sent. */
    public String get(String name) {
        return values.get(name);
    }

    /** The value, or null when not sent or empty. */
    public String text(String name) {
        String v = values.get(name);
        return v == null || v.isEmpty() ? null : v;
    }

    public boolean has(String name) {
        return values.containsKey(name);
    }

    public Integer integer(String name) {
        String v = text(name);
        if (v == null) {
            return null;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public int integer(String name, int fallback) {
        Integer v = integer(name);
        return v == null ? fallback : v;
    }

    public Double decimal(String name) {
        String v = text(name);
        if (v == null) {
            return null;
        }
        try {
            return Double.valueOf(v.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    public Map<String, String> asMap() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
