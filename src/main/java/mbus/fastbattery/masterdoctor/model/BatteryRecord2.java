package mbus.fastbattery.masterdoctor.model;

/**
 * One battery sample of today's chart. The id is "start" for the first point of the curve, "now"
 * for the current one, contains "full" at a full charge, and is unique otherwise; hour is the
 * fractional hour of the day (0-24) and percentage the battery level (0-100). The chart queries
 * these fields by name.
 */
public class BatteryRecord2 {

    /**
     * The chart queries these fields by name, so they must keep these names, including percentage
     * (BatteryRecord calls it level).
     */
    private String id;
    private float hour;
    private float percentage;

    /**
     * An empty record has a null id and hour and percentage of 0.
     */
    public BatteryRecord2() {
    }

    public BatteryRecord2(String id, float hour, float percentage) {
        this.id = id;
        this.hour = hour;
        this.percentage = percentage;
    }

    public String getId() {
        return id;
    }

    public float getHour() {
        return hour;
    }

    public float getPercentage() {
        return percentage;
    }
}
