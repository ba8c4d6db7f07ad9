/*
 * Static helpers that turn the current time, or a given Date, into display strings or a fractional
 * hour. Each call builds its own SimpleDateFormat, because that class is not thread-safe and so
 * should not be shared as a static field.
 */
package mbus.fastbattery.masterdoctor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public static String getYesterday(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        // Calendar.add rolls across month and year bounds, so on March 1 this yields the last day
        // of February.
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return dateFormat.format(calendar.getTime());
    }

    public static String getTwoDaysAgo(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        return dateFormat.format(calendar.getTime());
    }

    public static String getToday(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        return dateFormat.format(calendar.getTime());
    }

    public static float getHourOfDay(){
        Calendar now = Calendar.getInstance();
        float hours = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        // Minutes become a fraction of an hour, so 14:45 returns 14 + 45/60 = 14.75.
        return hours + ((float) minute)/60;
    }


    public static String formatTime(Date date){
        // MMM gives the month name in the default locale, so 09:05 on Jan 3 prints "09:05 Jan 03"
        // in English.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm MMM dd");
        return format.format(date);
    }

    public static String formatTodayTime(Date date){
        // The quoted text is printed literally, so 18:20 gives "18:20 Today".
        SimpleDateFormat format = new SimpleDateFormat("HH:mm 'Today'");
        return format.format(date);
    }

    public static String formatDate(Date date){
        // A Date holding -1 ms marks a missing record and is shown as "No record" instead of a
        // date.
        if (date.getTime() != -1) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            return format.format(date);
        }else {
            return "No record";
        }
    }
}
