/*
 * Holds the server's answer about experience: ShowDialog parses it and copies both values into
 * MyApplication.
 */
package com.lanmedex.bubble.bluehole.entity;

import java.io.Serializable;

//用户经验
public class ExpVO implements Serializable {
    //经验值
    private Integer exp;
    //等级
    private String phaseName;

    public Integer getExp() {
        return exp;
    }

    public String getPhaseName() {
        return phaseName;
    }
}
