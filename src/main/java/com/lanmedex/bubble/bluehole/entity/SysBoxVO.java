/*
 * Serializable response wrapper for box data. It holds a success flag, a code and message, the
 * SysBox record, and one slot each for advert, question, luck, doom and funny content, plus a
 * question type and a question list. Every payload slot starts null and is set on its own, so a
 * reader has to check which slots are filled. Nothing here ties a slot to the SysBox type.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;
import java.util.List;

public class SysBoxVO implements Serializable {
    /**
     * This is a primitive boolean, so it reads false until setSuccess(true) runs, unlike the
     * nullable fields beside it.
     */
    private boolean success;
    private String code;
    private String message;
    private SysBox sysBox;

    private SysAdvertBox advertBox;
    private SysQuestionBox questionBox;
    private SysQuestionType questionType;
    /**
     * Unlike SysQuestion.optionList, this list has no initial value, so getQuestionList returns
     * null until setQuestionList is called.
     */
    private List<SysQuestion> questionList;
    private SysLuckBox luckBox;
    private SysDoomBox doomBox;
    private SysFunnyBox funnyBox;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public SysBox getSysBox() {
        return sysBox;
    }

    public void setSysBox(SysBox sysBox) {
        this.sysBox = sysBox;
    }

    public SysAdvertBox getAdvertBox() {
        return advertBox;
    }

    public void setAdvertBox(SysAdvertBox advertBox) {
        this.advertBox = advertBox;
    }

    public SysQuestionBox getQuestionBox() {
        return questionBox;
    }

    public void setQuestionBox(SysQuestionBox questionBox) {
        this.questionBox = questionBox;
    }

    public SysQuestionType getQuestionType() {
        return questionType;
    }

    public void setQuestionType(SysQuestionType questionType) {
        this.questionType = questionType;
    }

    public List<SysQuestion> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(List<SysQuestion> questionList) {
        this.questionList = questionList;
    }

    public SysLuckBox getLuckBox() {
        return luckBox;
    }

    public void setLuckBox(SysLuckBox luckBox) {
        this.luckBox = luckBox;
    }

    public SysDoomBox getDoomBox() {
        return doomBox;
    }

    public void setDoomBox(SysDoomBox doomBox) {
        this.doomBox = doomBox;
    }

    public SysFunnyBox getFunnyBox() {
        return funnyBox;
    }

    public void setFunnyBox(SysFunnyBox funnyBox) {
        this.funnyBox = funnyBox;
    }
}
