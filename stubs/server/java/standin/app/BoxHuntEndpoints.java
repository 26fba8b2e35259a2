// Part of the app-server stand-in (http://203.0.113.10/box/...): what users do with the boxes
// they find: the treasure search (searches a day, paid searches, the mystery box draw, boxes
// around a point), a box's poster and comments, likes, and a user's own and replied-to boxes.
package standin.app;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class BoxHuntEndpoints {

    /** Searches a day that cost nothing (the app asks canSearchBox and pays from num 4 on). */
    static final int FREE_SEARCHES = 4;
    static final int MAX_SEARCHES = 10;
    static final int SEARCH_COST = 10;
    static final int SCORE_SEARCH = 12;
    /** Range of the "附近" search filter, and how many boxes one search finds. */
    static final double NEAR_METRES = 5000;
    static final int FOUND_BOXES = 10;

    private static class Comment {
        String userCode;
        String boxCode;
        String contents;
        long createDate;
    }

    private final Store store;
    private final BoxEndpoints boxes;
    private final List<Comment> comments = new ArrayList<>();
    /** boxCode -> userCodes that like the box, in the order they liked it. */
    private final Map<String, Set<String>> likes = new HashMap<>();
    /** "userCode|yyyy-MM-dd" -> searches that day. */
    private final Map<String, Integer> searches = new HashMap<>();

    BoxHuntEndpoints(AppServer app) {
        this.store = app.store;
        this.boxes = app.boxes;
        app.on("web/canSearchBox.do", this::canSearchBox);
        app.on("web/saveSearchBox.do", this::saveSearchBox);
        app.on("web/sysBoxRandom.do", this::sysBoxRandom);
        app.on("boxdata/loadNearBoxInfo.do", this::loadNearBoxInfo);
        app.on("web/findBoxUserDetail.do", this::findBoxUserDetail);
        app.on("boxdata/loadBoxDiscussInfo.do", this::loadBoxDiscussInfo);
        app.on("boxdata/saveUserComment.do", this::saveUserComment);
        app.on("boxdata/whetherGood.do", this::whetherGood);
        app.on("boxdata/goodForBox.do", this::goodForBox);
        app.on("boxdata/loadGoodList.do", this::loadGoodList);
        app.on("boxdata/loadUserBoxInfo.do", this::loadUserBoxInfo);
        app.on("boxdata/deleteBox.do", this::deleteBox);
    }

    /** The page asked for (start, number) of a list of n rows: {from, to}. */
    private static int[] page(Params p, int n, int number) {
        int from = Math.min(n, Math.max(0, p.integer("start", 0)));
        return new int[]{from, Math.min(n, from + Math.max(0, p.integer("number", number)))};
    }

    private int searchesToday(String userCode) {
        Integer n = searches.get(userCode + "|" + Store.today());
        return n == null ? 0 : n;
    }

    private static JsonObject searchIndex(int num) {
        return Json.obj("num", num, "score", num >= FREE_SEARCHES ? SEARCH_COST : 0);
    }

    /** obj = UserSearchIndex {num: searches today, score: price of the next}, none before the first. */
    private Reply canSearchBox(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("参数错误").reply();
        }
        int num = searchesToday(u.userCode);
        return Result.ok().obj(num == 0 ? null : searchIndex(num)).reply();
    }

    /** Counts a search, paying SEARCH_COST points after the free ones: message "-1" = too few points. */
    private Reply saveSearchBox(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("参数错误").reply();
        }
        int num = searchesToday(u.userCode);
        if (num >= MAX_SEARCHES) {
            return Result.fail("-2").reply();
        }
        if (num >= FREE_SEARCHES) {
            if (u.points < SEARCH_COST) {
                return Result.fail("-1").reply();
            }
            store.addPoints(u, -SEARCH_COST, SCORE_SEARCH);
        }
        searches.put(u.userCode + "|" + Store.today(), num + 1);
        return Result.ok().obj(searchIndex(num + 1)).reply();
    }

    /** obj = mystery boxes won by the search just saved: one with the first search of the day. */
    private Reply sysBoxRandom(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("参数错误").reply();
        }
        return Result.ok().obj(searchesToday(u.userCode) == 1 ? 1 : 0).reply();
    }

    /**
     * Others' boxes (not flags) with a position, not opened by the user, nearest first:
     * sex 0/1 = the poster's sex, 2 any; address 0 = within NEAR_METRES, 1 = the user's city, 2 any.
     */
    private Reply loadNearBoxInfo(Params p) {
        User u = store.user(p.text("userCode"));
        final Double lat = p.decimal("latitude");
        final Double lng = p.decimal("longitude");
        if (u == null || lat == null || lng == null) {
            return Result.fail("参数错误").reply();
        }
        int sex = p.integer("sex", 2);
        int range = p.integer("address", 2);
        List<Box> found = new ArrayList<>();
        for (Box b : store.boxes.values()) {
            User owner = store.user(b.userCode);
            if (BoxEndpoints.FLAG_TYPE.equals(b.typeCode) || b.latitude == null || b.longitude == null
                    || owner == null || owner == u || b.openedBy.contains(u.userCode)
                    || sex != 2 && (owner.sex == null || owner.sex != sex)
                    || range == 0 && Store.distance(lat, lng, b.latitude, b.longitude) > NEAR_METRES
                    || range == 1 && (u.address == null || !u.address.equals(b.address))) {
                continue;
            }
            found.add(b);
        }
        Collections.sort(found, new Comparator<Box>() {
            @Override
            public int compare(Box a, Box b) {
                return Double.compare(Store.distance(lat, lng, a.latitude, a.longitude),
                        Store.distance(lat, lng, b.latitude, b.longitude));
            }
        });
        JsonArray list = new JsonArray();
        for (Box b : found.subList(0, Math.min(FOUND_BOXES, found.size()))) {
            list.add(Json.obj("boxCode", b.boxCode, "typeCode", b.typeCode,
                    "nickName", store.user(b.userCode).nickName,
                    "distance", Math.round(Store.distance(lat, lng, b.latitude, b.longitude))));
        }
        return Result.ok().list(list).reply();
    }

    /** obj = the poster (UserBase). */
    private Reply findBoxUserDetail(Params p) {
        Box b = store.box(p.text("boxCode"));
        User owner = b == null ? null : store.user(b.userCode);
        if (owner == null) {
            return Result.fail("箱子不存在").reply();
        }
        return Result.ok().obj(AppServer.userJson(owner)).reply();
    }

    private JsonObject commentJson(Comment c) {
        JsonObject o = Json.obj("userCode", c.userCode, "contents", c.contents, "createDate", c.createDate);
        User u = store.user(c.userCode);
        if (u != null) {
            o.add("userBase", AppServer.userJson(u));
        }
        return o;
    }

    /** obj = content, list = the comments from start (oldest first, number of them), message = their count. */
    private Reply loadBoxDiscussInfo(Params p) {
        Box b = store.box(p.text("code"));
        if (b == null) {
            return new Result(false).message("0").list(new JsonArray()).reply();
        }
        List<Comment> all = new ArrayList<>();
        for (Comment c : comments) {
            if (c.boxCode.equals(b.boxCode)) {
                all.add(c);
            }
        }
        int[] page = page(p, all.size(), 10);
        JsonArray list = new JsonArray();
        for (Comment c : all.subList(page[0], page[1])) {
            list.add(commentJson(c));
        }
        return Result.ok().obj(BoxEndpoints.contentJson(b)).list(list)
                .message(String.valueOf(all.size())).reply();
    }

    /** obj = the new comment. */
    private Reply saveUserComment(Params p) {
        User u = store.user(p.text("userCode"));
        Box b = store.box(p.text("boxCode"));
        String contents = p.text("contents");
        if (u == null || b == null || contents == null) {
            return Result.fail("参数错误").reply();
        }
        Comment c = new Comment();
        c.userCode = u.userCode;
        c.boxCode = b.boxCode;
        c.contents = contents;
        c.createDate = System.currentTimeMillis();
        comments.add(c);
        return Result.ok().obj(commentJson(c)).reply();
    }

    private Set<String> likers(String boxCode) {
        Set<String> set = likes.get(boxCode);
        if (set == null) {
            set = new LinkedHashSet<>();
            likes.put(boxCode, set);
        }
        return set;
    }

    /** Bare boolean: the user likes the box. */
    private Reply whetherGood(Params p) {
        Box b = store.box(p.text("boxCode"));
        return Reply.json(String.valueOf(b != null && likers(b.boxCode).contains(p.text("userCode"))));
    }

    /** Bare boolean: true = like recorded, false = like taken back (or no such user or box). */
    private Reply goodForBox(Params p) {
        User u = store.user(p.text("userCode"));
        Box b = store.box(p.text("boxCode"));
        if (u == null || b == null) {
            return Reply.json("false");
        }
        Set<String> set = likers(b.boxCode);
        boolean liked = set.add(u.userCode);
        if (!liked) {
            set.remove(u.userCode);
        }
        return Reply.json(String.valueOf(liked));
    }

    /** Bare array of BoxGoodUser {headImage, userName}, latest like first, from start, number of them. */
    private Reply loadGoodList(Params p) {
        Box b = store.box(p.text("code"));
        List<String> users = b == null ? new ArrayList<String>() : new ArrayList<>(likers(b.boxCode));
        Collections.reverse(users);
        int[] page = page(p, users.size(), 5);
        JsonArray list = new JsonArray();
        for (String userCode : users.subList(page[0], page[1])) {
            User u = store.user(userCode);
            list.add(Json.obj("headImage", u.headImg, "userName", u.nickName));
        }
        return Reply.json(Json.str(list));
    }

    /** list = flag 0: the boxes the user dropped; flag 1: the boxes the user commented on; newest first. */
    private Reply loadUserBoxInfo(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("参数错误").list(new JsonArray()).reply();
        }
        List<Box> found = new ArrayList<>();
        if (p.integer("flag", 0) == 1) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                Box b = store.box(comments.get(i).boxCode);
                if (comments.get(i).userCode.equals(u.userCode) && b != null && !found.contains(b)) {
                    found.add(b);
                }
            }
        } else {
            for (Box b : store.boxes.values()) {
                if (b.userCode.equals(u.userCode) && !BoxEndpoints.FLAG_TYPE.equals(b.typeCode)) {
                    found.add(0, b);
                }
            }
        }
        int[] page = page(p, found.size(), 10);
        JsonArray list = new JsonArray();
        for (Box b : found.subList(page[0], page[1])) {
            list.add(boxes.boxJson(b));
        }
        return Result.ok().list(list).reply();
    }

    /** Bare boolean: the user's own box was deleted, with its comments and likes. */
    private Reply deleteBox(Params p) {
        Box b = store.box(p.text("boxCode"));
        if (b == null || !b.userCode.equals(p.text("userCode"))) {
            return Reply.json("false");
        }
        store.boxes.remove(b.boxCode);
        likes.remove(b.boxCode);
        for (Iterator<Comment> it = comments.iterator(); it.hasNext(); ) {
            if (it.next().boxCode.equals(b.boxCode)) {
                it.remove();
            }
        }
        return Reply.json("true");
    }
}
