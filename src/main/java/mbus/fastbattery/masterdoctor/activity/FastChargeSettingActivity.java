/*
 * Four switches mirror the fast-charge steps stored in PreferenceStore, each key kept in the form
 * FastChargeActivity reads. onCreate sets each switch from its key before attaching the listener,
 * and every later toggle writes its key at once. The store stays open for the life of the screen
 * and is closed in onDestroy.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * The four steps FastChargeActivity applies, each stored in the form it reads: SKIP_WIFI_ON
 * "false" turns Wi-Fi off, MEMORY_REMINDER_LEVEL "1" turns auto-sync off, MEMORY_REMINDER "1"
 * turns Bluetooth off and AUTO_BRIGHTESS_ON "true" sets automatic brightness. An unset key
 * ("NULL") shows as off.
 */
public class FastChargeSettingActivity extends Activity implements CompoundButton.OnCheckedChangeListener {

    private PreferenceStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_charge_setting);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        store = new PreferenceStore(this);
        bind(R.id.switch_wifi, store.getValue("SKIP_WIFI_ON").equals("false"));
        bind(R.id.switch_sync, store.getValue("MEMORY_REMINDER_LEVEL").equals("1"));
        bind(R.id.switch_bluetooth, store.getValue("MEMORY_REMINDER").equals("1"));
        bind(R.id.switch_brightness, store.getValue("AUTO_BRIGHTESS_ON").equals("true"));
    }

    /**
     * setChecked comes before the listener is attached, so loading the stored state does not fire
     * onCheckedChanged and rewrite the keys.
     */
    private void bind(int id, boolean checked) {
        CompoundButton button = (CompoundButton) findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
            case R.id.switch_wifi:
                // The key is inverted: checking the switch stores "false" and unchecking stores
                // "true", matching how bind reads it.
                store.setValue("SKIP_WIFI_ON", isChecked ? "false" : "true");
                break;
            case R.id.switch_sync:
                store.setValue("MEMORY_REMINDER_LEVEL", isChecked ? "1" : "0");
                break;
            case R.id.switch_bluetooth:
                store.setValue("MEMORY_REMINDER", isChecked ? "1" : "0");
                break;
            case R.id.switch_brightness:
                // Stores "true" or "false", taken from the boolean's string form.
                store.setValue("AUTO_BRIGHTESS_ON", "" + isChecked);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeColors.colorScreen(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the store opened in onCreate; the switch listeners write to it until this point.
        store.close();
        super.onDestroy();
    }
}
