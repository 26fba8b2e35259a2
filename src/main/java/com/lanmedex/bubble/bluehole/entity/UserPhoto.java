/*
 * Holds one photo entry for a user: the owner userCode, a photoImg string, createDete and an
 * Integer state, all kept in a plain bean whose accessors do no checking.
 */
package com.lanmedex.bubble.bluehole.entity;

public class UserPhoto {
    private String userCode;
    private String photoImg;
    /**
     * Kept as a String, so any date format is accepted and stored unchanged.
     */
    private String createDete;
    private Integer state;


    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public String getPhotoImg() {
        return photoImg;
    }

    public void setPhotoImg(String photoImg) {
        this.photoImg = photoImg;
    }

    public Integer getState() {
        return state;
    }

    public void setState(Integer state) {
        this.state = state;
    }

    public String getCreateDete() {
        return createDete;
    }

    public void setCreateDete(String createDete) {
        this.createDete = createDete;
    }
}
