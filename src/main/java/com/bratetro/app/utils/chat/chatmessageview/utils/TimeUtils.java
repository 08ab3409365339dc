/*
 * Formats a Calendar's instant with SimpleDateFormat, falling back to a 24-hour hour:minute
 * pattern when the format is null, and counts whole days between two calendars from their
 * millisecond difference.
 */
package com.bratetro.app.utils.chat.chatmessageview.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Defines a class with some static time helpers.
 */
public class TimeUtils {

    public static String calendarToString(Calendar calendar, String format) {
        if (null == format) {
            format = "HH:mm";
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        return dateFormat.format(calendar.getTime());
    }

    public static int getDiffDays(Calendar timestampA, Calendar timestampB) {
        // Negative when A is earlier than B; integer division truncates toward zero, so 47 hours
        // gives 1.
        long diffTimeStamp = timestampA.getTimeInMillis() - timestampB.getTimeInMillis();
        // 1000 * 60 * 60 * 24 -> Milliseconds per day.
        return (int) (diffTimeStamp / (1000 * 60 * 60 * 24));
    }

}
