package com.lanmedex.bubble.bluehole.entity;

//用户关注的贴吧
public class UserLikeSection {
}
