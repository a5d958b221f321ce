package com.ow.call.fake.lite.util;

import android.content.Context;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.ow.call.fake.lite.App;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeUtils {
    
    public static String getTimeZoneId() {
        Calendar calendar = Calendar.getInstance();
        TimeZone tz = calendar.getTimeZone();
        return "" + tz.getID();
    }

    /**
     * off is in milliseconds, and the result is always nine chars, "GMT±HH:MM". For example,
     * -18000000 gives -300 minutes, "GMT-05:00"; 19800000 gives 330, "GMT+05:30". Seconds are
     * dropped by integer division. Hours take two digits, so offsets must stay under 100 hours.
     */
    public static char[] formatTimeZoneOffset(long off) {
        off /= 1000 * 60; // Convert to minutes

        char[] buf = new char[9];
        buf[0] = 'G';
        buf[1] = 'M';
        buf[2] = 'T';

        if (off < 0) {
            buf[3] = '-';
            off = -off;
        } else {
            buf[3] = '+';
        }

        long hours = off / 60;
        long minutes = off % 60;

        buf[4] = (char) ('0' + hours / 10);
        buf[5] = (char) ('0' + hours % 10);

        buf[6] = ':';

        buf[7] = (char) ('0' + minutes / 10);
        buf[8] = (char) ('0' + minutes % 10);

        return buf;
    }

    public static boolean is24Hour(Context context) {
        String strTimeFormat = Settings.System.getString(
                context.getContentResolver(),
                Settings.System.TIME_12_24);
        // A missing setting counts as 12-hour.
        return "24".equals(strTimeFormat);
    }

    /**
     * This is the Gregorian rule, plus years divisible by 4000 are never leap. So 2000 and 2024
     * are leap years; 1900 and 4000 are not.
     */
    public static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0 ||
                year % 400 == 0 ||
                year % 3200 == 0 && year % (5760 * 30) == 0) &&
                year % 4000 != 0;
    }

    /**
     * Format a time stamp string
     */
    public static String formatTimeStampString(long when) {
        return formatTimeStampString(when, false);
    }

    /**
     * Format a time stamp string which shows more complete
     * date & time information
     */
    public static String formatTimeStampString(long when, boolean fullFormat) {

        Context context = App.getApp();

        Time then = new Time();
        // Both times use the default time zone, so year and yearDay compare local calendar dates.
        then.set(when);
        Time now = new Time();

        now.setToNow();

        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT |
                DateUtils.FORMAT_ABBREV_ALL |
                DateUtils.FORMAT_CAP_AMPM;

        // If the time stamp is from a different year, show the date and year.
        if (then.year != now.year) {
            format_flags |= DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        } else if (then.yearDay != now.yearDay) {
            // If it is from a different day than today, show only the date.
            format_flags |= DateUtils.FORMAT_SHOW_DATE;
        } else {
            // Otherwise, if the time stamp is from today, show the time.
            format_flags |= DateUtils.FORMAT_SHOW_TIME;
        }

        // If the caller has asked for full details, make sure to show the date
        // and time no matter what we've determined above (but still make showing
        // the year only happen if it is a different year from today).
        if (fullFormat) {
            format_flags |= (DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        }

        return DateUtils.formatDateTime(context, when, format_flags);
    }
}
