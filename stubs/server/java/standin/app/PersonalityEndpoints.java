// Part of the app-server stand-in (http://203.0.113.10/box/question/...): personality tests. A
// test is a chain of titles; each option leads to the next title or, on the last one, to a result
// ("结果:name<br/>analysis"). Users' results are kept with their comments.
package standin.app;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class PersonalityEndpoints {

    /** {id, testName} */
    private static final Object[][] TESTS = {{1, "你是哪种小动物"}, {2, "你的恋爱性格"}};
    /** {testTitleId, testId, testTitle} */
    private static final Object[][] TITLES = {
            {101, 1, "1.周末你更想怎么过？"}, {102, 1, "2.你最喜欢哪种颜色？"}, {103, 1, "2.你更喜欢山还是海？"},
            {201, 2, "1.约会迟到了你会？"}, {202, 2, "2.理想的约会地点是？"},
    };
    /** {id, testTitleId, showOption, nextTitleId (0: last), testAnalyze} */
    private static final Object[][] OPTIONS = {
            {1011, 101, "宅在家里", 102, null}, {1012, 101, "出门走走", 103, null},
            {1021, 102, "蓝色", 0, "结果:猫<br/>你安静又独立，喜欢自己的小天地。"},
            {1022, 102, "黄色", 0, "结果:仓鼠<br/>你容易满足，身边总有小确幸。"},
            {1031, 103, "山", 0, "结果:鹰<br/>你目标远大，喜欢站在高处看世界。"},
            {1032, 103, "海", 0, "结果:海豚<br/>你热情开朗，走到哪里都是开心果。"},
            {2011, 201, "马上道歉", 202, null}, {2012, 201, "买束花赔罪", 202, null},
            {2021, 202, "电影院", 0, "结果:浪漫派<br/>你相信一见钟情，喜欢制造惊喜。"},
            {2022, 202, "图书馆", 0, "结果:理智派<br/>你慢热而真诚，感情细水长流。"},
    };

    private static class Record {
        int id;
        int testId;
        int testOptionId;
        String testDate;
        String testUserCode;
        String testUserName;
        String testUserAccount;
        String userComment;
    }

    private final Store store;
    private final List<Record> records = new ArrayList<>();

    PersonalityEndpoints(AppServer app) {
        this.store = app.store;
        app.on("question/loadQuestionAndTitles.do", this::loadQuestionAndTitles);
        app.on("question/loadOptionsResult.do", this::loadOptionsResult);
        app.on("question/saveUserTestRecord.do", this::saveUserTestRecord);
    }

    private static JsonArray options(int titleId) {
        JsonArray a = new JsonArray();
        for (Object[] o : OPTIONS) {
            if ((Integer) o[1] == titleId) {
                a.add(Json.obj("id", o[0], "testTitleId", o[1], "showOption", o[2], "nextTitleId", o[3], "testAnalyze", o[4]));
            }
        }
        return a;
    }

    private boolean taken(String userCode, int testId) {
        for (Record r : records) {
            if (r.testId == testId && r.testUserCode.equals(userCode)) {
                return true;
            }
        }
        return false;
    }

    /** obj = the test asked for, or the first one the token's user has not taken; aaData = its titles with their options. */
    private Reply loadQuestionAndTitles(Params p) {
        Integer asked = p.integer("questionId");
        Token t = store.tokens.get(p.text("token"));
        Object[] test = asked == null ? TESTS[0] : null;
        for (Object[] c : TESTS) {
            if (asked == null ? t != null && !taken(t.userCode, (Integer) c[0]) : c[0].equals(asked)) {
                test = c;
                break;
            }
        }
        if (test == null) {
            return Result.fail("测试不存在").reply();
        }
        JsonArray titles = new JsonArray();
        for (Object[] title : TITLES) {
            if (title[1].equals(test[0])) {
                JsonObject o = Json.obj("testTitleId", title[0], "testId", title[1], "testTitle", title[2]);
                o.add("subs", options((Integer) title[0]));
                titles.add(o);
            }
        }
        return Result.ok().obj(Json.obj("id", test[0], "testName", test[1])).aaData(titles).reply();
    }

    private Reply loadOptionsResult(Params p) {
        JsonArray a = options(p.integer("titleId", 0));
        return a.size() == 0 ? Result.fail("题目不存在").reply() : Result.ok().aaData(a).reply();
    }

    private JsonObject recordJson(Record r) {
        JsonObject o = Json.tree(r).getAsJsonObject();
        User u = store.user(r.testUserCode);
        o.addProperty("bak1", u == null ? null : u.headImg);
        return o;
    }

    /**
     * With id: the comment on that result. Otherwise a user's result of a test (an option that
     * ends it): aaData = the others with the same result, bzseObj = the saved record.
     */
    private Reply saveUserTestRecord(Params p) {
        if (p.has("id")) {
            for (Record r : records) {
                if (p.integer("id") != null && r.id == p.integer("id") && p.text("userComment") != null) {
                    r.userComment = p.text("userComment");
                    return Result.ok().bzseObj(recordJson(r)).reply();
                }
            }
            return Result.fail("记录不存在").reply();
        }
        Integer testId = p.integer("testId");
        Integer optionId = p.integer("testOptionId");
        User u = store.user(p.text("testUserCode"));
        Object[] end = null;
        for (Object[] o : OPTIONS) {
            end = o[0].equals(optionId) && (Integer) o[3] == 0 ? o : end;
        }
        Object[] title = null;
        for (Object[] t : TITLES) {
            title = end != null && t[0].equals(end[1]) ? t : title;
        }
        if (u == null || title == null || !title[1].equals(testId)) {
            return Result.fail("参数错误").reply();
        }
        Record r = new Record();
        r.id = records.size() + 1;
        r.testId = testId;
        r.testOptionId = optionId;
        r.testDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        r.testUserCode = u.userCode;
        r.testUserName = p.text("testUserName");
        r.testUserAccount = p.text("testUserAccount");
        JsonArray same = new JsonArray();
        for (Record other : records) {
            if (other.testId == r.testId && other.testOptionId == r.testOptionId && !other.testUserCode.equals(u.userCode)) {
                same.add(recordJson(other));
            }
        }
        records.add(r);
        return Result.ok().aaData(same).bzseObj(recordJson(r)).reply();
    }
}
