// Part of the app-server stand-in (http://203.0.113.10/box/...): the challenge games. A challenge
// is a box (05 guess-number, 06 penalty kicks) whose issuer stakes points; the first user who
// accepts it plays it at once, the server plays the rounds against the stored choices and moves
// the points. Also the game records, a user's win rates and the leaderboards.
package standin.app;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class GameEndpoints {

    static final String NUMBER = "01";
    static final String FOOTBALL = "02";
    private static final String[] ORDINALS = {"One", "Two", "Three", "Four", "Five"};

    /** One challenge (the app's PkMain): user one issued it, user two accepted and played it. */
    static class Pk {
        String id;
        String type;
        String one;
        String two;
        String winner;
        int score;
        long created;
        /** Guess-number: the digits in a; penalty kicks: the shots in a, the saves in b. */
        int[] oneA, oneB, twoA, twoB;
        /** Guess-number: the system's digit of each round. */
        int[] sys;

        Pk(String type, User one, int score, int[] a, int[] b) {
            this.id = Store.newCode();
            this.type = type;
            this.one = one.userCode;
            this.score = score;
            this.oneA = a;
            this.oneB = b;
            this.created = System.currentTimeMillis();
        }
    }

    private final AppServer app;
    private final Store store;
    private final BoxEndpoints boxes;
    private final Map<String, Pk> pks = new LinkedHashMap<>();
    private final Random random = new Random();

    GameEndpoints(AppServer app, BoxEndpoints boxes) {
        this.app = app;
        this.store = app.store;
        this.boxes = boxes;
        app.on("boxdata/saveNumberBoxInfo.do", this::saveNumberBoxInfo);
        app.on("boxdata/saveNumberPKInfo.do", this::saveNumberPKInfo);
        app.on("boxdata/loadNumberPKInfo.do", this::loadNumberPKInfo);
        app.on("boxdata/findUserScore.do", this::findUserScore);
        app.on("web/sendFootballBox.do", this::sendFootballBox);
        app.on("web/checkFootballRule.do", this::checkFootballRule);
        app.on("web/pkFootball.do", this::pkFootball);
        app.on("web/findFootballDetail.do", this::findFootballDetail);
        app.on("web/findFootballInfo.do", this::findFootballInfo);
        app.on("boxdata/findFootballRule.do", this::findFootballRule);
        app.on("boxdata/loadRecord.do", this::loadRecord);
        app.on("boxdata/gameHistory.do", this::gameHistory);
        app.on("boxdata/loadScoreRankInfo.do", p -> rank(null, p));
        app.on("boxdata/loadFootBllRankInfo.do", p -> rank(FOOTBALL, p));
        app.on("boxdata/loadNumberRankInfo.do", p -> rank(NUMBER, p));
    }

    /** Five comma-separated digits from min to max, or null. */
    private static int[] choices(String text, int min, int max) {
        String[] parts = text == null ? new String[0] : text.split(",");
        if (parts.length != 5) {
            return null;
        }
        int[] out = new int[5];
        for (int i = 0; i < 5; i++) {
            try {
                out[i] = Integer.parseInt(parts[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
            if (out[i] < min || out[i] > max) {
                return null;
            }
        }
        return out;
    }

    /** Issues a challenge: its box, with the issuer's stake taken from the points. */
    private Box issue(Pk pk, Params p) {
        User u = store.user(pk.one);
        pks.put(pk.id, pk);
        Box b = boxes.newBox(u, p);
        b.pkCode = pk.id;
        b.pkScore = pk.score;
        store.addPoints(u, -pk.score, scoreType(pk));
        return b;
    }

    private static int scoreType(Pk pk) {
        return NUMBER.equals(pk.type) ? Store.SCORE_NUMBER_PK : Store.SCORE_FOOTBALL;
    }

    /** Plays an accepted challenge: lead > 0 user one won, < 0 user two won, 0 a draw. */
    private void settle(Pk pk, User two, int lead) {
        pk.two = two.userCode;
        User one = store.user(pk.one);
        if (lead > 0) {
            pk.winner = one.userCode;
            store.addPoints(one, 2 * pk.score, scoreType(pk));
            store.addPoints(two, -pk.score, scoreType(pk));
        } else if (lead < 0) {
            pk.winner = two.userCode;
            store.addPoints(two, pk.score, scoreType(pk));
        } else {
            store.addPoints(one, pk.score, scoreType(pk));
        }
        if (app.pusher != null) { // each player gets the app's game result notice
            app.pusher.push(one.userCode, Json.obj("id", one.userCode, "msgType", "GameInfo"));
            app.pusher.push(two.userCode, Json.obj("id", two.userCode, "msgType", "GameInfo"));
        }
    }

    private Pk open(String id, String type) {
        Pk pk = id == null ? null : pks.get(id);
        return pk != null && pk.type.equals(type) ? pk : null;
    }

    /** PkMain: score, both players' codes and accounts, winnerCode (none for a draw). */
    private JsonObject mainJson(Pk pk) {
        User one = store.user(pk.one);
        User two = store.user(pk.two);
        return Json.obj("score", pk.score, "userOneCode", pk.one, "userOneAccount", one.account,
                "userTwoCode", pk.two, "userTwoAccount", two == null ? null : two.account,
                "winnerCode", pk.winner);
    }

    // ---- guess-number (box 05) ----

    /** message "100" (obj = box), "02" points below the stake, "03" bad parameters. */
    private Reply saveNumberBoxInfo(Params p) {
        User u = store.user(p.text("userCode"));
        Integer score = p.integer("score");
        int[] digits = choices(p.text("options"), 1, 9);
        if (u == null || !"05".equals(p.text("typeCode")) || digits == null || score == null || score <= 0) {
            return Result.ok().message("03").reply();
        }
        if (u.points < score) {
            return Result.ok().message("02").reply();
        }
        Box b = issue(new Pk(NUMBER, u, score, digits, null), p);
        return Result.ok().message("100").obj(boxes.boxJson(b)).reply();
    }

    /** Accepts and plays: "100" with the rounds, "01" already played, "02" points below the stake, "03" bad parameters. */
    private Reply saveNumberPKInfo(Params p) {
        User u = store.user(p.text("userCode"));
        Pk pk = open(p.text("pkCode"), NUMBER);
        int[] digits = choices(p.text("options"), 1, 9);
        if (u == null || pk == null || digits == null || u.userCode.equals(pk.one)) {
            return Result.ok().message("03").reply();
        }
        if (pk.two != null) {
            return Result.ok().message("01").reply();
        }
        if (u.points < pk.score) {
            return Result.ok().message("02").reply();
        }
        pk.twoA = digits;
        pk.sys = new int[5];
        int lead = 0;
        for (int i = 0; i < 5; i++) {
            pk.sys[i] = 1 + random.nextInt(9);
            lead += Integer.signum(Math.abs(digits[i] - pk.sys[i]) - Math.abs(pk.oneA[i] - pk.sys[i]));
        }
        settle(pk, u, lead);
        return numberResult(pk);
    }

    /** Result<PkNumberRule, PkMain>: list = the five rounds, obj = the game, message "100". */
    private Reply numberResult(Pk pk) {
        JsonArray rounds = new JsonArray();
        for (int i = 0; i < 5; i++) {
            int one = Math.abs(pk.oneA[i] - pk.sys[i]);
            int two = Math.abs(pk.twoA[i] - pk.sys[i]);
            rounds.add(Json.obj("id", pk.id + "-" + (i + 1), "pkCode", pk.id, "roundIndex", i + 1,
                    "userOneCode", pk.one, "userOneOption", String.valueOf(pk.oneA[i]), "userOneResult", one,
                    "userTwoCode", pk.two, "userTwoOption", String.valueOf(pk.twoA[i]), "userTwoResult", two,
                    "sysResult", String.valueOf(pk.sys[i]), "roundResult", one < two ? 1 : one > two ? 2 : 0,
                    "createDate", date(pk.created)));
        }
        return Result.ok().message("100").list(rounds).obj(mainJson(pk)).reply();
    }

    /** A played guess-number game again (a record's replay). */
    private Reply loadNumberPKInfo(Params p) {
        Pk pk = open(p.text("pkCode"), NUMBER);
        if (pk == null || pk.two == null) {
            return Result.fail("游戏未开始").reply();
        }
        return numberResult(pk);
    }

    // ---- penalty kicks (box 06) ----

    /** UserScore: my points. */
    private Reply findUserScore(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Reply.badRequest("unknown userCode");
        }
        return Reply.json(Json.str(Json.obj("userScore", u.points)));
    }

    /** Issues a penalty-kick challenge: shot and keeper are five directions 0 left, 1 middle, 2 right. */
    private Reply sendFootballBox(Params p) {
        User u = store.user(p.text("userCode"));
        int[] shots = choices(p.text("shot"), 0, 2);
        int[] keepers = choices(p.text("keeper"), 0, 2);
        Integer score = p.integer("score");
        if (u == null || shots == null || keepers == null || score == null || score <= 0) {
            return Result.fail("参数错误").reply();
        }
        if (u.points < score) {
            return Result.fail("积分不足").reply();
        }
        p.put("typeCode", "06").put("typeName", "点球大战");
        Box b = issue(new Pk(FOOTBALL, u, score, shots, keepers), p);
        return Result.ok().obj(boxes.boxJson(b)).reply();
    }

    /** May the user take the challenge? message "0" points below the stake, "1" already taken. */
    private Reply checkFootballRule(Params p) {
        User u = store.user(p.text("userCode"));
        Pk pk = open(p.text("pkCode"), FOOTBALL);
        if (u == null || pk == null || pk.two != null || u.userCode.equals(pk.one)) {
            return Result.fail("1").reply();
        }
        if (u.points < pk.score) {
            return Result.fail("0").reply();
        }
        return Result.ok().obj(Json.obj("userScore", u.points)).reply();
    }

    /** Takes and plays the challenge: a shot scores unless the keeper dives the same way. */
    private Reply pkFootball(Params p) {
        User u = store.user(p.text("userCode"));
        Pk pk = open(p.text("pkCode"), FOOTBALL);
        int[] shots = choices(p.text("shot"), 0, 2);
        int[] keepers = choices(p.text("keeper"), 0, 2);
        if (u == null || pk == null || shots == null || keepers == null || u.userCode.equals(pk.one)) {
            return Result.fail("参数错误").reply();
        }
        if (pk.two != null || u.points < pk.score) {
            return Result.fail(pk.two != null ? "1" : "0").reply();
        }
        pk.twoA = shots;
        pk.twoB = keepers;
        int lead = 0;
        for (int i = 0; i < 5; i++) {
            lead += (pk.oneA[i] != keepers[i] ? 1 : 0) - (shots[i] != pk.oneB[i] ? 1 : 0);
        }
        settle(pk, u, lead);
        JsonArray rules = new JsonArray();
        rules.add(rule(pk, pk.one));
        rules.add(rule(pk, pk.two));
        return Result.ok().list(rules).obj(mainJson(pk)).message(store.user(pk.one).nickName).reply();
    }

    /** PkFootballRule of one player; userType 1 = the issuer, 2 = the one who took the challenge. */
    private JsonObject rule(Pk pk, String userCode) {
        boolean one = userCode.equals(pk.one);
        JsonObject o = Json.obj("userCode", userCode, "userType", one ? 1 : 2);
        for (int i = 0; i < 5; i++) {
            o.addProperty("shot" + ORDINALS[i] + "Code", (one ? pk.oneA : pk.twoA)[i]);
            o.addProperty("keeper" + ORDINALS[i] + "Code", (one ? pk.oneB : pk.twoB)[i]);
        }
        return o;
    }

    /** The opponent's profile (UserBase). */
    private Reply findFootballDetail(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("用户不存在").reply();
        }
        return Result.ok().obj(AppServer.userJson(u)).reply();
    }

    /** FootballInfo of a played game as the user saw it: main, myRule, yourRule, otherUser. */
    private Reply findFootballInfo(Params p) {
        Pk pk = open(p.text("id"), FOOTBALL);
        String me = p.text("userCode");
        if (pk == null || pk.two == null || !(pk.one.equals(me) || pk.two.equals(me))) {
            return Reply.json(Json.str(Json.obj("success", false, "message", "没有这场比赛")));
        }
        String other = pk.one.equals(me) ? pk.two : pk.one;
        JsonObject info = Json.obj("success", true, "main", mainJson(pk), "myRule", rule(pk, me),
                "yourRule", rule(pk, other));
        info.add("otherUser", AppServer.userJson(store.user(other)));
        return Reply.json(Json.str(info));
    }

    /** Both players' rules of a played game. */
    private Reply findFootballRule(Params p) {
        Pk pk = open(p.text("id"), FOOTBALL);
        JsonArray rules = new JsonArray();
        if (pk != null && pk.two != null) {
            rules.add(rule(pk, pk.one));
            rules.add(rule(pk, pk.two));
        }
        return Reply.json(Json.str(rules));
    }

    // ---- records and leaderboards ----

    /** The user's games, newest first (PkMainVO; pk_state 1 waiting for an opponent, 3 played). */
    private Reply loadRecord(Params p) {
        String me = p.text("userCode");
        List<Pk> mine = new ArrayList<>();
        for (Pk pk : pks.values()) {
            if (pk.one.equals(me) || me != null && me.equals(pk.two)) {
                mine.add(0, pk);
            }
        }
        int start = Math.max(0, p.integer("start", 0));
        int end = Math.min(mine.size(), start + Math.max(0, p.integer("number", 20)));
        JsonArray list = new JsonArray();
        for (Pk pk : mine.subList(Math.min(start, end), end)) {
            User other = store.user(pk.one.equals(me) ? pk.two : pk.one);
            list.add(Json.obj("id", pk.id, "pk_code", pk.type,
                    "pkName", NUMBER.equals(pk.type) ? "猜数字" : "点球大战", "pk_state", pk.two == null ? 1 : 3,
                    "score", pk.score, "winner_code", pk.winner, "create_date", date(pk.created),
                    "nick_name", other == null ? null : other.nickName,
                    "head_img", other == null ? null : other.headImg));
        }
        return Reply.json(Json.str(list));
    }

    /** GameHistory of the user's played games: their number and win rate in % ("NaN" with none). */
    private Reply gameHistory(Params p) {
        String me = p.text("userCode");
        if (store.user(me) == null) {
            return Reply.badRequest("unknown userCode");
        }
        int[] played = new int[2];
        int[] won = new int[2];
        for (Pk pk : pks.values()) {
            int i = NUMBER.equals(pk.type) ? 0 : 1;
            if (pk.two != null && (pk.one.equals(me) || pk.two.equals(me))) {
                played[i]++;
                won[i] += me.equals(pk.winner) ? 1 : 0;
            }
        }
        return Result.ok().bzseObj(Json.obj("changci", played[0], "shenglv", played[0] == 0 ? "NaN" : 100.0 * won[0] / played[0],
                "qiuchangci", played[1], "qiushenglv", played[1] == 0 ? "NaN" : 100.0 * won[1] / played[1])).reply();
    }

    /**
     * RankInfo list from start, at most limit: registered users by points (type null), or the
     * winners of one game by wins, the latest winner first among equals.
     */
    private Reply rank(String type, Params p) {
        Map<String, Integer> values = new HashMap<>();
        List<User> users = new ArrayList<>();
        if (type == null) {
            for (User u : store.users.values()) {
                if (!u.device) {
                    users.add(u);
                    values.put(u.userCode, u.points);
                }
            }
        } else {
            List<Pk> games = new ArrayList<>(pks.values());
            Collections.reverse(games);
            for (Pk pk : games) {
                if (type.equals(pk.type) && pk.winner != null) {
                    if (!values.containsKey(pk.winner)) {
                        users.add(store.user(pk.winner));
                    }
                    values.merge(pk.winner, 1, Integer::sum);
                }
            }
        }
        users.sort((a, b) -> values.get(b.userCode) - values.get(a.userCode));
        int start = Math.min(users.size(), Math.max(0, p.integer("start", 0)));
        int end = Math.min(users.size(), start + Math.max(0, p.integer("limit", 5)));
        JsonArray list = new JsonArray();
        for (User u : users.subList(start, end)) {
            list.add(Json.obj("userCode", u.userCode, "nickName", u.nickName, "headImage", u.headImg,
                    "address", u.address, "userScore", values.get(u.userCode)));
        }
        return Result.ok().list(list).reply();
    }

    private static String date(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
    }
}
