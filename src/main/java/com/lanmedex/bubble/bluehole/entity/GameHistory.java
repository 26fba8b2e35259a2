/*
 * Holds one user's game record: win rate and match count for number guessing and for the penalty
 * shootout. All four are boxed, so any of them may be null.
 */
package com.lanmedex.bubble.bluehole.entity;

//游戏战绩
public class GameHistory {
    //猜数字胜率
    private Double shenglv;
    //猜数字场次
    private Integer changci;
    //点球胜率
    private Double qiushenglv;
    //点球场次
    private Integer qiuchangci;

    public Double getShenglv() {
        return shenglv;
    }

    public Integer getChangci() {
        return changci;
    }

    public Double getQiushenglv() {
        return qiushenglv;
    }

    public Integer getQiuchangci() {
        return qiuchangci;
    }
}
