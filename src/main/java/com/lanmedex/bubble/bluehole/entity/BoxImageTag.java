/*
 * Holds one tag placed on a box image, as its text and its position.
 */
package com.lanmedex.bubble.bluehole.entity;

//盒子图片上的标签
public class BoxImageTag {
    //标签内容
    private String tagName;
    //标签在图片上的横向位置(0..1)
    private float pointX;
    //标签在图片上的纵向位置(0..1)
    private float pointY;

    public String getTagName() {
        return tagName;
    }

    /**
     * The position is a fraction of the image size, not pixels; for example, pointX 0.25 on an
     * image 800 pixels wide puts the tag at x = 200.
     */
    public float getPointX() {
        return pointX;
    }

    public float getPointY() {
        return pointY;
    }
}
