// Part of the app-server stand-in (http://203.0.113.10/box/web/...): mystery (system) boxes. The
// server keeps one box of each kind (1 advert, 2 quiz, 3 luck, 4 doom, 5 funny) and deals them to
// each user in turn; what the user then does (answers, score, the luck card, the rating) is
// checked against the box that user opened last.
package standin.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class SysBoxEndpoints {

    /** Points change type of mystery boxes (quiz and luck rewards, doom losses). */
    static final int SCORE_SYS_BOX = 8;
    /** Quiz reward by share of right answers: below 50 %, below 75 %, below 100 %, all right. */
    static final int[] QUIZ_SCORES = {10, 30, 80, 180};

    private static class Opening {
        int kind;
        JsonObject box;
        final Map<String, Boolean> answers = new LinkedHashMap<>();
        boolean done;
    }

    private final Store store;
    final JsonObject[] boxes = new JsonObject[6];
    private final Map<String, Integer> opened = new HashMap<>();
    private final Map<String, Opening> current = new HashMap<>();
    /** {userCode, funnyId, funnyComment 1/0} */
    private final List<String[]> ratings = new ArrayList<>();

    SysBoxEndpoints(AppServer app) {
        this.store = app.store;
        boxes[1] = Json.obj("advertBox", Json.obj("advertTitle", "寻宝周末", "advertContent",
                "本周末身边的箱子里藏着双倍积分，快去寻宝吧！", "advertImgUrl", "sys_box/advert_1.jpg",
                "advertLink", "http://www.example.com/treasure"));
        JsonArray questions = new JsonArray();
        questions.add(question("Q1", "一年有几个季节？", 1, "两个", "四个", "六个", "十二个"));
        questions.add(question("Q2", "标准大气压下水的沸点是多少摄氏度？", 2, "50", "80", "100", "120"));
        questions.add(question("Q3", "一周有几天？", 2, "五天", "六天", "七天", "八天"));
        questions.add(question("Q4", "彩虹有几种颜色？", 3, "三种", "五种", "六种", "七种"));
        boxes[2] = Json.obj("questionBox", Json.obj("id", "QB1"), "questionType", Json.obj("typeName", "生活常识"),
                "questionList", questions);
        boxes[3] = Json.obj("luckBox", Json.obj("id", "L1",
                "sysLuckContentByLuckCodeOne", Json.obj("id", "L1-1", "luckType", 1, "luckScore", 20),
                "sysLuckContentByLuckCodeTwo", Json.obj("id", "L1-2", "luckType", 2, "giftCode", "G04"),
                "sysLuckContentByLuckCodeThree", Json.obj("id", "L1-3", "luckType", 1, "luckScore", 50),
                "sysLuckContentByLuckCodeFour", Json.obj("id", "L1-4", "luckType", 1, "luckScore", 100),
                "sysLuckDetail", Json.obj("id", "LD1", "luckContent", "翻开一张卡片，看看今天的手气",
                        "luckImgUrl", "sys_box/luck_1.jpg")));
        boxes[4] = Json.obj("doomBox", Json.obj("id", "D1", "doomScore", 20, "sysDoomDetail",
                Json.obj("id", "DD1", "doomContent", "一阵大风吹过，卷走了你口袋里的积分。", "doomImgUrl", "sys_box/doom_1.jpg")));
        boxes[5] = Json.obj("funnyBox", Json.obj("id", "F1", "funnyTitle", "今日一笑",
                "funnyContent", "老师：你为什么迟到？学生：因为路上有个牌子写着“学校前方，车辆慢行”。",
                "funnyImgUrl", "sys_box/funny_1.jpg"));
        app.on("web/sysBoxInit.do", this::sysBoxInit);
        app.on("web/saveQuestionChooseDetail.do", this::saveQuestionChooseDetail);
        app.on("web/saveQuestionScore.do", this::saveQuestionScore);
        app.on("web/saveLuckData.do", this::saveLuckData);
        app.on("web/funnyComment.do", this::funnyComment);
    }

    /** SysQuestion with options id-a..id-d; the option at rightIndex is right. */
    private static JsonObject question(String id, String content, int rightIndex, String... options) {
        JsonArray list = new JsonArray();
        for (int i = 0; i < options.length; i++) {
            list.add(Json.obj("id", id + "-" + (char) ('a' + i), "questionContent", options[i]));
        }
        JsonObject q = Json.obj("id", id, "questionContent", content, "questionImgUrl", "sys_box/" + id + ".jpg",
                "rightOptionId", id + "-" + (char) ('a' + rightIndex));
        q.add("optionList", list);
        return q;
    }

    /** SysBoxVO of the next kind for this user; a doom box takes its points at once. */
    private Reply sysBoxInit(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Reply.json(Json.str(Json.obj("success", false, "message", "用户不存在")));
        }
        int n = opened.merge(u.userCode, 1, Integer::sum);
        Opening o = new Opening();
        o.kind = (n - 1) % 5 + 1;
        o.box = boxes[o.kind];
        current.put(u.userCode, o);
        if (o.kind == 4) {
            int loss = o.box.getAsJsonObject("doomBox").get("doomScore").getAsInt();
            store.addPoints(u, -Math.min(loss, u.points), SCORE_SYS_BOX);
        }
        JsonObject vo = Json.obj("success", true, "code", "100", "sysBox", Json.obj("id", Store.newCode(),
                "sysBoxType", o.kind, "boxCode", Store.newCode(), "createDate", System.currentTimeMillis(),
                "sysBoxStatus", 1, "userCode", u.userCode));
        for (Map.Entry<String, JsonElement> e : o.box.entrySet()) {
            vo.add(e.getKey(), e.getValue());
        }
        return Reply.json(Json.str(vo));
    }

    private Opening opening(Params p, int kind) {
        Opening o = current.get(p.text("userCode"));
        return o != null && o.kind == kind && !o.done ? o : null;
    }

    /** One answer of the open quiz (no option: the time ran out), once per question. */
    private Reply saveQuestionChooseDetail(Params p) {
        Opening o = opening(p, 2);
        String id = p.text("questionId");
        if (o == null || id == null || o.answers.containsKey(id)) {
            return Reply.json("false");
        }
        for (JsonElement q : o.box.getAsJsonArray("questionList")) {
            if (id.equals(q.getAsJsonObject().get("id").getAsString())) {
                o.answers.put(id, q.getAsJsonObject().get("rightOptionId").getAsString().equals(p.text("startUserOption")));
                return Reply.json("true");
            }
        }
        return Reply.json("false");
    }

    /** The quiz's reward, counted from the answers saved, once per quiz. */
    private Reply saveQuestionScore(Params p) {
        Opening o = opening(p, 2);
        if (o == null || !o.box.getAsJsonObject("questionBox").get("id").getAsString().equals(p.text("questionId"))) {
            return Reply.json("false");
        }
        int total = o.box.getAsJsonArray("questionList").size();
        int right = 0;
        for (boolean b : o.answers.values()) {
            right += b ? 1 : 0;
        }
        double share = (double) right / total;
        int score = QUIZ_SCORES[share < 0.5 ? 0 : share < 0.75 ? 1 : share < 1 ? 2 : 3];
        o.done = true;
        store.addPoints(store.user(p.text("userCode")), score, SCORE_SYS_BOX);
        return Reply.json("true");
    }

    /** The one card picked in the open luck box: its points, or its gift in the user's gift list. */
    private Reply saveLuckData(Params p) {
        Opening o = opening(p, 3);
        if (o == null) {
            return Result.fail("没有可以抽取的宝箱").reply();
        }
        for (Map.Entry<String, JsonElement> e : o.box.getAsJsonObject("luckBox").entrySet()) {
            if (!e.getKey().startsWith("sysLuckContent")) {
                continue;
            }
            JsonObject card = e.getValue().getAsJsonObject();
            boolean score = card.get("luckType").getAsInt() == 1;
            String value = card.get(score ? "luckScore" : "giftCode").getAsString();
            if (value.equals(p.text(score ? "luckScore" : "giftId")) && (score || p.text("luckScore") == null)) {
                User u = store.user(p.text("userCode"));
                if (score) {
                    store.addPoints(u, Integer.parseInt(value), SCORE_SYS_BOX);
                } else {
                    store.receivedGifts.add(new String[]{value, null, u.userCode, String.valueOf(System.currentTimeMillis())});
                }
                o.done = true;
                return Result.ok().obj(true).reply();
            }
        }
        return Result.fail("不是这个宝箱的卡片").reply();
    }

    private Reply funnyComment(Params p) {
        Opening o = opening(p, 5);
        String rating = p.text("funnyComment");
        if (o == null || !"1".equals(rating) && !"0".equals(rating)
                || !o.box.getAsJsonObject("funnyBox").get("id").getAsString().equals(p.text("funnyId"))) {
            return Result.fail("参数错误").reply();
        }
        o.done = true;
        ratings.add(new String[]{p.text("userCode"), p.text("funnyId"), rating});
        return Result.ok().obj(true).reply();
    }
}
