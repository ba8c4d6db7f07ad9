package mbus.fastbattery.masterdoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import mbus.fastbattery.masterdoctor.activity.BatterySaverActivity;
import mbus.fastbattery.masterdoctor.activity.CleanJunkActivity;
import mbus.fastbattery.masterdoctor.activity.CleanRAMActivity;
import mbus.fastbattery.masterdoctor.activity.CoolDownCPUActivity;
import mbus.fastbattery.masterdoctor.activity.FastChargeActivity;
import mbus.fastbattery.masterdoctor.activity.MonitorActivity;
import mbus.fastbattery.masterdoctor.activity.SettingActivity;
import mbus.fastbattery.masterdoctor.util.PurchaseManager;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Main screen opened by the splash: one entry per feature screen, the charging tips and the exit
 * dialog. It owns the purchase helper that the settings screen uses.
 */
public class ActivityQC extends Activity implements View.OnClickListener {

    /**
     * Static so other screens can reach the helper without holding this activity. Each onCreate
     * replaces it.
     */
    public static PurchaseManager inAppHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qc);
        // The settings screen re-reads PurchaseManager.isInAppShown on resume, so neither outcome
        // needs more here.
        inAppHelper = new PurchaseManager(this, new PurchaseManager.PurchaseCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
            }
        });
        int[] entries = {R.id.btn_clean_ram, R.id.btn_clean_junk, R.id.btn_cool_down, R.id.btn_fast_charge,
                R.id.btn_optimize, R.id.btn_monitor, R.id.btn_battery_saver, R.id.btn_charging_tips, R.id.btn_settings};
        for (int id : entries) {
            // Each id must exist in activity_qc, or findViewById returns null and this line
            // throws. An id with no case in onClick gets a listener that does nothing.
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume, so a theme chosen in the settings shows on return.
        ThemeColors.colorScreen(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_clean_ram:
                open(new Intent(this, CleanRAMActivity.class));
                break;
            case R.id.btn_clean_junk:
                open(new Intent(this, CleanJunkActivity.class));
                break;
            case R.id.btn_cool_down:
                open(new Intent(this, CoolDownCPUActivity.class));
                break;
            case R.id.btn_fast_charge:
                // Fast charge and optimize open the same screen; only the OPTIMIZE extra tells
                // them apart.
                open(new Intent(this, FastChargeActivity.class).putExtra("OPTIMIZE", false));
                break;
            case R.id.btn_optimize:
                open(new Intent(this, FastChargeActivity.class).putExtra("OPTIMIZE", true));
                break;
            case R.id.btn_monitor:
                open(new Intent(this, MonitorActivity.class));
                break;
            case R.id.btn_battery_saver:
                open(new Intent(this, BatterySaverActivity.class));
                break;
            case R.id.btn_settings:
                open(new Intent(this, SettingActivity.class));
                break;
            case R.id.btn_charging_tips:
                new DialogManager(this).showChargingTipDialog(1);
                break;
        }
    }

    /**
     * KILL=false keeps the boost screens from ending the process when they close; they are
     * started for a result because they hand back RESULT_MODE.
     */
    private void open(Intent intent) {
        intent.putExtra("KILL", false);
        // Every result comes back to onActivityResult, which passes it to inAppHelper whatever the
        // request code.
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The purchase flow is launched on this activity, so its result arrives here.
        inAppHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super, so it never closes this screen directly; leaving goes through
        // the exit dialog.
        new DialogManager(this).showExitDialog(this);
    }
}
