/*
 * Shows a save mode's name, seven on/off switches, brightness and screen timeout, filled from the
 * "EDIT_MODE" extra or from defaults for a new mode. The brightness and timeout rows open
 * DialogManager dialogs, which call back setBrightness and setScreenTimeout; each callback updates
 * both the mode and its label. Save copies the switches into the mode as "1"/"0" strings, writes
 * the mode through PreferenceStore and sends RESULT_MODE back to the caller. The mode field is the
 * one object that the dialog callbacks and save both change.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Adds a save mode, or edits the one passed as "EDIT_MODE". The mode is stored before the result
 * goes back, because SaveModeFragment re-reads it from the store.
 */
public class AddModeActivity extends Activity implements View.OnClickListener {

    /** Brightness codes in the order of showBrightnessDialog's rows (check = index + 1). */
    private static final List<String> BRIGHTNESS = Arrays.asList("1000", "10%", "20%", "30%", "50%", "80%", "100%");
    /** Timeout codes in the order of showScreenTimeoutDialog's rows (check = index + 1). */
    private static final List<String> TIMEOUTS = Arrays.asList("15s", "30s", "1m", "2m", "5m", "10m", "30m");
    /**
     * Label resources that run parallel to TIMEOUTS: index i of one matches index i of the other,
     * so the two lists must change together.
     */
    private static final int[] TIMEOUT_NAMES = {R.string.timeout_15s, R.string.timeout_30s, R.string.timeout_1m,
            R.string.timeout_2m, R.string.timeout_5m, R.string.timeout_10m, R.string.timeout_30m};

