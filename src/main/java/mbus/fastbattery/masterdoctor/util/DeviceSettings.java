package mbus.fastbattery.masterdoctor.util;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.adapter.AppInfo;

/**
 * Switches system settings for the save modes, the schedules and fast charge. A toggle the app is
 * not allowed to change is left as it is: the errors are caught here, since the alarm receivers
 * call these methods without a catch of their own.
 */
public class DeviceSettings {

    private final Context context;

    public DeviceSettings(Context context) {
        this.context = context;
    }

    /**
     * Returns 2 when pkg is not among the running apps given, 1 while it still runs.
     */
    public int checkProcessState(ArrayList<AppInfo> apps, String pkg) {
        // Names compare case-insensitively, so "com.A" counts as running when "com.a" is listed.
        // An empty list always gives 2.
        for (AppInfo app : apps) {
            if (app.getPackageName().equalsIgnoreCase(pkg)) {
                return 1;
            }
        }
        return 2;
    }

    public void setWifiEnabled(boolean enabled) {
        try {
            // Taken from the application context so the service does not hold on to an activity.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            wifiManager.setWifiEnabled(enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing on a device without Bluetooth.
     */
    public void setBluetoothEnabled(boolean enabled) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return;
            }
            if (enabled) {
                adapter.enable();
            } else {
                adapter.disable();
            }
        } catch (Exception e) {
        }
    }

    public void setAutoSyncEnabled(boolean enabled) {
        try {
            ContentResolver.setMasterSyncAutomatically(enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Mobile data can only be switched from API 26, and only where the platform grants it.
     */
    public void setMobileDataEnabled(boolean enabled) {
        // Below API 26 the call returns without trying, so mobile data stays as it is.
        if (Build.VERSION.SDK_INT < 26) {
            return;
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.setDataEnabled(enabled);
        } catch (Exception e) {
        }
    }

    /**
     * 1 automatic brightness, 0 manual.
     */
    public void setBrightnessMode(int mode) {
        putSystemInt(Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
    }

    /**
     * Switches to manual brightness at the given percentage of full (0-255).
     */
    public void setBrightness(int percent) {
        // Manual mode is set first, so the level written next is the one the screen uses.
        setBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        // Integer arithmetic rounds down: 50 gives 50 * 255 / 100 = 127, and 100 gives 255.
        putSystemInt(Settings.System.SCREEN_BRIGHTNESS, percent * 255 / 100);
    }

    /**
     * 0 turns auto-rotate off; 1 (and 2, the other "on" code) turns it on.
     */
    public void setRotateMode(int mode) {
        // Any nonzero mode writes 1.
        putSystemInt(Settings.System.ACCELEROMETER_ROTATION, mode == 0 ? 0 : 1);
    }

    /**
     * 0 silent, 1 normal, 2 vibrate.
     */
    public void setSoundMode(int mode) {
        int ringerMode;
        if (mode == 0) {
            ringerMode = AudioManager.RINGER_MODE_SILENT;
        } else if (mode == 2) {
            ringerMode = AudioManager.RINGER_MODE_VIBRATE;
        } else {
            // Any mode other than 0 and 2 falls back to normal.
            ringerMode = AudioManager.RINGER_MODE_NORMAL;
        }
        try {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setRingerMode(ringerMode);
        } catch (Exception e) {
        }
    }

    /**
     * Screen-off timeout in milliseconds.
     */
    public static void setTimeout(Context context, int ms) {
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, ms);
        } catch (Exception e) {
        }
    }

    public void setHapticFeedbackEnabled(boolean enabled) {
        putSystemInt(Settings.System.HAPTIC_FEEDBACK_ENABLED, enabled ? 1 : 0);
    }

    /**
     * A write the app is not allowed to make throws; the error is caught here and the setting
     * stays unchanged.
     */
    private void putSystemInt(String name, int value) {
        try {
            Settings.System.putInt(context.getContentResolver(), name, value);
        } catch (Exception e) {
        }
    }
}
