/*
 * Opens the settings screen from the main screen and checks that each choice made there is stored
 * and shown again. Choices are read back in three ways: preference values through `stored`, widget
 * state through `text`, `checked` and `barColor`, and dialogs through ShadowDialog. An info dialog
 * appears when settings open on a fresh install. The first test answers it and checks that it does
 * not return, while `openSettings` dismisses it for every other test. Sub-screens such as
 * language, unplug, notification, device admin and save mode are opened with AppDriver from a
 * clicked view. Their effect is checked after a pause and resume of the settings screen, which is
 * when it rereads its values.
 */
package mbus.fastbattery.masterdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import mbus.fastbattery.masterdoctor.ActivityQC;
import mbus.fastbattery.masterdoctor.AppDriver;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.widget.MyAdminReceiver;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    /** Theme, language and unit chosen in the settings are shown on reopening; get pro ends unpaid. */
    @Test
    public void choicesSurviveReopeningAndGetProEndsUnpaid() {
        // The same main screen is used to open settings twice, so the second opening follows the
        // first one's stored state.
        ActivityQC main = AppDriver.startMain();
        ActivityController<SettingActivity> first = AppDriver.open(main, R.id.btn_settings, SettingActivity.class);
        SettingActivity settings = first.get();
        Dialog info = ShadowDialog.getLatestDialog();
        // Pressing OK closes the info dialog that appears the first time settings open.
        info.findViewById(R.id.btn_ok).performClick();
        assertFalse(info.isShowing());

        // The theme already in use changes nothing; red (7) recolours the screen.
        settings.findViewById(R.id.fl_themes).performClick();
        Dialog themes = ShadowDialog.getLatestDialog();
        // In the theme dialog the tick is shown on the theme in use, which is the one whose marker
        // is `checked_5`.
        assertEquals(View.VISIBLE, themes.findViewById(R.id.checked_5).getVisibility());
        themes.findViewById(R.id.ll_theme_cyan).performClick();
        // The cyan colour asserted here is the frame background that was already shown before the
        // choice.
        assertEquals(0xFF0097A7, barColor(settings, R.id.frameview));
        settings.findViewById(R.id.fl_themes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_theme_red).performClick();
        assertEquals(0xFFD32F2F, barColor(settings, R.id.frameview));

        // One click on the temperature row switches the unit, which reads °F on reopening.
        settings.findViewById(R.id.fl_temp).performClick();
        ActivityController<LanguageActivity> language = AppDriver.open(settings, R.id.fl_language, LanguageActivity.class);
        language.get().findViewById(R.id.btn_de).performClick();
        assertEquals(View.VISIBLE, language.get().findViewById(R.id.img_de).getVisibility());
        // Leaving the language screen does not refresh settings, so the pause and resume that
        // follow are needed before the new language shows.
        language.get().findViewById(R.id.btn_back).performClick();
        first.pause().resume();

        settings.findViewById(R.id.fl_get_pro).performClick();
        // In the test environment the purchase fails, and the toast text is compared character for
        // character, including its spacing.
        assertEquals("Purchase failed , please try again a later", ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.icon_back).performClick();
        assertTrue(settings.isFinishing());
        // The first settings instance is fully destroyed, so the values shown next must come from
        // storage.
        first.pause().stop().destroy();

        // The latest dialog is captured before reopening. If it is the same object afterwards, no
        // new info dialog was shown.
        Dialog last = ShadowDialog.getLatestDialog();
        SettingActivity again = AppDriver.open(main, R.id.btn_settings, SettingActivity.class).get();
        assertSame("the info dialog shows once", last, ShadowDialog.getLatestDialog());
        assertEquals("\u00B0F", text(again, R.id.tv_temperature_unit));
        assertEquals("Deutsch", text(again, R.id.tv_language));
        // Choosing German also changes the process's default locale, not only the label in
        // settings.
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals(0xFFD32F2F, barColor(again, R.id.frameview));
        // The get-pro row stays visible because the purchase did not complete.
        assertEquals(View.VISIBLE, again.findViewById(R.id.fl_get_pro).getVisibility());
        // The main screen's action bar takes a lighter red than the settings frame, which shows
        // the theme applies outside settings as well.
        assertEquals(0xFFF44336, barColor(AppDriver.startMain(), R.id.layout_action_bar));
    }

    /** On a German device the "Default" language is German, before and after another choice. */
    @Test
    @Config(qualifiers = "de")
    public void defaultLanguageIsTheDevicesOwn() {
        // The device locale is German for this test, and the label is checked on two separate
        // openings.
        ActivityController<SettingActivity> first = openSettings();
        assertEquals("Deutsch", text(first.get(), R.id.tv_language));
        first.pause().stop().destroy();
        ActivityController<SettingActivity> c = openSettings();
        SettingActivity settings = c.get();
        assertEquals("Deutsch", text(settings, R.id.tv_language));

        AppDriver.open(settings, R.id.fl_language, LanguageActivity.class).get().findViewById(R.id.btn_ja).performClick();
        c.pause().resume();
        // After the Japanese choice, the row shows that language's own name.
        assertEquals("\u65E5\u672C\u8A9E", text(settings, R.id.tv_language));
        // Picking the default choice brings the label back to the device's language, German.
        AppDriver.open(settings, R.id.fl_language, LanguageActivity.class).get().findViewById(R.id.btn_default).performClick();
        c.pause().resume();
        assertEquals("Deutsch", text(settings, R.id.tv_language));
    }

    /** Unplug row: MODE 1 offers "on" while UNPLUG_REMIN is "false", MODE 2 "off" otherwise; cancel keeps it. */
    @Test
    public void unplugRowOffersTheOppositeOfTheStoredReminder() {
        ActivityController<SettingActivity> c = openSettings();
        SettingActivity settings = c.get();
        // With no value stored, the reminder switch starts off.
        assertFalse(checked(settings, R.id.switch_enable_unplug_remind));

        UnplugActivity on = AppDriver.open(settings, R.id.ll_unplug_remind, UnplugActivity.class).get();
        // Because the reminder is not on, the screen is opened in MODE 1 and offers to turn it on.
        assertEquals(1, on.getIntent().getIntExtra("MODE", 0));
        assertEquals(on.getString(R.string.unplug_turn_on), text(on, R.id.tv_message));
        on.findViewById(R.id.btn_ok).performClick();
        assertTrue(on.isFinishing());
        c.pause().resume();
        // OK stores the string "true", not a boolean.
        assertEquals("true", stored("UNPLUG_REMIN"));
        assertTrue(checked(settings, R.id.switch_enable_unplug_remind));

        UnplugActivity off = AppDriver.open(settings, R.id.ll_unplug_remind, UnplugActivity.class).get();
        // Once the reminder is stored as on, the same row opens MODE 2 instead.
        assertEquals(2, off.getIntent().getIntExtra("MODE", 0));
        off.findViewById(R.id.btn_cancel).performClick();
        // Cancel finishes without writing, so the stored value is still "true".
        assertEquals("true", stored("UNPLUG_REMIN"));
        // Clicking the switch itself opens the same screen as clicking the row.
        off = AppDriver.open(settings, R.id.switch_enable_unplug_remind, UnplugActivity.class).get();
        assertEquals(off.getString(R.string.unplug_turn_off), text(off, R.id.tv_message));
        off.findViewById(R.id.btn_ok).performClick();
        c.pause().resume();
        assertEquals("false", stored("UNPLUG_REMIN"));
        assertFalse(checked(settings, R.id.switch_enable_unplug_remind));
    }

    /** Rows and switches store "true"/"false"; notification and screen-lock follow their screens. */
    @Test
    public void togglesStoreTheirStringsAndFollowTheirScreens() {
        ActivityController<SettingActivity> c = openSettings();
        SettingActivity settings = c.get();
        // Missing values: skill app and smart charge on, charging complete off.
        settings.findViewById(R.id.fl_skill_app).performClick();
        settings.findViewById(R.id.ll_charging_complete_remind).performClick();
        settings.findViewById(R.id.fl_smart_lock).performClick();
        // Each row click inverts the value read for a missing key and stores the result as a
        // string.
        assertEquals("false", stored("SKILL_WHEN_TURN_OFF"));
        assertEquals("true", stored("CHARGE_COMPLETE_REMIN"));
        assertEquals("false", stored("NEW_VALUE_3"));
        // The switches flip the same keys the rows just wrote, bringing skill-app back to "true"
        // and charging-complete back to "false".
        settings.findViewById(R.id.switch_enable_skill_app).performClick();
        settings.findViewById(R.id.switch_enable_charging_complete_remind).performClick();
        assertEquals("true", stored("SKILL_WHEN_TURN_OFF"));
        assertEquals("false", stored("CHARGE_COMPLETE_REMIN"));
        c.pause().resume();
        assertTrue(checked(settings, R.id.switch_enable_skill_app));
        assertFalse(checked(settings, R.id.switch_enable_charging_complete_remind));
        // The smart-lock switch, whose value is stored under "NEW_VALUE_3", reads off after the
        // row click above.
        assertFalse(checked(settings, R.id.switch_enable_smart_lock));

        NotificationActivity notification = AppDriver.open(settings, R.id.fl_open_notification, NotificationActivity.class).get();
        CompoundButton toolbar = (CompoundButton) notification.findViewById(R.id.switch_notification);
        // With no stored value, the toolbar switch starts checked.
        assertTrue(toolbar.isChecked());
        toolbar.performClick();
        assertEquals("false", stored("SHOW_NOTIFI_TOOLBAR"));
        // The last broadcast sent by the application is taken as the one from this click.
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent update = sent.get(sent.size() - 1);
        assertEquals("POWER_DOCTOR_NOTIFICATION_UPDATE", update.getAction());
        // The notification update carries mode 1 with the toolbar turned off.
        assertEquals(1, update.getIntExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", -1));
        c.pause().resume();
        assertFalse(checked(settings, R.id.switch_enable_open_notification));

        DeviceAdminActivity admin = AppDriver.open(settings, R.id.fl_screen_lock, DeviceAdminActivity.class).get();
        // The admin screen asks the system to add MyAdminReceiver as a device administrator and
        // waits for the result.
        Intent request = shadowOf(admin).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        ComponentName receiver = new ComponentName(settings, MyAdminReceiver.class);
        assertEquals(receiver, request.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        DevicePolicyManager dpm = (DevicePolicyManager) settings.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The receiver is made an active admin before RESULT_OK is delivered, so the screen finds
        // it granted when it handles the result.
        shadowOf(dpm).setActiveAdmin(receiver);
        shadowOf(admin).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(admin.isFinishing());
        c.pause().resume();
        // After resume the screen-lock switch reflects the granted admin.
        assertTrue(checked(settings, R.id.switch_enable_screen_lock));
    }

    /** The save-mode list stores the picked mode's id, the level dialog its level; both are shown again. */
    @Test
    public void saveModeAndLevelDialogsStoreTheirValues() {
        SettingActivity settings = openSettings().get();
        SaveModeSettingActivity saveMode = AppDriver.open(settings, R.id.fl_save_mode, SaveModeSettingActivity.class).get();
        // With nothing stored, the mode reads "Normal Mode" and the level is empty.
        assertEquals("Normal Mode", text(saveMode, R.id.tv_mode_value));
        assertEquals("", text(saveMode, R.id.tv_level_value));

        saveMode.findViewById(R.id.row_mode).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // Picking a mode in the list opens a confirmation dialog on top of it.
        pickMode(list, 2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Cancel closes only the confirmation: the list stays open and the stored mode is still
        // "1".
        assertTrue(list.isShowing());
        assertEquals("1", stored("SAVE_MODE_WILL_RUN"));
        // Confirming the item at position 1 with Set stores "2", closes the list and shows "Sleep
        // Mode".
        pickMode(list, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_set).performClick();
        assertFalse(list.isShowing());
        assertEquals("2", stored("SAVE_MODE_WILL_RUN"));
        assertEquals("Sleep Mode", text(saveMode, R.id.tv_mode_value));

        saveMode.findViewById(R.id.row_level).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fl_level_15).performClick();
        // The level is stored with its percent sign, as "15%".
        assertEquals("15%", stored("BATTERY_SAVE_LEVEL"));
        assertEquals("15%", text(saveMode, R.id.tv_level_value));

        SaveModeSettingActivity again = AppDriver.open(settings, R.id.fl_save_mode, SaveModeSettingActivity.class).get();
        assertEquals("Sleep Mode", text(again, R.id.tv_mode_value));
        assertEquals("15%", text(again, R.id.tv_level_value));
        again.findViewById(R.id.row_level).performClick();
        // Reopening the level dialog ticks the stored 15 % entry.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.img_level_15).getVisibility());
    }

    /**
     * Dismisses the dialog shown when settings open, which on the fresh state of each test is the
     * info dialog, so the helpers below act on the screen itself.
     */
    private static ActivityController<SettingActivity> openSettings() {
        ActivityController<SettingActivity> c = AppDriver.open(AppDriver.startMain(), R.id.btn_settings, SettingActivity.class);
        ShadowDialog.getLatestDialog().dismiss();
        return c;
    }

    /**
     * Presses the save button inside the list item at the given position, the same path a user tap
     * takes.
     */
    private static void pickMode(Dialog list, int position) {
        ListView view = (ListView) list.findViewById(R.id.list_view_save_mode);
        view.getAdapter().getView(position, null, view).findViewById(R.id.btn_item_save).performClick();
    }

    /**
     * Opens a new store for each read and closes it again, so a test can interleave reads with
     * screen actions.
     */
    private static String stored(String key) {
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());
        String value = store.getValue(key);
        store.close();
        return value;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Throws ClassCastException if the view is not a CompoundButton.
     */
    private static boolean checked(Activity activity, int id) {
        return ((CompoundButton) activity.findViewById(id)).isChecked();
    }

    /**
     * Reads the colour only when the background is a plain ColorDrawable. Any other background
     * fails the cast.
     */
    private static int barColor(Activity activity, int id) {
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }
}
