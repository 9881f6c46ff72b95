package com.veltedor.MyAppAPI.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Describes how long ago a date was, relative to now. A null date gives "".
 */
public class DateAgo {

    private static final long MINUTE = 60 * 1000;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;
    private static final long WEEK = 7 * DAY;
    private static final long MONTH = 30 * DAY;
    private static final long YEAR = 365 * DAY;

    /**
     * In the largest whole unit, e.g. "just now", "1 minute ago", "3 hours ago", "2 weeks ago",
     * "1 year ago". A date in the future counts as just now.
     */
    public static String timeAgo(Date date) {
        if (date == null) {
            return "";
        }

        long diff = new Date().getTime() - date.getTime();
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return plural(diff / MINUTE, "minute");
        } else if (diff < DAY) {
            return plural(diff / HOUR, "hour");
        } else if (diff < WEEK) {
            return plural(diff / DAY, "day");
        } else if (diff < MONTH) {
            return plural(diff / WEEK, "week");
        } else if (diff < YEAR) {
            return plural(diff / MONTH, "month");
        }
        return plural(diff / YEAR, "year");
    }

    /**
     * Short form for recent dates ("5m ago", "3h ago", "2d ago"); from a week on, the date itself,
     * e.g. "Mar 4, 2024".
     */
    public static String timeAgoSimple(Date date) {
        if (date == null) {
            return "";
        }

        long diff = new Date().getTime() - date.getTime();
        if (diff < MINUTE) {
            return "just now";
        } else if (diff < HOUR) {
            return (diff / MINUTE) + "m ago";
        } else if (diff < DAY) {
            return (diff / HOUR) + "h ago";
        } else if (diff < WEEK) {
            return (diff / DAY) + "d ago";
        }
        return new SimpleDateFormat("MMM d, yyyy").format(date);
    }

    private static String plural(long count, String unit) {
        return count + " " + unit + (count == 1 ? "" : "s") + " ago";
    }
}
