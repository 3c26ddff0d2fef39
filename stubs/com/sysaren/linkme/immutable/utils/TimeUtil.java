// Stand-in for the host's time and count formatting for news and video items.
package com.sysaren.linkme.immutable.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class TimeUtil {

    /** "刚刚", "N分钟前", "N小时前" within a day, else the date as "MM-dd". */
    public static String getNewsTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < 60 * 1000L) {
            return "刚刚";
        } else if (diff < 60 * 60 * 1000L) {
            return diff / (60 * 1000L) + "分钟前";
        } else if (diff < 24 * 60 * 60 * 1000L) {
            return diff / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(new Date(time));
    }

    /** A play count such as "123次播放" or "1.2万次播放"; "" when count is not a number. */
    public static String getVideoPlayCounts(String count) {
        long n;
        try {
            n = Long.parseLong(count.trim());
        } catch (RuntimeException e) {
            return "";
        }
        if (n < 10000) {
            return n + "次播放";
        }
        return String.format(Locale.CHINA, "%.1f万次播放", n / 10000f);
    }

    /** A duration in seconds as "mm:ss" or "h:mm:ss"; "" when it is not a number. */
    public static String getVideoPlayTime(String duration) {
        long s;
        try {
            s = Long.parseLong(duration.trim());
        } catch (RuntimeException e) {
            return "";
        }
        if (s >= 3600) {
            return String.format(Locale.CHINA, "%d:%02d:%02d", s / 3600, s % 3600 / 60, s % 60);
        }
        return String.format(Locale.CHINA, "%02d:%02d", s / 60, s % 60);
    }
}
