/*
 * Compares a date with the present by reading both into calendars in the default time zone.
 */
package com.quadalix.iQuran.logging;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * True when date falls on the current calendar day in the default time zone.
     */
    public static boolean isToday(Date date) {
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        // The year is compared too, since the day of year alone repeats every year.
        return today.get(Calendar.YEAR) == day.get(Calendar.YEAR)
                && today.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR);
    }
}
