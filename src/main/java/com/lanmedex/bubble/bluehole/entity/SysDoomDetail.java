/*
 * Text and image URL attached to a SysDoomBox, with its own id. It is a plain Serializable bean
 * with no logic, and all fields are null until set.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysDoomDetail implements Serializable{

    private String id;
    /** 文字注释 */
    private String doomContent;
    /** 图片注释 */
    private String doomImgUrl;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getDoomContent() {
        return doomContent;
    }
    public void setDoomContent(String doomContent) {
        this.doomContent = doomContent;
    }
    public String getDoomImgUrl() {
        return doomImgUrl;
    }
    public void setDoomImgUrl(String doomImgUrl) {
        this.doomImgUrl = doomImgUrl;
    }

}
