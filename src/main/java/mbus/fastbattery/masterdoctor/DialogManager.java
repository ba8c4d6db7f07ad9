/*
 * Builds and shows the app's modal dialogs for one host activity, then sends each choice back to
 * that activity, to a fragment or to the key-value PreferenceStore. Each show method inflates a
 * layout into a new Dialog kept in the shared dialog field, applies the typefaces loaded once by
 * the constructor, wires click listeners and calls show(). Because the listeners dismiss through
 * that field, they act on whichever dialog was built last. Several dialogs cast the host activity
 * or a passed fragment to the concrete screen class they report to. Dialogs that touch settings
 * keep one open store in the prefs field, and a button or a cancel later closes it and sets it to
 * null.
 */
package mbus.fastbattery.masterdoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.adapter.ModeAdapter;
import mbus.fastbattery.masterdoctor.activity.AddModeActivity;
import mbus.fastbattery.masterdoctor.activity.CleanJunkActivity;
import mbus.fastbattery.masterdoctor.activity.SaveModeSettingActivity;
import mbus.fastbattery.masterdoctor.activity.ScheduleItemActivity;
import mbus.fastbattery.masterdoctor.activity.SettingActivity;
import mbus.fastbattery.masterdoctor.activity.SaveModeFragment;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.cache.FileListAdapter;
import mbus.fastbattery.masterdoctor.cache.SizeFormatter;
import mbus.fastbattery.masterdoctor.cache.JunkFileRegistry;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Each instance is bound to the activity given to its constructor. That activity is the context
 * for every Dialog and inflater it creates, so it must outlive any dialog shown from here. The
 * class keeps no list of open dialogs, only the last one built.
 */
