/*
 * Converts millisecond timestamps and durations into display text: absolute dates through shared
 * SimpleDateFormat instances, relative ages such as a number of days ago through localized
 * resource strings, and elapsed times as clock or unit text. Arbitrary patterns go through a
 * lazily filled per-pattern cache, which the day-key and year helpers also use. Same-day and
 * date-range checks therefore compare formatted strings instead of calendar fields. Dates are read
 * in the device's default time zone. The elapsed-clock formatter reuses one static StringBuilder
 * and Formatter across calls.
 */
package com.teltano.loochadroid.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.teltano.loochadroid.LoochaBaseModel.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class DateUtils2 {

    private static SimpleDateFormat dateTimeShortFormat = new SimpleDateFormat("HH:mm MM-dd");
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private static SimpleDateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static SimpleDateFormat monthDayTimeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private static SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM-dd");
    /**
     * Holds one SimpleDateFormat per pattern string, created on first request by getCachedFormat
     * and kept for the life of the process; entries are never removed.
     */
    private static Map<String, SimpleDateFormat> formatCache = new HashMap<String, SimpleDateFormat>();
    private static Calendar calendar = Calendar.getInstance();
    private static final SimpleDateFormat chineseMonthDayFormat = new SimpleDateFormat("MM月dd日");
    /**
     * Built lazily by formatElapsedClock and shared with formatter, which writes into it; it is
     * cleared before every use.
     */
    private static StringBuilder formatBuilder;
    private static Formatter formatter;

    public static String formatMonthDayTime(long timestamp) {
        return formatWithPattern(timestamp, "MM-dd HH:mm");
    }

    /**
     * Any pattern accepted by SimpleDateFormat works; an invalid one makes the constructor in
     * getCachedFormat throw IllegalArgumentException, and nothing is cached.
     */
    public static String formatWithPattern(long timestamp, String pattern) {
        Date date = new Date(timestamp);
        return getCachedFormat(pattern).format(date);
    }

    public static String formatDateTimeShort(long date) {
        Date now = new Date(date);
        String yyyyMMdd = dateTimeShortFormat.format(now);
        return yyyyMMdd;
    }

    public static String formatDateSmart(long date) {
        // Counts whole days elapsed, truncated toward zero; a timestamp in the future gives zero
        // or a negative count and therefore the month-day form.
        int days = (int) ((System.currentTimeMillis() - date) / (1000 * 60 * 60 * 24));
        // For example, a date 400 days old prints as yyyy-MM-dd, and one 30 days old prints as
        // MM-dd HH:mm.
        if (days > 365) {
            return fullDateFormat.format(new Date(date));
        } else {
            return monthDayTimeFormat.format(new Date(date));
        }
    }

    /**
     * 返回给定时间距离现在的相对描述：一天以内按小时、分钟或秒显示；七天以内显示天数；
     * 更早的时间同一年返回 MM-dd HH:mm，不同年返回 yyyy-MM-dd
     *
     * @param date 要处理的时间
     * @return A string representing the time.
     */
    public static String formatRelativeTime(Context context, long date) {
        String apartString = "";
        int days;
        int hours;
        int minutes;
        int seconds;

        // The difference is positive for past dates. Each unit below is truncated independently
        // from the same difference, and the branches pick the largest non-zero one: 90 minutes
        // (5,400,000 ms) gives days 0 and hours 1, so the text is "1 " plus the hours-ago string.
        long apartTime = System.currentTimeMillis() - date;
        days = (int) ((apartTime) / (1000 * 60 * 60 * 24));
        hours = (int) ((apartTime) / (1000 * 60 * 60));
        minutes = (int) (apartTime / (1000 * 60));
        seconds = (int) (apartTime / 1000);

        if (days > 0) {
            // Exactly seven whole days still counts as relative; from eight days on, an absolute
            // date is shown.
            if (days <= 7) {
                apartString = days + " " + context.getString(R.string.time_days_before);
            } else {
                if (isDifferentYear(date, System.currentTimeMillis())) {
                    apartString = fullDateFormat.format(new Date(date));
                } else {
                    apartString = monthDayTimeFormat.format(new Date(date));
                }
            }
        } else if (hours > 0) {
            apartString = hours + " " + context.getString(R.string.time_hours_before);
        } else if (minutes > 0) {
            apartString = minutes + " " + context.getString(R.string.time_minutes_before);
        } else if (seconds > 0) {
            apartString = seconds + " " + context.getString(R.string.time_seconds_before);
        } else {
            // A difference under one second, or any future timestamp (every unit then zero or
            // negative), falls through to the right-now text.
            apartString = context.getString(R.string.time_right_now);
        }
        return apartString;
    }

    public static boolean isDifferentYear(long fromDate, long toNow) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fromDate);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(toNow);
        // Years are taken in the default time zone, so an instant near the turn of the year can
        // fall in different years in different zones.
        if (calendar.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR)) {
            return true;
        }
        return false;
    }

    public static void setMonthDayText(Context context, long date, TextView tvMonth, TextView tvDay) {
        String month = "";
        String day = "";
        try {
            Calendar mProjectDate;
            mProjectDate = Calendar.getInstance();
            // -1 means no date was given; the current time from Calendar.getInstance() is shown
            // instead.
            if (date != -1) {
                long dd = date;
                mProjectDate.setTimeInMillis(dd);
            }
            // Calendar.MONTH counts from zero, hence the +1. The number is substituted into the
            // month_format resource; if any lookup throws, both texts stay empty.
            month = context.getString(R.string.month_format, String.valueOf(mProjectDate.get(Calendar.MONTH) + 1));
            day = context.getString(R.string.day_format, String.valueOf(mProjectDate.get(Calendar.DAY_OF_MONTH)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Either TextView may be null, and that one is simply skipped.
        if (tvMonth != null) {
            tvMonth.setText(month);
        }
        if (tvDay != null) {
            tvDay.setText(day);
        }
    }

    public static String getMonthDayString(Context context, long date) {
        String month = "";
        String day = "";
        try {
            Calendar mProjectDate;
            mProjectDate = Calendar.getInstance();
            if (date != -1) {
                mProjectDate.setTimeInMillis(date);
            }
            month = context.getString(R.string.month_format, String.valueOf(mProjectDate.get(Calendar.MONTH) + 1));
            day = context.getString(R.string.day_format, String.valueOf(mProjectDate.get(Calendar.DAY_OF_MONTH)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Works like setMonthDayText but joins the two formatted parts into one string, empty
        // parts included.
        return month + day;
    }

    public static String formatFullDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatCalendar(calendar, fullDateFormat);
    }

    private static String formatCalendar(Calendar calendar, SimpleDateFormat format) {
        return format.format(calendar.getTime());
    }

    private static SimpleDateFormat getCachedFormat(String pattern) {
        // Returns the cached instance for the pattern, constructing and storing it on first use;
        // later callers share that same formatter object.
        SimpleDateFormat format = formatCache.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern);
            formatCache.put(pattern, format);
        }
        return format;
    }

    public static String formatDuration(Context context, long millisecond) {
        String timeInterval = "";
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        // Hours are not wrapped at 24; minutes and seconds are the remainders within the hour and
        // the minute.
        hours = (int) (millisecond / (1000 * 60 * 60));
        minutes = (int) ((millisecond % (1000 * 60 * 60)) / (1000 * 60));
        seconds = (int) ((millisecond % (1000 * 60 * 60)) % (1000 * 60) / 1000);

        // When hours are present, the result is hours then minutes, and seconds are dropped:
        // 3,725,000 ms is 1 h 2 min 5 s and prints "1 " plus the hours text, then "2 " plus the
        // minutes text. Below one hour only the larger unit appears, so 125,000 ms prints just the
        // 2 minutes.
        if (hours > 0) {
            timeInterval += hours + " " + context.getString(R.string.time_hours);
            timeInterval += minutes + " " + context.getString(R.string.time_minutes);
        } else {
            if (minutes > 0) {
                timeInterval += minutes + " " + context.getString(R.string.time_minutes);
            } else {
                timeInterval += seconds + " " + context.getString(R.string.time_seconds);
            }
        }
        return timeInterval;
    }

    /**
     * Truncates to whole seconds, so 3,725,999 ms gives "01:02:05". Hours are not wrapped, and 100
     * hours print as "100".
     */
    public static String formatClock(long milliseconds) {
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) ((milliseconds % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        String ho = padTwoDigits(hours);
        String mi = padTwoDigits(minutes);
        String se = padTwoDigits(seconds);
        String clock = ho + ":" + mi + ":" + se;
        return clock;
    }

    public static String padTwoDigits(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return "" + number;
        }
    }

    public static String formatDateByYear(long date) {
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        calendar.setTimeInMillis(date);
        int year = calendar.get(Calendar.YEAR);

        Date tempDate = new Date(date);
        String dateStr = "";
        // A timestamp in an earlier calendar year gets the full date; the current year, and any
        // later one, gets month-day and time.
        if (year < currentYear) {
            dateStr = fullDateFormat.format(tempDate);
        } else {
            dateStr = monthDayTimeFormat.format(tempDate);
        }
        return dateStr;
    }

    public static int yearsSince(String date) {
        // Empty input and the literal "0" both mean unset and give 0; any other non-numeric text
        // makes Long.parseLong throw NumberFormatException.
        if (!TextUtils.isEmpty(date) && !TextUtils.equals(date, "0")) {
            Date now = new Date();
            long longDate = Long.parseLong(date);
            long sinceMill = now.getTime() - longDate;
            // The long literals keep the year length in long arithmetic, because 31,536,000,000 ms
            // does not fit in an int. Years are taken as 365 days, so leap days are ignored and
            // the count is truncated.
            int years = (int) (sinceMill / (1000L * 60L * 60L * 24L * 365L));

            return years;
        } else {
            return 0;
        }
    }

    public static boolean isSameDay(long time1, long time2) {
        String dayKey1 = formatDayKey(time1);
        String dayKey2 = formatDayKey(time2);
        // Compares yyyy-MM-dd keys in the default time zone, so two instants a minute apart across
        // local midnight count as different days.
        return dayKey1.equals(dayKey2);
    }

    /**
     * 格式化时间
     */
    public static String formatDayKey(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat format = getCachedFormat("yyyy-MM-dd");
        return format.format(calendar.getTime());
    }

    public static String formatYear(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        SimpleDateFormat format = getCachedFormat("yyyy");
        return format.format(calendar.getTime());
    }

    public static String formatDateRange(long startTime, long endTime) {
        String startTimeYear = formatYear(startTime);
        String endTimeYear = formatYear(endTime);

        // The current year is formatted the same way as the two ends so that the strings can be
        // compared directly.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat format = getCachedFormat("yyyy");
        String currentTimeYear = format.format(calendar.getTime());

        String start = null;
        String end = null;
        // On different days each end is MM-dd, prefixed with its year and a dash only when that
        // year is not the current one, giving for example "MM-dd -- yyyy-MM-dd" when only the end
        // lies in another year.
        if (!isSameDay(startTime, endTime)) {
            start = monthDayFormat.format(new Date(startTime));
            if (!TextUtils.equals(currentTimeYear, startTimeYear)) {
                start = startTimeYear + "-" + start;
            }
            end = monthDayFormat.format(new Date(endTime));
            if (!TextUtils.equals(currentTimeYear, endTimeYear)) {
                end = endTimeYear + "-" + end;
            }

            return start + " -- " + end;
        } else {
            String startDate;
            startDate = monthDayFormat.format(new Date(startTime));
            if (!TextUtils.equals(currentTimeYear, startTimeYear)) {
                startDate = startTimeYear + "-" + startDate;
            }

            // On the same day the date appears once, followed by both times as "MM-dd
            // HH:mm-HH:mm". timeFormat accepts the raw millis because DateFormat.format(Object)
            // takes a Number.
            return startDate + " " + timeFormat.format(startTime) + "-" + timeFormat.format(endTime);
        }
    }


    public static String formatElapsedClock(long millisecond) {
        // Rounds up to whole seconds, so 61,001 ms counts as 62 s and prints "01:02". Hours appear
        // only when non-zero and are not zero-padded: 3,661,000 ms prints "1:01:01".
        int seconds = (int) Math.ceil(1.0 * millisecond / 1000);
        int second = seconds % 60;
        int minute = seconds / 60 % 60;
        int hour = seconds / 3600;
        if (formatBuilder == null) {
            formatBuilder = new StringBuilder();
        }

        if (formatter == null) {
            formatter = new Formatter(formatBuilder, Locale.getDefault());
        }

        // The Formatter appends to formatBuilder, so the builder must be emptied before each
        // format or earlier output would be prefixed to the result.
        formatBuilder.setLength(0);

        return hour > 0 ? formatter.format("%d:%02d:%02d", hour, minute, second).toString() : formatter
                .format("%02d:%02d", minute, second).toString();
    }
}
