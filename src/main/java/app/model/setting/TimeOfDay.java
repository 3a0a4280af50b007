/*
 * Integer setting storing a time of day as minutes since midnight, capped at 1439 by its maximum.
 * Hour and minute accessors split and rebuild that single total. Formatting turns the total into a
 * GMT epoch date and prints it with the locale's short time pattern, forced into the device's 12-
 * or 24-hour style.
 */
package app.model.setting;

import android.content.Context;

import com.dordanix.frogcam.base.api.data.weekday.HourMinute;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * NumberSetting representing a time of day
 *
 */
public abstract class TimeOfDay extends IntSetting {
    private static final int MINUTES_PER_HOUR = (int)(TimeUnit.HOURS.toMinutes(1));
    private static final int MINUTES_PER_DAY = (int)(TimeUnit.DAYS.toMinutes(1));

    /**
     * Creates a new TimeOfDay object
     *
     * @param time hour and minute of the day
     */
    public TimeOfDay(HourMinute time) {
        // The HourMinute is folded into total minutes, e.g. 9:30 gives 9*60+30 = 570; time must be
        // non-null.
        super(fromHoursAndMinutes(time.getHour(), time.getMinute()));
    }

    protected static String formatTime(Context context, int totalMinutes) {
        SimpleDateFormat df = (SimpleDateFormat) DateFormat.getTimeInstance(DateFormat.SHORT);
        String sample = df.toPattern();
        boolean is24 = android.text.format.DateFormat.is24HourFormat(context);
        if(is24) {
            // Every lowercase h becomes H and the AM/PM marker is dropped, turning a 12-hour
            // pattern into a 24-hour one.
            sample = sample.replace("h", "H");
            sample = sample.replace(" a", "");
            df = new SimpleDateFormat(sample);
        } else {
            sample = sample.replace("H", "h"); // Set explicit 12 format
            // Adds the AM/PM marker after the minutes when the locale pattern lacks it.
            if(!sample.contains("mm a"))
                sample = sample.replace("mm", "mm a");
            df = new SimpleDateFormat(sample);
        }
        // GMT matters because the date is an epoch offset: 570 minutes is 09:30 GMT, and any other
        // zone would shift the printed hour.
        df.setTimeZone(TimeZone.getTimeZone("GMT"));

        return df.format(TimeOfDay.minutesToDate(totalMinutes));
    }

    /**
     * converts minutes to a date object 1970.1.1, minutes
     */
    public static Date minutesToDate(int totalMinutes){
        return new Date(TimeUnit.MINUTES.toMillis(totalMinutes));
    }

    public static int toHours(int totalMinutes){
        return totalMinutes / MINUTES_PER_HOUR;
    }

    public static int minuteOfHour(int totalMinutes){
        return  totalMinutes % MINUTES_PER_HOUR;
    }

    /**
     * Set the hour
     */
    public void setHour(int hour){
        // Keeps the current minute and replaces the hour; with 570 stored, setHour(14) stores 870.
        setTotalMinutes(fromHoursAndMinutes(hour, getMinute()));
    }

    /**
     * Set the minute
     */
    public void setMinute(int minute){
        setTotalMinutes(fromHoursAndMinutes(getHour(), minute));
    }

    public void  setTotalMinutes(int totalMinutes) {
        setValue(totalMinutes);
    }

    public int getHour(){
        return toHours(getTotalMinutes());
    }

    public int getMinute(){
        return minuteOfHour(getTotalMinutes());
    }

    public int getTotalMinutes() {
        return getValue();
    }

    @Override
    public int getMaxValue(){
        return MINUTES_PER_DAY - 1;
    }

    /**
     * Inputs are combined as given without wrapping, so (1, 75) yields 135.
     */
    public static int fromHoursAndMinutes(int hours, int minutes){
        return hours * MINUTES_PER_HOUR + minutes;
    }

    public HourMinute getTimeOfDay(){
        return new HourMinute(getHour(), getMinute());
    }

    public String formatTime(Context context) {
        return formatTime(context, getTotalMinutes());
    }
}
