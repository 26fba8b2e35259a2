/*
 * Serializable bean for one section shown on the home page: its name, profile, a Long creation
 * time, a remark, an image URL, and an advert switch with its image. Values pass through
 * unchanged. Only the implicit no-arg constructor exists, so every field starts null.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

/**
 * 首页的贴吧
 */
public class PostSection implements Serializable {
    private String id;
    /** 贴吧名称 */
    private String sectionName;
    /** 贴吧介绍 */
    private String profile;
    /** 创建时间 */
    private Long createDate;
    /** 备注内容 */
    private String bak;
    /** 吧的Url */
    private String sectionImgUrl;

    /** 广告开关（0 关闭  1 开启） */
    private Integer advertStatus;
    /** 广告图片*/
    private String advertImgUrl;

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

    public String getSectionImgUrl() {
        return sectionImgUrl;
    }

    public void setSectionImgUrl(String sectionImgUrl) {
        this.sectionImgUrl = sectionImgUrl;
    }

    public Integer getAdvertStatus() {
        return advertStatus;
    }

    /**
     * Any Integer is stored, or null if it was never set. Nothing here limits it to the 0/1
     * values, so readers should treat it as a nullable flag.
     */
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
