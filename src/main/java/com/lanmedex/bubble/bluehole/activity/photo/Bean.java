package com.lanmedex.bubble.bluehole.activity.photo;

//相册里条目的基类
public class Bean {
}
