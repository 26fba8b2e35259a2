/*
 * Bundles a list of UserRenwuVO with an Integer array named jindu into one Serializable result.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 今日任务
 */
public class ResultUserRenwuVO implements Serializable{
    private List<UserRenwuVO> list;
    /**
     * The array is stored and returned as the same reference, so a caller that edits it changes
     * what this object holds.
     */
    private Integer[] jindu;

    public List<UserRenwuVO> getList() {
        return list;
    }

    public void setList(List<UserRenwuVO> list) {
        this.list = list;
    }

    public Integer[] getJindu() {
        return jindu;
    }

    public void setJindu(Integer[] jindu) {
        this.jindu = jindu;
    }
}
