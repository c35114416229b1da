/*
 * Parses server timestamps and caller-patterned date strings with SimpleDateFormat under
 * Locale.CHINA, and formats them back out. The String overload of format and toMillis both go
 * through parseServerTime, which normalises the text and tries SERVER_PATTERNS in order. convert
 * and parse use parseDate with the caller's pattern. Each call builds its own SimpleDateFormat, so
 * no formatter instance is shared between threads.
 */
package com.mz.platform.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具类。服务端时间形如 "2015-01-02T03:04:05.123"（毫秒与 T 可有可无）或 "2015-01-02"。
 */
public class DateUtil {
    /**
     * Ordered longest first because SimpleDateFormat.parse accepts a matching prefix and ignores
     * the rest, so trying "yyyy-MM-dd" first would turn "2015-01-02 03:04" into midnight.
     */
    private static final String[] SERVER_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

    /** 服务端时间按 pattern 显示；无法解析时原样返回，null 返回 "" */
    public static String format(String serverTime, String pattern) {
        Date date = parseServerTime(serverTime);
        if (date == null) {
            return serverTime == null ? "" : serverTime;
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** 聊天时间：当天只显示 HH:mm，其余显示 yyyy-MM-dd HH:mm */
    public static String formatTime(long millis) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        // Compares days in the device's default time zone; both year and day-of-year must match,
        // so the same date one year earlier still gets the full pattern.
        boolean today = now.get(Calendar.YEAR) == time.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == time.get(Calendar.DAY_OF_YEAR);
        return format(millis, today ? "HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /** 按 from 解析再按 to 输出；无法解析时原样返回，null 返回 "" */
    public static String convert(String input, String from, String to) {
        Date date = parseDate(input, from);
        if (date == null) {
            return input == null ? "" : input;
        }
        return new SimpleDateFormat(to, Locale.CHINA).format(date);
    }

    /** 按 pattern 解析为毫秒，失败返回 0 */
    public static long parse(String input, String pattern) {
        Date date = parseDate(input, pattern);
        return date == null ? 0 : date.getTime();
    }

    /** 按 pattern 解析，失败返回 null */
    public static Date parseDate(String input, String pattern) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        try {
            // Text is trimmed before parsing; lenient parsing stays on, and a pattern that matches
            // only the start of the text still succeeds.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(input.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** reference 早于 date（即 date 尚未到来）时为 true，任一为 null 时为 false */
    public static boolean isBefore(Date date, Date reference) {
        return date != null && reference != null && reference.before(date);
    }

    /** 服务端时间（或 yyyy-M-d 日期）转毫秒，无法解析时取当前时间 */
    public static long toMillis(String serverTime) {
        Date date = parseServerTime(serverTime);
        return date == null ? System.currentTimeMillis() : date.getTime();
    }

    private static Date parseServerTime(String serverTime) {
        if (TextUtils.isEmpty(serverTime)) {
            return null;
        }
        // Example: "2015-01-02T03:04:05.123" becomes "2015-01-02 03:04:05" once the T is swapped
        // and everything from the dot is cut, and it then matches the first pattern.
        String text = serverTime.trim().replace('T', ' ');
        int dot = text.indexOf('.');
        if (dot > 0) {
            text = text.substring(0, dot);
        }
        for (String pattern : SERVER_PATTERNS) {
            Date date = parseDate(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }
}
