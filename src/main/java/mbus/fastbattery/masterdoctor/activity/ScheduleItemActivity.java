/*
 * Edits one schedule entry: a start time, an end time and the mode to switch to at each. onCreate
 * parses the stored entries into a list and, for an edit, loads the chosen entry's fields. The
 * time pickers and the mode list dialog change those fields and then call showValues. save builds
 * the edited or new entry from the fields, joins all entries back with "@", writes NEW_VALUE_1 and
 * finishes. The store stays open until onDestroy because modeName reads from it while the screen
 * is shown.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;
import java.util.Locale;

import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Adds a schedule entry ("isEdit" false) or edits entry "modeEdit" of NEW_VALUE_1. Entries are
 * written as ScheduleFragment.saveSchedules writes them:
 * enabled_startHour_startMin_endHour_endMin_startModeId_endModeId@
 */
public class ScheduleItemActivity extends Activity implements View.OnClickListener {

    private PreferenceStore store;
    /**
     * Stored entries, in their order in NEW_VALUE_1. editIndex and the "modeEdit" extra index into
     * this list.
     */
    private ArrayList<String> entries = new ArrayList<>();
    private boolean isEdit;
    private int editIndex;
    /** The new entry's values are those of ScheduleFragment's first-run entry. */
    private int startHour = 0, startMinute = 0, endHour = 8, endMinute = 0, startMode = 2, endMode = 1;
    /** Which mode row the open mode list is for. */
    private boolean pickingStartMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_item);
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.row_start_time).setOnClickListener(this);
        findViewById(R.id.row_end_time).setOnClickListener(this);
        findViewById(R.id.row_start_mode).setOnClickListener(this);
        findViewById(R.id.row_end_mode).setOnClickListener(this);
        findViewById(R.id.btn_save).setOnClickListener(this);

        store = new PreferenceStore(this);
        // Keeps only pieces with at least seven "_" fields, which drops the empty piece after the
        // trailing "@". For example, "true_22_0_7_30_2_1@" splits into that one entry and "".
        // Saving rewrites the key without any dropped pieces.
        for (String entry : store.getValue("NEW_VALUE_1").split("@")) {
            if (entry.split("_").length > 6) {
                entries.add(entry);
            }
        }
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        editIndex = getIntent().getIntExtra("modeEdit", 0);
        ((TextView) findViewById(R.id.title_name)).setText(isEdit ? R.string.edit_schedule : R.string.add_schedule);
        if (isEdit) {
            // vals[0] is the enabled flag; it is skipped here and kept by save. For example,
            // "true_22_0_7_30_2_1" loads 22:00 to 7:30, with mode 2 at the start and mode 1 at the
            // end.
            String[] vals = entries.get(editIndex).split("_");
            startHour = Integer.parseInt(vals[1]);
            startMinute = Integer.parseInt(vals[2]);
            endHour = Integer.parseInt(vals[3]);
            endMinute = Integer.parseInt(vals[4]);
            startMode = Integer.parseInt(vals[5]);
            endMode = Integer.parseInt(vals[6]);
        }
        showValues();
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
            case R.id.row_start_time:
                // The picker opens at the current start time and follows the device's 12/24-hour
                // setting. Cancelling does not call onTimeSet, so the fields stay unchanged.
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        startHour = hour;
                        startMinute = minute;
                        showValues();
                    }
                }, startHour, startMinute, DateFormat.is24HourFormat(this)).show();
                break;
            case R.id.row_end_time:
                new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        endHour = hour;
                        endMinute = minute;
                        showValues();
                    }
                }, endHour, endMinute, DateFormat.is24HourFormat(this)).show();
                break;
            case R.id.row_start_mode:
                // Set before the dialog opens, because selectMode receives only the id and uses
                // this flag to know which field to change.
                pickingStartMode = true;
                new DialogManager(this).showScheduleModeListDialog(this, startMode);
                break;
            case R.id.row_end_mode:
                pickingStartMode = false;
                new DialogManager(this).showScheduleModeListDialog(this, endMode);
                break;
            case R.id.btn_save:
                save();
                break;
        }
    }

    /** Called by the mode list with the chosen mode's id. */
    public void selectMode(int modeId) {
        if (pickingStartMode) {
            startMode = modeId;
        } else {
            endMode = modeId;
        }
        showValues();
    }

    /**
     * "%02d" pads to two digits, so 7 hours 5 minutes shows as "07:05". Locale.US keeps the digits
     * ASCII.
     */
    private void showValues() {
        ((TextView) findViewById(R.id.tv_start_time)).setText(String.format(Locale.US, "%02d:%02d", startHour, startMinute));
        ((TextView) findViewById(R.id.tv_end_time)).setText(String.format(Locale.US, "%02d:%02d", endHour, endMinute));
        ((TextView) findViewById(R.id.tv_start_mode)).setText(modeName(startMode));
        ((TextView) findViewById(R.id.tv_end_mode)).setText(modeName(endMode));
    }

    /** Localized names for the built-in ids 1 to 3, the stored name otherwise. */
    private String modeName(int id) {
        if (id == 1) {
            return getString(R.string.mode_normal);
        } else if (id == 2) {
            return getString(R.string.mode_sleep);
        } else if (id == 3) {
            return getString(R.string.mode_extra);
        }
        // Ids above 3 are user modes, looked up in the store; the name of the first match is used.
        return store.findModesById(String.valueOf(id)).get(0).getModeName();
    }

    /** An edit keeps the entry's enabled flag; a new entry starts disabled. At most five entries. */
    private void save() {
        // For example, 22:00 to 07:30 with modes 2 and 1 gives "_22_0_7_30_2_1". Minutes are not
        // padded in storage.
        String values = "_" + startHour + "_" + startMinute + "_" + endHour + "_" + endMinute + "_" + startMode + "_" + endMode;
        if (isEdit) {
            // Keeps the text before the first "_", which is the enabled flag, and replaces the
            // rest.
            entries.set(editIndex, entries.get(editIndex).split("_")[0] + values);
        } else if (entries.size() < 5) {
            entries.add("false" + values);
        }
        // Every entry ends in "@", so the string ends with one too; the split in onCreate drops
        // the empty piece this leaves.
        String all = "";
        for (String entry : entries) {
            all += entry + "@";
        }
        store.setValue("NEW_VALUE_1", all);
        finish();
    }

    @Override
    protected void onDestroy() {
        store.close();
        super.onDestroy();
    }
}
