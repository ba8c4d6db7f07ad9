/*
 * Opens the platform's add-device-admin screen for MyAdminReceiver, with the screen_off_content
 * text as the explanation, and finishes as soon as a result comes back. Whether the user accepted
 * is not checked here.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.util.ThemeColors;
import mbus.fastbattery.masterdoctor.widget.MyAdminReceiver;

/**
 * Asks the platform to make MyAdminReceiver a device admin, which the screen-lock setting needs,
 * and closes when the platform screen returns. The settings screen reads the outcome through
 * DevicePolicyManager.isAdminActive.
 */
public class DeviceAdminActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_admin);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ThemeColors.colorScreen(this);
        // The request is sent only on a fresh start. After a recreation the platform screen has
        // already been asked for, so asking again would stack a second request.
        if (savedInstanceState == null) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(this, MyAdminReceiver.class));
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.screen_off_content));
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Finishes for every request and result code, whether the user accepted or declined.
        finish();
    }
}
