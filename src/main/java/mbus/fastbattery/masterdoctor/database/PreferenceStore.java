package mbus.fastbattery.masterdoctor.database;

import android.content.Context;

/**
 * The shared store under the name this package's callers import; all state lives in
 * {@link mbus.fastbattery.masterdoctor.data.PreferenceStore}.
 */
public class PreferenceStore extends mbus.fastbattery.masterdoctor.data.PreferenceStore {

    public PreferenceStore(Context context) {
        super(context);
    }
}
