/*
 * Runs the app's settings screen: a scrolling list of rows and switches backed by string values in
 * a PreferenceStore. It also opens the screens for the other settings and keeps the notification
 * in step by broadcasting update intents. onCreate finds every view, routes each row's click
 * through one shared listener and binds the switch listeners. It then syncs the switches from the
 * store, applies the theme and, when in-app purchase is shown, loads a native ad. onResume repeats
 * the theme, settings and language steps, so values changed by other screens show up when the user
 * returns. Switches are set with setCheckedNoEvent when syncing, so their change listeners run
 * only on user toggles.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mbus.fastbattery.masterdoctor.ActivityQC;
import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;
import mbus.fastbattery.masterdoctor.widget.MyAdminReceiver;

/**
 * Views must be looked up before bindSwitchListeners, refreshSettings and updateTemperatureUnit
 * run, because each of them uses the fields directly.
 */
public class SettingActivity extends Activity {

    /**
     * Created in onCreate and closed and nulled in onDestroy. Every setting is stored as a string
     * and compared with literals such as "true" or "1", so getValue must return non-null for these
     * keys or the equals and parseInt calls throw.
     */
    private PreferenceStore settingsStore;
    private FrameLayout backButton;
    /**
     * Clickable rows looked up in onCreate. Each one gets clickListener, which tells them apart by
     * view id.
     */
    private com.rey.material.widget.RelativeLayout
            getProLayout, fastChargeLayout, saveModeLayout, skillAppLayout,
            appIgnoreLayout,
            chargingCompleteLayout, unplugLayout,
            openNotificationLayout,
            screenLockLayout,
            smartLockLayout,
            buttonWidgetLayout, tempLayout,
            themesLayout, languageLayout, rateUsLayout,
            shareLayout, moreAppLayout, helpLayout;
    /**
     * Switches shown beside some rows. refreshSettings and clickListener set their state with
     * setCheckedNoEvent; the listeners from bindSwitchListeners write to the store or open screens
     * on a user toggle.
     */
    private SwitchButton
            skillAppSwitch,
            chargingCompleteSwitch,
            unplugSwitch,
            openNotificationSwitch,
            screenLockSwitch,
            smartLockSwitch;
    /**
     * Replaced by a new DialogManager each time the info or theme dialog is shown.
     */
    private DialogManager widgetThemeDialog;
    /**
     * Identifies MyAdminReceiver as the device-admin component. devicePolicyManager checks or
     * removes its admin status for the screen lock switch and in refreshSettings.
     */
    private ComponentName adminComponent;
    private DevicePolicyManager devicePolicyManager;
    /**
     * nativeAdView and nativeAdContainer stay null until onAdLoaded runs, which is why onAdClicked
     * null-checks the container.
     */
    private RelativeLayout nativeAdView;
    private LinearLayout nativeAdContainer;
    private NativeAd nativeAd;
    /**
     * Label showing the current temperature unit. It must be assigned before refreshSettings runs,
     * because updateTemperatureUnit writes to it.
     */
    private TextView temperatureUnitView;

