package com.lanmedex.bubble.bluehole.entity;

//用户今天搜寻宝箱的情况
public class UserSearchIndex {
    //今天已经搜寻的次数
    public int num;
    //这次搜寻要花费的积分
    public int score;
}
