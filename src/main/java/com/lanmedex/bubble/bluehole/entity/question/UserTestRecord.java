/*
 * Records one user's run of a test as a serializable bean. It stores the test type, the test and
 * the option result it produced, the date, the user's code, name and account, another user's code,
 * an optional comment and three spare string fields. Three constructors fill different subsets of
 * these fields, and the setters fill the rest. Nothing validates the values, so the caller decides
 * which fields a stored record carries.
 */
package com.lanmedex.bubble.bluehole.entity.question;

import java.io.Serializable;

public class UserTestRecord implements Serializable{

    private Integer id;

    private Integer testTypeId; //测试类型id
    private Integer testId; //测试id
    private Integer testOptionId; //测试结果id
    /**
     * Kept as a String, so its format is whatever the caller passes; nothing here parses it.
     */
    private String testDate; //测试日期
    private String testUserCode; //测试用户编号
    private String testUserName; //测试用户姓名
    private String testUserAccount; //测试用户账号
    private String otherUserCode; //对方编号
    private String userComment; //测试感受填写
    private String bak1; //备用字段1
    private String bak2; //备用字段2
    private String bak3; //备用字段3

    public UserTestRecord() {

    }

    /**
     * Sets only testDate; every other field, including id, stays null until its setter is called.
     */
    public UserTestRecord(String testDate) {
        this.testDate = testDate;
    }

    /**
     * Fills the eight fields naming the test, its result, the date and both users, but leaves id,
     * userComment and bak1 to bak3 null. Five String parameters sit in a row from testDate to
     * otherUserCode, so swapped arguments among them compile without error.
     */
    public UserTestRecord(Integer testTypeId, Integer testId, Integer testOptionId, String testDate, String testUserCode, String testUserName, String testUserAccount, String otherUserCode) {
        this.testTypeId = testTypeId;
        this.testId = testId;
        this.testOptionId = testOptionId;
        this.testDate = testDate;
        this.testUserCode = testUserCode;
        this.testUserName = testUserName;
        this.testUserAccount = testUserAccount;
        this.otherUserCode = otherUserCode;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTestTypeId() {
        return testTypeId;
    }

    public void setTestTypeId(Integer testTypeId) {
        this.testTypeId = testTypeId;
    }

    public Integer getTestId() {
        return testId;
    }

    public void setTestId(Integer testId) {
        this.testId = testId;
    }

    public Integer getTestOptionId() {
        return testOptionId;
    }

    public void setTestOptionId(Integer testOptionId) {
        this.testOptionId = testOptionId;
    }

    public String getTestDate() {
        return testDate;
    }

    public void setTestDate(String testDate) {
        this.testDate = testDate;
    }

    public String getTestUserCode() {
        return testUserCode;
    }

    public void setTestUserCode(String testUserCode) {
        this.testUserCode = testUserCode;
    }

    public String getTestUserName() {
        return testUserName;
    }

    public void setTestUserName(String testUserName) {
        this.testUserName = testUserName;
    }

    public String getTestUserAccount() {
        return testUserAccount;
    }

    public void setTestUserAccount(String testUserAccount) {
        this.testUserAccount = testUserAccount;
    }

    public String getOtherUserCode() {
        return otherUserCode;
    }

    public void setOtherUserCode(String otherUserCode) {
        this.otherUserCode = otherUserCode;
    }

    public String getUserComment() {
        return userComment;
    }

    public void setUserComment(String userComment) {
        this.userComment = userComment;
    }

    public String getBak1() {
        return bak1;
    }

    public void setBak1(String bak1) {
        this.bak1 = bak1;
    }

    public String getBak2() {
        return bak2;
    }

    public void setBak2(String bak2) {
        this.bak2 = bak2;
    }

    public String getBak3() {
        return bak3;
    }

    public void setBak3(String bak3) {
        this.bak3 = bak3;
    }
}
