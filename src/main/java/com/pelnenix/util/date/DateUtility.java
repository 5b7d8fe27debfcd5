package com.pelnenix.util.date;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date parsing and formatting. Everything is in UTC, the app's default zone: database dates hold
 * UTC or event wall-clock times and are shown as they are stored.
 */
public class DateUtility {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    private static final String PATTERN_REST_URL = "yyyyMMddHHmmss";
    private static final String PATTERN_DB = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String PATTERN_RFC_1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";

    /**
     * A readable time such as "9:30 AM". SimpleDateFormat is not thread-safe, so share it only on
     * one thread.
     */
    public static final SimpleDateFormat PATTERN_READABLE_TIME_DATEFORMAT = formatter("h:mm a");

    private static SimpleDateFormat formatter(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        format.setLenient(false);
        return format;
    }

    /**
     * Parses the URL form of formatDatetimeForRESTURL, the database form "yyyy-MM-dd HH:mm:ss",
     * ISO-8601 with 'T' (zone "Z", "+hh:mm" or "+hhmm", fraction ignored, no zone meaning UTC)
     * and RFC 1123 HTTP dates. Returns null for null or unparseable text.
     */
    public static Date stringToDate(String text) {
        if (text == null) {
            return null;
        }

        String trimmed = text.trim();
        if (trimmed.length() == 0) {
            return null;
        }

        if (trimmed.matches("\\d{14}")) {
            return parse(trimmed, PATTERN_REST_URL);
        }
        if (trimmed.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            return parse(trimmed, PATTERN_DB);
        }
        if (trimmed.matches("\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2}(\\.\\d+)?(Z|[+-]\\d{2}:?\\d{2})?")) {
            String iso = trimmed.replaceFirst("\\.\\d+", "");
            if (iso.endsWith("Z")) {
                iso = iso.substring(0, iso.length() - 1) + "+0000";
            } else if (iso.length() == 19) {
                iso = iso + "+0000";
            } else {
                iso = iso.substring(0, 19) + iso.substring(19).replace(":", "");
            }
            return parse(iso, PATTERN_ISO_8601);
        }
        return parse(trimmed, PATTERN_RFC_1123);
    }

    /**
     * Parses the whole text with the pattern, or returns null.
     */
    private static Date parse(String text, String pattern) {
        ParsePosition position = new ParsePosition(0);
        Date date = formatter(pattern).parse(text, position);
        if (date == null || position.getIndex() != text.length()) {
            return null;
        }
        return date;
    }

    /**
     * The date as UTC "yyyyMMddHHmmss", safe in a URL path or query without escaping.
     */
    public static String formatDatetimeForRESTURL(Date date) {
        return date == null ? null : formatter(PATTERN_REST_URL).format(date);
    }

    /**
     * The database form "yyyy-MM-dd HH:mm:ss".
     */
    public static String sqlRepresentationOfDatetime(Date date) {
        return date == null ? null : formatter(PATTERN_DB).format(date);
    }

    /**
     * The later of the two dates; when one is null, the other.
     */
    public static Date laterDate(Date first, Date second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        return second.after(first) ? second : first;
    }

    /**
     * A short date for a tweet: the age ("45s", "12m", "5h") within a day, else the day
     * ("12 May").
     */
    public static String tweetDateStringForDate(Date date) {
        if (date == null) {
            return null;
        }

        long seconds = Math.max(0L, (System.currentTimeMillis() - date.getTime()) / 1000L);
        if (seconds < 60L) {
            return seconds + "s";
        }
        if (seconds < 60L * 60L) {
            return (seconds / 60L) + "m";
        }
        if (seconds < 24L * 60L * 60L) {
            return (seconds / (60L * 60L)) + "h";
        }
        return formatter("d MMM").format(date);
    }

    /**
     * "Monday, May 7" when the range is within one day (or has no end), else "May 7 - May 8".
     * Null without a start.
     */
    public static String formattedDayMonthRangeStringForDates(Date start, Date end) {
        if (start == null) {
            return null;
        }

        if (end == null || isSameDay(start, end)) {
            return formatter("EEEE, MMMM d").format(start);
        }
        SimpleDateFormat format = formatter("MMMM d");
        return format.format(start) + " - " + format.format(end);
    }

    /**
     * "9:00 AM - 10:30 AM", or only the start time when there is no end. Null without a start.
     */
    public static String formattedTimeRangeStringForDates(Date start, Date end) {
        if (start == null) {
            return null;
        }

        SimpleDateFormat format = formatter("h:mm a");
        if (end == null) {
            return format.format(start);
        }
        return format.format(start) + " - " + format.format(end);
    }

    private static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance(UTC, Locale.US);
        a.setTime(first);
        Calendar b = Calendar.getInstance(UTC, Locale.US);
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
