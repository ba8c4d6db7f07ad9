/*
 * One switch shows and stores SHOW_NOTIFI_TOOLBAR. Each toggle writes the key and broadcasts
 * POWER_DOCTOR_NOTIFICATION_UPDATE, so the notification can change right away.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Notification-bar setting: SHOW_NOTIFI_TOOLBAR (on unless "false", as the settings screen reads
 * it). A change sends the same update broadcast as the settings screen: mode 0 show, 1 remove.
 */
public class NotificationActivity extends Activity {

    private PreferenceStore store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        store = new PreferenceStore(this);
        CompoundButton toolbarSwitch = (CompoundButton) findViewById(R.id.switch_notification);
        // Any value other than "false", including the unset "NULL", starts the switch on.
        toolbarSwitch.setChecked(!store.getValue("SHOW_NOTIFI_TOOLBAR").equals("false"));
        // The listener is attached after setChecked, so setting the initial state sends no
        // broadcast.
        toolbarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // For example, turning the switch off stores "false" and broadcasts mode 1;
                // turning it on stores "true" and broadcasts mode 0.
                store.setValue("SHOW_NOTIFI_TOOLBAR", "" + isChecked);
                Intent intent = new Intent();
                intent.setAction("POWER_DOCTOR_NOTIFICATION_UPDATE");
                intent.putExtra("POWER_DOCTOR_NOTIFICATION_UPDATE_MODE", isChecked ? 0 : 1);
                sendBroadcast(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeColors.colorScreen(this);
    }

    @Override
    protected void onDestroy() {
        // Closes the store that the switch listener writes to.
        store.close();
        super.onDestroy();
    }
}
