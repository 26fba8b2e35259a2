/*
 * Holds everything needed for one penalty-shootout match in public fields, with no accessors.
 */
package com.lanmedex.bubble.bluehole.entity;

//点球大战的对局信息
public class FootballInfo {
    /**
     * success and message report whether the request worked; the other fields are only meaningful
     * when it did.
     */
    public boolean success;
    public String message;
    //这场PK
    public PkMain main;
    //我的规则
    public PkFootballRule myRule;
    //对方的规则
    public PkFootballRule yourRule;
    //对方用户
    public UserBase otherUser;
}
