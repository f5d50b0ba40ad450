/*
 * Date helper used to key day records: getDayStart sets the time of day to zero in the device's
 * default time zone.
 */
package com.valvidex.SmartBracelet.jiangneng.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * Local midnight of the given date's day, in ms.
     */
    public static long getDayStart(Date date) {
        // Uses the default zone, so 14:30:05.250 local time becomes 00:00:00.000 of the same local
        // day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
