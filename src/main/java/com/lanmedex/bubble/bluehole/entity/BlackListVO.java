/*
 * Holds one entry of the blocked-user list. With no setters, the fields can be filled only from
 * inside the class or by reflection; createDate is a millisecond count kept as a String, so it
 * must be parsed before any date arithmetic.
 */
package com.lanmedex.bubble.bluehole.entity;

//黑名单VO
public class BlackListVO {
    //被拉黑用户的code
    private String blackUserCode;
    //被拉黑用户的昵称
    private String nickName;
    //被拉黑用户的头像
    private String headImg;
    //拉黑时间(毫秒数)
    private String createDate;

    public String getBlackUserCode() {
        return blackUserCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public String getCreateDate() {
        return createDate;
    }
}
