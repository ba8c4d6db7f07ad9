/*
 * Drives the battery-saver schedule screens the way a user would, then checks the daily start and
 * end alarms they arm and what those alarms change on the device. The helpers open a row's time
 * picker or mode list and confirm a choice. They also find the alarm scheduled for a given
 * receiver class and deliver its pending intent. Schedules live as one string under the preference
 * key "NEW_VALUE_1", which `store` writes directly. Each record there holds an on flag, the start
 * hour and minute, the end hour and minute and two further numbers, joined by "_" and ended by
 * "@". The result of every action is read back after a pause and resume of the screen, because the
 * list reloads only then.
 */
package mbus.fastbattery.masterdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;

import mbus.fastbattery.masterdoctor.AppDriver;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.widget.AlarmReceiverEnd;
import mbus.fastbattery.masterdoctor.widget.AlarmReceiverStart;

/** Schedules that switch modes: add, edit, turn on, and the two daily alarms. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobTest {

    /**
     * Milliseconds in one day, the repeat interval expected for the start alarm.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private final ContentResolver settings = app.getContentResolver();

    private static ListView scheduleList(BatterySaverActivity saver) {
        return (ListView) saver.findViewById(R.id.list_view_schedule);
    }

    /**
     * Builds the row view afresh from the adapter, so it reflects stored data even when no layout
     * pass has run.
     */
    private static View scheduleRow(BatterySaverActivity saver, int position) {
        ListView list = scheduleList(saver);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Clicks the row to open its time dialog, sets the time and presses OK, so the activity
     * receives the time through its own dialog listener.
     */
    private static void pickTime(ScheduleItemActivity item, int rowId, int hour, int minute) {
        item.findViewById(rowId).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens the mode dialog for the row and presses the save button inside the item at the given
     * list position, which both chooses the mode and closes the choice.
     */
    private static void pickMode(ScheduleItemActivity item, int rowId, int position) {
        item.findViewById(rowId).performClick();
        ListView modes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list_view_save_mode);
        modes.getAdapter().getView(position, null, modes).findViewById(R.id.btn_item_save).performClick();
    }

    /** The next time the clock shows hour:minute, as an epoch time. */
    private static long next(int hour, int minute) {
        // For example, at 22:40 a request for 22:30 first gives 22:30 today. That time is not
        // after now, so a day is added and the result is 22:30 tomorrow. A time equal to now also
        // moves to the next day.
        Calendar at = Calendar.getInstance();
        long now = at.getTimeInMillis();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= now) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }

    /**
     * Reads the alarms the shadow alarm manager has recorded, including repeating ones, without
     * waiting for them to fire.
     */
    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /**
     * Picks the alarm whose pending intent targets the given receiver class, comparing the
     * component class name of the saved intent. Fails the test when there is none.
     */
    private ScheduledAlarm alarmFor(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    /**
     * Sends the alarm's pending intent and then idles the main looper, so the receiver has run
     * before the caller's assertions.
     */
    private void fire(Class<?> receiver) throws Exception {
        alarmFor(receiver).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the schedule string under the key the activity reads and closes the store, so the
     * activity opened afterwards starts from this list.
     */
    private void store(String schedules) {
        PreferenceStore store = new PreferenceStore(app);
        store.setValue("NEW_VALUE_1", schedules);
        store.close();
    }

    @Test
    public void addedScheduleTurnedOnArmsBothAlarmsAndTheyApplyItsModes() throws Exception {
        // Wi-Fi starts enabled so that the start alarm's effect of turning it off can be observed.
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        ActivityController<BatterySaverActivity> screen = AppDriver.open(AppDriver.startMain(), R.id.btn_battery_saver, BatterySaverActivity.class);
        BatterySaverActivity saver = screen.get();
        // A fresh install shows a single schedule row, so the added one lands at position 1.
        assertEquals(1, scheduleList(saver).getAdapter().getCount());

        saver.findViewById(R.id.layout_schedule).findViewById(R.id.btn_add).performClick();
        // The add button starts ScheduleItemActivity with an intent, and that intent is used to
        // build the activity so any extras it carries reach it.
        ScheduleItemActivity item = Robolectric.buildActivity(ScheduleItemActivity.class, shadowOf(saver).getNextStartedActivity()).setup().get();
        pickTime(item, R.id.row_start_time, 22, 30);
        pickTime(item, R.id.row_end_time, 6, 15);
        pickMode(item, R.id.row_start_mode, 2);
        pickMode(item, R.id.row_end_mode, 0);
        item.findViewById(R.id.btn_save).performClick();
        // Saving finishes the item screen, but the list only changes once the saver screen
        // resumes.
        assertTrue(item.isFinishing());
        screen.pause().resume();
        assertEquals(2, scheduleList(saver).getAdapter().getCount());
        assertEquals(app.getString(R.string.mode_extra), ((TextView) scheduleRow(saver, 1).findViewById(R.id.schedule_mode)).getText().toString());

        scheduleRow(saver, 1).findViewById(R.id.icon_more).performClick();
        Intent edit = shadowOf(saver).getNextStartedActivity();
        // Opening the row's menu sends its list position as "modeEdit", here 1 for the second row.
        assertEquals(1, edit.getIntExtra("modeEdit", -1));
        item = Robolectric.buildActivity(ScheduleItemActivity.class, edit).setup().get();
        assertEquals("22:30", ((TextView) item.findViewById(R.id.tv_start_time)).getText().toString());
        // Only the start time is changed. The row then shows 23:00 with the end time 06:15 kept
        // from the first save.
        pickTime(item, R.id.row_start_time, 23, 0);
        item.findViewById(R.id.btn_save).performClick();
        screen.pause().resume();
        assertEquals("23:00 - 06:15", ((TextView) scheduleRow(saver, 1).findViewById(R.id.schedule_time)).getText().toString());

        // Turning the row on arms one alarm for each receiver, at the next 23:00 and 06:15 from
        // now.
        scheduleRow(saver, 1).findViewById(R.id.btn_item_schedule).performClick();
        assertEquals(2, alarms().size());
        assertEquals(next(23, 0), alarmFor(AlarmReceiverStart.class).getTriggerAtMs());
        assertEquals(next(6, 15), alarmFor(AlarmReceiverEnd.class).getTriggerAtMs());
        // Only the start alarm's interval is checked. It repeats every 24 hours.
        assertEquals(DAY, alarmFor(AlarmReceiverStart.class).getIntervalMs());

        fire(AlarmReceiverStart.class);
        assertFalse(wifi.isWifiEnabled());
        // The start mode sets brightness to 20 % of 255, which in integer arithmetic is 51, and
        // sets the screen-off timeout to 30 s.
        assertEquals(20 * 255 / 100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(30000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
        fire(AlarmReceiverEnd.class);
        // The end mode switches brightness mode to 1, which is automatic brightness in the
        // platform settings, and sets a one-minute timeout.
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }

    /** Turning one schedule on turns the other off; a start already passed today fires tomorrow; off cancels. */
    @Test
    public void onlyOneScheduleIsOnAndAPassedStartMovesToTomorrow() {
        // The start is set one minute in the past and truncated to the minute. For example, at
        // 10:30:45 the start is 10:29, so it next falls at 10:29:00 tomorrow, which is now plus a
        // day minus 105 s.
        Calendar passed = Calendar.getInstance();
        long now = passed.getTimeInMillis();
        passed.add(Calendar.MINUTE, -1);
        Calendar later = Calendar.getInstance();
        later.add(Calendar.HOUR_OF_DAY, 1);
        // Row 0 is on and row 1 is off. Row 1's start hour and minute come from `passed`, its end
        // from `later`.
        store("true_1_0_2_0_2_1@false_" + passed.get(Calendar.HOUR_OF_DAY) + "_" + passed.get(Calendar.MINUTE) + "_"
                + later.get(Calendar.HOUR_OF_DAY) + "_" + later.get(Calendar.MINUTE) + "_3_1@");
        BatterySaverActivity saver = AppDriver.open(AppDriver.startMain(), R.id.btn_battery_saver, BatterySaverActivity.class).get();

        scheduleRow(saver, 1).findViewById(R.id.btn_item_schedule).performClick();
        PreferenceStore store = new PreferenceStore(app);
        // Turning row 1 on rewrites the stored string so that row 0's flag becomes false and row
        // 1's becomes true.
        assertTrue(store.getValue("NEW_VALUE_1").startsWith("false_1_0_2_0_2_1@true_"));
        store.close();
        assertEquals(2, alarms().size());
        long start = alarmFor(AlarmReceiverStart.class).getTriggerAtMs();
        // The start must land within the last two minutes before now plus one day, the window the
        // truncation above allows.
        assertTrue(start > now + DAY - 2 * 60 * 1000 && start <= now + DAY);
        long end = alarmFor(AlarmReceiverEnd.class).getTriggerAtMs();
        // The end time, one hour ahead and truncated to the minute, stays today, so it falls after
        // now and no later than an hour from now.
        assertTrue(end > now && end <= now + 60 * 60 * 1000);

        // A second click on the same switch turns the schedule off and cancels both alarms.
        scheduleRow(saver, 1).findViewById(R.id.btn_item_schedule).performClick();
        assertTrue(alarms().isEmpty());
    }

    /** Recreated by the system, the screen stays open and its schedule still turns on. */
    @Test
    public void recreatedScreenStaysAndItsScheduleTurnsOn() {
        ActivityController<BatterySaverActivity> screen = AppDriver.open(AppDriver.startMain(), R.id.btn_battery_saver, BatterySaverActivity.class);
        // Recreation destroys the activity and builds a new instance, so the row is read from
        // `screen.get()` afterwards rather than from a saved reference.
        screen.recreate();
        assertFalse(screen.get().isFinishing());
        scheduleRow(screen.get(), 0).findViewById(R.id.btn_item_schedule).performClick();
        // Row 0 is the default schedule shown on first start. Turning it on after recreation still
        // arms both alarms.
        assertEquals(2, alarms().size());
    }

    /** With no schedule on, the start alarm applies mode 2 (sleep) and the end alarm mode 1 (normal). */
    @Test
    public void receiversFallBackWhenNoScheduleIsOn() {
        // No schedule has been stored in this test, so the start receiver has no row that is on to
        // read.
        new AlarmReceiverStart().onReceive(app, new Intent(app, AlarmReceiverStart.class));
        // The fallback start mode gives brightness 10 * 255 / 100, which is 25, and a 15 s
        // timeout.
        assertEquals(10 * 255 / 100, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(15000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));

        // A stored row whose flag is false still counts as no schedule on, so the end receiver
        // falls back as well.
        store("false_0_0_8_0_3_3@");
        new AlarmReceiverEnd().onReceive(app, new Intent(app, AlarmReceiverEnd.class));
        assertEquals(1, Settings.System.getInt(settings, Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
        assertEquals(60000, Settings.System.getInt(settings, Settings.System.SCREEN_OFF_TIMEOUT, -1));
    }
}
