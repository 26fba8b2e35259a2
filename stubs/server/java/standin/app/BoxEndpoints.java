// Part of the app-server stand-in (http://203.0.113.10/box/...): boxes and map flags as the
// main screen uses them (drop a box, the boxes falling on the home screen, open a box) and the
// flags the Baidu cloud search stand-in finds.
package standin.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class BoxEndpoints {

    /** The home screen holds at most this many boxes (HomeFragment.giveBox: boxNum < 6). */
    static final int HOME_BOXES = 6;
    static final String FLAG_TYPE = "7";

    private final AppServer app;
    private final Store store;

    BoxEndpoints(AppServer app) {
        this.app = app;
        this.store = app.store;
        app.on("boxdata/saveBoxInfo.do", this::saveBoxInfo);
        app.on("boxdata/saveBoxFlag.do", this::saveBoxFlag);
        app.on("boxdata/firstLoadBox.do", this::firstLoadBox);
        app.on("boxdata/loadBoxInfo.do", this::loadBoxInfo);
    }

    Box newBox(User owner, Params p) {
        Box b = new Box();
        b.boxCode = Store.newCode();
        b.userCode = owner.userCode;
        b.typeCode = p.text("typeCode");
        b.typeName = p.text("typeName");
        b.title = p.text("title");
        b.contents = p.text("contents");
        b.images = p.text("images");
        b.latitude = p.decimal("latitude");
        b.longitude = p.decimal("longitude");
        b.address = p.text("address") != null ? p.text("address") : owner.address;
        b.createDate = System.currentTimeMillis();
        store.boxes.put(b.boxCode, b);
        return b;
    }

    /** The box as the app reads it (entity.Box), with the poster's current name, head and userBase. */
    JsonObject boxJson(Box b) {
        User owner = store.user(b.userCode);
        if (owner != null) {
            b.nickName = owner.nickName;
            b.headImg = owner.headImg;
        }
        JsonObject o = Json.tree(b).getAsJsonObject();
        if (owner != null) {
            o.add("userBase", AppServer.userJson(owner));
        }
        return o;
    }

    /** The box's content (entity.BoxContent). */
    static JsonObject contentJson(Box b) {
        return Json.obj("contents", b.contents, "images", b.images,
                "option1", b.option1, "option2", b.option2, "option3", b.option3);
    }

    /** A new box from the NewBox screen; obj = the box (boxCode, typeCode) for the Mina NewBox push. */
    private Reply saveBoxInfo(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null || p.text("typeCode") == null) {
            return Result.fail("参数错误").reply();
        }
        Box b = newBox(u, p);
        return Result.ok().obj(boxJson(b)).reply();
    }

    /** A map flag (typeCode "7", image key in images); found again by the Baidu nearby search. */
    private Reply saveBoxFlag(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null || p.decimal("latitude") == null || p.decimal("longitude") == null) {
            return Result.fail("参数错误").reply();
        }
        Box b = newBox(u, p);
        if (b.typeCode == null) {
            b.typeCode = FLAG_TYPE;
        }
        b.uid = store.nextUid();
        return Result.ok().obj(b.boxCode).reply();
    }

    /**
     * The boxes falling on the home screen: others' boxes (types 01-06) this user has not opened,
     * nearest first when both positions are known (0,0 is the app's unknown position), else newest
     * first, at most HOME_BOXES. No list when there is none.
     */
    private Reply firstLoadBox(Params p) {
        final String userCode = p.text("userCode");
        final Double lat = p.decimal("latitude");
        final Double lng = p.decimal("longitude");
        List<Box> found = new ArrayList<>();
        for (Box b : store.boxes.values()) {
            if (FLAG_TYPE.equals(b.typeCode) || b.boxCode == null) {
                continue;
            }
            if (b.userCode.equals(userCode) || b.openedBy.contains(userCode)) {
                continue;
            }
            found.add(b);
        }
        Collections.reverse(found);
        if (lat != null && lng != null && (lat != 0 || lng != 0)) {
            Collections.sort(found, new Comparator<Box>() {
                @Override
                public int compare(Box a, Box b) {
                    return Double.compare(distance(a, lat, lng), distance(b, lat, lng));
                }
            });
        }
        if (found.isEmpty()) {
            return Result.ok().reply();
        }
        JsonArray list = new JsonArray();
        for (Box b : found.subList(0, Math.min(HOME_BOXES, found.size()))) {
            b.shownTo.add(userCode);
            User owner = store.user(b.userCode);
            JsonObject vo = Json.obj("boxCode", b.boxCode, "typeCode", b.typeCode,
                    "nickName", owner == null ? null : owner.nickName);
            if (lat != null && lng != null && b.latitude != null && b.longitude != null) {
                vo.addProperty("distance", Math.round(distance(b, lat, lng)));
            }
            list.add(vo);
        }
        return Result.ok().list(list).reply();
    }

    private static double distance(Box b, double lat, double lng) {
        if (b.latitude == null || b.longitude == null) {
            return Double.MAX_VALUE;
        }
        return Store.distance(lat, lng, b.latitude, b.longitude);
    }

    /**
     * Opens a box: obj = box with userBase, bzseObj = content, message = "nick,headImg,city"
     * (types 01-04), "pkCode卍score卍headImg卍nick" (05) or "pkCode,score,headImg,nick" (06).
     * With userCode the box counts as opened by that user.
     */
    private Reply loadBoxInfo(Params p) {
        Box b = store.box(p.text("code"));
        if (b == null) {
            return Result.fail("箱子不存在").reply();
        }
        String userCode = p.text("userCode");
        if (userCode != null && store.user(userCode) != null && b.openedBy.add(userCode)) {
            Store.BoxOpen open = new Store.BoxOpen();
            open.userCode = userCode;
            open.boxCode = b.boxCode;
            open.day = Store.today();
            store.opens.add(open);
        }
        User owner = store.user(b.userCode);
        String nick = owner == null || owner.nickName == null ? "" : owner.nickName;
        String head = owner == null || owner.headImg == null ? "" : owner.headImg;
        String message;
        if ("05".equals(b.typeCode)) {
            message = nz(b.pkCode) + "卍" + nz(b.pkScore) + "卍" + head + "卍" + nick;
        } else if ("06".equals(b.typeCode)) {
            message = nz(b.pkCode) + "," + nz(b.pkScore) + "," + head + "," + nick;
        } else {
            String city = b.address != null ? b.address : owner == null ? null : owner.address;
            message = nick + "," + head + "," + nz(city);
        }
        return Result.ok().obj(boxJson(b)).bzseObj(contentJson(b)).message(message).reply();
    }

    /** After the user's Mina OpenBox: gives (Mina giveBox) the newest box of another user not yet shown to or opened by them. */
    void giveBox(String userCode) {
        List<Box> all = new ArrayList<>(store.boxes.values());
        Collections.reverse(all);
        for (Box b : all) {
            if (b.typeCode != null && b.typeCode.matches("0[1-6]") && !b.userCode.equals(userCode)
                    && !b.openedBy.contains(userCode) && b.shownTo.add(userCode)) {
                if (app.pusher != null) {
                    JsonObject o = Json.obj("id", userCode, "msgType", "giveBox", "boxCode", b.boxCode, "boxType", b.typeCode);
                    app.pusher.push(userCode, o);
                }
                return;
            }
        }
    }

    private static String nz(Object o) {
        return o == null ? "" : String.valueOf(o);
    }
}
