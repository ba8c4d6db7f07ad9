/*
 * Holds one app's display and usage data as a plain mutable record that adapters read when drawing
 * rows; AppUsageAdapter reads its icon, label, package name, running flag and memory. Fields are
 * set directly or through setters, and nothing checks their values.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.graphics.drawable.Drawable;

public class AppInfo {

    public String packageName;
    public boolean running = false;
    public boolean selected = false;
    public long sessionTime;
    public long startTime;
    public long rxBytes;
    public long txBytes;
    public String appName;

    /**
     * setPackageName and getPackageName store and read packageName2, so the public packageName
     * field is a separate value that these accessors never change.
     */
    private CharSequence label;
    private String packageName2;
    private Drawable icon;
    boolean system = false;
    public boolean checked = false;
    boolean hidden = false;
    private int pid;
    /**
     * AppUsageAdapter divides this value by 1024 before comparing it with the total memory in
     * megabytes.
     */
    private int memory;
    private String summary;
    private boolean enabled;

    public Drawable getIcon() {
        return icon;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
    }

    public void setSummary(String sum) {
        summary = sum;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public CharSequence getLabel() {
        return label;
    }

    public void setMemory(int mem) {
        this.memory = mem;
    }

    public void setPackageName(String packageName2) {
        this.packageName2 = packageName2;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public int getPid() {
        return pid;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getPackageName() {
        return packageName2;
    }

    public int getMemory() {
        return memory;
    }

    public boolean isSystem() {
        return system;
    }

    public String getSummary() {
        return summary;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
