/*
 * Serializable record of both ends of one message: the sender's code, account, nickname, head
 * image, sex and location, and the receiver's code, name and head image. Each field is a plain
 * property, and setting one side never changes the other.
 */
package com.lanmedex.bubble.bluehole.mina;

import java.io.Serializable;

//消息双方的用户信息
public class UserInfo implements Serializable {
    //发送方
    private String userCode;
    private String userAccount;
    private String nickName;
    private String headImg;
    /**
     * Boxed Integer, so an unset sex reads as null rather than 0. The meaning of its values is not
     * fixed here.
     */
    private Integer sex;
    /**
     * Latitude and longitude are primitive doubles, so an object that was never given a location
     * reports 0.0, 0.0 rather than null.
     */
    private double latitude;
    private double longitude;
    //接收方
    private String toUserCode;
    private String toUserName;
    private String toHeadImg;

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getToUserCode() {
        return toUserCode;
    }

    public void setToUserCode(String toUserCode) {
        this.toUserCode = toUserCode;
    }

    public String getToUserName() {
        return toUserName;
    }

    public void setToUserName(String toUserName) {
        this.toUserName = toUserName;
    }

    public String getToHeadImg() {
        return toHeadImg;
    }

    public void setToHeadImg(String toHeadImg) {
        this.toHeadImg = toHeadImg;
    }
}
