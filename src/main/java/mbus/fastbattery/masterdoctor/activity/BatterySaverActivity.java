package mbus.fastbattery.masterdoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Battery saver screen: the save modes above, the schedules below. Both fragments are made with
 * newInstance(), which sets their static instance.
 */
public class BatterySaverActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_saver);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Runs on every onCreate, so each container gets whatever newInstance returns at that
        // time.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_save_mode, SaveModeFragment.newInstance())
                .replace(R.id.layout_schedule, ScheduleFragment.newInstance()).commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeColors.colorScreen(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SaveModeFragment starts AddModeActivity through this activity (request 6), so the result
        // is handed to every fragment, each checking the request code itself.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            // Every fragment sees every result, so request codes must stay distinct across the
            // fragments.
            f.onActivityResult(requestCode, resultCode, data);
        }
    }
}
