// Part of the app-server stand-in (http://203.0.113.10/box/...): my data (nick name, sex,
// birthday, head image), the history of my points, the invite code entered after registering
// and my blacklist (rows added by boxdata/saveBlackList.do).
package standin.app;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import com.google.gson.JsonObject;

import standin.http.Params;
import standin.http.Reply;

class SettingEndpoints {

    private final Store store;

    SettingEndpoints(AppServer app) {
        this.store = app.store;
        app.on("boxdata/updateNickName.do", p -> update(p, "nickName", (u, v) -> u.nickName = v));
        app.on("boxdata/updateHeadImg.do", p -> update(p, "headImg", (u, v) -> u.headImg = v));
        app.on("boxdata/updateSex.do", p -> update(p, "sex", (u, v) -> u.sex = Integer.valueOf(v)));
        app.on("boxdata/updateAge.do", p -> update(p, "age", (u, v) -> u.age = Integer.valueOf(v)));
        app.on("boxdata/seachJfDetail.do", this::searchJfDetail);
        app.on("web/loadInviteSetting.do", this::loadInviteSetting);
        app.on("web/writeInviteCode.do", this::writeInviteCode);
        app.on("boxdata/searchBlackList.do", this::searchBlackList);
        app.on("boxdata/deleteBlackList.do", this::deleteBlackList);
    }

    /** Sets one field of the user's data: bare true, or false for an unknown user or a bad value. */
    private Reply update(Params p, String name, BiConsumer<User, String> set) {
        User u = store.user(p.text("userCode"));
        String value = p.text(name);
        if (u == null || value == null) {
            return Reply.json("false");
        }
        try {
            set.accept(u, value.trim());
        } catch (NumberFormatException e) {
            return Reply.json("false");
        }
        return Reply.json("true");
    }

    /** Rows start .. start+count-1 of a list ("end" is the page size, as the app pages). */
    private static <T> List<T> page(List<T> all, Params p) {
        int start = Math.max(0, p.integer("start", 0));
        int end = Math.min(all.size(), start + Math.max(0, p.integer("end", all.size())));
        return start >= end ? new ArrayList<>() : all.subList(start, end);
    }

    /** Result.list of UserScoreDetail {changeScore, changeType, createDate}, newest first. */
    private Reply searchJfDetail(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("用户不存在").reply();
        }
        List<JsonObject> rows = new ArrayList<>();
        for (Store.ScoreDetail d : store.scoreDetails) {
            if (d.userCode.equals(u.userCode)) {
                rows.add(0, Json.obj("changeScore", d.changeScore, "changeType", d.changeType,
                        "createDate", String.valueOf(d.createDate)));
            }
        }
        return Result.ok().list(page(rows, p)).reply();
    }

    /** bzseObj: the user has entered an inviter's code; obj: that code. */
    private Reply loadInviteSetting(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("用户不存在").reply();
        }
        User inviter = store.user(store.invitedBy.get(u.userCode));
        return Result.ok().bzseObj(inviter != null).obj(inviter == null ? null : inviter.inviteCode).reply();
    }

    /** Accepts another user's code once per user and per device (as at registration). */
    private Reply writeInviteCode(Params p) {
        User u = store.user(p.text("userCode"));
        String code = p.text("inviteCode");
        User inviter = code == null ? null : store.userByInviteCode(code);
        String baseId = p.text("baseId");
        if (u == null || inviter == null || inviter == u || store.invitedBy.containsKey(u.userCode)
                || (baseId != null && store.invitedDevices.contains(baseId))) {
            return Reply.json("false");
        }
        store.invitedBy.put(u.userCode, inviter.userCode);
        if (baseId != null) {
            store.invitedDevices.add(baseId);
        }
        return Reply.json("true");
    }

    /** Result.list of BlackListVO {blackUserCode, nickName, headImg, createDate}, newest first. */
    private Reply searchBlackList(Params p) {
        String from = p.text("fromUserCode");
        List<JsonObject> rows = new ArrayList<>();
        for (String[] b : store.blackList) {
            User black = store.user(b[1]);
            if (b[0].equals(from) && black != null) {
                rows.add(0, Json.obj("blackUserCode", b[1], "nickName", black.nickName,
                        "headImg", black.headImg, "createDate", b[2]));
            }
        }
        return Result.ok().list(page(rows, p)).reply();
    }

    private Reply deleteBlackList(Params p) {
        boolean removed = false;
        for (Iterator<String[]> it = store.blackList.iterator(); it.hasNext(); ) {
            String[] b = it.next();
            if (b[0].equals(p.text("fromUserCode")) && b[1].equals(p.text("blackUserCode"))) {
                it.remove();
                removed = true;
            }
        }
        return Reply.json(String.valueOf(removed));
    }
}