    /**
     * Requests one native ad for the placement id in the string resource. Every UI change happens
     * in the listener once the ad arrives. It is only called from onCreate, and only when
     * PurchaseManager.isInAppShown is true.
     */
    private void loadNativeAd() {
        nativeAd = new NativeAd(getApplicationContext(), getString(R.string.facebook_ads_optimize_native));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // On error the listener only logs, so the ad container and dividers keep whatever
                // visibility the layout gives them.
                Log.i("ads.debug", "CleanJunkActivity showNativeAdFb onError = " + adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.i("ads.debug", "CleanJunkActivity showNativeAdFb onAdLoaded");
                // The container is looked up only here, so the field stays null if no ad ever
                // loads.
                nativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
                nativeAdContainer.setVisibility(View.VISIBLE);
                findViewById(R.id.view_divider_1).setVisibility(View.VISIBLE);
                findViewById(R.id.view_divider_2).setVisibility(View.VISIBLE);

                // Add the Ad view into the ad container.
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                // Inflate the Ad view.
                nativeAdView = (RelativeLayout) inflater.inflate(R.layout.native_ad_layout_2, nativeAdContainer, false);
                // Inflated with attachToRoot false so the root comes back as a RelativeLayout,
                // then added to the container by hand.
                nativeAdContainer.addView(nativeAdView);

                // Create native UI using the ad metadata.
                ImageView nativeAdIcon = (ImageView) nativeAdView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
                MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
                TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
                TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
                Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

                // Set the Text.
                nativeAdTitle.setText(nativeAd.getAdTitle());
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                nativeAdBody.setText(nativeAd.getAdBody());
                nativeAdCallToAction.setText(nativeAd.getAdCallToAction());

                // Download and display the ad icon.
                NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);

                // Download and display the cover image.
                nativeAdMedia.setNativeAd(nativeAd);

                // The ad choices container is found in the activity's own view tree, not inside
                // the inflated ad layout.
                LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
                AdChoicesView adChoicesView = new AdChoicesView(getApplicationContext(), nativeAd, true);
                adChoicesContainer.addView(adChoicesView);

                // Register the title and the call to action for clicks.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);
                // Only the title and call-to-action views are registered as clickable, with the
                // whole container as the ad view.
                nativeAd.registerViewForInteraction(nativeAdContainer, clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {
                // One second after a click, hides the ad container and both dividers, which
                // onAdLoaded had made visible.
                new android.os.Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (nativeAdContainer != null) {
                            nativeAdContainer.setVisibility(View.GONE);
                        }
                        findViewById(R.id.view_divider_1).setVisibility(View.GONE);
                        findViewById(R.id.view_divider_2).setVisibility(View.GONE);
                    }
                }, 1000);
            }

            // Impressions need no handling here.
            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // Request an ad
        nativeAd.loadAd();
    }

    /**
     * Shared by the back button and every row. It dispatches on the clicked view's id; an id with
     * no case does nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.icon_back:
                    onBackPressed();
                    break;
                // 1. get pro
                case R.id.fl_get_pro:
                    // inAppHelper is a static field on ActivityQC. When it is null, tapping the
                    // get-pro row does nothing.
                    if (ActivityQC.inAppHelper != null) {
                        ActivityQC.inAppHelper.purchase();
                    }
                    break;
                case R.id.fl_fast_charge:
                    Intent fast = new Intent(getApplicationContext(), FastChargeSettingActivity.class);
                    // The intent is built from the application context, and the new-task flag is
                    // added before starting it.
                    fast.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(fast);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_save_mode:
                    Intent batterySave = new Intent(getApplicationContext(), SaveModeSettingActivity.class);
                    batterySave.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(batterySave);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_skill_app:
                    // Flips SKILL_WHEN_TURN_OFF. Only the exact value "false" becomes "true"; any
                    // other value becomes "false". The switch is set without an event so its
                    // listener does not write the value a second time.
                    if (settingsStore.getValue("SKILL_WHEN_TURN_OFF").equals("false")) {
                        settingsStore.setValue("SKILL_WHEN_TURN_OFF", "true");
                        skillAppSwitch.setCheckedNoEvent(true);
                    } else {
                        settingsStore.setValue("SKILL_WHEN_TURN_OFF", "false");
                        skillAppSwitch.setCheckedNoEvent(false);
                    }
                    break;
                // 2. app ignore
                case R.id.fl_app_ignore:
                    Intent ignore = new Intent(getApplicationContext(), IgnoreAppActivity.class);
                    startActivity(ignore);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                // 3. general
                case R.id.ll_charging_complete_remind:
                    // Here the test is reversed: only the exact value "true" turns the reminder
                    // off, and any other value, such as a missing default, turns it on.
                    if (settingsStore.getValue("CHARGE_COMPLETE_REMIN").equals("true")) {
                        settingsStore.setValue("CHARGE_COMPLETE_REMIN", "false");
                        chargingCompleteSwitch.setCheckedNoEvent(false);
                    } else {
                        settingsStore.setValue("CHARGE_COMPLETE_REMIN", "true");
                        chargingCompleteSwitch.setCheckedNoEvent(true);
                    }
                    break;
                // This row does not change UNPLUG_REMIN itself. It opens UnplugActivity with MODE
                // 1 when the stored value is exactly "false" and MODE 2 otherwise, so the choice
                // is made on that screen.
                case R.id.ll_unplug_remind:
                    Intent unplugIntent = new Intent(getApplicationContext(), UnplugActivity.class);
                    unplugIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (settingsStore.getValue("UNPLUG_REMIN").equals("false")) {
                        unplugIntent.putExtra("MODE", 1);
                    } else {
                        unplugIntent.putExtra("MODE", 2);
                    }
                    startActivity(unplugIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                // Flips NEW_VALUE_3 in the same way as the skill row: "false" becomes "true" and
                // anything else becomes "false".
                case R.id.fl_smart_lock:
                    if (settingsStore.getValue("NEW_VALUE_3").equals("false")) {
                        smartLockSwitch.setCheckedNoEvent(true);
                        settingsStore.setValue("NEW_VALUE_3", "true");
                    } else {
                        smartLockSwitch.setCheckedNoEvent(false);
                        settingsStore.setValue("NEW_VALUE_3", "false");
                    }
                    break;
                // Tapping the row only ever turns the notification on: it stores "true",
                // broadcasts mode 0 and opens NotificationActivity. Only the switch sends mode 1.
                case R.id.fl_open_notification:
                    settingsStore.setValue("SHOW_NOTIFI_TOOLBAR", "true");
                    Intent intent = new Intent();
                    intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
                    intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
                    sendBroadcast(intent);
                    Intent notification = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(notification);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                // Always opens the device-admin screen with KILL false, whatever the current admin
                // status is. Removing admin rights happens only through the switch.
                case R.id.fl_screen_lock:
                    Intent permissionIntent = new Intent(getApplicationContext(), DeviceAdminActivity.class);
                    permissionIntent.putExtra("KILL", false);
                    startActivity(permissionIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_button_widget:
                    widgetThemeDialog = new DialogManager(SettingActivity.this);
                    widgetThemeDialog.showInfoDialog();
                    break;
                case R.id.fl_temp:
                    // Toggles TEMP_UNIT between "2" and "1": "2" becomes "1", and any other value
                    // becomes "2". For example, a stored "1" becomes "2", and
                    // updateTemperatureUnit then shows °F and broadcasts an update.
                    if (settingsStore.getValue("TEMP_UNIT").equalsIgnoreCase("2")) {
                        settingsStore.setValue("TEMP_UNIT", "1");
                    } else {
                        settingsStore.setValue("TEMP_UNIT", "2");
                    }
                    updateTemperatureUnit();
                    break;
                // The theme dialog is given this activity, not just a context.
                case R.id.fl_themes:
                    widgetThemeDialog = new DialogManager(SettingActivity.this);
                    widgetThemeDialog.showThemeDialog(SettingActivity.this);
                    break;
                case R.id.fl_language:
                    Intent language = new Intent(getApplicationContext(), LanguageActivity.class);
                    startActivity(language);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_rate_us:
                    // The store page address is built from the app_package string resource.
                    Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getString(R.string.app_package)));
                    startActivity(rate);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_share:
                    // Shares a plain-text subject and a store link through the system chooser flow
                    // for ACTION_SEND.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_SUBJECT, "I love this app");
                    String shareBody = "https://play.google.com/store/apps/details?id=" + getString(R.string.app_package);
                    share.putExtra(Intent.EXTRA_TEXT, shareBody);
                    startActivity(share);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_more_app:
                    Intent moreApp = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio"));
                    startActivity(moreApp);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
                case R.id.fl_help:
                    // ACTION_SENDTO with a mailto URI and the feedback string resource as the
                    // subject.
                    Intent helpIntent = new Intent(Intent.ACTION_SENDTO);
                    helpIntent.setData(Uri.parse("mailto:feedback@mail.example")); // only email apps should handle this
                    helpIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feed_back_string));
                    startActivity(helpIntent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }

        }
    };

    /**
     * Attaches the change listeners that run when the user toggles a switch directly. It must run
     * after the switches are found in onCreate. The plain settings store the new state as "true"
     * or "false" through string concatenation.
     */
    private void bindSwitchListeners() {
        // skill app
        skillAppSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Stores "true" or "false", matching the literals that refreshSettings and
                // clickListener compare against.
                settingsStore.setValue("SKILL_WHEN_TURN_OFF", "" + isChecked);
            }
        });
        // charging complete remind
        chargingCompleteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                settingsStore.setValue("CHARGE_COMPLETE_REMIN", "" + isChecked);
            }
        });
        // unplug remind
        unplugSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // This listener ignores isChecked. Like the row click, it opens UnplugActivity
                // with MODE 1 when UNPLUG_REMIN is "false" and MODE 2 otherwise. The switch keeps
                // its toggled look until onResume calls refreshSettings, which resets it from the
                // stored value.
                Intent intent = new Intent(getApplicationContext(), UnplugActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (settingsStore.getValue("UNPLUG_REMIN").equals("false")) {
                    intent.putExtra("MODE", 1);
                } else {
                    intent.putExtra("MODE", 2);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
            }
        });
        // open notification
        openNotificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // The value is stored before broadcasting. Checked sends mode 0 and opens
                // NotificationActivity; unchecked sends mode 1 and opens nothing.
                settingsStore.setValue("SHOW_NOTIFI_TOOLBAR", "" + isChecked);
                // send broadcast
                if (isChecked) {
                    Intent intent = new Intent();
                    intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
                    intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
                    sendBroadcast(intent);
                    Intent notification = new Intent(getApplicationContext(), NotificationActivity.class);
                    startActivity(notification);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
                    intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 1);
                    sendBroadcast(intent);
                }
            }
        });
        // screen lock (device admin)
        screenLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Acts on the real admin status, not on isChecked. When admin is not active, it
                // opens the device-admin screen; when it is active, it removes it. On the next
                // onResume, refreshSettings sets the switch from isAdminActive.
                if (!devicePolicyManager.isAdminActive(adminComponent)) {
                    Intent intent = new Intent(getApplicationContext(), DeviceAdminActivity.class);
                    intent.putExtra("KILL", false);
                    startActivity(intent);
                    overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                } else {
                    devicePolicyManager.removeActiveAdmin(adminComponent);
                }
            }
        });
        // smart (switch)
        smartLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
                // Stores the smart lock state under NEW_VALUE_3 as "true" or "false".
                settingsStore.setValue("NEW_VALUE_3", "" + isChecked);
            }
        });
    }

    // Syncs the switches and views with the stored settings.
    public void refreshSettings() {
        // hide the get pro entry
        if (!PurchaseManager.isInAppShown(this)) {
            // refreshSettings runs from onCreate, onResume and selectTheme, so this hide may
            // repeat; hiding an already hidden view has no further effect.
            getProLayout.setVisibility(View.GONE);
            findViewById(R.id.divider_get_pro).setVisibility(View.GONE);
        }
        // show the info dialog once
        if (settingsStore.getValue("FIRST_SHOW").equals("true")) {
            // FIRST_SHOW is written as "false" before the dialog opens. On first launch onCreate
            // and then onResume both call refreshSettings, so the dialog still appears only once.
            settingsStore.setValue("FIRST_SHOW", "false");
            widgetThemeDialog = new DialogManager(SettingActivity.this);
            widgetThemeDialog.showInfoDialog();
        }
        // 1.2 skill app
        if (settingsStore.getValue("SKILL_WHEN_TURN_OFF").equals("false")) {
            // Skill app, notification and smart lock count as on for every value except exactly
            // "false". Charging complete and unplug count as on only for exactly "true".
            skillAppSwitch.setCheckedNoEvent(false);
        } else {
            skillAppSwitch.setCheckedNoEvent(true);
        }
        // 2. charging complete
        if (settingsStore.getValue("CHARGE_COMPLETE_REMIN").equals("true")) {
            chargingCompleteSwitch.setCheckedNoEvent(true);
        } else {
            chargingCompleteSwitch.setCheckedNoEvent(false);
        }
        // 3. unplug remind
        if (settingsStore.getValue("UNPLUG_REMIN").equals("true")) {
            unplugSwitch.setCheckedNoEvent(true);
        } else {
            unplugSwitch.setCheckedNoEvent(false);
        }
        // 4. notification
        if (settingsStore.getValue("SHOW_NOTIFI_TOOLBAR").equals("false")) {
            openNotificationSwitch.setCheckedNoEvent(false);
        } else {
            openNotificationSwitch.setCheckedNoEvent(true);
        }
        // 5. screen lock
        if (devicePolicyManager.isAdminActive(adminComponent)) {
            // The screen lock switch mirrors the live device-admin status, not a stored value.
            screenLockSwitch.setCheckedNoEvent(true);
        } else {
            screenLockSwitch.setCheckedNoEvent(false);
        }
        // 6. smart charge
        if (settingsStore.getValue("NEW_VALUE_3").equals("false")) {
            smartLockSwitch.setCheckedNoEvent(false);
        } else {
            smartLockSwitch.setCheckedNoEvent(true);
        }
        // 7. number temp
        updateTemperatureUnit();
        ((ImageView) this.findViewById(R.id.img_themes)).setImageResource(ThemeColors.themeIcon);
    }

    /**
     * Does nothing when the requested theme matches the stored one. Otherwise it stores the new
     * number, reloads the colours and resyncs the views. For example, a stored "0" and theme 2
     * writes "2". THEMES must hold an integer, or parseInt throws NumberFormatException.
     */
    public void selectTheme(int theme) {
        if (Integer.parseInt(settingsStore.getValue("THEMES")) != theme) {
            settingsStore.setValue("THEMES", "" + theme);
            applyTheme();
            refreshSettings();
        }
    }

    /**
     * Used by applyTheme below API 21. On API 19 and 20 it makes the status bar translucent and
     * changes the placeholder view's layout height to the system status bar height. colorId is
     * passed to setBackgroundColor, so it must be a colour value, not a resource id. Below API 19
     * it does nothing.
     */
    public void applyStatusBar(View statusBar, int colorId) {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // This is 0 when the platform has no status_bar_height dimension.
            int statusBarHeight = getStatusBarHeight();
            ViewGroup.LayoutParams params = statusBar.getLayoutParams();
            params.height = statusBarHeight;
            statusBar.setBackgroundColor(colorId);
        }
    }

    /**
     * Expects a language code, optionally followed by a space and a country code. For example, "pt
     * BR" gives Locale("pt", "BR") and "en" gives Locale("en"); any words after the second are
     * ignored. "N/A" is replaced by the NEW_VALUE_4 value unless that value is "NULL", compared
     * without case. Views are already inflated, so every label is then set again to pick up the
     * new locale's strings.
     */
    public void setLanguage(String language) {
        String oldLanguage = settingsStore.getValue("NEW_VALUE_4");
        if (language.equalsIgnoreCase("N/A") && !oldLanguage.equalsIgnoreCase("NULL")) {
            language = oldLanguage;
        }
        String[] text = language.split(" ");
        Locale myLocale = null;
        if (text.length > 1) {
            myLocale = new Locale(text[0], text[1]);
        } else {
            myLocale = new Locale(text[0]);
        }
        Locale.setDefault(myLocale);
        // A fresh Configuration carrying only the locale is applied to the base context's
        // resources. setText calls after this line resolve strings in the new locale.
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        ((TextView) findViewById(R.id.title_name)).setText(R.string.action_settings);
        ((TextView) findViewById(R.id.tv_battery_doctor)).setText(R.string.battery_doctor);

        ((TextView) findViewById(R.id.tv_get_pro_name)).setText(R.string.get_pro_version);
        ((TextView) findViewById(R.id.tv_get_pro)).setText(R.string.get_pro_version_content);

        ((TextView) findViewById(R.id.tv_fast_charge_extends)).setText(R.string.mode_name_quick_charger);
        ((TextView) findViewById(R.id.tv_mode_name_battery_save)).setText(R.string.mode_name_battery_save);
        ((TextView) findViewById(R.id.tv_skill_app)).setText(R.string.skill_app);
        ((TextView) findViewById(R.id.tv_skill_app_content)).setText(R.string.skill_app_content);

        ((TextView) findViewById(R.id.tv_app_ignore)).setText(R.string.app_ignore);
        ((TextView) findViewById(R.id.tv_app_ignore_content)).setText(R.string.app_ignore_content);

        ((TextView) findViewById(R.id.tv_general)).setText(R.string.general);
        ((TextView) findViewById(R.id.tv_charging_remin)).setText(R.string.charging_remin);
        ((TextView) findViewById(R.id.tv_charging_complete_remind)).setText(R.string.charging_complete);
        ((TextView) findViewById(R.id.tv_unplug_remin)).setText(R.string.unplug_remin);
        ((TextView) findViewById(R.id.tv_show_notifi)).setText(R.string.show_notifi);
        ((TextView) findViewById(R.id.tv_show_notifi_content)).setText(R.string.show_notifi_content);
        ((TextView) findViewById(R.id.tv_screen_lock)).setText(R.string.screen_off_name);
        ((TextView) findViewById(R.id.tv_screen_lock_content)).setText(R.string.screen_off_content);
        ((TextView) findViewById(R.id.tv_smart_lock)).setText(R.string.dialog_smart_charge_title);
        ((TextView) findViewById(R.id.tv_smart_lock_content)).setText(R.string.dialog_smart_charge_tips);
        ((TextView) findViewById(R.id.tv_boost_widget)).setText(R.string.boost_widget);
        ((TextView) findViewById(R.id.tv_boost_widget_content)).setText(R.string.boost_widget_content);
        ((TextView) findViewById(R.id.tv_temperature)).setText(R.string.temperature_unit);
        
        
        ((TextView) findViewById(R.id.tv_theme)).setText(R.string.themes);
        ((TextView) findViewById(R.id.tv_language_name)).setText(R.string.language);
        ((TextView) findViewById(R.id.tv_language)).setText(R.string.language_name);
        
        ((TextView) findViewById(R.id.tv_other)).setText(R.string.other);
        ((TextView) findViewById(R.id.tv_rate)).setText(R.string.rate);
        ((TextView) findViewById(R.id.tv_rate_us)).setText(R.string.rate_content);

        ((TextView) findViewById(R.id.tv_share_name)).setText(R.string.share);
        ((TextView) findViewById(R.id.tv_share)).setText(R.string.share_content);

        ((TextView) findViewById(R.id.tv_more_app_name)).setText(R.string.more_app);
        ((TextView) findViewById(R.id.tv_more_app)).setText(R.string.more_app_content);

        ((TextView) findViewById(R.id.tv_help_name)).setText(R.string.feedback);
        ((TextView) findViewById(R.id.tv_help)).setText(R.string.feedback_content);
    }

    /**
     * ThemeColors.load runs first, because the colour fields read below come from ThemeColors.
     * From API 21 the window's status bar is coloured directly; older versions colour a
     * placeholder view through applyStatusBar. Typefaces are created from assets on every call,
     * which includes each onResume. Section headers get the condensed bold face and row texts get
     * the regular face.
     */
    public void applyTheme() {
        ThemeColors.load(this);
        // status bar
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ThemeColors.statusBarColor);
        } else {
            View statusBar = findViewById(R.id.statusBarBackground);
            applyStatusBar(statusBar, ThemeColors.statusBarColor);
        }
        // The frameview view gets the same colour as the status bar.
        findViewById(R.id.frameview).setBackgroundColor(ThemeColors.statusBarColor);
        Typeface robotoCondensedBold = Typeface.createFromAsset(getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        Typeface robotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");

        // bold headers
        ((TextView) findViewById(R.id.title_name)).setTypeface(robotoCondensedBold);
        //battery doctor
        ((TextView) findViewById(R.id.tv_battery_doctor)).setTypeface(robotoCondensedBold);
        //charging remind
        ((TextView) findViewById(R.id.tv_charging_remin)).setTypeface(robotoCondensedBold);
        //general
        ((TextView) findViewById(R.id.tv_general)).setTypeface(robotoCondensedBold);
        //other
        ((TextView) findViewById(R.id.tv_other)).setTypeface(robotoCondensedBold);
        //temp unit
        ((TextView) findViewById(R.id.tv_temperature_unit)).setTypeface(robotoCondensedBold);


        //get pro
        ((TextView) findViewById(R.id.tv_get_pro_name)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_get_pro)).setTypeface(robotoRegular);

        ((TextView) findViewById(R.id.tv_fast_charge_extends)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_mode_name_battery_save)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_skill_app)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_skill_app_content)).setTypeface(robotoRegular);
        //app ignore
        ((TextView) findViewById(R.id.tv_app_ignore)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_app_ignore_content)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_charging_complete_remind)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_unplug_remin)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_show_notifi)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_show_notifi_content)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_boost_widget)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_boost_widget_content)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_temperature)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_theme)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_language_name)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_language)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_rate)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_rate_us)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_share_name)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_share)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_more_app_name)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_more_app)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_help_name)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_help)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_screen_lock)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_screen_lock_content)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_smart_lock)).setTypeface(robotoRegular);
        ((TextView) findViewById(R.id.tv_smart_lock_content)).setTypeface(robotoRegular);
    }

    /**
     * Looks up the platform's status_bar_height dimension by name. getIdentifier returns 0 when it
     * is missing, so the method returns 0 in that case.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Shows °C when TEMP_UNIT parses to 1 and °F for any other integer; a non-numeric value throws
     * NumberFormatException. It always sends the mode-0 notification update, including from
     * refreshSettings, so each resume broadcasts once.
     */
    public void updateTemperatureUnit() {
        if (Integer.parseInt(settingsStore.getValue("TEMP_UNIT")) == 1) {
            temperatureUnitView.setText("\u00B0C");
        } else {
            temperatureUnitView.setText("\u00B0F");
        }
        Intent intent = new Intent();
        intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
        intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", 0);
        sendBroadcast(intent);
    }

    /**
     * Reads the LANGUAGE key. setLanguage's "N/A" fallback reads a different key, NEW_VALUE_4.
     */
    public void applySavedLanguage() {
        String key = "LANGUAGE";
        String language = settingsStore.getValue(key);
        setLanguage(language);
    }

    /**
     * Passes every result to the static in-app helper, which the get-pro row uses to start a
     * purchase. When the helper is null, results are dropped.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (ActivityQC.inAppHelper != null) {
            ActivityQC.inAppHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // -1 is Activity.RESULT_OK. It is set before super.onBackPressed so the caller receives it
        // when this activity finishes. The exit animation is set after the finish is requested.
        setResult(-1, new Intent());
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_out_left, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout and store must exist before views are found, and switches and
        // temperatureUnitView must be assigned before bindSwitchListeners and refreshSettings use
        // them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // Uses the application context, so the store's lifetime is managed only by the close in
        // onDestroy.
        settingsStore = new PreferenceStore(getApplicationContext());

        // Both are needed before refreshSettings, which reads the admin status for the screen lock
        // switch.
        devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        adminComponent = new ComponentName(this, MyAdminReceiver.class);

        backButton = (FrameLayout) findViewById(R.id.icon_back);
        backButton.setOnClickListener(clickListener);
        getProLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_get_pro);
        fastChargeLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_fast_charge);
        saveModeLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_save_mode);
        skillAppLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_skill_app);
        appIgnoreLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_app_ignore);
        chargingCompleteLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.ll_charging_complete_remind);
        unplugLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.ll_unplug_remind);
        openNotificationLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_open_notification);
        screenLockLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_screen_lock);
        smartLockLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_smart_lock);
        buttonWidgetLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_button_widget);
        tempLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_temp);
        themesLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_themes);
        languageLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_language);
        rateUsLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_rate_us);
        shareLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_share);
        moreAppLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_more_app);
        helpLayout = (com.rey.material.widget.RelativeLayout) findViewById(R.id.fl_help);

        getProLayout.setOnClickListener(clickListener);
        fastChargeLayout.setOnClickListener(clickListener);
        saveModeLayout.setOnClickListener(clickListener);
        skillAppLayout.setOnClickListener(clickListener);

        appIgnoreLayout.setOnClickListener(clickListener);
        chargingCompleteLayout.setOnClickListener(clickListener);
        unplugLayout.setOnClickListener(clickListener);
        openNotificationLayout.setOnClickListener(clickListener);
        screenLockLayout.setOnClickListener(clickListener);
        smartLockLayout.setOnClickListener(clickListener);
        buttonWidgetLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);
        themesLayout.setOnClickListener(clickListener);
        languageLayout.setOnClickListener(clickListener);
        rateUsLayout.setOnClickListener(clickListener);
        shareLayout.setOnClickListener(clickListener);
        moreAppLayout.setOnClickListener(clickListener);
        helpLayout.setOnClickListener(clickListener);

        skillAppSwitch = (SwitchButton) findViewById(R.id.switch_enable_skill_app);
        chargingCompleteSwitch = (SwitchButton) findViewById(R.id.switch_enable_charging_complete_remind);
        unplugSwitch = (SwitchButton) findViewById(R.id.switch_enable_unplug_remind);
        openNotificationSwitch = (SwitchButton) findViewById(R.id.switch_enable_open_notification);
        screenLockSwitch = (SwitchButton) findViewById(R.id.switch_enable_screen_lock);
        smartLockSwitch = (SwitchButton) findViewById(R.id.switch_enable_smart_lock);
        bindSwitchListeners();
        // Assigned just before refreshSettings, whose updateTemperatureUnit call writes to this
        // view.
        temperatureUnitView = findViewById(R.id.tv_temperature_unit);
        refreshSettings();
        applyTheme();
        // The ad loads under the same condition that keeps the get-pro row visible.
        if (PurchaseManager.isInAppShown(getApplicationContext())) {
            loadNativeAd();
        }
    }

    @Override
    public void onDestroy() {
        // The null check and reset mean close runs at most once, even if onDestroy is entered
        // again.
        if (settingsStore != null) {
            settingsStore.close();
            settingsStore = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // No extra work on pause; settings are written as soon as they change.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the get-pro row and its divider whenever PurchaseManager says in-app purchase is
        // not shown; refreshSettings checks the same condition.
        if (!PurchaseManager.isInAppShown(getApplicationContext())) {
            getProLayout.setVisibility(View.GONE);
            findViewById(R.id.divider_get_pro).setVisibility(View.GONE);
        }
        // Theme first, so ThemeColors.load runs before refreshSettings reads
        // ThemeColors.themeIcon. Then the switches are resynced with values other screens may have
        // changed, and finally the labels are redrawn in the saved language.
        applyTheme();
        refreshSettings();
        applySavedLanguage();
    }
}
