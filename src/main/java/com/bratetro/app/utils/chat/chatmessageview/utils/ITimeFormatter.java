package com.bratetro.app.utils.chat.chatmessageview.utils;

import java.util.Calendar;

/**
 * Defines a interface which provides a method for the calendar from which a string can be
 * obtained.
 */
public interface ITimeFormatter {

    /**
     * Implementations turn the calendar's time into the text shown to the user.
     */
    String getFormattedTimeText(Calendar calendar);

}
