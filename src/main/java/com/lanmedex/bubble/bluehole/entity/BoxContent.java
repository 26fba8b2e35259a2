/*
 * Holds the body of a box: its text, its images and up to three options. Being Serializable, it
 * can be passed whole in an Intent or Bundle.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

//盒子内容
public class BoxContent implements Serializable {
    //盒子的文字内容
    private String contents;
    //图片,多张用逗号分隔
    private String images;
    //选项1
    private String option1;
    //选项2
    private String option2;
    //选项3
    private String option3;

    public String getContents() {
        return contents;
    }

    /**
     * Several images come back as one comma-separated string, so callers have to split on "," and
     * allow for null or a single entry.
     */
    public String getImages() {
        return images;
    }

    public String getOption1() {
        return option1;
    }

    public String getOption2() {
        return option2;
    }

    public String getOption3() {
        return option3;
    }
}
