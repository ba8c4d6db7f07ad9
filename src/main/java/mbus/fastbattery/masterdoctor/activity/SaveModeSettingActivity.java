/*
 * Shows the save mode chosen to run at low battery and the level that triggers it, both read from
 * PreferenceStore when the screen opens. Each row opens a DialogManager dialog, which stores the
 * new choice and calls back setSelectedMode or setBatteryLevel to update the label. This activity
 * only reads the store; it writes nothing itself.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Picks the save mode to run (SAVE_MODE_WILL_RUN) and the battery level that triggers it
 * (BATTERY_SAVE_LEVEL). The dialogs store the choices and call back setSelectedMode and
 * setBatteryLevel.
 */
public class SaveModeSettingActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_mode_setting);
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.row_mode).setOnClickListener(this);
        findViewById(R.id.row_level).setOnClickListener(this);

        // The store is opened only to read the two values and is closed at the end of onCreate.
        PreferenceStore store = new PreferenceStore(this);
        // Names as DialogManager gives them: localized for the built-in ids 1 to 3.
        List<AlarmSettings> modes = store.findModesById(store.getValue("SAVE_MODE_WILL_RUN"));
        // If no mode matches the stored id, the list is empty and the mode label keeps its layout
        // text. Only the first match is used.
        if (!modes.isEmpty()) {
            int id = modes.get(0).getId();
            if (id == 1) {
                setSelectedMode(getString(R.string.mode_normal));
            } else if (id == 2) {
                setSelectedMode(getString(R.string.mode_sleep));
            } else if (id == 3) {
                setSelectedMode(getString(R.string.mode_extra));
            } else {
                setSelectedMode(modes.get(0).getModeName());
            }
        }
        String level = store.getValue("BATTERY_SAVE_LEVEL");
        // "NULL" is the store's value for an unset key; in that case the level label keeps its
        // layout text. A set level is shown exactly as stored.
        if (!level.equals("NULL")) {
            setBatteryLevel(level);
        }
        store.close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeColors.colorScreen(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon_back:
                onBackPressed();
                break;
            case R.id.row_mode:
                new DialogManager(this).showSaveModeListDialog(this);
                break;
            case R.id.row_level:
                new DialogManager(this).showBatteryLevelDialog(this);
                break;
        }
    }

    public void setSelectedMode(String name) {
        ((TextView) findViewById(R.id.tv_mode_value)).setText(name);
    }

    public void setBatteryLevel(String level) {
        ((TextView) findViewById(R.id.tv_level_value)).setText(level);
    }
}
