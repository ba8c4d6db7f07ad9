package mbus.fastbattery.masterdoctor.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mbus.fastbattery.masterdoctor.util.AlarmSettings;

/**
 * The app's one store, kept in an SQLite database: string settings by key, the save modes and the
 * whitelist of packages that are never killed. A key that was never written reads as the literal
 * "NULL". Each instance opens its own connection, so several may be open at once; close() releases
 * it.
 */
public class PreferenceStore {

    private static final String DATABASE_NAME = "power_doctor.db";
    /**
     * Raising this calls onUpgrade, which leaves the existing tables as they are.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_SETTINGS = "settings";
    private static final String TABLE_MODES = "modes";
    private static final String TABLE_WHITELIST = "whitelist";

    private static final String COL_KEY = "key";
    private static final String COL_VALUE = "value";
    private static final String COL_PACKAGE = "package";

    // One column per stored AlarmSettings field; the comments give what each holds.
    private static final String COL_ID = "id";                       // the mode's id
    private static final String COL_NAME = "name";                   // the mode's name
    private static final String COL_VIBRATE = "vibrate";             // Wi-Fi, "1"/"0"
    private static final String COL_WIFI_SETTING = "wifi_setting";   // brightness, "1000" (auto) or "10%".."100%"
    private static final String COL_ALARM_TIME = "alarm_time";       // screen timeout, "15s".."30m"
    private static final String COL_BLUETOOTH = "bluetooth_setting"; // Bluetooth; "false" marks a built-in mode
    private static final String COL_MODE = "mode";                   // mobile data, "1"/"0"
    private static final String COL_SYNC = "sync_setting";           // sync, "1"/"0"
    private static final String COL_BRIGHTNESS = "brightness";       // sound, "1"/"0"
    private static final String COL_DELAY = "delay";                 // haptic feedback, "1"/"0"
    private static final String COL_SUMMARY = "summary";             // auto-rotate, "1"/"0"

    /**
     * The order must match the cursor indices in queryModes: a column added here needs its index
     * there.
     */
    private static final String[] MODE_COLUMNS = {COL_ID, COL_NAME, COL_VIBRATE, COL_WIFI_SETTING,
            COL_ALARM_TIME, COL_BLUETOOTH, COL_MODE, COL_SYNC, COL_BRIGHTNESS, COL_DELAY, COL_SUMMARY};

    private final DatabaseHelper helper;

    public PreferenceStore(Context context) {
        helper = new DatabaseHelper(context);
    }

