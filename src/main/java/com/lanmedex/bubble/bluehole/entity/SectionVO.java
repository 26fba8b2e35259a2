/*
 * Serializable view of a section for display: the PostSection fields plus whether it is liked, its
 * like count and a new-content marker. Objects come from the nine-argument constructor or from the
 * setters. Every value is stored as given, with no checks.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

//贴吧VO
public class SectionVO implements Serializable{
    private String id;
    /** 贴吧名称 */
    private String sectionName;
    /** 贴吧的Url */
    private String sectionImgUrl;
    /** 贴吧介绍 */
    private String profile;
    /** 创建时间 */
    private Long createDate;
    /** 备注内容 */
    private String bak;
    /** 是否点赞 */
    private Boolean like;
    /** 被点赞的数量 */
    private Integer likeNum;
    /** 是否有新帖子 */
    private Integer newContent;
    /** 广告开关（0 关闭  1 开启） */
    private Integer advertStatus;
    /** 广告图片*/
    private String advertImgUrl;

    /**
     * Calls Object's constructor and leaves every field null, including the Boolean like, so
     * getLike can return null rather than false.
     */
    public SectionVO() {
        super();
    }

    /**
     * Fills nine fields in order but not advertStatus or advertImgUrl, which stay null until their
     * setters run.
     */
    public SectionVO(String id, String sectionName, String sectionImgUrl, String profile, Long createDate, String bak, Boolean like, Integer likeNum, Integer newContent) {
        this.id = id;
        this.sectionName = sectionName;
        this.sectionImgUrl = sectionImgUrl;
        this.profile = profile;
        this.createDate = createDate;
        this.bak = bak;
        this.like = like;
        this.likeNum = likeNum;
        this.newContent = newContent;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getSectionImgUrl() {
        return sectionImgUrl;
    }

    public void setSectionImgUrl(String sectionImgUrl) {
        this.sectionImgUrl = sectionImgUrl;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public Long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    public String getBak() {
        return bak;
    }

    public void setBak(String bak) {
        this.bak = bak;
    }

    /**
     * This is a boxed Boolean, so unboxing a null result into a boolean throws
     * NullPointerException.
     */
    public Boolean getLike() {
        return like;
    }

    public void setLike(Boolean like) {
        this.like = like;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    /**
     * The count is stored as given; nothing here keeps likeNum in step with like.
     */
    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * newContent is an Integer, not a Boolean, so the marker is whatever number was set, or null.
     */
    public Integer getNewContent() {
        return newContent;
    }

    public void setNewContent(Integer newContent) {
        this.newContent = newContent;
    }

    public Integer getAdvertStatus() {
        return advertStatus;
    }

    public void setAdvertStatus(Integer advertStatus) {
        this.advertStatus = advertStatus;
    }

    public String getAdvertImgUrl() {
        return advertImgUrl;
    }

    public void setAdvertImgUrl(String advertImgUrl) {
        this.advertImgUrl = advertImgUrl;
    }
}
