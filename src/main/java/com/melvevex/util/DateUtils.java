/*
 * Converts between ISO 8601-style timestamp strings and Date or epoch milliseconds in UTC. parse
 * rewrites the zone suffix into a GMT form the shared formats can read, then tries the minutes
 * pattern before the seconds one. format always writes the minutes form.
 */
package com.melvevex.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility static methods for working with dates.
 */
public class DateUtils {
    /**
     * 60,000 ms; the hour, half-day and day constants build on it as 3,600,000, 43,200,000 and
     * 86,400,000.
     */
    public static final long MINUTE_MILLIS = 60 * 1000;

    public static final long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static final long HALF_DAY_MILLIS = 12 * HOUR_MILLIS;
    public static final long DAY_MILLIS = 24 * HOUR_MILLIS;

    private static final SimpleDateFormat formatWithSeconds = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mm:ssZ");
    private static final SimpleDateFormat formatWithMinutes = new SimpleDateFormat(
            "yyyy-MM-dd'T'HH:mmZ");

    static {
        TimeZone gmt = TimeZone.getTimeZone("UTC");
        formatWithSeconds.setTimeZone(gmt);
        formatWithMinutes.setTimeZone(gmt);
    }

    public static long parseMillis(String date) throws ParseException {
        return parse(date).getTime();
    }

    public static Date parse(String value) throws ParseException {
        // A value with neither Z nor GMT and shorter than six characters makes substring throw
        // StringIndexOutOfBoundsException rather than ParseException.
        if (value.endsWith("Z")) {
            // For example ...T10:30Z becomes ...T10:30GMT-00:00.
            value = value.substring(0, value.length() - 1) + "GMT-00:00";
        } else if (!value.contains("GMT")) {
            // insert GMT in front of the trailing six-character offset (e.g. +00:00)
            value = value.substring(0, value.length() - 6) + "GMT"
                    + value.substring(value.length() - 6, value.length());
        }
        try {
            // A string with seconds fails here at the second colon; a ParseException from the
            // seconds attempt reaches the caller.
            return formatWithMinutes.parse(value);
        } catch (ParseException ex) {
            return formatWithSeconds.parse(value);
        }
    }

    public static String formatMillis(long millis) {
        return format(new Date(millis));
    }

    public static String format(Date date) {
        // Output uses the numeric zone, so values end in +0000.
        return date == null ? null : formatWithMinutes.format(date);
    }

}
