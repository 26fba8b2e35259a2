package com.lanmedex.bubble.bluehole.util.smack;

/**
 * 答题盒子的奖励积分: 答对一半以下、一半以上、四分之三以上、全对时依次累加
 * (the result screen shows them as +10, +20, +50, +100)
 */
public class ConstantUtil {

    public static final Integer scoreOne = 10;
    public static final Integer scoreTwo = 20;
    public static final Integer scoreThree = 50;
    public static final Integer scoreFour = 100;
}
