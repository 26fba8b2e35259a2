/*
 * Serializable doom box: its id, a linked SysDoomDetail that holds text and image, a Long creation
 * time and an Integer doomScore.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

public class SysDoomBox implements Serializable{

    private String id;
    /** 注释 */
    private SysDoomDetail sysDoomDetail;
    /** 创建时间 */
    private Long createDate;
    /** 衰分 */
    private Integer doomScore;
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public SysDoomDetail getSysDoomDetail() {
        return sysDoomDetail;
    }
    public void setSysDoomDetail(SysDoomDetail sysDoomDetail) {
        this.sysDoomDetail = sysDoomDetail;
    }
    public Long getCreateDate() {
        return createDate;
    }
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }
    /**
     * doomScore is a boxed Integer that stays null until set, so unboxing it without a null check
     * throws NullPointerException.
     */
    public Integer getDoomScore() {
        return doomScore;
    }
    public void setDoomScore(Integer doomScore) {
        this.doomScore = doomScore;
    }

}
