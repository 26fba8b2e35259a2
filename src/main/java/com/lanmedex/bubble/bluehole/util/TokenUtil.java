package com.lanmedex.bubble.bluehole.util;

import com.activeandroid.query.Select;
import com.lanmedex.bubble.bluehole.entity.UserToken;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 请求参数 + 登录令牌
 * Login, registration and the silent login keep the token the server returned in
 * MyApplication.token and save it in the local UserToken table.
 */
public class TokenUtil {

    /**
     * 本地数据库里保存的令牌, 没有时返回 null
     */
    public static UserToken getUserToken() {
        return new Select().from(UserToken.class).executeSingle();
    }

    /**
     * The caller's parameters, plus "token" from the current session's token (or, before one
     * is set in this process, the saved one). With no token at all only the caller's
     * parameters are sent. Values are sent as their toString(); null values are left out.
     */
    public static RequestParams getRequestParams(Map<String, Object> map) {
        RequestParams params = new RequestParams();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            params.put(entry.getKey(), entry.getValue());
        }
        UserToken token = MyApplication.token != null ? MyApplication.token : getUserToken();
        if (token != null) {
            params.put("token", token.getToken());
        }
        return params;
    }
}
