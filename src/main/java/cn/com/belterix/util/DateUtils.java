package cn.com.belterix.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date formats of the app. Chat stamps travel as "yyyy-MM-dd HH:mm:ss.SSS" local time; dates the
 * user picks and the calendar sends use "yyyy-MM-dd HH:mm:ss"; days are "yyyy-MM-dd".
 * SimpleDateFormat is not thread-safe, so every call makes its own.
 */
public class DateUtils {

    public static final String PATTERN_STAMP = "yyyy-MM-dd HH:mm:ss.SSS";
    public static final String PATTERN_DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    public static final String PATTERN_DAY = "yyyy-MM-dd";

    /** Messages further apart than this get their own time row in a chat. */
    private static final long CHAT_TIME_GAP = 5 * 60 * 1000L;

    /** Patterns tried, in order, when text of unknown form is read back into a date. */
    private static final String[] READ_PATTERNS = {
            PATTERN_STAMP, PATTERN_DATE_TIME, "yyyy-MM-dd HH:mm", PATTERN_DAY,
            "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd HH:mm", "yyyy/MM/dd"
    };

    private static SimpleDateFormat format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * Display time of a moment given in milliseconds: "HH:mm" today, "MM-dd HH:mm" earlier this
     * year, "yyyy-MM-dd HH:mm" before that (and for moments in the future of another year).
     */
    public static String getDateToStr(long timeMillis) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Date date = then.getTime();
        if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
            if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
                return format("HH:mm").format(date);
            }
            return format("MM-dd HH:mm").format(date);
        }
        return format("yyyy-MM-dd HH:mm").format(date);
    }

    /** A duration in seconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTimeLong(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * The voice-length label of the tweet and comment screens. Every caller passes 12 as the
     * second argument; it has no bearing on a duration, so the label is the one of
     * {@link #formatTimeLong(long)}.
     */
    public static String formatTimeLong(long seconds, int clock) {
        return formatTimeLong(seconds);
    }

    /** The length of a voice message in seconds as a bubble label: 8" or 1'05". */
    public static String formatTime(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds < 60) {
            return seconds + "\"";
        }
        return String.format(Locale.US, "%d'%02d\"", seconds / 60, seconds % 60);
    }

    /** "yyyy-MM-dd"; null for a null date. */
    public static String formatDay(Date date) {
        return date == null ? null : format(PATTERN_DAY).format(date);
    }

    /** "yyyy-MM-dd HH:mm:ss"; null for a null date. */
    public static String formatDate(Date date) {
        return formatDate(date, PATTERN_DATE_TIME);
    }

    /** The date in the given SimpleDateFormat pattern; null for a null date. */
    public static String formatDate(Date date, String pattern) {
        return date == null ? null : format(pattern).format(date);
    }

    /** Today as "yyyy-MM-dd". */
    public static String getDate() {
        return formatDay(new Date());
    }

    /** Now as a chat stamp, "yyyy-MM-dd HH:mm:ss.SSS" local time. */
    public static String formatNowDate() {
        return format(PATTERN_STAMP).format(new Date());
    }

    /**
     * A UTC stamp of the form "2015-06-01T08:30:00.000Z" (the fraction and the Z are optional, an
     * explicit offset such as +08:00 is honoured) as a local chat stamp. Text of another form is
     * returned as it came.
     */
    public static String UTC2LocalTime(String utcTime) {
        if (utcTime == null) {
            return null;
        }
        String text = utcTime.trim();
        String[] patterns = {
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"
        };
        for (String pattern : patterns) {
            SimpleDateFormat utc = new SimpleDateFormat(pattern, Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            utc.setLenient(false);
            try {
                String candidate = text;
                if (!pattern.endsWith("XXX") && candidate.endsWith("Z")) {
                    candidate = candidate.substring(0, candidate.length() - 1);
                }
                Date date = utc.parse(candidate);
                return format(PATTERN_STAMP).format(date);
            } catch (ParseException e) {
                // try the next form
            } catch (IllegalArgumentException e) {
                // the pattern letter X is missing on very old platforms; try the next form
            }
        }
        return utcTime;
    }

    /**
     * Reads a chat stamp ("yyyy-MM-dd HH:mm:ss.SSS") or any of the other forms the app writes.
     * Null when the text is empty or of no known form.
     */
    public static Date parse(String text) {
        return generateDateFrom(text);
    }

    /**
     * Reads a date the user picked ("yyyy-MM-dd HH:mm:ss" from the date-time dialog) or any of the
     * other forms the app writes. Null when the text is empty or of no known form.
     */
    public static Date generateDateFrom(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        String value = text.trim();
        for (String pattern : READ_PATTERNS) {
            SimpleDateFormat sdf = format(pattern);
            sdf.setLenient(false);
            try {
                java.text.ParsePosition pos = new java.text.ParsePosition(0);
                Date date = sdf.parse(value, pos);
                if (date != null && pos.getIndex() == value.length()) {
                    return date;
                }
            } catch (IllegalArgumentException e) {
                // not this form
            }
        }
        return null;
    }

    /** Reads the text with the given pattern; null when it does not fit. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return format(pattern).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether two chat messages are far enough apart in time for the later one to show its time. */
    public static boolean adjustNeedUpdate(Date from, Date to) {
        if (from == null || to == null) {
            return false;
        }
        return Math.abs(to.getTime() - from.getTime()) > CHAT_TIME_GAP;
    }

    /**
     * Which group of the mail list a moment falls into: 0 today, 1 yesterday, 2 earlier (moments
     * after today count as today).
     */
    public static int getTimeSort(long timeMillis) {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, -1);
        long startOfYesterday = today.getTimeInMillis();
        if (timeMillis >= startOfToday) {
            return 0;
        }
        if (timeMillis >= startOfYesterday) {
            return 1;
        }
        return 2;
    }

    /** Whether both dates fall into the same week, weeks starting on Monday. */
    public static boolean isSameWeekDates(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        Calendar c1 = mondayWeekCalendar(date1);
        Calendar c2 = mondayWeekCalendar(date2);
        return c1.getTimeInMillis() == c2.getTimeInMillis();
    }

    /** Monday 00:00 of the week the date falls into. */
    private static Calendar mondayWeekCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        int daysFromMonday = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        c.add(Calendar.DAY_OF_MONTH, -daysFromMonday);
        return c;
    }

    /** January 1st, 00:00:00.000, of the current year. */
    public static Date getCurrYearFirst() {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        c.clear();
        c.set(Calendar.YEAR, year);
        return c.getTime();
    }
}
