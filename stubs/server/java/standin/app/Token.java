// Part of the app-server stand-in: a login token, sent to the app as entity.UserToken JSON
// {userCode, token, createDate} in the login results' bzseObj.
package standin.app;

public class Token {

    String userCode;
    String token;
    Long createDate;
}
