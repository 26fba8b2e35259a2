/*
 * Carries one player's entry in the plane game (name, head image, score and result), readable only
 * through getters and with no setters.
 */
package com.lanmedex.bubble.bluehole.mina;

//飞机大战里的一个玩家
public class PlaneGameInfo {
    private String userName;
    private String headImage;
    //分数
    private Integer point;
    //结果
    private String result;

    public String getUserName() {
        return userName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public Integer getPoint() {
        return point;
    }

    public String getResult() {
        return result;
    }
}
