/*
 * Script helpers that AbstractParserDelegate registers as ThemeCommonUtils. handleCommand matches
 * a command name against four keys and forwards to static helpers, which either read the current
 * time from Calendar or index an array. Results come back wrapped in CommandValue, and an unknown
 * name yields null.
 */
package theme_engine;

import java.util.Calendar;

import theme_engine.script.CommandHandler;
import theme_engine.script.CommandParser.CommandValue;
import com.cmcm.gl.engine.c3dengine.util.CoordinateUtil;

public class ThemeMathFunctions implements CommandHandler {

    /**
     * Any index outside the array gives 0 instead of throwing; for {5, 6}, index 2 or -1 gives 0.
     */
    public static float valueAt(float[] array, int i) {
        return (i >= 0 && i < array.length ? array[i] : 0);
    }

    public static String currentYear() {
        return "" + Calendar.getInstance().get(Calendar.YEAR);
    }

    /**
     * Calendar.MONTH counts from 0, so January gives "0".
     */
    public static String currentMonth() {
        return "" + Calendar.getInstance().get(Calendar.MONTH);
    }

    public static String currentDay() {
        return "" + Calendar.getInstance().get(Calendar.DATE);
    }

    public static String currentHour() {
        return "" + Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    public static String currentMinute() {
        return "" + Calendar.getInstance().get(Calendar.MINUTE);
    }

    public static String currentSecond() {
        return "" + Calendar.getInstance().get(Calendar.SECOND);
    }

    /**
     * Fields are not zero-padded and the seconds follow a space: 9:05:07 gives "9:5 7".
     */
    public static String currentTimeString() {
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        return hour + ":" + minute + " " + second;
    }

    /**
     * Returns one digit per element and drops the hour's tens digit when it is zero: 14:30:45
     * gives {1,4,3,0,4,5}, while 09:05:07 gives the five digits {9,0,5,0,7}.
     */
    public static int[] currentTimeDigits() {
        int[] result;
        int index = 0;
        Calendar cal = Calendar.getInstance();

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int hourLeft = hour / 10;
        int hourRight = hour - hourLeft * 10;
        if (hourLeft > 0) {
            result = new int[6];
            result[0] = hourLeft;
            index = 1;
        } else {
            result = new int[5];
        }
        // index is 1 after a two-digit hour and 0 otherwise, so the minute and second digits land
        // right after the hour digits in either array length.
        result[index] = hourRight;
        ++index;

        int minute = cal.get(Calendar.MINUTE);
        int minuteLeft = minute / 10;
        int minuteRight = minute - minuteLeft * 10;
        result[index] = minuteLeft;
        result[index + 1] = minuteRight;
        index += 2;

        int second = cal.get(Calendar.SECOND);
        int secondLeft = second / 10;
        int secondRight = second - secondLeft * 10;
        result[index] = secondLeft;
        result[index + 1] = secondRight;

        return result;
    }

    private static final String FLOAT_FROM_ARRAY_KEY = "getFloatFromArray";
    private static final String CONVERSION_COORDINATES_KEY = "conversionCoordinatesSG";
    private static final String TIME_STRING_KEY = "getTimeString";
    private static final String TIME_ARRAY_KEY = "getTimeArray";

    @Override
    public CommandValue handleCommand(String name, CommandValue... args) {
        if (FLOAT_FROM_ARRAY_KEY.equals(name)) {
            return new CommandValue(valueAt(args[0].floatArrayValue, (int)args[1].floatValue));
        } else if (TIME_STRING_KEY.equals(name)) {
            return new CommandValue(currentTimeString());
        } else if (CONVERSION_COORDINATES_KEY.equals(name)) {
            return new CommandValue(CoordinateUtil.screenToWorld(args[0].floatValue, args[1].floatValue));
        } else if (TIME_ARRAY_KEY.equals(name)) {
            return new CommandValue(currentTimeDigits());
        }
        return null;
    }

}
