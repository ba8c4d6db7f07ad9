package mbus.fastbattery.masterdoctor.util;

import java.io.Serializable;

/**
 * Serializable holder for one alarm profile; every setting is a string code that the alarm
 * receivers compare against fixed values such as "0", "1", "15s" or "10%".
 */
public class AlarmSettings implements Serializable {

	public AlarmSettings() {
		super();
	}
	

	private String name;
	private String summary;
	private String wifiSetting;
	private String bluetoothSetting;
	private String syncSetting;
	
	private String mode;
	private String alarmTime;
	private String vibrate;
	private String brightness;
	private String delay;
	private String volume;
	
	private int interval;
	/**
	 * Public as well as exposed by accessors.
	 */
	public String sortKey;
	private int priority;

	public String getName() {
		return name;
	}
	public void setPriority(int priority){ this.priority = priority; }

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}
	
	public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
	
	public String getWifiSetting() {
		return wifiSetting;
	}
	public void setWifiSetting(String wifiSetting) {
		this.wifiSetting = wifiSetting;
	}
	public String getBluetoothSetting() {
		return bluetoothSetting;
	}
	public void setBluetoothSetting(String bluetoothSetting) {
		this.bluetoothSetting = bluetoothSetting;
	}
	public String getSyncSetting() {
		return syncSetting;
	}
	public void setSyncSetting(String syncSetting) {
		this.syncSetting = syncSetting;
	}
	public int getInterval(){
		return interval;
	}
	public void setMode(String mode){
		this.mode = mode;
	}

	public String getMode(){
		return mode;
	}
	public void setVolume(String volume){
		this.volume = volume;
	}
	public String getVolume(){
		return volume;
	}


	public void setSortKey(String sortKey){
		this.sortKey = sortKey;
	}
	public String getSortKey(){
		return sortKey;
	}

	public void setBrightness(String brightness){
		this.brightness = brightness;
	}
	public String getBrightness(){
		return this.brightness;
	}

	public void setDelay(String delay){
		this.delay = delay;
	}
	public String getDelay(){
		return this.delay;
	}

	public void setAlarmTime(String alarmTime){
		this.alarmTime = alarmTime;
	}
	public String getAlarmTime(){
		return this.alarmTime;
	}

	public void setVibrate(String vibrate){
		this.vibrate = vibrate;
	}
	public String getVibrate(){
		return this.vibrate;
	}

	public int getPriority(){
		return this.priority;
	}

	// Names the save-mode screens use for the stored fields; each reads or writes the field that
	// holds that setting.

	/** Haptic feedback, kept in delay. */
	public String getHapticFeedback(){
		return this.delay;
	}
	/** Wi-Fi, kept in vibrate. */
	public String getWifi(){
		return this.vibrate;
	}
	/** Bluetooth, kept in bluetoothSetting. */
	public String getBluetooth(){
		return this.bluetoothSetting;
	}
	/** Mobile data, kept in mode. */
	public String getMobileData(){
		return this.mode;
	}
	/** Sync, kept in syncSetting. */
	public String getSync(){
		return this.syncSetting;
	}
	/** Screen timeout code, kept in alarmTime. */
	public String getScreenTimeout(){
		return this.alarmTime;
	}
	/** Sound, kept in brightness. */
	public String getSound(){
		return this.brightness;
	}
	/** Auto-rotate, kept in summary. */
	public String getRotate(){
		return this.summary;
	}
	/** The mode's id, kept in interval. */
	public int getId(){
		return this.interval;
	}
	/** The running mark (1 running, 0 not), kept in priority. */
	public void setRunning(int running){
		this.priority = running;
	}

}