    /**
     * Returns the stored value, or "NULL" when the key was never written.
     */
    public String getValue(String key) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE_SETTINGS, new String[]{COL_VALUE},
                COL_KEY + " = ?", new String[]{key}, null, null, null);
        try {
            // A stored null also reads as "NULL", and so does a stored "NULL" string, so the two
            // cannot be told apart.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
            return "NULL";
        } finally {
            cursor.close();
        }
    }

    /**
     * Inserts the key or replaces its value.
     */
    public void setValue(String key, String value) {
        writeValue(helper.getWritableDatabase(), key, value);
    }

    /**
     * A later call to any method opens the connection again.
     */
    public void close() {
        helper.close();
    }

    /**
     * All save modes ordered by id; none is marked running.
     */
    public ArrayList<AlarmSettings> getSaveModes() {
        return queryModes(null, null);
    }

    /**
     * The mode names, in the order of getSaveModes.
     */
    public ArrayList<String> getModeNames() {
        ArrayList<String> names = new ArrayList<>();
        for (AlarmSettings mode : getSaveModes()) {
            names.add(mode.getModeName());
        }
        return names;
    }

    public void deleteMode(int id) {
        helper.getWritableDatabase().delete(TABLE_MODES, COL_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    /**
     * The modes whose id equals the given decimal id (at most one).
     */
    public List<AlarmSettings> findModesById(String id) {
        // The id is bound as text. The INTEGER column's affinity converts a decimal string, and
        // text that is not decimal matches no row.
        return queryModes(COL_ID + " = ?", new String[]{id});
    }

    /**
     * Saves a mode. A mode whose id is 0 is new: it gets the next id (the highest id plus
     * one) and is added; any other mode replaces the row with its id.
     */
    public void saveMode(AlarmSettings mode) {
        SQLiteDatabase db = helper.getWritableDatabase();
        if (mode.getId() == 0) {
            // MAX plus one reuses the id of a deleted mode if it was the highest.
            Cursor cursor = db.rawQuery("SELECT MAX(" + COL_ID + ") FROM " + TABLE_MODES, null);
            try {
                cursor.moveToFirst();
                // The new id is set on the caller's object, so the caller holds the saved id
                // afterwards.
                mode.setId(cursor.getInt(0) + 1);
            } finally {
                cursor.close();
            }
        }
        writeMode(db, mode);
    }

    /**
     * The whitelisted package names, in the order they were added.
     */
    public ArrayList<String> getWhitelist() {
        ArrayList<String> packages = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_WHITELIST, new String[]{COL_PACKAGE},
                null, null, null, null, "rowid");
        try {
            while (cursor.moveToNext()) {
                packages.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return packages;
    }

    /**
     * Adds the package; a package already listed stays once.
     */
    public void addToWhitelist(String pkg) {
        ContentValues values = new ContentValues();
        values.put(COL_PACKAGE, pkg);
        helper.getWritableDatabase().insertWithOnConflict(TABLE_WHITELIST, null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void removeFromWhitelist(String pkg) {
        helper.getWritableDatabase().delete(TABLE_WHITELIST, COL_PACKAGE + " = ?", new String[]{pkg});
    }

    private ArrayList<AlarmSettings> queryModes(String selection, String[] selectionArgs) {
        ArrayList<AlarmSettings> modes = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE_MODES, MODE_COLUMNS,
                selection, selectionArgs, null, null, COL_ID);
        try {
            while (cursor.moveToNext()) {
                AlarmSettings mode = new AlarmSettings();
                mode.setId(cursor.getInt(0));
                mode.setModeName(cursor.getString(1));
                mode.setWifi(cursor.getString(2));
                mode.setBrightness(cursor.getString(3));
                mode.setScreenTimeout(cursor.getString(4));
                mode.setBluetooth(cursor.getString(5));
                mode.setMobileData(cursor.getString(6));
                mode.setSync(cursor.getString(7));
                mode.setSound(cursor.getString(8));
                mode.setHapticFeedback(cursor.getString(9));
                mode.setRotate(cursor.getString(10));
                // Running is not stored, so every mode read from here comes back with running 0.
                mode.setRunning(0);
                modes.add(mode);
            }
        } finally {
            cursor.close();
        }
        return modes;
    }

    private static void writeValue(SQLiteDatabase db, String key, String value) {
        ContentValues values = new ContentValues();
        values.put(COL_KEY, key);
        values.put(COL_VALUE, value);
        // key is the primary key, so REPLACE deletes any row with that key and inserts the new
        // one.
        db.insertWithOnConflict(TABLE_SETTINGS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static void writeMode(SQLiteDatabase db, AlarmSettings mode) {
        ContentValues values = new ContentValues();
        values.put(COL_ID, mode.getId());
        values.put(COL_NAME, mode.getModeName());
        values.put(COL_VIBRATE, mode.getWifi());
        values.put(COL_WIFI_SETTING, mode.getBrightness());
        values.put(COL_ALARM_TIME, mode.getScreenTimeout());
        values.put(COL_BLUETOOTH, mode.getBluetooth());
        values.put(COL_MODE, mode.getMobileData());
        values.put(COL_SYNC, mode.getSync());
        values.put(COL_BRIGHTNESS, mode.getSound());
        values.put(COL_DELAY, mode.getHapticFeedback());
        values.put(COL_SUMMARY, mode.getRotate());
        // REPLACE on the id primary key deletes the old row and inserts this one, so every column
        // is rewritten.
        db.insertWithOnConflict(TABLE_MODES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * A built-in mode. Its Bluetooth field holds "false", which marks it as fixed.
     */
    private static AlarmSettings builtInMode(int id, String name, String wifi, String brightness,
            String timeout, String mobileData, String sync, String sound, String haptic, String rotate) {
        AlarmSettings mode = new AlarmSettings();
        mode.setId(id);
        mode.setModeName(name);
        mode.setWifi(wifi);
        mode.setBrightness(brightness);
        mode.setScreenTimeout(timeout);
        mode.setBluetooth("false");
        mode.setMobileData(mobileData);
        mode.setSync(sync);
        mode.setSound(sound);
        mode.setHapticFeedback(haptic);
        mode.setRotate(rotate);
        return mode;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Kept so onCreate can read the device's locale.
         */
        private final Context context;

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Creates the tables and seeds the values that readers parse or index without a check:
         * the default theme, the temperature unit, the first-run flag, the language, the device's
         * own language, the mode to run and the three built-in modes.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_SETTINGS + " (" + COL_KEY + " TEXT PRIMARY KEY, "
                    + COL_VALUE + " TEXT)");
            // INTEGER PRIMARY KEY makes id the rowid, so ids are unique.
            db.execSQL("CREATE TABLE " + TABLE_MODES + " (" + COL_ID + " INTEGER PRIMARY KEY, "
                    + COL_NAME + " TEXT, " + COL_VIBRATE + " TEXT, " + COL_WIFI_SETTING + " TEXT, "
                    + COL_ALARM_TIME + " TEXT, " + COL_BLUETOOTH + " TEXT, " + COL_MODE + " TEXT, "
                    + COL_SYNC + " TEXT, " + COL_BRIGHTNESS + " TEXT, " + COL_DELAY + " TEXT, "
                    + COL_SUMMARY + " TEXT)");
            // The package primary key makes a repeated add a conflict, which addToWhitelist
            // ignores.
            db.execSQL("CREATE TABLE " + TABLE_WHITELIST + " (" + COL_PACKAGE + " TEXT PRIMARY KEY)");

            writeValue(db, "THEMES", "5");
            writeValue(db, "TEMP_UNIT", "1");
            writeValue(db, "FIRST_SHOW", "true");
            writeValue(db, "LANGUAGE", "N/A");
            // The device's language, which the "N/A" (default) choice reads, in the
            // "language COUNTRY" form that the readers split on a space.
            Locale device = context.getResources().getConfiguration().locale;
            // e.g. English with country US gives "en US"; a locale with no country gives just
            // "en".
            writeValue(db, "NEW_VALUE_4", device.getCountry().isEmpty() ? device.getLanguage()
                    : device.getLanguage() + " " + device.getCountry());
            writeValue(db, "SAVE_MODE_WILL_RUN", "1");
            // The unplug reminder starts off: the settings switch shows any value but "true" as off,
            // and its row offers to turn the reminder on only for "false".
            writeValue(db, "UNPLUG_REMIN", "false");

            // id, name, Wi-Fi, brightness, timeout, mobile data, sync, sound, haptic, rotate
            writeMode(db, builtInMode(1, "Normal Mode", "1", "1000", "1m", "1", "1", "1", "1", "1"));
            writeMode(db, builtInMode(2, "Sleep Mode", "0", "10%", "15s", "0", "0", "0", "0", "0"));
            writeMode(db, builtInMode(3, "Extra Mode", "0", "20%", "30s", "0", "0", "1", "0", "0"));
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only one schema version exists.
        }
    }
}
