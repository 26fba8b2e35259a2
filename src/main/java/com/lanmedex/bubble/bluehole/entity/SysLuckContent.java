/*
 * Serializable card that fills one SysLuckBox slot: an Integer luckType, a gift code, an Integer
 * luckScore, a deletion flag and a Long creation time.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysLuckContent implements Serializable{
    private String id;
    /** 卡片类型 */
    private Integer luckType;
    /** 礼物的Code */
    private String giftCode;
    /** 礼物的签值 */
    private Integer luckScore;
    /** 逻辑删除 0 正常 1 已经删除*/
    private Integer delFlag;
    /** 创建时间 */
    private Long createDate;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public Integer getLuckType() {
        return luckType;
    }
    public void setLuckType(Integer luckType) {
        this.luckType = luckType;
    }
    public String getGiftCode() {
        return giftCode;
    }
    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }
    /**
     * luckScore is a boxed Integer, null until set.
     */
    public Integer getLuckScore() {
        return luckScore;
    }
    public void setLuckScore(Integer luckScore) {
        this.luckScore = luckScore;
    }
    public Long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }
    /**
     * delFlag is stored as given. Nothing here hides or filters a card whose flag marks it
     * deleted, so readers must check the flag themselves.
     */
    public Integer getDelFlag() {
        return delFlag;
    }
    public void setDelFlag(Integer delFlag) {
        this.delFlag = delFlag;
    }
}
