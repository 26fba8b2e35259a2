/*
 * Holds one posted box with its poster and position, exposed read-only through getters, except
 * userBase, a public field that can be set directly. createDate is a millisecond count kept as a
 * String.
 */
package com.lanmedex.bubble.bluehole.entity;

//盒子
public class Box {
    //盒子code
    private String boxCode;
    //盒子类型
    private String typeCode;
    //标题
    private String title;
    //发盒子用户的code
    private String userCode;
    //发盒子用户的昵称
    private String nickName;
    //发盒子用户的头像
    private String headImg;
    /**
     * Boxed Doubles, so a missing position reads as null, and unboxing it into a double would
     * throw a NullPointerException.
     */
    private Double latitude;
    private Double longitude;
    //创建时间(毫秒数)
    private String createDate;
    //发盒子的用户
    public UserBase userBase;

    public String getBoxCode() {
        return boxCode;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public String getTitle() {
        return title;
    }

    public String getUserCode() {
        return userCode;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getCreateDate() {
        return createDate;
    }
}
