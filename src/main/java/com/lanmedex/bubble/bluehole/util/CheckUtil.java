/*
 * Checks that a whole string is an 11-digit mobile number starting with 1 and then 3 to 9. A
 * 10-digit string, or one starting with 12, fails.
 */
package com.lanmedex.bubble.bluehole.util;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckUtil {

    // 11位手机号, 1开头, 第二位3-9
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * 是否是手机号
     */
    public static boolean isMobileNO(String mobiles) {
        return MOBILE.matcher(mobiles).matches();
    }
}