    /**
     * The mode being edited. Switch states are copied into it only on save, while brightness and
     * timeout are written into it as soon as a dialog picks them.
     */
    private AlarmSettings mode;
    /**
     * List position from "EDIT_MODE_POSITION". -1, the default when the extra is absent, marks an
     * add; any value of 0 or more is sent back so the caller can update that row.
     */
    private int position;
    private EditText nameEdit;
    private CompoundButton wifiSwitch, bluetoothSwitch, mobileDataSwitch, syncSwitch, hapticSwitch, soundSwitch,
            rotateSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_mode);
        nameEdit = (EditText) findViewById(R.id.edt_mode_name);
        wifiSwitch = (CompoundButton) findViewById(R.id.switch_wifi);
        bluetoothSwitch = (CompoundButton) findViewById(R.id.switch_bluetooth);
        mobileDataSwitch = (CompoundButton) findViewById(R.id.switch_mobile_data);
        syncSwitch = (CompoundButton) findViewById(R.id.switch_sync);
        hapticSwitch = (CompoundButton) findViewById(R.id.switch_haptic);
        soundSwitch = (CompoundButton) findViewById(R.id.switch_sound);
        rotateSwitch = (CompoundButton) findViewById(R.id.switch_rotate);
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.row_brightness).setOnClickListener(this);
        findViewById(R.id.row_screen_timeout).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        // With no "EDIT_MODE" extra this is an add. The title and RESULT_MODE go by position, not
        // by whether a mode arrived.
        mode = (AlarmSettings) getIntent().getSerializableExtra("EDIT_MODE");
        position = getIntent().getIntExtra("EDIT_MODE_POSITION", -1);
        if (mode == null) {
            // A new mode: everything off except sound; id 0 makes the store give it the next id.
            mode = new AlarmSettings();
            mode.setModeName("");
            mode.setWifi("0");
            mode.setBluetooth("0");
            mode.setMobileData("0");
            mode.setSync("0");
            mode.setHapticFeedback("0");
            mode.setSound("1");
            mode.setRotate("0");
            mode.setBrightness("30%");
            mode.setScreenTimeout("30s");
            mode.setId(0);
        }
        ((TextView) findViewById(R.id.title_name)).setText(position < 0 ? R.string.add_mode : R.string.edit_mode);
        nameEdit.setText(mode.getModeName());
        // Flags are stored as "1"/"0" strings. Calling "1".equals(...) keeps a null flag as off
        // instead of throwing.
        wifiSwitch.setChecked("1".equals(mode.getWifi()));
        bluetoothSwitch.setChecked("1".equals(mode.getBluetooth()));
        mobileDataSwitch.setChecked("1".equals(mode.getMobileData()));
        syncSwitch.setChecked("1".equals(mode.getSync()));
        hapticSwitch.setChecked("1".equals(mode.getHapticFeedback()));
        soundSwitch.setChecked("1".equals(mode.getSound()));
        rotateSwitch.setChecked("1".equals(mode.getRotate()));
        // Goes through the same methods the dialogs call, so the labels are set the same way as
        // after a dialog choice. A new mode shows "30%" and the 30-second name.
        setBrightness(mode.getBrightness());
        setScreenTimeout(mode.getScreenTimeout());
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
            case R.id.row_brightness:
                // indexOf + 1 gives the dialog's checked row. For example, "30%" is at index 3, so
                // row 4 is checked; a value not in the list gives 0.
                new DialogManager(this).showBrightnessDialog(BRIGHTNESS.indexOf(mode.getBrightness()) + 1);
                break;
            case R.id.row_screen_timeout:
                // For example, "30s" is at index 1, so row 2 of the timeout dialog is checked.
                new DialogManager(this).showScreenTimeoutDialog(TIMEOUTS.indexOf(mode.getScreenTimeout()) + 1);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /** Called by the brightness dialog with "1000" (auto) or "NN%". */
    public void setBrightness(String value) {
        mode.setBrightness(value);
        ((TextView) findViewById(R.id.tv_brightness_value)).setText(value.equals("1000") ? getString(R.string.auto) : value);
    }

    /** Called by the screen-timeout dialog with "15s" to "30m". */
    public void setScreenTimeout(String value) {
        // The value must be one of TIMEOUTS, because its index picks the label from TIMEOUT_NAMES.
        // For example, "5m" is at index 4, which gives timeout_5m.
        mode.setScreenTimeout(value);
        ((TextView) findViewById(R.id.tv_screen_timeout_value)).setText(TIMEOUT_NAMES[TIMEOUTS.indexOf(value)]);
    }

    private void save() {
        // Because of the trim, a name made only of spaces counts as empty; the save stops with an
        // error on the field and the screen stays open.
        String name = nameEdit.getText().toString().trim();
        if (name.length() == 0) {
            nameEdit.setError(getString(R.string.mode_name_empty));
            return;
        }
        mode.setModeName(name);
        // The switches are copied only now, so leaving without saving changes nothing in the
        // store.
        mode.setWifi(wifiSwitch.isChecked() ? "1" : "0");
        mode.setBluetooth(bluetoothSwitch.isChecked() ? "1" : "0");
        mode.setMobileData(mobileDataSwitch.isChecked() ? "1" : "0");
        mode.setSync(syncSwitch.isChecked() ? "1" : "0");
        mode.setHapticFeedback(hapticSwitch.isChecked() ? "1" : "0");
        mode.setSound(soundSwitch.isChecked() ? "1" : "0");
        mode.setRotate(rotateSwitch.isChecked() ? "1" : "0");
        // saveMode runs before setResult, so the mode is already in the store when the caller
        // re-reads it. The store is closed right away because this is its only use here.
        PreferenceStore store = new PreferenceStore(this);
        store.saveMode(mode);
        store.close();
        // RESULT_MODE 1 = edited (with its list position), 2 = added.
        Intent result = new Intent();
        // For example, opened with position 3, the result is RESULT_MODE 1 with
        // RESULT_MODE_POSITION 3. Opened without a position, the result is RESULT_MODE 2 alone.
        if (position < 0) {
            result.putExtra("RESULT_MODE", 2);
        } else {
            result.putExtra("RESULT_MODE", 1);
            result.putExtra("RESULT_MODE_POSITION", position);
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
