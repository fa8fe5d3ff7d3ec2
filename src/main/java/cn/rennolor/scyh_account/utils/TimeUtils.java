/*
 * Date helpers: dayAddDay shifts a date by whole calendar days in the default time zone, and
 * getStringDateByFormat renders a date as a sortable day string.
 */
package cn.rennolor.scyh_account.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static Date dayAddDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // A negative count goes back, e.g. -1 gives yesterday, and months and years roll over as
        // needed.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    /** yyyy-MM-dd, so that two such strings compare as their dates do. */
    public static String getStringDateByFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }
}
