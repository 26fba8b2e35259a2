/*
 * Text and image URL for a SysLuckBox, with its own id. It is a Serializable bean that stores
 * values as given, and all fields start null.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysLuckDetail implements Serializable{
    private String id;
    /** 文字注释 */
    private String luckContent;
    /** 图片注释 */
    private String luckImgUrl;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getLuckContent() {
        return luckContent;
    }
    public void setLuckContent(String luckContent) {
        this.luckContent = luckContent;
    }
    public String getLuckImgUrl() {
        return luckImgUrl;
    }
    public void setLuckImgUrl(String luckImgUrl) {
        this.luckImgUrl = luckImgUrl;
    }
}