public class DialogManager {
    /**
     * Bold condensed font used for dialog titles and button labels in every show method.
     */
    private Typeface titleTypeface;
    /**
     * Dialog built most recently by any show method. Every show method overwrites it, and every
     * listener below calls dismiss() on this field rather than on a local variable. A click
     * therefore closes the dialog built last, which is the one holding the clicked view as long as
     * only one dialog from this manager is open at a time.
     */
    private Dialog dialog;
    private Activity activity = null;
    /**
     * Regular font used for body text, row labels and value fields.
     */
    private Typeface regularTypeface;
    private Typeface robotoTypeface;
    private Typeface condensedTypeface;
    /**
     * Store opened by the dialog currently using it, or null. Every close path checks for null,
     * closes the store and then sets the field to null. Because of that, a button that closes it
     * followed by a later cancel does not close it a second time.
     */
    private PreferenceStore prefs;
    /**
     * Adapter created by the save-mode and schedule list dialogs. It is public so other code can
     * reach the list that the current dialog shows.
     */
    public ModeAdapter saveModeAdapter;
    /**
     * List view of the most recent list dialog. It is reassigned on every call to one of the two
     * list dialogs.
     */
    ListView listView;
    /**
     * Starts as an empty list. It is replaced by the modes read from the store each time a list
     * dialog opens, and the adapter is built on that same list object.
     */
    public ArrayList<AlarmSettings> modes = new ArrayList<>();
    /**
     * Row index passed to showEditMenuDialog. The delete and edit listeners read this field when
     * clicked, not when created, so a later call with another index changes what an older menu
     * acts on.
     */
    private int itemIndex;
    /**
     * Current page of the charging tips, from 1 to 4. The back and next listeners share it, so
     * they move from wherever the other one left it.
     */
    private int tipStep;
    /**
     * Title, content and the two navigation buttons of the tips dialog are kept as fields so the
     * back and next listeners can rewrite text and visibility after the dialog is shown.
     */
    private TextView titleView;
    private TextView contentView;
    private FrameLayout backButton;
    private FrameLayout nextButton;
    /**
     * Set to true once the user chooses to open the usage access settings. Nothing in this class
     * sets it back to false, so for this manager every later dismissal of the usage dialog also
     * skips the activity callback.
     */
    boolean usageSettingsOpened = false;
    // A dialog that holds the store open closes it too when it is left with back or an outside
    // touch.
    private final DialogInterface.OnCancelListener closePrefsOnCancel = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface d) {
            // Only cancel() fires this listener; dismiss() does not. So the buttons that call
            // dismiss() must close the store themselves, and this check just avoids touching a
            // store a button already closed.
            if (prefs != null) {
                prefs.close();
                prefs = null;
            }
        }
    };

    /**
     * The four typefaces are read from the caller's assets once here, so every dialog from this
     * manager reuses the same objects instead of loading the font files again. The fonts must
     * exist under assets/fonts or createFromAsset fails during construction.
     */
    public DialogManager(Activity caller) {
        activity = caller;
        condensedTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        robotoTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        regularTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        titleTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }

    /**
     * Turns a byte count into a short human-readable size using the platform Formatter and the
     * activity's locale. Only the app details dialog calls it.
     */
    private String formatSize(long arg) {
        return Formatter.formatFileSize(activity, arg);
    }

    /**
     * Asks the user to grant usage access. The OK button opens the system usage access screen with
     * request code 1. Any other way of closing the dialog makes the host, which must be a
     * CleanJunkActivity, handle the refusal through onPermissionDialogDismissed.
     */
    public void showUsageAccessDialog() {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.permission_request_dialog, null, false);

        // An outside touch cannot close this prompt, but the back key still can, because the
        // dialog stays cancelable. That path reaches the dismiss listener with the flag still
        // false, so it counts as a refusal.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        title.setTypeface(titleTypeface);
        TextView tvApp = (TextView) layout.findViewById(R.id.tv_app);
        tvApp.setTypeface(regularTypeface);
        TextView tvState = (TextView) layout.findViewById(R.id.tv_state);
        tvState.setTypeface(regularTypeface);
        TextView tvOK = (TextView) layout.findViewById(R.id.tv_ok);
        tvOK.setTypeface(titleTypeface);
        LinearLayout btnOK = (LinearLayout) layout.findViewById(R.id.btn_ok);
        final TextView content = (TextView) layout.findViewById(R.id.tv_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be set before dismiss() below, because dismiss() runs the dismiss
                // listener at once. If the order were swapped, pressing OK would also report a
                // refusal to the activity.
                usageSettingsOpened = true;
                // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack once
                // the user leaves it. The result comes back to the host activity under request
                // code 1.
                activity.startActivityForResult(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY), 1);
                dialog.dismiss();
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // This listener's parameter shadows the field but is not used. The cast requires
                // the host activity to be a CleanJunkActivity whenever the flag is false.
                if (!usageSettingsOpened) {
                    ((CleanJunkActivity) activity).onPermissionDialogDismissed();
                }
            }
        });
        dialog.show();
    }

    /**
     * Brightness picker for the add-mode screen. The check value from 1 to 7 marks the current row
     * in layout order: the first row, then 10, 20, 30, 50, 80 and 100 percent. For example check 4
     * marks the 30 percent row, and any value outside 1 to 7 marks no row at all.
     */
    public void showBrightnessDialog(int check) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.brightnees_dialog, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        TextView title = (TextView) layout.findViewById(R.id.title_dialog);
        title.setTypeface(titleTypeface);

        TextView tvLv1 = (TextView) layout.findViewById(R.id.tv_brightness_1);
        tvLv1.setTypeface(regularTypeface);
        TextView tvLv2 = (TextView) layout.findViewById(R.id.tv_brightness_10);
        tvLv2.setTypeface(regularTypeface);
        TextView tvLv3 = (TextView) layout.findViewById(R.id.tv_brightness_20);
        tvLv3.setTypeface(regularTypeface);

        TextView tvLv4 = (TextView) layout.findViewById(R.id.tv_brightness_30);
        tvLv4.setTypeface(regularTypeface);
        TextView tvLv5 = (TextView) layout.findViewById(R.id.tv_brightness_50);
        tvLv5.setTypeface(regularTypeface);
        TextView tvLv6 = (TextView) layout.findViewById(R.id.tv_brightness_80);
        tvLv6.setTypeface(regularTypeface);
        TextView tvLv7 = (TextView) layout.findViewById(R.id.tv_brightness_100);
        tvLv7.setTypeface(regularTypeface);

        // Rows and check marks are found through the dialog instead of the inflated view. This
        // gives the same views, because setContentView has already attached the layout.
        FrameLayout fl1 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_1);
        FrameLayout fl2 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_10);
        FrameLayout fl3 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_20);

        FrameLayout fl4 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_30);
        FrameLayout fl5 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_50);
        FrameLayout fl6 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_80);
        FrameLayout fl7 = (FrameLayout) dialog.findViewById(R.id.fl_brightness_100);


        ImageView img1 = (ImageView) dialog.findViewById(R.id.img_brightness_1);
        ImageView img2 = (ImageView) dialog.findViewById(R.id.img_brightness_10);
        ImageView img3 = (ImageView) dialog.findViewById(R.id.img_brightness_20);

        ImageView img4 = (ImageView) dialog.findViewById(R.id.img_brightness_30);
        ImageView img5 = (ImageView) dialog.findViewById(R.id.img_brightness_50);
        ImageView img6 = (ImageView) dialog.findViewById(R.id.img_brightness_80);
        ImageView img7 = (ImageView) dialog.findViewById(R.id.img_brightness_100);

        // Only the matching check image is made visible and tinted with colorThumbTrue. The other
        // six keep whatever visibility the layout gives them.
        switch (check) {
            case 1:
                img1.setVisibility(View.VISIBLE);
                img1.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 2:
                img2.setVisibility(View.VISIBLE);
                img2.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 3:
                img3.setVisibility(View.VISIBLE);
                img3.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 4:
                img4.setVisibility(View.VISIBLE);
                img4.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 5:
                img5.setVisibility(View.VISIBLE);
                img5.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 6:
                img6.setVisibility(View.VISIBLE);
                img6.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 7:
                img7.setVisibility(View.VISIBLE);
                img7.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
        }

        // All seven rows share one listener, which tells them apart by view id. So a new row needs
        // a matching case in brightnessClickListener as well as an entry here.
        fl1.setOnClickListener(brightnessClickListener);
        fl2.setOnClickListener(brightnessClickListener);
        fl3.setOnClickListener(brightnessClickListener);
        fl4.setOnClickListener(brightnessClickListener);
        fl5.setOnClickListener(brightnessClickListener);
        fl6.setOnClickListener(brightnessClickListener);
        fl7.setOnClickListener(brightnessClickListener);
        dialog.show();
    }

    /**
     * Turns the tapped row into the brightness code stored in a mode and hands it to the host,
     * which must be an AddModeActivity. Percentages are passed as text such as "50%".
     * showSaveModeInfoDialog later reads the first row's code back as automatic brightness.
     */
    View.OnClickListener brightnessClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = null;
            switch (v.getId()) {
                case R.id.fl_brightness_1:
                    value = "1000";  // number : Auto
                    break;
                case R.id.fl_brightness_10:
                    value = "10%";
                    break;
                case R.id.fl_brightness_20:
                    value = "20%";
                    break;
                case R.id.fl_brightness_30:
                    value = "30%";
                    break;
                case R.id.fl_brightness_50:
                    value = "50%";
                    break;
                case R.id.fl_brightness_80:
                    value = "80%";
                    break;
                case R.id.fl_brightness_100:
                    value = "100%";
                    break;
            }
            ((AddModeActivity) activity).setBrightness(value);
            // Dismisses through the shared field, so this closes the brightness picker only if no
            // other dialog was built after it.
            dialog.dismiss();
        }
    };


    /**
     * Shows every setting of one saved mode, with Cancel and Set buttons. Set behaves in one of
     * two ways depending on caller. A SaveModeSettingActivity records the mode as the one to run
     * and closes openerDialog. Any other caller runs the mode at position through fragMain, which
     * must then be a SaveModeFragment.
     */
    public void showSaveModeInfoDialog(final Activity caller, final AlarmSettings settings, final Dialog openerDialog, final int position, final Fragment fragMain) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_save_mode_info, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        // A tint read once and reused for every value that counts as on, and for both buttons.
        final int colorThumbTrue = activity.getResources().getColor(R.color.colorThumbTrue);
        TextView title = (TextView) dialog.findViewById(R.id.title_dialog);
        final TextView mode_wifi = (TextView) dialog.findViewById(R.id.mode_wifi);
        final TextView mode_brightness = ((TextView) dialog.findViewById(R.id.mode_brightness));
        final TextView mode_screen_timeout = ((TextView) dialog.findViewById(R.id.mode_screen_timeout));
        final TextView mode_bluetooth = ((TextView) dialog.findViewById(R.id.mode_bluetooth));
        final TextView mode_mobile_data = ((TextView) dialog.findViewById(R.id.mode_mobile_data));
        final TextView mode_Sync = ((TextView) dialog.findViewById(R.id.mode_Sync));
        final TextView mode_haptic_feedback = ((TextView) dialog.findViewById(R.id.mode_haptic_feedback));
        final TextView mode_sound = ((TextView) dialog.findViewById(R.id.mode_sound));
        final TextView btn_cancel = ((TextView) dialog.findViewById(R.id.btn_cancel));
        final TextView btn_set = ((TextView) dialog.findViewById(R.id.btn_set));
        btn_cancel.setTypeface(titleTypeface);
        btn_set.setTypeface(titleTypeface);
        title.setTypeface(titleTypeface);
        mode_wifi.setTypeface(titleTypeface);
        mode_brightness.setTypeface(titleTypeface);
        mode_screen_timeout.setTypeface(titleTypeface);
        mode_bluetooth.setTypeface(titleTypeface);
        mode_mobile_data.setTypeface(titleTypeface);
        mode_Sync.setTypeface(titleTypeface);
        mode_haptic_feedback.setTypeface(titleTypeface);
        mode_sound.setTypeface(titleTypeface);


        ((TextView) dialog.findViewById(R.id.tv_mode_wifi)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_brightness)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_screen_timeout)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_bluetooth)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_mobile_data)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_Sync)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_haptic_feedback)).setTypeface(regularTypeface);
        ((TextView) dialog.findViewById(R.id.tv_mode_sound)).setTypeface(regularTypeface);

        // The three built-in modes are stored under fixed English names and shown with localized
        // strings. Any other name is shown exactly as stored, so a user mode that happens to be
        // named "Sleep Mode" also gets the localized title.
        if (settings.getModeName().equals("Normal Mode")) {
            title.setText(R.string.mode_normal);
        } else if (settings.getModeName().equals("Sleep Mode")) {
            title.setText(R.string.mode_sleep);
        } else if (settings.getModeName().equals("Extra Mode")) {
            title.setText(R.string.mode_extra);
        } else {
            title.setText(settings.getModeName());
        }

        // A value of "1" means on, and anything else shows as off.
        if (settings.getWifi().equals("1")) {
            mode_wifi.setText(R.string.on);
            mode_wifi.setTextColor(colorThumbTrue);
        } else {
            mode_wifi.setText(R.string.off);
        }
        // "1000" is the code that brightnessClickListener sends for its first row, and it is shown
        // as the auto string. Every other value is shown as stored, for example "50%".
        if (settings.getBrightness().equals("1000")) {
            mode_brightness.setText(R.string.auto);
        } else {
            mode_brightness.setText(settings.getBrightness());
        }
        // Brightness and timeout always get the highlight tint. The on/off rows get it only when
        // on, and otherwise keep the layout's color.
        mode_brightness.setTextColor(colorThumbTrue);

        // These codes are the same ones timeoutClickListener produces. The checks are separate
        // ifs, but the codes all differ, so at most one matches. A code outside the list leaves
        // the layout's default text in place.
        if (settings.getScreenTimeout().equals("15s")) {
            mode_screen_timeout.setText(R.string.timeout_15s);
        }
        if (settings.getScreenTimeout().equals("30s")) {
            mode_screen_timeout.setText(R.string.timeout_30s);
        }
        if (settings.getScreenTimeout().equals("1m")) {
            mode_screen_timeout.setText(R.string.timeout_1m);
        }
        if (settings.getScreenTimeout().equals("2m")) {
            mode_screen_timeout.setText(R.string.timeout_2m);
        }
        if (settings.getScreenTimeout().equals("5m")) {
            mode_screen_timeout.setText(R.string.timeout_5m);
        }
        if (settings.getScreenTimeout().equals("10m")) {
            mode_screen_timeout.setText(R.string.timeout_10m);
        }
        if (settings.getScreenTimeout().equals("30m")) {
            mode_screen_timeout.setText(R.string.timeout_30m);
        }
        mode_screen_timeout.setTextColor(colorThumbTrue);
        if (settings.getBluetooth().equals("1")) {
            mode_bluetooth.setText(R.string.on);
            mode_bluetooth.setTextColor(colorThumbTrue);
        } else {
            mode_bluetooth.setText(R.string.off);
        }

        if (settings.getMobileData().equals("1")) {
            mode_mobile_data.setText(R.string.on);
            mode_mobile_data.setTextColor(colorThumbTrue);
        } else {
            mode_mobile_data.setText(R.string.off);
        }

        if (settings.getSync().equals("1")) {
            mode_Sync.setText(R.string.on);
            mode_Sync.setTextColor(colorThumbTrue);
        } else {
            mode_Sync.setText(R.string.off);
        }

        if (settings.getHapticFeedback().equals("1")) {
            mode_haptic_feedback.setText(R.string.on);
            mode_haptic_feedback.setTextColor(colorThumbTrue);
        } else {
            mode_haptic_feedback.setText(R.string.off);
        }

        if (settings.getSound().equals("1")) {
            mode_sound.setText(R.string.on);
            mode_sound.setTextColor(colorThumbTrue);
        } else {
            mode_sound.setText(R.string.off);
        }

        // This store stays open until Cancel or Set is pressed, or the dialog is cancelled.
        prefs = new PreferenceStore(activity);
        // If the dialog is left with back or an outside touch, the store opened just above is
        // closed by the shared cancel listener.
        dialog.setOnCancelListener(closePrefsOnCancel);
        btn_cancel.setTextColor(colorThumbTrue);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });

        btn_set.setTextColor(colorThumbTrue);
        btn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the caller passed in, not on the host activity. The host
                // only supplies the context and strings for the dialog.
                if (caller instanceof SaveModeSettingActivity) {
                    // The id is saved as a string. showSaveModeListDialog parses it back with
                    // Integer.parseInt. Ids 1, 2 and 3 are the built-in modes.
                    prefs.setValue("SAVE_MODE_WILL_RUN", "" + settings.getId());
                    if (settings.getId() == 1) {
                        ((SaveModeSettingActivity) caller).setSelectedMode(activity.getString(R.string.mode_normal));
                    } else if (settings.getId() == 2) {
                        ((SaveModeSettingActivity) caller).setSelectedMode(activity.getString(R.string.mode_sleep));
                    } else if (settings.getId() == 3) {
                        ((SaveModeSettingActivity) caller).setSelectedMode(activity.getString(R.string.mode_extra));
                    } else {
                        ((SaveModeSettingActivity) caller).setSelectedMode(settings.getModeName());
                    }
                    // openerDialog is the dialog that opened this one. It is closed only in this
                    // branch, so the caller's list closes after the user picks a mode to run.
                    openerDialog.dismiss();
                } else {
                    ((SaveModeFragment) fragMain).runMode(position);
                }
                // Both branches end here. The store is closed even on the fragment path, which
                // never wrote to it.
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Two-item menu, delete or edit, for one saved mode in a SaveModeFragment. Unlike the other
     * dialogs it keeps the default window background, because this method does not set a
     * transparent drawable.
     */
    public void showEditMenuDialog(final Fragment frgMain, int index) {
        dialog = new Dialog(activity);
        // Stored in a field because the listeners below read it when clicked. See the itemIndex
        // field for what happens if another menu opens first.
        itemIndex = index;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.edit_menu_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.tv_delete)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_edit)).setTypeface(regularTypeface);
        ((ImageView) layout.findViewById(R.id.ic_delete)).setColorFilter(activity.getResources().getColor(R.color.color_icon));
        ((ImageView) layout.findViewById(R.id.ic_edit)).setColorFilter(activity.getResources().getColor(R.color.color_icon));

        ((LinearLayout) layout.findViewById(R.id.delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SaveModeFragment) frgMain).deleteMode(itemIndex);
                // The fragment call runs before dismiss(), while the menu is still on screen. Both
                // items close the menu the same way afterwards.
                dialog.dismiss();
            }
        });

        ((LinearLayout) layout.findViewById(R.id.edit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((SaveModeFragment) frgMain).editMode(itemIndex);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Offers to delete the junk files listed in JunkFileRegistry.junkPaths. path only provides the
     * title and size only provides the size label. The list and the delete action both cover every
     * path in the registry, not just path.
     */
    public void showCleanFileDialog(final String path, double size) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_clean_file, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);

        RecyclerView recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        FrameLayout fBack = (FrameLayout) layout.findViewById(R.id.btn_cancel);
        FrameLayout fClean = (FrameLayout) layout.findViewById(R.id.btn_clean);


        TextView title = (TextView) layout.findViewById(R.id.tv_title);
        TextView mSize = (TextView) layout.findViewById(R.id.tv_size_size);
        ((TextView) layout.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView) layout.findViewById(R.id.tv_title)).setTypeface(titleTypeface);
        ((TextView) layout.findViewById(R.id.tv_size_size)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_size)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_path)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_cancel)).setTypeface(titleTypeface);
        ((TextView) layout.findViewById(R.id.tv_clean)).setTypeface(titleTypeface);

        // The size arrives as a double and is formatted by SizeFormatter, not by the platform
        // formatter that formatSize uses.
        String strSize = SizeFormatter.formatSize(size);
        String s;
        // The title is the part after the last slash. For example "/sdcard/Download/a.apk" gives
        // "a.apk", and a path with no slash is shown whole.
        if (path.lastIndexOf("/") != -1) {
            s = path.substring(path.lastIndexOf("/") + 1);
        } else {
            s = path;
        }
        title.setText(s);
        mSize.setText(strSize);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The adapter gets the registry's list itself, so the rows show whatever the registry
        // holds at the moment the dialog opens.
        recyclerView.setAdapter(new FileListAdapter(activity, JunkFileRegistry.junkPaths));
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);
        fBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        fClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each registry path is deleted in turn and the result of delete() is ignored. A
                // path that no longer exists, or a directory that is not empty, stays as it is
                // without any error. The registry list is not changed here.
                for (String f : JunkFileRegistry.junkPaths) {
                    File file = new File(f);
                    if (file != null) {
                        file.delete();
                    }
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Exit prompt for an ActivityQC screen. Each exit path finishes caller. Which of two bodies
     * appears, the plain message or the promotion button, depends on the NEW_VALUE_2 value in the
     * store, and showing the dialog updates that value for the next exit.
     */
    public void showExitDialog(final ActivityQC caller) {
        dialog = new Dialog(activity);
        // The store is opened with caller as its context and stays open until a button closes it
        // or the dialog is cancelled.
        prefs = new PreferenceStore(caller);
        dialog.setOnCancelListener(closePrefsOnCancel);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.exit_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        TextView title = ((TextView) layout.findViewById(R.id.title_dialog));
        title.setTypeface(titleTypeface);
        TextView content = ((TextView) layout.findViewById(R.id.content_dialog));
        content.setTypeface(regularTypeface);
        TextView btnCancel = ((TextView) layout.findViewById(R.id.btn_quit));
        TextView btnOK = ((TextView) layout.findViewById(R.id.btn_ok));
        btnCancel.setTypeface(titleTypeface);
        btnOK.setTypeface(titleTypeface);
        btnCancel.setTextColor(ThemeColors.primaryColor);
        btnOK.setTextColor(ThemeColors.primaryColor);
        // Half alpha sets the quit button apart from OK, while both keep the theme's primary
        // color.
        btnCancel.setAlpha(0.5f);
        // The promotion alternates with the plain message on each exit until it has been opened
        if ( prefs.getValue("NEW_VALUE_2").toString().equals("true")
                || prefs.getValue("NEW_VALUE_2").toString().equals("hide")
                || prefs.getValue("NEW_VALUE_2").toString().equals("NULL")) {
            // Trace: a value of "NULL" or "hide" shows the message and stores "show". A value of
            // "true" shows the message and stays "true", so once the promotion has been opened the
            // message shows on every later exit.
            if ( prefs.getValue("NEW_VALUE_2").toString().equals("hide")
                    || prefs.getValue("NEW_VALUE_2").toString().equals("NULL")) {
                this.prefs.setValue("NEW_VALUE_2", "show");
            }
            layout.findViewById(R.id.content_dialog).setVisibility(View.VISIBLE);
        } else {
            // Any other value takes this branch. For example "show" shows the promotion and stores
            // "hide", so the next exit shows the message again. An unknown value shows the
            // promotion and is left unchanged here.
            if ( prefs.getValue("NEW_VALUE_2").toString().equals("show")) {
                this.prefs.setValue("NEW_VALUE_2", "hide");
            }
            layout.findViewById(R.id.content_dialog).setVisibility(View.GONE);
            layout.findViewById(R.id.btn_ads).setVisibility(View.VISIBLE);
        }
        // The promotion button is looked up even when it is not shown. The quit and OK listeners
        // check its visibility to tell which body this exit displayed.
        final RelativeLayout btn_ads = (RelativeLayout) layout.findViewById(R.id.btn_ads);
        btn_ads.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Writing "true" here stops the alternation for good, because every later exit
                // takes the message branch. The write happens before the store is closed at the
                // end of this listener.
                prefs.setValue("NEW_VALUE_2", "true");
                dialog.dismiss();
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.applock"));
                caller.startActivity(intent);
                caller.finish();
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the promotion was on screen, "hide" is stored so the next exit shows the
                // message. For an unknown stored value this is the first write that brings the
                // value back into the show/hide cycle.
                if (btn_ads.getVisibility() == View.VISIBLE) {
                     prefs.setValue("NEW_VALUE_2", "hide");
                }
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
                caller.finish();
            }
        });
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not run the cancel listener, so the store is still open for the
                // two writes below, which must come before the close.
                dialog.dismiss();
                prefs.setValue("TEMP_REMINDER_LEVEL", "2");
                if (btn_ads.getVisibility() == View.VISIBLE) {
                     prefs.setValue("NEW_VALUE_2", "hide");
                }
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                // Opens the store page for this app's own package, taken from the app_package
                // string resource, and then finishes the exiting screen.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + caller.getString(R.string.app_package)));
                caller.startActivity(intent);
                caller.finish();
            }
        });
        dialog.show();
    }

    /**
     * Shows one app's label, package, icon and sizes, with a Cancel button and a second button
     * whose action depends on appInfo.checked. When checked, that button starts an uninstall and
     * an extra info button opens the app's system settings. Otherwise the second button opens
     * those settings itself.
     */
    public void showAppDetailsDialog(final AppInfo appInfo, int position) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_apps_manager, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.tv_title)).setSelected(true);
        ((TextView) layout.findViewById(R.id.tv_title)).setTypeface(titleTypeface);
        ((TextView) layout.findViewById(R.id.tv_package)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_package_name)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_version)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_version_name)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_date)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_date_values)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_total_size)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_total_size_values)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_package_size)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_package_size_values)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_cache_size)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_cache_size_values)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_data_size)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_data_size_values)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_cancel)).setTypeface(titleTypeface);
        ((TextView) layout.findViewById(R.id.tv_uninstall)).setTypeface(titleTypeface);
        ((TextView) layout.findViewById(R.id.tv_title)).setText(appInfo.getLabel());
        ((TextView) layout.findViewById(R.id.tv_package_name)).setText(appInfo.getPackageName());
        ((TextView) layout.findViewById(R.id.tv_version_name)).setText(appInfo.packageName);
        ((TextView) layout.findViewById(R.id.tv_date_values)).setText(appInfo.appName);
        ((TextView) layout.findViewById(R.id.tv_total_size_values)).setText(formatSize(appInfo.rxBytes));
        ((TextView) layout.findViewById(R.id.tv_package_size_values)).setText(formatSize(appInfo.sessionTime));
        ((TextView) layout.findViewById(R.id.tv_cache_size_values)).setText(formatSize(appInfo.txBytes));
        ((TextView) layout.findViewById(R.id.tv_data_size_values)).setText(formatSize(appInfo.startTime));

        ImageView img = (ImageView) layout.findViewById(R.id.icon_app);
        // When there is no icon, the image view keeps whatever the layout gives it.
        if (appInfo.getIcon() != null) {
            com.bumptech.glide.Glide.with(activity).load("").placeholder(appInfo.getIcon()).override(60, 60).into(img);
        }
        // The same flag decides the second button's label here and its intent in the uninstall
        // listener below, so the two must be changed together.
        if (appInfo.checked) {
            ((TextView) layout.findViewById(R.id.tv_uninstall)).setText(R.string.uninstall);
            layout.findViewById(R.id.btn_info).setVisibility(View.VISIBLE);
            ((ImageView) layout.findViewById(R.id.img_info)).setColorFilter(activity.getResources().getColor(R.color.color_icon));
        } else {
            ((TextView) layout.findViewById(R.id.tv_uninstall)).setText(R.string.apk_detail);
        }
        // This listener is attached in both cases, but the button is made visible only in the
        // checked branch above. It does not dismiss the dialog, so after returning from settings
        // the user is still on this dialog.
        layout.findViewById(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Uri packageURI = Uri.parse("package:" + appInfo.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(packageURI);
                    // Any failure to start the settings screen, such as no activity handling the
                    // intent, is swallowed, and the dialog stays open.
                    activity.startActivityForResult(intent, 1);
                } catch (Exception e) {
                }
            }
        });
        layout.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        layout.findViewById(R.id.btn_uninstall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes before the intent starts, so if the start fails inside the try
                // block, the user is left with nothing open and no message.
                dialog.dismiss();

                try {
                    Uri packageURI = Uri.parse("package:" + appInfo.getPackageName());
                    Intent uninstallIntent = null;
                    // ACTION_DELETE with a package URI asks the system to uninstall that package.
                    // The result returns to the host under request code 1, the same code the other
                    // intents here use.
                    if (appInfo.checked) {
                        uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    } else {
                        uninstallIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        uninstallIntent.setData(packageURI);
                    }
                    activity.startActivityForResult(uninstallIntent, 1);
                } catch (Exception e) {
                }
            }
        });

        dialog.show();
    }

    /**
     * Lists the saved modes for a SaveModeSettingActivity and passes the id stored under
     * SAVE_MODE_WILL_RUN to the adapter. That id is the one showSaveModeInfoDialog writes when Set
     * is pressed. No button here dismisses the list; the adapter receives the dialog, and
     * showSaveModeInfoDialog closes it as openerDialog.
     */
    public void showSaveModeListDialog(final SaveModeSettingActivity saveModeSettingActivity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_save_mode_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.title_dialog)).setTypeface(titleTypeface);
        listView = (ListView) layout.findViewById(R.id.list_view_save_mode);
        prefs = new PreferenceStore(saveModeSettingActivity);
        // Replaces the public modes field with a fresh list read from the store, so each opening
        // reflects the modes saved at that moment.
        modes = prefs.getSaveModes();
        int willRun = 0;
        try {
            // The id is stored as text. A value that is missing or not a number leaves willRun at
            // 0. For example "2" becomes 2, and "abc" becomes 0.
            willRun = Integer.parseInt( prefs.getValue("SAVE_MODE_WILL_RUN"));
        } catch (Exception e) {
        }
        saveModeAdapter = new ModeAdapter(saveModeSettingActivity, R.layout.save_item, modes, willRun, dialog, null);
        listView.setAdapter(saveModeAdapter);
        // The store is closed before show(). Everything the list needs is already read into modes
        // and willRun, so no cancel listener is set on this dialog.
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
        dialog.show();
    }

    /**
     * Same list as showSaveModeListDialog, for a ScheduleItemActivity. The marked value is
     * supplied by the caller instead of being read from SAVE_MODE_WILL_RUN, so the store is used
     * only to load the modes.
     */
    public void showScheduleModeListDialog(final ScheduleItemActivity scheduleItemActivity, int checked) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.list_save_mode_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.title_dialog)).setTypeface(titleTypeface);
        listView = (ListView) layout.findViewById(R.id.list_view_save_mode);
        prefs = new PreferenceStore(scheduleItemActivity);
        modes = prefs.getSaveModes();

        saveModeAdapter = new ModeAdapter(scheduleItemActivity, R.layout.save_item, modes, checked, dialog, null);
        listView.setAdapter(saveModeAdapter);
        if (prefs != null) {
            prefs.close();
            prefs = null;
        }
        dialog.show();
    }

    /**
     * Theme picker with nine rows. It marks the theme number saved under THEMES and reports a
     * tapped row to SettingActivity.selectTheme. Picking a row closes the store and the dialog,
     * and cancelling closes the store through the shared listener.
     */
    public void showThemeDialog(final SettingActivity settingActivity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.theme_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.tv_title)).setTypeface(titleTypeface);
        LinearLayout ll_theme_blue_grey = (LinearLayout) layout.findViewById(R.id.ll_theme_blue_grey);
        LinearLayout ll_theme_idigo = (LinearLayout) layout.findViewById(R.id.ll_theme_idigo);
        LinearLayout ll_theme_pink = (LinearLayout) layout.findViewById(R.id.ll_theme_pink);
        LinearLayout ll_theme_purple = (LinearLayout) layout.findViewById(R.id.ll_theme_purple);
        LinearLayout ll_theme_cyan = (LinearLayout) layout.findViewById(R.id.ll_theme_cyan);
        LinearLayout ll_theme_blue = (LinearLayout) layout.findViewById(R.id.ll_theme_blue);
        LinearLayout ll_theme_red = (LinearLayout) layout.findViewById(R.id.ll_theme_red);
        LinearLayout ll_theme_orange = (LinearLayout) layout.findViewById(R.id.ll_theme_orange);
        LinearLayout ll_theme_green = (LinearLayout) layout.findViewById(R.id.ll_theme_green);
        ImageView ic1 = (ImageView) layout.findViewById(R.id.checked_1);
        ImageView ic2 = (ImageView) layout.findViewById(R.id.checked_2);
        ImageView ic3 = (ImageView) layout.findViewById(R.id.checked_3);
        ImageView ic4 = (ImageView) layout.findViewById(R.id.checked_4);
        ImageView ic5 = (ImageView) layout.findViewById(R.id.checked_5);
        ImageView ic6 = (ImageView) layout.findViewById(R.id.checked_6);
        ImageView ic7 = (ImageView) layout.findViewById(R.id.checked_7);
        ImageView ic8 = (ImageView) layout.findViewById(R.id.checked_8);
        ImageView ic9 = (ImageView) layout.findViewById(R.id.checked_9);
        prefs = new PreferenceStore(settingActivity);
        dialog.setOnCancelListener(closePrefsOnCancel);
        // 5 is the fallback used when the stored value is missing or not a number, because the
        // parse below then throws and is ignored.
        int themes = 5;
        try {
            themes = Integer.parseInt(prefs.getValue("THEMES"));
        } catch (Exception e) {
        }
        // Trace: "3" marks row 3. A missing or non-numeric value marks row 5 through the fallback.
        // A number outside 1 to 9, such as "12", reaches default and marks row 2.
        switch (themes) {
            case 1:
                ic1.setVisibility(View.VISIBLE);
                break;
            case 2:
                ic2.setVisibility(View.VISIBLE);
                break;
            case 3:
                ic3.setVisibility(View.VISIBLE);
                break;
            case 4:
                ic4.setVisibility(View.VISIBLE);
                break;
            case 5:
                ic5.setVisibility(View.VISIBLE);
                break;
            case 6:
                ic6.setVisibility(View.VISIBLE);
                break;
            case 7:
                ic7.setVisibility(View.VISIBLE);
                break;
            case 8:
                ic8.setVisibility(View.VISIBLE);
                break;
            case 9:
                ic9.setVisibility(View.VISIBLE);
                break;
            default:
                ic2.setVisibility(View.VISIBLE);
        }
        // Each row sends its theme number, 1 to 9 in layout order, to the activity and closes the
        // store.
        ll_theme_blue_grey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog only reports the number. Whether and how the choice is saved is left
                // to selectTheme.
                settingActivity.selectTheme(1);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_idigo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(2);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_pink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(3);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_purple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(4);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_cyan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(5);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_blue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(6);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_red.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(7);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_orange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(8);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        ll_theme_green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingActivity.selectTheme(9);
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Static information dialog with a single OK button. It shows three text blocks and has no
     * side effects beyond closing.
     */
    public void showInfoDialog() {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.widget_buton_dialog, null, false);

        // An outside touch does not close it. OK does, and so does the back key, since the dialog
        // stays cancelable.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.tv_title)).setTypeface(titleTypeface);
        ((TextView) layout.findViewById(R.id.tv_content_1)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_content_2)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_content_3)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_ok)).setTypeface(titleTypeface);
        LinearLayout btnOK = (LinearLayout) layout.findViewById(R.id.btn_ok);
        final TextView content = (TextView) layout.findViewById(R.id.tv_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    /**
     * Screen-timeout picker for the add-mode screen. The check value from 1 to 7 marks the current
     * row in layout order: 15 s, 30 s, then 1, 2, 5, 10 and 30 minutes. For example check 3 marks
     * one minute, and a value outside 1 to 7 marks nothing.
     */
    public void showScreenTimeoutDialog(int check) {

        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.screen_time_out_dialog, null, false);

        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        TextView tvTitle = (TextView) layout.findViewById(R.id.title_dialog);
        tvTitle.setTypeface(titleTypeface);

        TextView tvTimeout1 = (TextView) layout.findViewById(R.id.tv_timeout_15s);
        tvTimeout1.setTypeface(regularTypeface);
        TextView tvTimeout2 = (TextView) layout.findViewById(R.id.tv_timeout_30s);
        tvTimeout2.setTypeface(regularTypeface);
        TextView tvTimeout3 = (TextView) layout.findViewById(R.id.tv_timeout_1);
        tvTimeout3.setTypeface(regularTypeface);

        TextView tvTimeout4 = (TextView) layout.findViewById(R.id.tv_timeout_2);
        tvTimeout4.setTypeface(regularTypeface);
        TextView tvTimeout5 = (TextView) layout.findViewById(R.id.tv_timeout_5);
        tvTimeout5.setTypeface(regularTypeface);
        TextView tvTimeout6 = (TextView) layout.findViewById(R.id.tv_timeout_10);
        tvTimeout6.setTypeface(regularTypeface);
        TextView tvTimeout7 = (TextView) layout.findViewById(R.id.tv_timeout_30);
        tvTimeout7.setTypeface(regularTypeface);

        // As in the brightness picker, rows are looked up through the dialog once its content view
        // is set. All seven share timeoutClickListener.
        FrameLayout fl1 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_15s);
        FrameLayout fl2 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_30s);
        FrameLayout fl3 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_1);

        FrameLayout fl4 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_2);
        FrameLayout fl5 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_5);
        FrameLayout fl6 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_10);
        FrameLayout fl7 = (FrameLayout) dialog.findViewById(R.id.fl_timeout_30);


        ImageView img1 = (ImageView) dialog.findViewById(R.id.img_timeout_15s);
        ImageView img2 = (ImageView) dialog.findViewById(R.id.img_timeout_30s);
        ImageView img3 = (ImageView) dialog.findViewById(R.id.img_timeout_1);

        ImageView img4 = (ImageView) dialog.findViewById(R.id.img_timeout_2);
        ImageView img5 = (ImageView) dialog.findViewById(R.id.img_timeout_5);
        ImageView img6 = (ImageView) dialog.findViewById(R.id.img_timeout_10);
        ImageView img7 = (ImageView) dialog.findViewById(R.id.img_timeout_30);

        // Only the matching check image is shown and tinted with colorThumbTrue. The others keep
        // their layout visibility.
        switch (check) {
            case 1:
                img1.setVisibility(View.VISIBLE);
                img1.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 2:
                img2.setVisibility(View.VISIBLE);
                img2.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 3:
                img3.setVisibility(View.VISIBLE);
                img3.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 4:
                img4.setVisibility(View.VISIBLE);
                img4.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 5:
                img5.setVisibility(View.VISIBLE);
                img5.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 6:
                img6.setVisibility(View.VISIBLE);
                img6.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
            case 7:
                img7.setVisibility(View.VISIBLE);
                img7.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
                break;
        }

        fl1.setOnClickListener(timeoutClickListener);
        fl2.setOnClickListener(timeoutClickListener);
        fl3.setOnClickListener(timeoutClickListener);
        fl4.setOnClickListener(timeoutClickListener);
        fl5.setOnClickListener(timeoutClickListener);
        fl6.setOnClickListener(timeoutClickListener);
        fl7.setOnClickListener(timeoutClickListener);
        dialog.show();
    }

    /**
     * Turns the tapped row into the short timeout code kept in a mode and passes it to the host,
     * which must be an AddModeActivity. These are the same codes that showSaveModeInfoDialog
     * matches to display strings, so a new code needs a matching branch there.
     */
    View.OnClickListener timeoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String value = null;
            switch (v.getId()) {
                case R.id.fl_timeout_15s:
                    value = "15s";
                    break;
                case R.id.fl_timeout_30s:
                    value = "30s";
                    break;
                case R.id.fl_timeout_1:
                    value = "1m";
                    break;
                case R.id.fl_timeout_2:
                    value = "2m";
                    break;
                case R.id.fl_timeout_5:
                    value = "5m";
                    break;
                case R.id.fl_timeout_10:
                    value = "10m";
                    break;
                case R.id.fl_timeout_30:
                    value = "30m";
                    break;
            }
            ((AddModeActivity) activity).setScreenTimeout(value);
            // Dismisses through the shared field, like the brightness listener.
            dialog.dismiss();
        }
    };


    /**
     * Picks the battery level, 10, 15, 20 or 30 percent, stored under BATTERY_SAVE_LEVEL. The
     * store opened here is read to mark the current level, written on a tap and then closed. If
     * the dialog is cancelled instead, the shared listener closes it.
     */
    public void showBatteryLevelDialog(final SaveModeSettingActivity saveModeSettingActivity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.level_save_mode_dialog, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        ((TextView) layout.findViewById(R.id.title_dialog)).setTypeface(titleTypeface);

        ((TextView) layout.findViewById(R.id.tv_lv_10)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_lv_15)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_lv_20)).setTypeface(regularTypeface);
        ((TextView) layout.findViewById(R.id.tv_lv_30)).setTypeface(regularTypeface);
        prefs = new PreferenceStore(saveModeSettingActivity);
        dialog.setOnCancelListener(closePrefsOnCancel);
        FrameLayout fl1 = (FrameLayout) layout.findViewById(R.id.fl_level_10);
        FrameLayout fl2 = (FrameLayout) layout.findViewById(R.id.fl_level_15);
        FrameLayout fl3 = (FrameLayout) layout.findViewById(R.id.fl_level_20);
        FrameLayout fl4 = (FrameLayout) layout.findViewById(R.id.fl_level_30);

        ImageView img1 = (ImageView) layout.findViewById(R.id.img_level_10);
        ImageView img2 = (ImageView) layout.findViewById(R.id.img_level_15);
        ImageView img3 = (ImageView) layout.findViewById(R.id.img_level_20);
        ImageView img4 = (ImageView) layout.findViewById(R.id.img_level_30);
        // The stored text is compared with the four labels below. Any other text, for example
        // "25%", marks no row.
        String check = prefs.getValue("BATTERY_SAVE_LEVEL");

        if (check.equals("10%")) {
            img1.setVisibility(View.VISIBLE);
            img1.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        } else if (check.equals("15%")) {
            img2.setVisibility(View.VISIBLE);
            img2.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        } else if (check.equals("20%")) {
            img3.setVisibility(View.VISIBLE);
            img3.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        } else if (check.equals("30%")) {
            img4.setVisibility(View.VISIBLE);
            img4.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        }
        fl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row follows the same order: update the activity, write the store, close it
                // and then dismiss. The write has to come before the close, because the store
                // becomes null afterwards.
                saveModeSettingActivity.setBatteryLevel("10%");
                prefs.setValue("BATTERY_SAVE_LEVEL", "10%");
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        fl2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModeSettingActivity.setBatteryLevel("15%");
                prefs.setValue("BATTERY_SAVE_LEVEL", "15%");
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        fl3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModeSettingActivity.setBatteryLevel("20%");
                prefs.setValue("BATTERY_SAVE_LEVEL", "20%");
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        fl4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveModeSettingActivity.setBatteryLevel("30%");
                prefs.setValue("BATTERY_SAVE_LEVEL", "30%");
                if (prefs != null) {
                    prefs.close();
                    prefs = null;
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Pages through four charging tips, starting at page step. Back and next move one page within
     * 1 to 4, and each page sets the title, the content and the visibility of one navigation
     * button. Any page not set explicitly keeps the visibility the layout or an earlier page left.
     */
    public void showChargingTipDialog(int step) {
        tipStep = step;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_show_charging_tip, null, false);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(layout);
        titleView = (TextView) layout.findViewById(R.id.title_dialog);
        contentView = (TextView) layout.findViewById(R.id.content_dialog);
        titleView.setSelected(true);
        titleView.setTypeface(titleTypeface);
        contentView.setTypeface(regularTypeface);
        backButton = (FrameLayout) layout.findViewById(R.id.btn_back);
        nextButton = (FrameLayout) layout.findViewById(R.id.btn_next);
        ((ImageView) layout.findViewById(R.id.img_back)).setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        ((ImageView) layout.findViewById(R.id.img_next)).setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        // Page 1 hides back and page 4 hides next. Pages 2 and 3 show only one of the two buttons,
        // so the other keeps its layout state when the dialog opens on those pages. A step outside
        // 1 to 4 leaves the layout text unchanged.
        switch (tipStep) {
            case 1:
                titleView.setText(R.string.healthy_charging_tips);
                contentView.setText(R.string.healthy_charging_tips_content);
                backButton.setVisibility(View.INVISIBLE);
                break;
            case 2:
                titleView.setText(R.string.healthy_charging_tips_1);
                contentView.setText(R.string.healthy_charging_tips_1_content);
                backButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                titleView.setText(R.string.healthy_charging_tips_2);
                contentView.setText(R.string.healthy_charging_tips_2_content);
                nextButton.setVisibility(View.VISIBLE);
                break;
            case 4:
                titleView.setText(R.string.healthy_charging_tips_3);
                contentView.setText(R.string.healthy_charging_tips_3_content);
                nextButton.setVisibility(View.INVISIBLE);
                break;
        }
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back never goes below page 1. Trace: on page 2, back moves to 1 and hides the
                // back button. On page 1 a tap keeps page 1 and only rewrites the same text.
                if (tipStep > 1) {
                    tipStep--;
                }
                switch (tipStep) {
                    case 1:
                        titleView.setText(R.string.healthy_charging_tips);
                        contentView.setText(R.string.healthy_charging_tips_content);
                        backButton.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        titleView.setText(R.string.healthy_charging_tips_1);
                        contentView.setText(R.string.healthy_charging_tips_1_content);
                        backButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        titleView.setText(R.string.healthy_charging_tips_2);
                        contentView.setText(R.string.healthy_charging_tips_2_content);
                        nextButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        titleView.setText(R.string.healthy_charging_tips_3);
                        contentView.setText(R.string.healthy_charging_tips_3_content);
                        nextButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next never goes past page 4. Trace: on page 3, next moves to 4 and hides the
                // next button. From page 4 a tap stays on page 4 and repeats the same update.
                if (tipStep < 4) {
                    tipStep++;
                }
                switch (tipStep) {
                    case 1:
                        titleView.setText(R.string.healthy_charging_tips);
                        contentView.setText(R.string.healthy_charging_tips_content);
                        backButton.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        titleView.setText(R.string.healthy_charging_tips_1);
                        contentView.setText(R.string.healthy_charging_tips_1_content);
                        backButton.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        titleView.setText(R.string.healthy_charging_tips_2);
                        contentView.setText(R.string.healthy_charging_tips_2_content);
                        nextButton.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        titleView.setText(R.string.healthy_charging_tips_3);
                        contentView.setText(R.string.healthy_charging_tips_3_content);
                        nextButton.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        });

        dialog.show();
    }
}
