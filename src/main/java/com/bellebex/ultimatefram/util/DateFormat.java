/*
 * Turns timestamps into display strings: relative past or future phrases, elapsed-time phrases,
 * patterned dates, Unix-second conversions and a day/hour/minute/second breakdown of a span. The
 * three relative formatters share one ladder. It shows seconds under a minute, minutes under 45
 * minutes, hours under a day, then a fixed word or hour count under two days, and after that a
 * month-day date. They differ in the direction of the difference and in their text. Patterned
 * output goes through format, which yields an empty string for times at or before the epoch.
 */
package com.bellebex.ultimatefram.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateFormat {

    /**
     * Millisecond lengths used by the thresholds and by remainTimeFormat.
     */
    private static final long ONE_SECOND = 1000;
    private static final long ONE_MINUTE = ONE_SECOND * 60;
    private static final long ONE_HOUR = ONE_MINUTE * 60;
    private static final long ONE_DAY = ONE_HOUR * 24;
    private static final long ONE_WEEK = ONE_DAY * 7;

    private static final String ONE_HOUR_PASSED = "已过%d小时";
    private static final String ONE_HOUR_AGO = "%d小时前";
    private static final String ONE_MINUTE_AGO = "%d分钟前";
    private static final String ONE_SECOND_AGO = "%d秒前";
    private static final String ONE_DAY_AGO = "天前";
    private static final String ONE_MONTH_AGO = "月前";
    private static final String ONE_YEAR_AGO = "年前";
    private static final String ONE_HOUR_AFTER = "%d小时后";
    private static final String ONE_MINUTE_AFTER = "%d分钟后";
    private static final String ONE_SECOND_AFTER = "%d秒后";
    private static final String ONE_MINUTE_PASSED = "已过%d分钟";
    private static final String ONE_SECOND_PASSED = "已过%d秒";

    /**
     * 格式化时间,返回与当前时间的相对时间
     * @param date
     * @return
     */
    public static String formatRelativeDate(Date date) {
        return formatRelativeDate(date.getTime());
    }

    /**
     * 格式化时间,返回与当前时间的相对时间
     * @param date
     * @return
     */
    public static String formatRelativeDate(long date) {
        Date now = new Date();
        // Example: 50 minutes ago gives 3,000,000 ms, past the 45-minute bound, so toHours yields
        // 0, which is clamped to 1 and shown as 1小时前.
        long ms = now.getTime() - date;
        String text = "";
        if (ms < ONE_MINUTE) {
            long seconds = toSeconds(ms);
            // Under one second toSeconds gives 0, so at least 1 is shown.
            if (seconds <= 0) {
                seconds = 1;
            }
            text = String.format(ONE_SECOND_AGO, seconds);
        } else if (ms < ONE_MINUTE * 45) {
            long minutes = toMinutes(ms);
            if (minutes <= 0) {
                minutes = 1;
            }
            text = String.format(ONE_MINUTE_AGO, minutes);
        } else if (ms < ONE_DAY) {
            long hours = toHours(ms);
            if (hours <= 0) {
                hours = 1;
            }
            text = String.format(ONE_HOUR_AGO, hours);
        } else if (ms < ONE_DAY * 2) {
            text = "昨天";
        } else {
            text = formatDate(date, "MM月dd日");
        }

        return text;
    }

    /**
     * 格式化时间,返回与当前时间的相对未来时间
     * @param date
     * @return
     */
    public static String formatFutureDate(Date date) {
        return formatFutureDate(date.getTime());
    }

    /**
     * 格式化时间,返回与当前时间的相对未来时间
     * @param date
     * @return
     */
    public static String formatFutureDate(long date) {
        Date now = new Date();
        long ms = date - now.getTime();
        String text = "";
        // A time now or in the past leaves text empty.
        if (ms > 0) {
            if (ms < ONE_MINUTE) {
                long seconds = toSeconds(ms);
                if (seconds <= 0) {
                    seconds = 1;
                }
                text = String.format(ONE_SECOND_AFTER, seconds);
            } else if (ms < ONE_MINUTE * 45) {
                long minutes = toMinutes(ms);
                if (minutes <= 0) {
                    minutes = 1;
                }
                text = String.format(ONE_MINUTE_AFTER, minutes);
            } else if (ms < ONE_DAY) {
                long hours = toHours(ms);
                if (hours <= 0) {
                    hours = 1;
                }
                text = String.format(ONE_HOUR_AFTER, hours);
            } else if (ms < ONE_DAY * 2) {
                text = "明天";
            } else {
                text = formatDate(date, "MM月dd日");
            }
        }

        return text;
    }

    /**
     * 格式化时间,返回距当前时间已过去的时间
     * @param date
     * @return
     */
    public static String formatPassedDate(Date date) {
        return formatPassedDate(date.getTime());
    }

    /**
     * 格式化时间,返回距当前时间已过去的时间
     * @param date
     * @return
     */
    public static String formatPassedDate(long date) {
        Date now = new Date();
        long ms = now.getTime() - date;
        String text = "";
        if (ms > 0) {
            if (ms < ONE_MINUTE) {
                long seconds = toSeconds(ms);
                if (seconds <= 0) {
                    seconds = 1;
                }
                text = String.format(ONE_SECOND_PASSED, seconds);
            } else if (ms < ONE_MINUTE * 45) {
                long minutes = toMinutes(ms);
                if (minutes <= 0) {
                    minutes = 1;
                }
                text = String.format(ONE_MINUTE_PASSED, minutes);
            } else if (ms < ONE_DAY) {
                long hours = toHours(ms);
                if (hours <= 0) {
                    hours = 1;
                }
                text = String.format(ONE_HOUR_PASSED, hours);
            } else if (ms < ONE_DAY * 2) {
                // Between one and two days the count stays in hours, e.g. 30 hours ago gives
                // 已过30小时.
                text = String.format(ONE_HOUR_PASSED, toHours(ms));
            } else {
                text = formatDate(date, "MM月dd日");
            }
        }

        return text;
    }

    /**
     * These conversions truncate through chained integer division, e.g. toHours(5,400,000) is 5400
     * s, then 90 min, then 1 h.
     */
    private static long toSeconds(long date) {
        return date / 1000L;
    }

    private static long toMinutes(long date) {
        return toSeconds(date) / 60L;
    }

    private static long toHours(long date) {
        return toMinutes(date) / 60L;
    }

    private static long toDays(long date) {
        return toHours(date) / 24L;
    }

    private static long toMonths(long date) {
        return toDays(date) / 30L;
    }

    private static long toYears(long date) {
        return toMonths(date) / 365L;
    }

    /**
     * 将java时间转换为自定义格式时间串
     */
    public static String formatDate(Date data, String pattern) {
        // Returns an empty string whenever UltimateUtils.isEmpty judges the date empty.
        if (UltimateUtils.isEmpty(data)) {
            return "";
        } else {
            return formatDate(data.getTime(), pattern);
        }
    }

    /**
     * 将java时间转换为自定义格式时间串
     */
    public static String formatDate(long data, String pattern) {
        return format(data, pattern);
    }

    /**
     * The Date's millisecond value is formatted as is; the long overload below takes Unix seconds
     * and multiplies by 1000, so 1 becomes 1000 ms.
     */
    public static String formatUnixDate(Date data, String pattern) {
        if (data != null) {
            long date = data.getTime();
            return format(date, pattern);
        }
        return "";
    }

    public static String formatUnixDate(long data, String pattern) {
        return format(data * 1000, pattern);
    }

    public static Date parseDate(String date, String pattern) {
        if (!UltimateUtils.isEmpty(date))
            try {
                // A new SimpleDateFormat is built on each call. Input that UltimateUtils.isEmpty
                // rejects, or text not matching pattern, gives null after the stack trace is
                // printed.
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                return sdf.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return null;
    }

    public static long parseUnixDate(String date, String pattern) {
        if (!UltimateUtils.isEmpty(date))
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                // Returns whole Unix seconds with milliseconds truncated; 0 stands for rejected or
                // unparseable input.
                return sdf.parse(date).getTime() / 1000;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        return 0;
    }

    public static String format(long data, String pattern){
        // Zero and negative times give an empty string instead of a formatted date.
        return data > 0 ? new SimpleDateFormat(pattern).format(data) : "";
    }

    public static String remainTimeFormat(long startTime, long endTime) {
        // A negative difference gives an empty string, since every component below then comes out
        // zero or negative.
        long diff = endTime - startTime;
        return remainTimeFormat(diff);
    }

    /**
     * 格式化时间间隔
     * @param diff 时间间隔(毫秒)
     */
    public static String remainTimeFormat(long diff) {
        // 天
        long day = 0;
        // 小时
        long hour = 0;
        // 分钟
        long min = 0;
        // 秒
        long sec = 0;

        StringBuilder sb = new StringBuilder();
        List<Object> args = new ArrayList<Object>();

        // Each unit is appended only when positive, so zero parts are left out. 90,061,000 ms
        // gives 1天1小时1分1秒 and 3,601,000 ms gives 1小时1秒. Under one second the format string is
        // empty and so is the result.
        if ((day = diff / ONE_DAY) > 0) {
            sb.append("%d天");
            args.add(day); // 天
        }
        // Each step subtracts the larger units already taken, so only the remainder counts toward
        // the next unit.
        if ((hour = (diff - day * ONE_DAY) / ONE_HOUR) > 0) {
            sb.append("%d小时");
            args.add(hour); // 小时
        }
        if ((min = (diff - day * ONE_DAY - hour * ONE_HOUR)
                / ONE_MINUTE) > 0) {
            sb.append("%d分");
            args.add(min); // 分钟
        }
        if ((sec = (diff - day * ONE_DAY - hour * ONE_HOUR
                - min * ONE_MINUTE) / ONE_SECOND) > 0) {
            sb.append("%d秒");
            args.add(sec); // 秒
        }

        // args holds one value per %d placeholder, in the same order they were appended.
        return String.format(sb.toString(), args.toArray());
    }
}
