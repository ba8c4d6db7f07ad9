/*
 * Holds one schedule's on/off flag, its start and end time, and two integer codes, all parsed from
 * strings, and offers a second set of accessor names over the same seven fields. The setters also
 * take strings and parse them.
 */
package mbus.fastbattery.masterdoctor.adapter;

public class ScheduleItem {

    private boolean enabled;
    private int hour;
    private int minute;
    private int endHour;
    private int endMinute;
    private int modeId;
    private int repeat;

    public ScheduleItem(String enabledValue, String hourValue, String minuteValue, String endHourValue,
            String endMinuteValue, String modeIdValue, String repeatValue) {
        // Only the exact, case-sensitive string "true" enables the schedule; "True" or any other
        // value leaves it disabled, and a null argument throws.
        if (enabledValue.equals("true")) {
            enabled = true;
        } else {
            enabled = false;
        }
        // Every numeric field is parsed with Integer.parseInt, so a non-numeric or empty string
        // throws NumberFormatException and no item is built; there is no range check, so 25 is
        // accepted as an hour.
        hour = Integer.parseInt(hourValue);
        minute = Integer.parseInt(minuteValue);
        endHour = Integer.parseInt(endHourValue);
        endMinute = Integer.parseInt(endMinuteValue);
        modeId = Integer.parseInt(modeIdValue);
        repeat = Integer.parseInt(repeatValue);
    }

    public void setHour(String m) {
        hour = Integer.parseInt(m);
    }

    public void setEnabled(boolean m) {
        enabled = m;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public int getHour() {
        return hour;
    }

    public void setMinute(String m) {
        minute = Integer.parseInt(m);
    }

    public int getMinute() {
        return minute;
    }
    
    public void setEndHour(String m) {
        endHour = Integer.parseInt(m);
    }
    
    public int getEndHour() {
    	return endHour;
    }
    
    public void setEndMinute(String m) {
        endMinute = Integer.parseInt(m);
    }
    
    public int getEndMinute() {
    	return endMinute;
    }

    public void setModeId(String m) {
        modeId = Integer.parseInt(m);
    }

    public int getModeId() {
        return modeId;
    }
    
    public void setRepeat(String m) {
    	repeat = Integer.parseInt(m);
    }
    
    public int getRepeat() {
    	return repeat;
    }

    // The names SaveModeFragment uses when it rewrites NEW_VALUE_1; they give the same fields in
    // the same order as ScheduleFragment: enabled, start hour, start minute, end hour, end minute,
    // start mode id, end mode id (the latter kept in repeat).

    public boolean getId() {
        // Returns the enabled flag, not an identifier.
        return isEnabled();
    }

    /**
     * Returns only the start hour; for 07:05 it gives 7.
     */
    public int getStartTime() {
        return getHour();
    }

    /**
     * Returns the start minute, so for a 07:05 - 22:30 schedule this gives 5.
     */
    public int getEndTime() {
        return getMinute();
    }

    public int getRepeatDays() {
        return getEndHour();
    }

    public int getStatus() {
        return getEndMinute();
    }

    public int getStartMode() {
        return getModeId();
    }

    public int getEndMode() {
        return getRepeat();
    }

    public void setStartMode(String m) {
        setModeId(m);
    }

    public void setEndMode(String m) {
        setRepeat(m);
    }
}
