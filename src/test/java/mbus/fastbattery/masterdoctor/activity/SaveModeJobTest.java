/*
 * Exercises the battery saver's mode list through its screens: opening it from the main screen,
 * adding and editing modes through AddModeActivity, running a mode and deleting modes.
 * AddModeActivity is built by hand from the intent the saver started for result, and its result is
 * fed back to the saver. Outcomes are checked in three places: platform settings (Wi-Fi,
 * Bluetooth, brightness, screen timeout), the adapter's rows, and values read back from
 * PreferenceStore. That store holds the modes, the running mode's id and the schedules.
 */
package mbus.fastbattery.masterdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mbus.fastbattery.masterdoctor.AppDriver;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;

/** Battery save modes: add, edit, run and delete from the battery-saver screen. */
@RunWith(RobolectricTestRunner.class)
public class SaveModeJobTest {

    private final Context app = RuntimeEnvironment.getApplication();

    private static ActivityController<BatterySaverActivity> openSaver() {
        return AppDriver.open(AppDriver.startMain(), R.id.btn_battery_saver, BatterySaverActivity.class);
    }

    /** Row position's tappable part in a mode list. */
    private static View row(ListView list, int position) {
        // getView with no recycled view builds a fresh row from the adapter's current data, so no
        // layout pass is needed. Clicks on that row still reach the listeners the adapter set.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.btn_item_save);
    }

