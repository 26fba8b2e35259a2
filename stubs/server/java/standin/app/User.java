// Part of the app-server stand-in (http://203.0.113.10/box/...): one user account. The
// non-transient fields are exactly the JSON of the app's entity.UserBase; the transient ones
// are server-side state and never leave the server.
package standin.app;

public class User {

    String userCode;
    String account;
    String phone;
    String nickName;
    String headImg;
    String bgImage;
    Integer sex;
    Integer age;
    String sign;
    String address;

    /** MD5 hex of the password, as the app sends it. */
    transient String password;
    /** Device id (baseId) the account was created or last logged in from. */
    transient String baseId;
    /** true for the anonymous device user made by checkOrSaveUserMsg.do. */
    transient boolean device;
    transient int points;
    transient int exp;
    /** Code other users can enter when they register or on web/writeInviteCode.do. */
    transient String inviteCode;
    transient Integer lineState;
    transient Integer minaKey;
    transient long createDate;

    public String inviteCode() {
        return inviteCode;
    }
}
