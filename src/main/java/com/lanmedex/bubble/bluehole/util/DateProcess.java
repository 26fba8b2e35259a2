/*
 * Formats either the current moment or a given millisecond timestamp with a pattern the caller
 * supplies. Each call creates a new SimpleDateFormat in the default locale and time zone.
 */
package com.lanmedex.bubble.bluehole.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化
 */
public class DateProcess {

    /**
     * 当前时间按给定格式输出, 例如 "HH:mm"
     */
    public static String getFormatDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * 当前系统时间按给定格式输出, 例如 "MM-dd HH:mm"
     */
    public static String getSysDate(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(System.currentTimeMillis()));
    }

    /**
     * 毫秒时间戳按给定格式输出, 例如 "MM月dd日 HH:mm"
     */
    public static String longToDateString(long time, String pattern) {
        // time is in milliseconds since the epoch, shown in the device's time zone.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }
}
