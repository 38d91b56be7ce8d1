package com.galnero.tickets.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. Also the class behind the name com.galnero.common.utils.TimeUtil.
 * Patterns are formatted in Chinese (e.g. "EEEE" gives 星期一).
 */
public class TimeUtil {

    /** Dates as the server sends and expects them, e.g. "2017-09-18". */
    public static final String SERVER_DATE_FORMAT = "yyyy-MM-dd";
    /** Date and time as the server sends them, e.g. "2017-09-18 08:30:00". */
    public static final String SERVER_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    /**
     * The current time of the server, in ms. No server time is known to the app, so this is the
     * device's clock.
     */
    public static long getServerTime() {
        return System.currentTimeMillis();
    }

    /**
     * null when dateStr does not match pattern.
     */
    public static Date converToDate(String dateStr, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(dateStr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * "" for a null date (as converToDate gives for text that does not parse).
     */
    public static String dateFormatToString(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    /**
     * Reformats a SERVER_DATE_TIME_FORMAT text into pattern; text that does not parse is returned
     * as it is.
     */
    public static String dateFormatToString(String dateTimeStr, String pattern) {
        Date date = converToDate(dateTimeStr, SERVER_DATE_TIME_FORMAT);
        if (date == null) {
            return dateTimeStr;
        }
        return dateFormatToString(date, pattern);
    }

    /**
     * The date days calendar days after date (before it when negative).
     */
    public static Date getRelativeDate(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return cal.getTime();
    }

    /**
     * Calendar days from b to a, signed: 1 when b is the day before a, -1 when it is the day after.
     */
    public static int howManyDays(Date a, Date b) {
        return (int) Math.round((startOfDay(a) - startOfDay(b)) / (double) DAY_MS);
    }

    /**
     * howManyDays for two SERVER_DATE_FORMAT texts (a - b, signed); 0 when either does not parse.
     */
    public static int getTwoDayNoAbs(String a, String b) {
        Date dateA = converToDate(a, SERVER_DATE_FORMAT);
        Date dateB = converToDate(b, SERVER_DATE_FORMAT);
        if (dateA == null || dateB == null) {
            return 0;
        }
        return howManyDays(dateA, dateB);
    }

    /**
     * Parses a SERVER_DATE_FORMAT text.
     */
    public static Date parseStringToDate(String dateStr) throws ParseException {
        return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.CHINA).parse(dateStr);
    }

    private static long startOfDay(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }
}
