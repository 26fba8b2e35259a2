// Part of the app-server stand-in (http://203.0.113.10/box/...): accounts, logins, the SMS
// sign-in service (plain: codes are kept where a run can read them) and the user calls of the
// main screen.
package standin.app;

import standin.http.Params;
import standin.http.Reply;

class UserEndpoints {

    private final AppServer app;
    private final Store store;

    UserEndpoints(AppServer app) {
        this.app = app;
        this.store = app.store;
        app.on("boxdata/loadUserByAccount.do", this::loadUserByAccount);
        app.on("boxdata/checkOrSaveUserMsg.do", this::checkOrSaveUserMsg);
        app.on("boxdata/saveUserByBaseId.do", this::saveUserByBaseId);
        app.on("boxdata/sendSMS.do", this::sendSMS);
        app.on("boxdata/sendSMSForget.do", this::sendSMSForget);
        app.on("boxdata/checkSMS.do", this::checkSMS);
        app.on("boxdata/saveUser.do", this::saveUser);
        app.on("boxdata/updatePwd.do", this::updatePwd);
        app.on("boxdata/searchJf.do", this::searchJf);
        app.on("boxdata/saveAddress.do", this::saveAddress);
        app.on("boxdata/updateUserLineState.do", this::updateUserLineState);
    }

    /** Login with account (phone) and MD5 password. */
    private Reply loadUserByAccount(Params p) {
        User u = store.userByAccount(p.text("account"));
        String password = p.text("password");
        if (u == null || password == null || !password.equalsIgnoreCase(u.password)) {
            return Result.fail("用户名或密码错误").reply();
        }
        if (p.text("baseId") != null) {
            u.baseId = p.text("baseId");
        }
        return app.loginResult(u).reply();
    }

    /** Silent device login: the device's anonymous user, made on the first call. */
    private Reply checkOrSaveUserMsg(Params p) {
        String baseId = p.text("baseId");
        if (baseId == null) {
            return Result.fail("缺少设备号").reply();
        }
        User u = store.user(store.deviceUsers.get(baseId));
        if (u == null) {
            u = store.newUser();
            u.device = true;
            u.baseId = baseId;
            u.nickName = "游客" + store.digits(4);
            store.deviceUsers.put(baseId, u.userCode);
        }
        return app.loginResult(u).reply();
    }

    /** Sets the nick name of the device's anonymous user. */
    private Reply saveUserByBaseId(Params p) {
        String baseId = p.text("baseid");
        User u = store.user(store.deviceUsers.get(baseId));
        if (u == null || p.text("nickName") == null) {
            return Result.fail("用户不存在").reply();
        }
        u.nickName = p.text("nickName");
        return app.loginResult(u).reply();
    }

    private String newSmsCode(String phone) {
        String code = store.digits(6);
        store.smsCodes.put(phone, code);
        return code;
    }

    /** Registration code: false when the number is already registered. */
    private Reply sendSMS(Params p) {
        String phone = p.text("account");
        if (phone == null || store.userByAccount(phone) != null) {
            return Reply.json("false");
        }
        newSmsCode(phone);
        return Reply.json("true");
    }

    /** Password reset code: false when the number is not registered. */
    private Reply sendSMSForget(Params p) {
        String phone = p.text("account");
        if (phone == null || store.userByAccount(phone) == null) {
            return Reply.json("false");
        }
        newSmsCode(phone);
        return Reply.json("true");
    }

    /**
     * Registration (account sent): Result, success = code matches the number's last code,
     * bzseObj = invite code accepted (none given, or a user's code on a device not invited yet).
     * Password reset (no account): bare boolean, the code is one of the codes sent.
     */
    private Reply checkSMS(Params p) {
        String smsCode = p.text("smsCode");
        String account = p.text("account");
        if (account == null) {
            return Reply.json(String.valueOf(smsCode != null && store.smsCodes.containsValue(smsCode)));
        }
        boolean match = smsCode != null && smsCode.equals(store.smsCodes.get(account));
        return new Result(match).bzseObj(inviteAccepted(p.text("inviteCode"), p.text("baseId"))).reply();
    }

    private boolean inviteAccepted(String inviteCode, String baseId) {
        if (inviteCode == null) {
            return true;
        }
        return store.userByInviteCode(inviteCode) != null
                && (baseId == null || !store.invitedDevices.contains(baseId));
    }

    /** Registers an account and logs it in. */
    private Reply saveUser(Params p) {
        String account = p.text("account");
        String password = p.text("password");
        if (account == null || password == null || store.userByAccount(account) != null) {
            return Result.fail("注册失败").reply();
        }
        User u = store.newUser();
        u.account = account;
        u.phone = p.text("phoneNumber") != null ? p.text("phoneNumber") : account;
        u.password = password;
        u.nickName = p.text("nickName");
        u.age = p.integer("age");
        u.sex = p.integer("sex");
        u.headImg = p.text("headImg");
        u.baseId = p.text("baseid");
        String inviteCode = p.text("inviteCode");
        if (inviteCode != null && inviteAccepted(inviteCode, u.baseId)) {
            User inviter = store.userByInviteCode(inviteCode);
            store.invitedBy.put(u.userCode, inviter.userCode);
            if (u.baseId != null) {
                store.invitedDevices.add(u.baseId);
            }
        }
        return app.loginResult(u).reply();
    }

    /** New password (MD5) for the registered number. */
    private Reply updatePwd(Params p) {
        User u = store.userByAccount(p.text("phone"));
        if (u == null || p.text("pwd") == null) {
            return Reply.json("false");
        }
        u.password = p.text("pwd");
        return Reply.json("true");
    }

    /** My points, as a bare number. */
    private Reply searchJf(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Reply.badRequest("unknown userCode");
        }
        return Reply.json(String.valueOf(u.points));
    }

    /** The user's city. */
    private Reply saveAddress(Params p) {
        User u = store.user(p.text("userCode"));
        String city = p.text("city");
        if (u == null || city == null) {
            return Reply.json("false");
        }
        u.address = city;
        return Reply.json("true");
    }

    /** Online state with the Mina session key. */
    private Reply updateUserLineState(Params p) {
        User u = store.user(p.text("userCode"));
        if (u == null) {
            return Result.fail("用户不存在").reply();
        }
        u.minaKey = p.integer("mima_key");
        u.lineState = p.integer("state");
        return Result.ok().reply();
    }
}
