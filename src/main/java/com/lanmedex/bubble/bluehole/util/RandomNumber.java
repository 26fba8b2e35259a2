/*
 * Returns random integers in an inclusive range from one shared Random.
 */
package com.lanmedex.bubble.bluehole.util;

import java.util.Random;

/**
 * 随机数
 */
public class RandomNumber {

    private static final Random random = new Random();

    /**
     * min 到 max 之间(含两端)的随机整数
     */
    public static int getRandNumerRange(int min, int max) {
        // With min 1 and max 6, nextInt(6) gives 0..5, and adding 1 gives 1..6.
        return random.nextInt(max - min + 1) + min;
    }
}
