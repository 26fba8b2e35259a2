/*
 * Holds one record of a user's task as a plain bean whose accessors store and return each field
 * without checks. The Integer fields are boxed, so any value not yet set is null, and unboxing it
 * throws a NullPointerException. The date is kept as a String in whatever format the caller
 * supplies.
 */
package com.lanmedex.bubble.bluehole.entity;

//用户任务记录表
public class UserRenwuVO {


    private String id; //任务编码
    private String userCode; //用户编码
    private Integer renwuNum; //任务数量
    private String stringDate; //任务执行日期
    private String renwuContent; //任务内容
    private Integer awardType; //任务奖励类型
    /**
     * Nothing here relates this amount to awardType, renwuNum or renwuState; any pairing between
     * them is left to the code that fills the record.
     */
    private Integer renwuAwardJf; //任务奖励积分
    private Integer renwuState; //任务状态

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public Integer getRenwuState() {
        return renwuState;
    }
    public void setRenwuState(Integer renwuState) {
        this.renwuState = renwuState;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getStringDate() {
        return stringDate;
    }

    public void setStringDate(String stringDate) {
        this.stringDate = stringDate;
    }

    public String getRenwuContent() {
        return renwuContent;
    }

    public void setRenwuContent(String renwuContent) {
        this.renwuContent = renwuContent;
    }

    public Integer getAwardType() {
        return awardType;
    }

    public void setAwardType(Integer awardType) {
        this.awardType = awardType;
    }

    public Integer getRenwuAwardJf() {
        return renwuAwardJf;
    }

    public void setRenwuAwardJf(Integer renwuAwardJf) {
        this.renwuAwardJf = renwuAwardJf;
    }

    public Integer getRenwuNum() {
        return renwuNum;
    }

    public void setRenwuNum(Integer renwuNum) {
        this.renwuNum = renwuNum;
    }
}
