/*
 * Holds one PK record: the PK code, both users' codes, options and Integer results, the round
 * index, a creation date, the system's choice and the submitted round result. It is a plain
 * Serializable bean with no logic. Values enter through the eleven-argument constructor or the
 * setters and leave unchanged through the getters. Nothing is checked, converted or derived on the
 * way.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

/*
注意：此类用于定义一条PK记录与判断规则
 */
public class PkNumberRule implements Serializable{
    //这条记录的唯一id
    private String id;
    //当前获取到的PKcode
    private String pkCode;
    //PK中用户01的code
    private String userOneCode;
    //PK中用户01的选择
    private String userOneOption;
    //PK中系统01的选择
    private Integer userOneResult;
    //PK中用户02的code
    private String userTwoCode;
    //PK中用户02的选择
    private String userTwoOption;
    //PK中系统02的选择
    private Integer userTwoResult;
    //当前PK的游戏次序
    private Integer roundIndex;
    //这条纪录的创建时间
    private String createDate;

    //sysResult：用来标识系统的选择
    private String sysResult;
    //PK最终提交的结果
    private Integer roundResult;

    /**
     * Leaves every field null so that the bean can be filled field by field through the setters.
     */
    public PkNumberRule() {
    }

    /**
     * Sets every field except id, which stays null until setId is called. Several String
     * parameters sit next to each other, so two swapped arguments still compile and are stored
     * silently in the wrong fields.
     */
    public PkNumberRule(String pkCode, String userOneCode, String userOneOption, Integer userOneResult, String userTwoCode, String userTwoOption, Integer userTwoResult, Integer roundIndex, String createDate, String sysResult, Integer roundResult) {
        this.pkCode = pkCode;
        this.userOneCode = userOneCode;
        this.userOneOption = userOneOption;
        this.userOneResult = userOneResult;
        this.userTwoCode = userTwoCode;
        this.userTwoOption = userTwoOption;
        this.userTwoResult = userTwoResult;
        this.roundIndex = roundIndex;
        this.createDate = createDate;
        this.sysResult = sysResult;
        this.roundResult = roundResult;
    }

    public String getId() {
        return id;
    }

    /**
     * The only way to give the record its id, since neither constructor sets it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getPkCode() {
        return pkCode;
    }

    public void setPkCode(String pkCode) {
        this.pkCode = pkCode;
    }

    public String getUserOneCode() {
        return userOneCode;
    }

    public void setUserOneCode(String userOneCode) {
        this.userOneCode = userOneCode;
    }

    public String getUserOneOption() {
        return userOneOption;
    }

    public void setUserOneOption(String userOneOption) {
        this.userOneOption = userOneOption;
    }

    public Integer getUserOneResult() {
        return userOneResult;
    }

    public void setUserOneResult(Integer userOneResult) {
        this.userOneResult = userOneResult;
    }

    public String getUserTwoCode() {
        return userTwoCode;
    }

    public void setUserTwoCode(String userTwoCode) {
        this.userTwoCode = userTwoCode;
    }

    public String getUserTwoOption() {
        return userTwoOption;
    }

    public void setUserTwoOption(String userTwoOption) {
        this.userTwoOption = userTwoOption;
    }

    public Integer getUserTwoResult() {
        return userTwoResult;
    }

    public void setUserTwoResult(Integer userTwoResult) {
        this.userTwoResult = userTwoResult;
    }

    public Integer getRoundIndex() {
        return roundIndex;
    }

    public void setRoundIndex(Integer roundIndex) {
        this.roundIndex = roundIndex;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * createDate is kept as a String here, not as a Long as in PostSection and the Sys* beans, and
     * it is stored exactly as given.
     */
    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getSysResult() {
        return sysResult;
    }

    /**
     * sysResult is a String, while the per-user results and roundResult are Integer, so code that
     * compares them has to convert one side first.
     */
    public void setSysResult(String sysResult) {
        this.sysResult = sysResult;
    }

    public Integer getRoundResult() {
        return roundResult;
    }

    public void setRoundResult(Integer roundResult) {
        this.roundResult = roundResult;
    }
}
