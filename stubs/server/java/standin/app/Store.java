// Part of the app-server stand-in (http://203.0.113.10/box/...): the server's data, kept in
// memory for the life of the JVM. Handlers run one at a time (AppServer holds the store's lock).
package standin.app;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {

    /** Score change types, as the app's JifenDetailAdapter names them. */
    public static final int SCORE_NUMBER_PK = 5;
    public static final int SCORE_FOOTBALL = 6;
    public static final int SCORE_GIFT = 7;
    public static final int SCORE_TASK = 10;
    public static final int SCORE_SIGN_IN = 11;

    /** Experience needed for each level (index = level - 1). */
    private static final int[] LEVEL_EXP = {0, 100, 300, 600, 1000, 1500, 2100, 2800, 3600, 4500};

    /** One change of a user's points (the app's entity.UserScoreDetail). */
    public static class ScoreDetail {
        String userCode;
        int changeScore;
        int changeType;
        long createDate;
    }

    /** One daily sign-in (boxdata/saveQD.do). */
    public static class SignIn {
        String userCode;
        String day;
    }

    /** One opening of a box by a user (boxdata/loadBoxInfo.do). */
    public static class BoxOpen {
        String userCode;
        String boxCode;
        String day;
    }

    /** One visit of a user's profile page (the app's visitor list, SomeGoodVO). */
    public static class Visit {
        String fromUserCode;
        String toUserCode;
        long createDate;
        boolean seen;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** baseId -> userCode of that device's anonymous user. */
    public final Map<String, String> deviceUsers = new HashMap<>();
    /** token -> Token */
    public final Map<String, Token> tokens = new HashMap<>();
    public final Map<String, Box> boxes = new LinkedHashMap<>();
    public final List<BoxOpen> opens = new ArrayList<>();
    /** phone -> last SMS code sent to it. */
    public final Map<String, String> smsCodes = new LinkedHashMap<>();
    /** baseIds of devices that already registered with an invite code. */
    public final Set<String> invitedDevices = new HashSet<>();
    /** invitee userCode -> inviter userCode */
    public final Map<String, String> invitedBy = new HashMap<>();
    public final List<Visit> visits = new ArrayList<>();
    public final List<ScoreDetail> scoreDetails = new ArrayList<>();
    public final List<SignIn> signIns = new ArrayList<>();
    /** "userCode|taskId|day" of claimed daily task rewards. */
    public final Set<String> claimedTasks = new HashSet<>();
    /** {fromUserCode, blackUserCode, createDateMillis} of each blacklisting (saveBlackList.do). */
    public final List<String[]> blackList = new ArrayList<>();
    private int nextUid = 1;
    private final SecureRandom random = new SecureRandom();

    public static String newCode() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public int nextUid() {
        return nextUid++;
    }

    public String digits(int n) {
        StringBuilder sb = new StringBuilder(n);
        for (int i = 0; i < n; i++) {
            sb.append((char) ('0' + random.nextInt(10)));
        }
        return sb.toString();
    }

    public static String today() {
        return day(System.currentTimeMillis());
    }

    public static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }

    public static String thisMonth() {
        return new SimpleDateFormat("yyyy-MM").format(new Date());
    }

    public User user(String userCode) {
        return userCode == null ? null : users.get(userCode);
    }

    public User userByAccount(String account) {
        if (account == null) {
            return null;
        }
        for (User u : users.values()) {
            if (account.equals(u.account)) {
                return u;
            }
        }
        return null;
    }

    public User userByInviteCode(String inviteCode) {
        for (User u : users.values()) {
            if (inviteCode.equalsIgnoreCase(u.inviteCode)) {
                return u;
            }
        }
        return null;
    }

    public User newUser() {
        User u = new User();
        u.userCode = newCode();
        u.createDate = System.currentTimeMillis();
        String invite;
        do {
            invite = digits(6);
        } while (userByInviteCode(invite) != null);
        u.inviteCode = invite;
        users.put(u.userCode, u);
        return u;
    }

    public Token newToken(User u) {
        Token t = new Token();
        t.userCode = u.userCode;
        t.token = newCode();
        t.createDate = System.currentTimeMillis();
        tokens.put(t.token, t);
        return t;
    }

    public void addPoints(User u, int delta, int changeType) {
        u.points += delta;
        ScoreDetail d = new ScoreDetail();
        d.userCode = u.userCode;
        d.changeScore = delta;
        d.changeType = changeType;
        d.createDate = System.currentTimeMillis();
        scoreDetails.add(d);
    }

    /** Visits of the user's page not yet seen in the visitor list (login results' "page"). */
    public int unseenVisits(String userCode) {
        int n = 0;
        for (Visit v : visits) {
            if (!v.seen && v.toUserCode.equals(userCode)) {
                n++;
            }
        }
        return n;
    }

    public static int level(int exp) {
        int level = 1;
        for (int i = 0; i < LEVEL_EXP.length; i++) {
            if (exp >= LEVEL_EXP[i]) {
                level = i + 1;
            }
        }
        return level;
    }

    public Box box(String boxCode) {
        return boxCode == null ? null : boxes.get(boxCode);
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371000.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
