/*
 * Holds one box from the nearby list, with its code, poster name, type and distance in metres.
 */
package com.lanmedex.bubble.bluehole.entity;

//附近的盒子
public class BoxInfoVO {
    //盒子code
    private String boxCode;
    //发盒子用户的昵称
    private String nickName;
    //距离(米)
    private Integer distance;
    //盒子类型
    private String typeCode;

    public String getBoxCode() {
        return boxCode;
    }

    public String getNickName() {
        return nickName;
    }

    /**
     * A boxed Integer, so a missing distance is null rather than 0.
     */
    public Integer getDistance() {
        return distance;
    }

    public String getTypeCode() {
        return typeCode;
    }
}
