/*
 * Broadcast receiver that applies a stored settings mode when it fires. It reads the "NEW_VALUE_1"
 * preference, splits it into '@'-separated entries of '_'-separated fields, and takes field 6 from
 * the last entry whose first field is "true", or "1" if none is. It then loads the mode with that
 * id from PreferenceStore and passes each recognized setting code to DeviceSettings, closing the
 * store at the end.
 */
package mbus.fastbattery.masterdoctor.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;
import mbus.fastbattery.masterdoctor.util.DeviceSettings;

public class AlarmReceiverEnd extends BroadcastReceiver {

	
	@Override
	public void onReceive(Context context, Intent intent) {
		String id = "1";
		PreferenceStore prefStore = new PreferenceStore(context);
		String split = prefStore.getValue("NEW_VALUE_1");
		// For example, "true_a_b_c_d_3_4@false_..." yields the entries "true_a_b_c_d_3_4" and
		// "false_...".
		String[] factors = split.split("@");
		
		// Later matches overwrite earlier ones, so the last entry marked "true" decides the id; in
		// the example above the id becomes "4".
		for (int i = 0; i < factors.length; i++) {
			String []parts = factors[i].split("_"); 
			
			String[]values = parts;
			if (values[0].equals("true")) {
				id = values[6];
			}
		}
		
		DeviceSettings deviceSettings = new DeviceSettings(context);
	
		
		String alarmId = id;
		
		// Only the first mode returned for the id is used.
		AlarmSettings as = (AlarmSettings) prefStore.findModesById(alarmId).get(0);

		// These four settings are only ever switched off; any code other than "0" leaves them as
		// they are.
		if(as.getWifi().equals("0") ){ deviceSettings.setWifiEnabled(false); }
		if(as.getMobileData().equals("0") ){ deviceSettings.setMobileDataEnabled(false); }
		if(as.getHapticFeedback().equals("0") ){ deviceSettings.setHapticFeedbackEnabled(false); }
		if(as.getRotate().equals("0") ){ deviceSettings.setRotateMode(0); }

		// Sound has three codes, 0 to 2, each passed straight through as the mode number.
		if(as.getSound().equals("0")) {deviceSettings.setSoundMode(0);}
		if(as.getSound().equals("1")) {deviceSettings.setSoundMode(1);}
		if(as.getSound().equals("2")) {deviceSettings.setSoundMode(2);}


		if(as.getSync().equals("0")) {deviceSettings.setAutoSyncEnabled(false);}
		if(as.getSync().equals("1")) {deviceSettings.setAutoSyncEnabled(true);}


		// Timeout labels map to milliseconds, so "2m" gives 2 × 60 × 1000 = 120000; an unknown
		// label leaves the timeout unchanged.
		if(as.getScreenTimeout().equals("15s")) {DeviceSettings.setTimeout(context,15000);}
		if(as.getScreenTimeout().equals("30s")) {DeviceSettings.setTimeout(context,30000);}
		if(as.getScreenTimeout().equals("1m")) {DeviceSettings.setTimeout(context,60000);}
		if(as.getScreenTimeout().equals("2m")) {DeviceSettings.setTimeout(context,120000);}
		if(as.getScreenTimeout().equals("5m")) {DeviceSettings.setTimeout(context,300000);}
		if(as.getScreenTimeout().equals("10m")) {DeviceSettings.setTimeout(context,600000);}
		if(as.getScreenTimeout().equals("30m")) {DeviceSettings.setTimeout(context,1800000);}

		// "1000" selects brightness mode 1, while a percentage label passes its number to
		// setBrightness, for example "30%" gives 30.
		if(as.getBrightness().equals("1000")) {deviceSettings.setBrightnessMode(1);}
		if(as.getBrightness().equals("10%")) {deviceSettings.setBrightness(10);}
		if(as.getBrightness().equals("20%")) {deviceSettings.setBrightness(20);}
		if(as.getBrightness().equals("30%")) {deviceSettings.setBrightness(30);}
		if(as.getBrightness().equals("50%")) {deviceSettings.setBrightness(50);}
		if(as.getBrightness().equals("80%")) {deviceSettings.setBrightness(80);}
		if(as.getBrightness().equals("100%")) {deviceSettings.setBrightness(100);}

		// The store is closed only after every setting has been read from the mode.
		prefStore.close();
	}

}
