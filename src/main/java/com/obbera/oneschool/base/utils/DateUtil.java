/*
 * Formats server timestamps given in seconds, either with a pattern or as a relative phrase, and
 * formats millisecond durations as clock text. The relative form falls back to timestampToStr for
 * anything a day old or older.
 */
package com.obbera.oneschool.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化，接口返回的时间戳单位为秒
 */
public class DateUtil {

    /**
     * 秒级时间戳按 pattern 格式化
     */
    public static String timestampToStr(long time, String pattern) {
        // Seconds are multiplied into milliseconds for Date, and the default locale and time zone
        // apply.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time * 1000));
    }

    /**
     * 相对时间：刚刚、n分钟前、n小时前；更早的显示日期，不在今年的带上年份
     */
    public static String timeDistanceStringForSpeCialYear(long time) {
        // Elapsed seconds; a future time gives a negative distance and so shows 刚刚. E.g. 125 gives
        // 2分钟前 and 3700 gives 1小时前.
        long distance = System.currentTimeMillis() / 1000 - time;
        if (distance < 60) {
            return "刚刚";
        } else if (distance < 60 * 60) {
            return distance / 60 + "分钟前";
        } else if (distance < 24 * 60 * 60) {
            return distance / (60 * 60) + "小时前";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time * 1000);
        // Calendar years are compared, not the distance, so a date from late last year shows its
        // year even when it was only days ago.
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            return timestampToStr(time, "MM月dd日");
        }
        return timestampToStr(time, "yyyy年MM月dd日");
    }

    /**
     * 毫秒转为 mm:ss，满一小时为 HH:mm:ss
     */
    public static String formatLongToTimeStr(Long ms) {
        // Example: 3,725,000 ms is 3725 s, which is 1 h 2 min 5 s and gives 01:02:05; 65,000 ms
        // gives 01:05. A null ms throws on unboxing.
        long seconds = ms / 1000;
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        if (hour > 0) {
            return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
        }
        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }
}
