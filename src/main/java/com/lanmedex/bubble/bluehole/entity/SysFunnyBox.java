/*
 * Serializable funny box: an id, a title, text, an image URL and a Long creation time, filled by
 * setters and read back unchanged. Unlike the doom and luck boxes, it carries its text and image
 * directly rather than through a separate detail object.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysFunnyBox implements Serializable{

    private String id;
    /** 标题 */
    private String funnyTitle;
    /** 文字注释 */
    private String funnyContent;
    /** 图片注释 */
    private String funnyImgUrl;
    /** 创建时间 */
    private Long createDate;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getFunnyTitle() {
        return funnyTitle;
    }
    public void setFunnyTitle(String funnyTitle) {
        this.funnyTitle = funnyTitle;
    }
    public String getFunnyContent() {
        return funnyContent;
    }
    public void setFunnyContent(String funnyContent) {
        this.funnyContent = funnyContent;
    }
    /**
     * createDate is a boxed Long, null until set.
     */
    public Long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }
    public String getFunnyImgUrl() {
        return funnyImgUrl;
    }
    public void setFunnyImgUrl(String funnyImgUrl) {
        this.funnyImgUrl = funnyImgUrl;
    }

}
