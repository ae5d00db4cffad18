package com.dortefen.crm.qudao.api.tools;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化工具。请求中的 vdate 为请求时刻 "yyyy-MM-dd HH:mm:ss"，vDate 为当天 "yyyy-MM-dd"。
 */
public class DateFormatter {

    private static final String DATE = "yyyy-MM-dd";
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    /** Formats the server may send dates in, tried in this order by parse(). */
    private static final String[] INPUT_FORMATS = {
            DATE_TIME, "yyyy-MM-dd HH:mm", DATE, "yyyy-MM", "yyyyMMdd", "yyyyMM"};

    /** Request time stamp, e.g. "2017-03-15 09:30:00". */
    public static String format(long millis) {
        return format(millis, DATE_TIME);
    }

    /** Same stamp as format(long). */
    public static String formatTime(long millis) {
        return format(millis, DATE_TIME);
    }

    /** Day only, e.g. "2017-03-15". */
    public static String formatDate(long millis) {
        return format(millis, DATE);
    }

    /**
     * Day part of a date text from the server, e.g. "2017-03-15 10:00:00" gives "2017-03-15".
     * A text of digits only is read as epoch milliseconds. Unreadable text is returned unchanged.
     */
    public static String formatDate(String text) {
        if (text.matches("\\d{10,}")) {
            return formatDate(Long.parseLong(text));
        }
        Date date = parse(text);
        return date == null ? text : format(date.getTime(), DATE);
    }

    /** Today as "yyyy-MM-dd". */
    public static String today() {
        return formatDate(System.currentTimeMillis());
    }

    public static String formatNow(String pattern) {
        return format(System.currentTimeMillis(), pattern);
    }

    /**
     * Adds amount of a Calendar field to a time written in pattern and writes it back the same way,
     * e.g. ("2017-03-15 11:00", "yyyy-MM-dd HH:mm", Calendar.MINUTE, -30) gives "2017-03-15 10:30".
     * Unreadable text is returned unchanged.
     */
    public static String addTime(String time, String pattern, int field, int amount) {
        Date date = parse(time, pattern);
        if (date == null) {
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(field, amount);
        return format(calendar.getTimeInMillis(), pattern);
    }

    /**
     * Rewrites a date text from the server in another pattern, e.g. ("2017-03", "M") gives "3".
     * Unreadable text is returned unchanged.
     */
    public static String convertFormat(String text, String pattern) {
        Date date = parse(text);
        return date == null ? text : format(date.getTime(), pattern);
    }

    /**
     * Time left from now until an appointment, both "yyyy-MM-dd HH:mm:ss" (the appointment may also
     * lack seconds): "已过期" when it has passed, otherwise "还有" followed by days, hours and minutes,
     * e.g. "还有1天2小时5分钟" or "还有40分钟". The list colours everything after the first two characters.
     */
    public static String getRemindTime(String now, String appointment) {
        Date from = parse(now);
        Date to = appointment == null ? null : parse(appointment);
        if (from == null || to == null || !to.after(from)) {
            return "已过期";
        }
        long minutes = (to.getTime() - from.getTime()) / 60000L;
        long days = minutes / (24 * 60);
        long hours = minutes % (24 * 60) / 60;
        StringBuilder sb = new StringBuilder("还有");
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (days > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        sb.append(minutes % 60).append("分钟");
        return sb.toString();
    }

    private static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    /** The first of INPUT_FORMATS that reads the whole text, or null. */
    private static Date parse(String text) {
        for (String pattern : INPUT_FORMATS) {
            Date date = parse(text, pattern);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    private static Date parse(String text, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(text.trim(), position);
        return position.getIndex() == text.trim().length() ? date : null;
    }
}
