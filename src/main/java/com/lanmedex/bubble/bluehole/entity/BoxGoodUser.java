/*
 * Holds one user who liked a box, as a head image and a name.
 */
package com.lanmedex.bubble.bluehole.entity;

//给盒子点赞的用户
public class BoxGoodUser {
    //头像
    private String headImage;
    //昵称
    private String userName;

    public String getHeadImage() {
        return headImage;
    }

    /**
     * The only setter, so the head image is the one field that can be replaced after loading.
     */
    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getUserName() {
        return userName;
    }
}
