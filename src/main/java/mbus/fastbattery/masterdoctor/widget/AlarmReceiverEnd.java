package mbus.fastbattery.masterdoctor.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;
import mbus.fastbattery.masterdoctor.util.DeviceSettings;

/**
 * Applies the profile whose id sits at index 6 of the active entry in "NEW_VALUE_1"; falls back to
 * id "1".
 */
public class AlarmReceiverEnd extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String id = "1";
		PreferenceStore prefStore = new PreferenceStore(context);
		String split = prefStore.getValue("NEW_VALUE_1");
		// Entries are "@"-separated with "_"-separated fields; field 0 "true" marks an entry
		// active, and a later active entry overrides an earlier one.
		String[] factors = split.split("@");
		
		for (int i = 0; i < factors.length; i++) {
			String []parts = factors[i].split("_"); 
			
			String[]values = parts;
			if (values[0].equals("true")) {
				// An active entry with fewer than 7 fields throws here.
				id = values[6];
			}
		}
		
		DeviceSettings deviceSettings = new DeviceSettings(context);
	
		
		String alarmId = id;
		
		// Only the first stored settings object for the id is used; an empty list throws.
		AlarmSettings as = (AlarmSettings) prefStore.findModesById(alarmId).get(0);

		// A "0" only disables the feature; any other value leaves it as is.
		if(as.getVibrate().equals("0") ){ deviceSettings.setVibrateEnabled(false); }
		if(as.getMode().equals("0") ){ deviceSettings.setModeEnabled(false); }
		if(as.getDelay().equals("0") ){ deviceSettings.setDelayEnabled(false); }
		if(as.getSummary().equals("0") ){ deviceSettings.setSummaryEnabled(false); }

		if(as.getBrightness().equals("0")) {deviceSettings.setSoundMode(0);}
		if(as.getBrightness().equals("1")) {deviceSettings.setSoundMode(1);}
		if(as.getBrightness().equals("2")) {deviceSettings.setSoundMode(2);}


		if(as.getSyncSetting().equals("0")) {deviceSettings.setSyncMode(0);}
		if(as.getSyncSetting().equals("1")) {deviceSettings.setSyncMode(1);}


		// Timeout codes map to milliseconds, e.g. "2m" is 2 * 60 * 1000 = 120000; an unknown code
		// changes nothing.
		if(as.getAlarmTime().equals("15s")) {DeviceSettings.setTimeout(context,15000);}
		if(as.getAlarmTime().equals("30s")) {DeviceSettings.setTimeout(context,30000);}
		if(as.getAlarmTime().equals("1m")) {DeviceSettings.setTimeout(context,60000);}
		if(as.getAlarmTime().equals("2m")) {DeviceSettings.setTimeout(context,120000);}
		if(as.getAlarmTime().equals("5m")) {DeviceSettings.setTimeout(context,300000);}
		if(as.getAlarmTime().equals("10m")) {DeviceSettings.setTimeout(context,600000);}
		if(as.getAlarmTime().equals("30m")) {DeviceSettings.setTimeout(context,1800000);}

		// "1000" sets a mode while the percentages set a level; at most one of these matches.
		if(as.getWifiSetting().equals("1000")) {deviceSettings.setWifiMode(1);}
		if(as.getWifiSetting().equals("10%")) {deviceSettings.setWifiLevel(10);}
		if(as.getWifiSetting().equals("20%")) {deviceSettings.setWifiLevel(20);}
		if(as.getWifiSetting().equals("30%")) {deviceSettings.setWifiLevel(30);}
		if(as.getWifiSetting().equals("50%")) {deviceSettings.setWifiLevel(50);}
		if(as.getWifiSetting().equals("80%")) {deviceSettings.setWifiLevel(80);}
		if(as.getWifiSetting().equals("100%")) {deviceSettings.setWifiLevel(100);}

		prefStore.close();
	}

}
