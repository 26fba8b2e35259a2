/*
 * Plain holder for the chat server account name and password, set and read through accessors with
 * no checks, so either may be null.
 */
package com.lanmedex.bubble.bluehole.util.smack;

/**
 * 聊天服务器登录信息: 账号(手机号)和明文密码
 */
public class LoginConfig {

    private String username;
    private String password;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
