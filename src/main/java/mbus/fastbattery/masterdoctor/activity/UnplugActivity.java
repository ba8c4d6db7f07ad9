/*
 * Confirms a change to the unplug reminder. The message follows "MODE", which defaults to 1 when
 * absent. OK writes UNPLUG_REMIN as "true" for mode 1 or "false" for any other mode before
 * finishing.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Asks to turn the unplug reminder on ("MODE" 1) or off ("MODE" 2). OK stores UNPLUG_REMIN,
 * which the settings screen shows on its return; cancel leaves it unchanged.
 */
public class UnplugActivity extends Activity implements View.OnClickListener {

    private int mode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unplug);
        mode = getIntent().getIntExtra("MODE", 1);
        ((TextView) findViewById(R.id.tv_message)).setText(mode == 1 ? R.string.unplug_turn_on : R.string.unplug_turn_off);
        findViewById(R.id.icon_back).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeColors.colorScreen(this);
    }

    @Override
    public void onClick(View v) {
        // Back, cancel and OK all finish. Only OK opens the store, writes the key and closes the
        // store again.
        if (v.getId() == R.id.btn_ok) {
            PreferenceStore store = new PreferenceStore(this);
            store.setValue("UNPLUG_REMIN", mode == 1 ? "true" : "false");
            store.close();
        }
        finish();
    }
}
