/*
 * Serializable holder for one psychological-test outcome: the test's id and name, the result's id
 * and name, and a comment text. Each is a plain property with its own getter and setter, and
 * nothing here links the values or checks them against each other.
 */
package com.lanmedex.bubble.bluehole.mina;

import java.io.Serializable;

//心理测试的结果
public class QuestionTest implements Serializable {
    private Integer testId;
    private String testName;
    private Integer resultId;
    private String resultName;
    private String testComment;

    public Integer getTestId() {
        return testId;
    }

    public void setTestId(Integer testId) {
        this.testId = testId;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public Integer getResultId() {
        return resultId;
    }

    public void setResultId(Integer resultId) {
        this.resultId = resultId;
    }

    public String getResultName() {
        return resultName;
    }

    public void setResultName(String resultName) {
        this.resultName = resultName;
    }

    public String getTestComment() {
        return testComment;
    }

    public void setTestComment(String testComment) {
        this.testComment = testComment;
    }
}
