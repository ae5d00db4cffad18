/*
 * Parses, formats and compares date-times, using Joda-Time for ISO-style strings and
 * SimpleDateFormat for the "yyyy-M-d HH:mm:ss" form, in the default time zone. The helpers that
 * catch parse failures print them and return "" or 0, while parseDateTimePattern lets Joda's
 * exception propagate.
 */
package com.welbefen.kit;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.format.DateTimeFormat;

public class DateUtils {

    public static String formatDateString(String origin, String format) {
        String result = "";
        // Joda parses origin as ISO-8601 text; an empty format returns the epoch millis as a
        // decimal string instead of formatted text.
        if (origin != null && origin.trim().length() != 0) {
            DateTime dt = null;
            try {
                dt = new DateTime(origin);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dt != null) {
                if (format != null && !"".equals(format)) {
                    result = dt.toString(format);
                } else {
                    result = String.valueOf(dt.getMillis());
                }
            }
        }
        return result;
    }

    public static int daysBetweenStrings(String date1, String date2) {
        long t1 = parseDateTime(date1);
        long t2 = parseDateTime(date2);
        return DateUtils.daysBetween(t1, t2);
    }

    public static String formatChatTime(Context context, long time) {
        Calendar curTime = Calendar.getInstance();
        curTime.set(Calendar.HOUR_OF_DAY, 0);
        curTime.set(Calendar.MINUTE, 0);
        curTime.set(Calendar.SECOND, 0);
        Calendar targetCalendar = Calendar.getInstance();
        Calendar todayEndCalendar = Calendar.getInstance();
        todayEndCalendar.set(Calendar.HOUR_OF_DAY, 23);
        todayEndCalendar.set(Calendar.MINUTE, 59);
        todayEndCalendar.set(Calendar.SECOND, 59);
        boolean isSameDate = true;
        targetCalendar.setTime(new Date(time));
        // Only times strictly after today's 00:00:00 and before today's 23:59:59 count as today
        // and show "HH:mm"; all others show month and day.
        if (!targetCalendar.before(todayEndCalendar) || !targetCalendar.after(curTime)) {
            isSameDate = false;
        }
        SimpleDateFormat sdf = (isSameDate ? new SimpleDateFormat("HH:mm") :
                new SimpleDateFormat("M月d日"));
        return sdf.format(targetCalendar.getTime());
    }

    public static long parseDateTime(String dateTime) {
        // When parsing, single M and d letters accept a one- or two-digit month and day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        long result = 0;
        try {
            result = sdf.parse(dateTime).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String currentDateTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        return sdf.format(System.currentTimeMillis());
    }

    public static int daysBetween(long t1, long t2) {
        double days = (double) (t1 - t2) / DateTimeConstants.MILLIS_PER_DAY;
        // Rounds toward positive infinity, so a gap of 1.5 days gives 2 while -1.5 gives -1; the
        // sign follows t1 - t2.
        return (int) Math.ceil(days);
    }

    public static String toIsoDateTime(long millis) {
        DateTime date = new DateTime(millis);
        return date.toString("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    public static String toIsoMinuteTime(long millis) {
        DateTime date = new DateTime(millis);
        // Joda treats digits in a pattern as literal text, so seconds always print as "00"; Z
        // prints the offset, such as +0800.
        return date.toString("yyyy-MM-dd'T'HH:mm:00Z");
    }

    public static String parseDateTimePattern(String pDateFormat, String pDatetime) {
        DateTime date2 = DateTime.parse(pDatetime, DateTimeFormat.forPattern(pDateFormat));
        return date2.toString("yyyy-MM-dd'T'HH:mm:ssZ");
    }
}
