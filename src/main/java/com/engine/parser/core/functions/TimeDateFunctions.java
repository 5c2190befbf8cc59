package com.engine.parser.core.functions;

import java.util.Calendar;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;

/**
 * The "TimeDate" function set: fields of the current local time. month runs 1 to 12, dayOfWeek
 * follows Calendar (1 Sunday to 7 Saturday), millis is the millisecond within the second.
 */
public class TimeDateFunctions implements CommandHandler {

    @Override
    public CommandValue handleCommand(String action, CommandValue... args) {
        // A new Calendar per call, so reading year and then month takes two calls, which can
        // straddle midnight.
        Calendar cal = Calendar.getInstance();
        int value;
        if ("year".equals(action)) {
            value = cal.get(Calendar.YEAR);
        } else if ("month".equals(action)) {
            // Calendar.MONTH is 0-based, so January gives 1.
            value = cal.get(Calendar.MONTH) + 1;
        } else if ("day".equals(action)) {
            value = cal.get(Calendar.DAY_OF_MONTH);
        } else if ("hour".equals(action)) {
            // 24-hour clock, 0 to 23.
            value = cal.get(Calendar.HOUR_OF_DAY);
        } else if ("minute".equals(action)) {
            value = cal.get(Calendar.MINUTE);
        } else if ("second".equals(action)) {
            value = cal.get(Calendar.SECOND);
        } else if ("dayOfWeek".equals(action)) {
            value = cal.get(Calendar.DAY_OF_WEEK);
        } else if ("millis".equals(action)) {
            value = cal.get(Calendar.MILLISECOND);
        } else {
            return null;
        }
        return new CommandValue(value);
    }
}
