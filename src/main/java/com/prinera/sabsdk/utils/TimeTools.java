/*
 * Date helpers for day ranges, day-boundary instants, elapsed-time checks and day offsets, plus
 * string conversion between UTC and the device's default time zone. Most methods are independent
 * static calls. The two shared formatters back the day-string helpers, while the zone conversions
 * build fresh formatters on each call so each can set its own time zone.
 */
package com.prinera.sabsdk.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressWarnings("unused")
public class TimeTools {

    /**
     * Shared by getCurDay, getNextDay and getLastDay, so their day strings use the same pattern.
     */
    public static final SimpleDateFormat DayFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());
    /**
     * Full timestamp pattern read and written by getNextDay2.
     */
    public static final SimpleDateFormat Format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    /**
     * Steps from dBegin one calendar day at a time while dEnd is still after the cursor, so dEnd
     * itself is excluded and the list is empty when dBegin is not before dEnd. Each entry keeps
     * dBegin's time of day: begin day 1 at 10:00 and end day 3 at 10:00 yield day 1 and day 2.
     */
    public static List<Date> findDates(Date dBegin, Date dEnd) {
        List<Date> lDate = new ArrayList<>();
        Calendar calBegin = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calBegin.setTime(dBegin);
        Calendar calEnd = Calendar.getInstance();
        // 使用给定的 Date 设置此 Calendar 的时间
        calEnd.setTime(dEnd);
        // 测试此日期是否在指定日期之后
        while (dEnd.after(calBegin.getTime())) {
            // 根据日历的规则，为给定的日历字段添加或减去指定的时间量
            lDate.add(calBegin.getTime());
            calBegin.add(Calendar.DATE, 1);
        }
        return lDate;
    }

    /**
     * Strips the hour, minute and second fields off the instant to reach the day's start. Then
     * time 1 adds 23:59:59, and any value other than 1 returns the start.
     */
    public static Date weeHours(Date d, int time) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        long t = cal.getTimeInMillis();
        long morning = t;
        morning -= cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000;
        morning -= cal.get(Calendar.MINUTE) * 60 * 1000;
        morning -= cal.get(Calendar.SECOND) * 1000;
        cal.setTimeInMillis(morning);

        if (time == 0)//00:00:00
            return cal.getTime();
        else if (time == 1)//23:59:59
        {
            morning += 23 * 60 * 60 * 1000;
            morning += 59 * 60 * 1000;
            morning += 59 * 1000;

        }

        cal.setTimeInMillis(morning);
        return cal.getTime();
    }

    /**
     * True when the parsed time lies more than 120 seconds before now; a future time gives a
     * negative gap and so false. Unparsable text counts as true.
     */
    public static boolean isTime4Tmin(String date1) {
        try {
            Date now = new Date();
            SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = dfs.parse(date1);
            long millis = now.getTime() - date.getTime();
            long seconds = millis / 1000;
            return seconds > 120;
        } catch (ParseException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Uses the absolute gap, so argument order does not matter; exactly 86,400 seconds is not over
     * a day. A null date throws inside the try and yields true.
     */
    public static boolean isOver1Day(Date oldDate, Date newDate) {
        try {
            long oldTime = oldDate.getTime();
            long newTime = newDate.getTime();
            long millis = Math.abs(newTime - oldTime);
            long seconds = millis / 1000;
            return seconds > 24 * 60 * 60;
        } catch (Exception e) {
            e.printStackTrace();

            return true;

        }
    }

    /**
     * Swaps the dates when needed so the difference is never negative, then truncates to whole
     * days: a gap of 1 day 23 hours returns 1.
     */
    public static int getIntervalDays(Date startdate, Date enddate) {

        // 确保startdate在enddate前面
        if (startdate.after(enddate)) {
            Date smallDate = startdate;
            startdate = enddate;
            enddate = smallDate;
        }

        long st = startdate.getTime();
        long en = enddate.getTime();

        // 计算间隔多少天，不足一天的部分舍去
        return (int) ((en - st) / (1000 * 60 * 60 * 24));
    }

    /**
     * Current time as epoch milliseconds.
     */
    public static long getCutTime() {
        Date cutTime = new Date(System.currentTimeMillis());
        return cutTime.getTime();
    }

    public static String getCurDay() {
        return DayFormat.format(new Date());
    }

    public static String hcUtc2Local(String s) {
        return utc2Local(s, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    public static String hcLocal2Utc(String s) {
        return local2Utc(s, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    public static String hcUtc2LocalNoSec(String s) {
        return utc2Local(s, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
    }

    public static String hcLocal2UtcNoSec(String s) {
        return local2Utc(s, "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm");
    }

    /**
     * Reads the text as UTC and prints the same instant in the default zone, e.g. 12:00 becomes
     * 20:00 in a UTC+8 zone. Null, empty or unparsable input returns an empty string.
     */
    public static String utc2Local(String utcTime, String utcTimePatten, String localTimePatten) {
        if (TextUtils.isEmpty(utcTime))
            return "";
        SimpleDateFormat utcFormater = new SimpleDateFormat(utcTimePatten);
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date gpsUTCDate;
        try {
            gpsUTCDate = utcFormater.parse(utcTime);
        } catch (ParseException e) {
            return "";
        }
        SimpleDateFormat localFormater = new SimpleDateFormat(localTimePatten);
        localFormater.setTimeZone(TimeZone.getDefault());
        String localTime = localFormater.format(gpsUTCDate.getTime());
        return localTime;
    }

    /**
     * Inverse of utc2Local. Only null is checked up front; empty text fails parsing and also
     * returns an empty string.
     */
    public static String local2Utc(String localTime, String localTimePatten, String utcTimePatten) {
        if (localTime == null)
            return "";
        SimpleDateFormat localFormater = new SimpleDateFormat(localTimePatten);
        localFormater.setTimeZone(TimeZone.getDefault());
        Date localUTCDate;
        try {
            localUTCDate = localFormater.parse(localTime);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        SimpleDateFormat utcFormater = new SimpleDateFormat(utcTimePatten);
        utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcTime = utcFormater.format(localUTCDate.getTime());
        return utcTime;
    }

    /**
     * date：当前日期，格式为 "yyyy-MM-dd HH:mm:ss"（Format）
     */
    public static String getNextDay2(String date) {
        // Adds one calendar day to a full timestamp, keeping the time of day; returns null if the
        // text does not match Format.
        Date d;
        try {
            d = Format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar ca = new GregorianCalendar();
        ca.setTime(d);
        ca.add(Calendar.DATE, 1);
        d = ca.getTime();
        return Format.format(d);
    }

    /**
     * Moves a day string forward one day; Calendar handles rollover, so a month's last day yields
     * the next month's first. Returns null on unparsable input.
     */
    public static String getNextDay(String date) {
        Date d;
        try {
            d = DayFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar ca = new GregorianCalendar();
        ca.setTime(d);
        ca.add(Calendar.DATE, 1);
        d = ca.getTime();
        return DayFormat.format(d);
    }

    /**
     * Mirror of getNextDay, moving one day back, so a month's first day yields the previous
     * month's last.
     */
    public static String getLastDay(String date) {
        Date d;
        try {
            d = DayFormat.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        Calendar ca = new GregorianCalendar();
        ca.setTime(d);
        ca.add(Calendar.DATE, -1);
        d = ca.getTime();
        return DayFormat.format(d);
    }
}
