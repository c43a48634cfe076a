/*
 * Formats timestamps in the device's default time zone using four fixed patterns. All of them go
 * through one helper that builds a new formatter on each call.
 */
package com.ky.manage.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具；SimpleDateFormat 非线程安全，每次调用新建
 */
public class TimeUtil {

    /**
     * 完整时间，如 2021-05-08 14:03:09（日志行、提交的完成时间）
     */
    public static String getAllDate(long timeMillis) {
        return format("yyyy-MM-dd HH:mm:ss", new Date(timeMillis));
    }

    /**
     * 年月日时分秒，如 2021-05-08 14:03:00（时间选择结果）
     */
    public static String getYmdHmsTimeFromDate(Date date) {
        return format("yyyy-MM-dd HH:mm:ss", date);
    }

    /**
     * 用于文件名的时间，不含空格和冒号，如 20210508_140309
     */
    public static String getDate(long timeMillis) {
        // Uses only digits and an underscore, so the result is safe in file names and sorts in
        // time order.
        return format("yyyyMMdd_HHmmss", new Date(timeMillis));
    }

    /**
     * 埋点日志按天分文件，如 20210508
     */
    public static String getStatisticDate(long timeMillis) {
        return format("yyyyMMdd", new Date(timeMillis));
    }

    private static String format(String pattern, Date date) {
        // The fixed locale keeps the output the same whatever the device language is.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }
}
