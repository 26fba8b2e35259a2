package com.lanmedex.bubble.bluehole.util;

import java.util.Locale;

/**
 * 数字格式化
 */
public class NumberFormatUtil {

    /**
     * 保留一位小数, 例如 1.25 -> "1.3"; NaN 输出 "NaN"
     */
    public static String conventToString1(double number) {
        return String.format(Locale.US, "%.1f", number);
    }
}
