/*
 * Serializable holder for one settings mode, keeping each device setting as a string code plus an
 * int id, a sort key and an int running flag. The alarm receivers fetch an instance by id and
 * compare its getters against fixed codes such as "0", "15s" or "50%" to decide what to change.
 * Because those comparisons call equals on the getter result, any string field left unset stays
 * null.
 */
package mbus.fastbattery.masterdoctor.util;

import java.io.Serializable;

public class AlarmSettings implements Serializable {

	public AlarmSettings() {
		super();
	}
	

	/**
	 * Display label for the mode; the receivers never read it.
	 */
	private String name;
	/**
	 * String codes compared by the receivers: for example "0" for rotate, wifi, mobile data or
	 * haptic feedback, "0", "1" or "2" for sound, and labels such as "30s" for the timeout.
	 */
	private String rotate;
	private String brightness;
	private String bluetooth;
	private String sync;
	
	private String mobileData;
	private String screenTimeout;
	private String wifi;
	private String sound;
	private String hapticFeedback;
	private String modeName;
	
	/**
	 * Lookup key; the receivers query the store with the id as a string.
	 */
	private int id;
	/**
	 * Public, so it can be set directly as well as through the setter.
	 */
	public String sortKey;
	/**
	 * Kept as an int rather than a boolean; the code here gives no meaning to its values.
	 */
	private int running;

	public String getName() {
		return name;
	}
	public void setRunning(int running){ this.running = running; }

	public void setName(String name) {
		this.name = name;
	}

	public String getRotate() {
		return rotate;
	}
	
	public void setId(int id) {
		this.id = id;
	}

	public void setRotate(String rotate) {
		this.rotate = rotate;
	}
	
	public String getBrightness() {
		return brightness;
	}
	public void setBrightness(String brightness) {
		this.brightness = brightness;
	}
	public String getBluetooth() {
		return bluetooth;
	}
	public void setBluetooth(String bluetooth) {
		this.bluetooth = bluetooth;
	}
	public String getSync() {
		return sync;
	}
	public void setSync(String sync) {
		this.sync = sync;
	}
	public int getId(){
		return id;
	}
	public void setMobileData(String mobileData){
		this.mobileData = mobileData;
	}

	public String getMobileData(){
		return mobileData;
	}
	public void setModeName(String modeName){
		this.modeName = modeName;
	}
	public String getModeName(){
		return modeName;
	}


	public void setSortKey(String sortKey){
		this.sortKey = sortKey;
	}
	public String getSortKey(){
		return sortKey;
	}

	public void setSound(String sound){
		this.sound = sound;
	}
	public String getSound(){
		return this.sound;
	}

	public void setHapticFeedback(String hapticFeedback){
		this.hapticFeedback = hapticFeedback;
	}
	public String getHapticFeedback(){
		return this.hapticFeedback;
	}

	public void setScreenTimeout(String screenTimeout){
		this.screenTimeout = screenTimeout;
	}
	public String getScreenTimeout(){
		return this.screenTimeout;
	}

	public void setWifi(String wifi){
		this.wifi = wifi;
	}
	public String getWifi(){
		return this.wifi;
	}

	public int getRunning(){
		return this.running;
	}

}
