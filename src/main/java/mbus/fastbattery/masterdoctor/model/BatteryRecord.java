package mbus.fastbattery.masterdoctor.model;

/**
 * One battery sample of the chart two days back. The id follows the same conventions as
 * BatteryRecord2 ("start", "now", containing "full", or unique); hour is the fractional hour of the
 * day (0-24) and level the battery level (0-100). The chart queries these fields by name.
 */
public class BatteryRecord {

    /**
     * The chart queries these fields by name, so renaming one breaks the chart. Here the battery
     * level is level; in BatteryRecord2 it is percentage.
     */
    private String id;
    private float hour;
    private float level;

    /**
     * An empty record has a null id and hour and level of 0.
     */
    public BatteryRecord() {
    }

    public BatteryRecord(String id, float hour, float level) {
        this.id = id;
        this.hour = hour;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public float getHour() {
        return hour;
    }

    public float getLevel() {
        return level;
    }
}
