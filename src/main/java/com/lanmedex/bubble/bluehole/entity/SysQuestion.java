/*
 * Serializable question: content text, an image URL, a Long creation time, the id of its question
 * type, its options and a rightOptionId String. Values are stored as given. rightOptionId and the
 * option list are set separately, and nothing here links the two.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SysQuestion implements Serializable {
    private String id;
    /** 问题注释 */
    private String questionContent;
    /** 问题图片 */
    private String questionImgUrl;
    /** 创建时间 */
    private Long createDate;
    /** 问题类型ID */
    private String questionTypeId;
    /** 盒子对应的选项 */
    private List<SysQuestionOption> optionList = new ArrayList<>();
    /** 最后答案 */
    private String rightOptionId;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getQuestionContent() {
        return questionContent;
    }
    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }
    public String getQuestionImgUrl() {
        return questionImgUrl;
    }
    public void setQuestionImgUrl(String questionImgUrl) {
        this.questionImgUrl = questionImgUrl;
    }
    public String getQuestionTypeId() {
        return questionTypeId;
    }
    public void setQuestionTypeId(String questionTypeId) {
        this.questionTypeId = questionTypeId;
    }
    public Long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }
    public String getRightOptionId() {
        return rightOptionId;
    }
    public void setRightOptionId(String rightOptionId) {
        this.rightOptionId = rightOptionId;
    }
    /**
     * optionList starts as an empty ArrayList, so it is non-null unless setOptionList(null) is
     * called. The getter returns that same list, so adding to it changes this question.
     */
    public List<SysQuestionOption> getOptionList() {
        return optionList;
    }
    public void setOptionList(List<SysQuestionOption> optionList) {
        this.optionList = optionList;
    }
}
