/*
 * Tag name with float x and y coordinates, as public fields; the coordinates default to 0.
 */
package com.lanmedex.bubble.bluehole.entity;

//标签中的点的坐标
public class TagInfoModel {
    public String tag_name;
    public float x;
    public float y;
}
