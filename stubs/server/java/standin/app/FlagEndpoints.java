// Part of the app-server stand-in (http://203.0.113.10/box/... and 203.0.113.1): the labels users
// pin on a map flag's photo (the flag itself is saved by BoxEndpoints' saveBoxFlag.do).
package standin.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class FlagEndpoints {

    private final Store store;
    /** boxCode -> its photo's tags (the app's entity.BoxImageTag {tagName, pointX, pointY}), oldest first. */
    private final Map<String, List<JsonObject>> tags = new HashMap<>();

    FlagEndpoints(AppServer app) {
        this.store = app.store;
        app.on("boxdata/saveBoxImageTags.do", this::saveBoxImageTags);
        app.on("boxdata/loadBoxImageTags.do", this::loadBoxImageTags);
    }

    /**
     * Adds the tags of one editing session: tagNames, pointXs, pointYs are comma lists of equal
     * length (a trailing comma allowed), the point as fractions of the photo's width and height.
     */
    private Reply saveBoxImageTags(Params p) {
        Box b = store.box(p.text("boxCode"));
        String[] names = split(p.get("tagNames"));
        String[] xs = split(p.get("pointXs"));
        String[] ys = split(p.get("pointYs"));
        if (b == null || store.user(p.text("userCode")) == null || names.length != xs.length || names.length != ys.length) {
            return Result.fail("参数错误").reply();
        }
        List<JsonObject> added = new ArrayList<>();
        try {
            for (int i = 0; i < names.length; i++) {
                added.add(Json.obj("tagName", names[i], "pointX", Float.parseFloat(xs[i]),
                        "pointY", Float.parseFloat(ys[i]), "userCode", p.text("userCode")));
            }
        } catch (NumberFormatException e) {
            return Result.fail("参数错误").reply();
        }
        tags.computeIfAbsent(b.boxCode, k -> new ArrayList<>()).addAll(added);
        return Result.ok().reply();
    }

    private static String[] split(String list) {
        return list == null || list.isEmpty() ? new String[0] : list.split(",");
    }

    private Reply loadBoxImageTags(Params p) {
        List<JsonObject> list = tags.get(p.text("boxCode"));
        return Result.ok().aaData(list == null ? new ArrayList<JsonObject>() : list).reply();
    }
}
