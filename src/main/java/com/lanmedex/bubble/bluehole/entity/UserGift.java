/*
 * Holds one gift record between two users as a serializable bean. It stores the receiving
 * userCode, the sending fromUserCode, the giftCode, a createDate, an id and an Integer state, all
 * set and read through plain accessors with no checks.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class UserGift implements Serializable{

    private String id;
    private String userCode; //用户id
    private String giftCode; //礼品的代号
    private String createDate; //赠送时间
    private String fromUserCode; //发送者编号
    private Integer state; //用户是否查看

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * createDate is a plain String, so its format is whatever the caller writes; nothing here
     * parses or checks it.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFromUserCode() {
        return fromUserCode;
    }

    public void setFromUserCode(String fromUserCode) {
        this.fromUserCode = fromUserCode;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }
}
