/*
 * Holds one title of a test as a serializable bean. The title is identified by testTitleId and
 * tied to its test by testId, and the option rows that belong under it are kept in subs.
 */
package com.lanmedex.bubble.bluehole.entity.question;

import java.io.Serializable;
import java.util.List;

public class UserTestTitle implements Serializable {

    private Integer testTitleId;

    private Integer testId;
    private String testTitle;

    /**
     * The list is stored and returned by reference, and it is null until setSubs is called, since
     * neither constructor creates it.
     */
    private List<UserTestOptionResult> subs;


    public UserTestTitle() {
    }

    /**
     * Sets testId and testTitle only, so testTitleId and subs stay null until their setters are
     * called.
     */
    public UserTestTitle(Integer testId, String testTitle) {
        this.testId = testId;
        this.testTitle = testTitle;
    }

    public Integer getTestTitleId() {
        return testTitleId;
    }

    public void setTestTitleId(Integer testTitleId) {
        this.testTitleId = testTitleId;
    }

    public Integer getTestId() {
        return testId;
    }

    public void setTestId(Integer testId) {
        this.testId = testId;
    }

    public String getTestTitle() {
        return testTitle;
    }

    public void setTestTitle(String testTitle) {
        this.testTitle = testTitle;
    }

    public List<UserTestOptionResult> getSubs() {
        return subs;
    }

    public void setSubs(List<UserTestOptionResult> subs) {
        this.subs = subs;
    }
}
