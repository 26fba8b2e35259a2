/*
 * Represents one option under a test title, along with the data tied to it: the next title id, a
 * result text, an analysis and a recommended test. The object is a plain serializable bean.
 * UserTestTitle holds a list of these options in its subs field, but neither class checks that an
 * option's testTitleId matches the title that holds it.
 */
package com.lanmedex.bubble.bluehole.entity.question;

import java.io.Serializable;

public class UserTestOptionResult implements Serializable{
    private Integer id;

    private Integer testTitleId; //标题id
    private Integer showId; //显示id
    private String showOption; //显示选项
    /**
     * Stored as a bare Integer. Nothing here checks that it names an existing title, and a null
     * value is kept as null.
     */
    private Integer nextTitleId; //下一标题id
    private String testResult; //测试结果
    private String testAnalyze; //分析
    private Integer recommendTestId; //推荐测试
    private String recommendTest; //推荐测试内容

    public UserTestOptionResult() {

    }

    /**
     * Fills every field except id, which stays null until setId is called. Arguments are assigned
     * by position, so swapping two of the Integer parameters, or two of the String parameters, at
     * a call site still compiles.
     */
    public UserTestOptionResult(Integer testTitleId, Integer showId, String showOption, Integer nextTitleId, String testResult, String testAnalyze, Integer recommendTestId, String recommendTest) {
        this.testTitleId = testTitleId;
        this.showId = showId;
        this.showOption = showOption;
        this.nextTitleId = nextTitleId;
        this.testResult = testResult;
        this.testAnalyze = testAnalyze;
        this.recommendTestId = recommendTestId;
        this.recommendTest = recommendTest;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getTestTitleId() {
        return testTitleId;
    }

    public void setTestTitleId(Integer testTitleId) {
        this.testTitleId = testTitleId;
    }

    public Integer getShowId() {
        return showId;
    }

    public void setShowId(Integer showId) {
        this.showId = showId;
    }

    public String getShowOption() {
        return showOption;
    }

    public void setShowOption(String showOption) {
        this.showOption = showOption;
    }

    public Integer getNextTitleId() {
        return nextTitleId;
    }

    public void setNextTitleId(Integer nextTitleId) {
        this.nextTitleId = nextTitleId;
    }

    public String getTestResult() {
        return testResult;
    }

    public void setTestResult(String testResult) {
        this.testResult = testResult;
    }

    public String getTestAnalyze() {
        return testAnalyze;
    }

    public void setTestAnalyze(String testAnalyze) {
        this.testAnalyze = testAnalyze;
    }

    public Integer getRecommendTestId() {
        return recommendTestId;
    }

    public void setRecommendTestId(Integer recommendTestId) {
        this.recommendTestId = recommendTestId;
    }

    public String getRecommendTest() {
        return recommendTest;
    }

    public void setRecommendTest(String recommendTest) {
        this.recommendTest = recommendTest;
    }
}