    private static String name(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.save_mode_name)).getText().toString();
    }

    private boolean shownRunning(ListView list, int position) {
        ImageView check = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.icon_image_check);
        int color = app.getResources().getColor(R.color.colorThumbTrue);
        // PorterDuffColorFilter equality compares color and mode, so a row counts as running only
        // when its check icon carries exactly this SRC_ATOP tint.
        return new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP).equals(check.getColorFilter());
    }

    /** Runs the AddModeActivity the screen just asked for: fill fills it in, Save hands the result back. */
    private static void addModeScreen(BatterySaverActivity saver, Consumer<AddModeActivity> fill) {
        ShadowActivity.IntentForResult started = shadowOf(saver).getNextStartedActivityForResult();
        // 6 is the request code the saver uses for both adding and editing a mode.
        assertEquals(6, started.requestCode);
        AddModeActivity add = Robolectric.buildActivity(AddModeActivity.class, started.intent).setup().get();
        fill.accept(add);
        add.findViewById(R.id.btn_save).performClick();
        // The add screen's own result code and intent are handed back, as the platform would after
        // that screen finishes.
        shadowOf(saver).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
    }

    private static void addMode(BatterySaverActivity saver, final String name) {
        saver.findViewById(R.id.btn_add).performClick();
        addModeScreen(saver, add -> ((EditText) add.findViewById(R.id.edt_mode_name)).setText(name));
    }

    private String stored(String key) {
        PreferenceStore store = new PreferenceStore(app);
        String value = store.getValue(key);
        // The store is closed after each single read.
        store.close();
        return value;
    }

    @Test
    public void addedModeIsListedAndRunningItSetsThePlatform() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi, Bluetooth and full brightness are turned on first, so a mode that turns them off
        // or down has a visible effect.
        wifi.setWifiEnabled(true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        bluetooth.enable();
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
        BatterySaverActivity saver = openSaver().get();
        ListView list = (ListView) saver.findViewById(R.id.list_view_save_mode);
        // The list starts with three built-in modes, so the first added mode lands at position 3.
        assertEquals(3, list.getAdapter().getCount());

        saver.findViewById(R.id.btn_add).performClick();
        addModeScreen(saver, add -> {
            ((EditText) add.findViewById(R.id.edt_mode_name)).setText("Night");
            ((CompoundButton) add.findViewById(R.id.switch_wifi)).setChecked(false);
            ((CompoundButton) add.findViewById(R.id.switch_bluetooth)).setChecked(false);
            add.findViewById(R.id.row_brightness).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.fl_brightness_30).performClick();
            add.findViewById(R.id.row_screen_timeout).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.fl_timeout_1).performClick();
        });
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Night", name(list, 3));

        row(list, 3).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("30%", ((TextView) info.findViewById(R.id.mode_brightness)).getText().toString());
        assertEquals("1 minute", ((TextView) info.findViewById(R.id.mode_screen_timeout)).getText().toString());
        // Opening the mode's details does not apply it; only btn_set does.
        assertTrue(wifi.isWifiEnabled() && bluetooth.isEnabled());
        info.findViewById(R.id.btn_set).performClick();

        assertTrue(shownRunning(list, 3));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(bluetooth.isEnabled());
        // 30% of the 0 to 255 brightness range in integer arithmetic: 30 × 255 / 100 = 7650 / 100
        // = 76.
        assertEquals(30 * 255 / 100, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        // The one-minute timeout is stored in milliseconds: 60 × 1000 = 60000.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    /** Edit replaces the mode in place; a built-in mode only says it is fixed. */
    @Test
    public void editReplacesTheModeAndBuiltInsAreFixed() {
        BatterySaverActivity saver = openSaver().get();
        ListView list = (ListView) saver.findViewById(R.id.list_view_save_mode);
        // Position 1 is a built-in mode, so a long click shows a toast instead of the edit dialog.
        row(list, 1).performLongClick();
        assertEquals(app.getString(R.string.it_is_fixed_mode), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        addMode(saver, "Work");
        row(list, 3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.edit).performClick();
        addModeScreen(saver, edit -> {
            EditText name = (EditText) edit.findViewById(R.id.edt_mode_name);
            assertEquals("Work", name.getText().toString());
            name.setText("Office");
        });
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Office", name(list, 3));
        PreferenceStore store = new PreferenceStore(app);
        assertEquals(4, store.getSaveModes().size());
        // The first added mode gets id "4", after the three built-ins, and the edit keeps that id
        // while replacing the name.
        assertEquals("Office", store.findModesById("4").get(0).getModeName());
        store.close();
    }

    /**
     * SAVE_MODE_WILL_RUN holds the run mode's id, which marks it running when the screen opens
     * again; deleting it falls back to "1", and schedules using a deleted mode move to "2"/"1".
     */
    @Test
    public void deleteRetargetsSchedulesAndTheRunningMarkFollowsTheId() {
        ActivityController<BatterySaverActivity> first = openSaver();
        BatterySaverActivity saver = first.get();
        ListView list = (ListView) saver.findViewById(R.id.list_view_save_mode);
        addMode(saver, "A");
        addMode(saver, "B");
        PreferenceStore store = new PreferenceStore(app);
        // This schedule refers to the ids of A (4) and B (5). Deleting A turns the 4 into 2, and
        // deleting B later turns the 5 into 1.
        store.setValue("NEW_VALUE_1", "false_22_0_6_0_4_5@");
        store.close();
        // Pausing and resuming makes the screen reload the schedule just written.
        first.pause().resume();

        row(list, 3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Pending main-looper tasks are run before the stored schedule and its list row are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("false_22_0_6_0_2_5@", stored("NEW_VALUE_1"));
        ListView schedules = (ListView) saver.findViewById(R.id.list_view_schedule);
        TextView scheduleMode = (TextView) schedules.getAdapter().getView(0, null, schedules).findViewById(R.id.schedule_mode);
        assertEquals(app.getString(R.string.mode_sleep), scheduleMode.getText().toString());

        // With A gone, position 3 now holds B, whose id 5 is stored as the mode to run.
        row(list, 3).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set).performClick();
        assertEquals("true", stored("SAVE_IS_RUNNING"));
        assertEquals("5", stored("SAVE_MODE_WILL_RUN"));
        // The first screen is fully destroyed, so the next one starts fresh and must rebuild the
        // running mark from the stored id.
        first.pause().stop().destroy();

        saver = openSaver().get();
        list = (ListView) saver.findViewById(R.id.list_view_save_mode);
        assertEquals("B", name(list, 3));
        assertTrue(shownRunning(list, 3));
        assertFalse(shownRunning(list, 0));
        row(list, 3).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        // Deleting the running mode makes the stored id fall back to "1".
        assertEquals("1", stored("SAVE_MODE_WILL_RUN"));
        assertEquals("false_22_0_6_0_2_1@", stored("NEW_VALUE_1"));
    }

    /** A saver screen closed only after a newer one opened leaves the newer one's modes listed and runnable. */
    @Test
    public void olderScreenClosedLateLeavesTheNewerOnesModes() {
        ActivityController<BatterySaverActivity> older = openSaver();
        BatterySaverActivity saver = openSaver().get();
        // The older screen is destroyed while the newer one is alive; its teardown must not clear
        // the modes the newer one shows.
        older.pause().stop().destroy();
        ListView list = (ListView) saver.findViewById(R.id.list_view_save_mode);
        assertEquals(3, list.getAdapter().getCount());
        row(list, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set).performClick();
        assertTrue(shownRunning(list, 1));
    }
}
