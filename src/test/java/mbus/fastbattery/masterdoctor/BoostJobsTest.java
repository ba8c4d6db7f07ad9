/*
 * Robolectric tests that go from the main screen into RAM boost, CPU cool-down and fast charge.
 * run fakes the running services and installs a package for each, and the shadow ActivityManager
 * records every kill and reports each process's memory from its pid. setUp clears the recorded
 * kills and the boost flag before each test. tearDown restores SDK_INT, because scanRam lowers it.
 * Each screen is awaited through AppDriver.runUntil until its done view appears, and then its
 * kills, texts, settings and result code are checked.
 */
package mbus.fastbattery.masterdoctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

import mbus.fastbattery.masterdoctor.activity.CleanRAMActivity;
import mbus.fastbattery.masterdoctor.activity.CoolDownCPUActivity;
import mbus.fastbattery.masterdoctor.activity.FastChargeActivity;
import mbus.fastbattery.masterdoctor.activity.FastChargeSettingActivity;
import mbus.fastbattery.masterdoctor.activity.IgnoreAppActivity;
import mbus.fastbattery.masterdoctor.activity.SettingActivity;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/** RAM boost with the ignore list, CPU cool-down and fast charge, from the main screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostJobsTest.RecordingActivityManager.class)
public class BoostJobsTest {

    /** Keeps every package killBackgroundProcesses is called with; a process uses its pid in MB. */
    @Implements(ActivityManager.class)
    public static class RecordingActivityManager extends ShadowActivityManager {
        /**
         * Static and so shared by every test; setUp clears it.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                // dalvikPss is in KB, so pid × 1024 KB makes the process use pid MB, e.g. pid 300
                // gives 307200 KB, that is 300 MB.
                infos[i].dalvikPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read when the test object is built, before any test changes it, so tearDown can put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;

    @Before
    public void setUp() {
        RecordingActivityManager.killed.clear();
        ThemeColors.returnedFromBoost = false;
    }

    @After
    public void tearDown() {
        // Without this the lowered level from scanRam would remain in the static field and carry
        // over into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * One running service per process given, with pids 100, 200, ...; each package is installed
     * under its name in capitals, except those starting with "gone".
     */
    private void run(String... processes) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String process : processes) {
            // The package is the process name up to any colon, e.g. "com.c:remote" gives "com.c".
            String pkg = process.split(":")[0];
            if (!pkg.startsWith("gone")) {
                PackageInfo info = new PackageInfo();
                info.packageName = pkg;
                info.applicationInfo = new ApplicationInfo();
                info.applicationInfo.packageName = pkg;
                // Labels are the package in capitals, e.g. "COM.B", so a row's label can be told
                // apart from its package name.
                info.applicationInfo.nonLocalizedLabel = pkg.toUpperCase();
                shadowOf(app.getPackageManager()).installPackage(info);
            }
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Service");
            service.process = process;
            // Pids follow the order of the arguments: 100 for the first, 200 for the second, and
            // so on. With the shadow above, the third process therefore uses 300 MB.
            service.pid = 100 * (services.size() + 1);
            services.add(service);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(services);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void waitForDone(final Activity activity) throws Exception {
        AppDriver.runUntil(() -> activity.findViewById(R.id.view_done).getVisibility() == View.VISIBLE, 30000);
    }

    /**
     * The RAM boost screen after its scan. The app scans only up to API 25 (from 26 the platform
     * lists no other apps), so the screen runs as on an API 25 device.
     */
    private CleanRAMActivity scanRam(ActivityQC main) throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        final CleanRAMActivity ram = AppDriver.open(main, R.id.btn_clean_ram, CleanRAMActivity.class).get();
        // A clickable boost button is taken as the sign that the scan has finished.
        AppDriver.runUntil(() -> ram.findViewById(R.id.btn_boost).isClickable(), 10000);
        return ram;
    }

    @Test
    public void ramBoostKillsAllButTheIgnoredApp() throws Exception {
        // In MB: com.b 100, com.c 200, com.a 300.
        run("com.b", "com.c", "com.a");
        ActivityQC main = AppDriver.startMain();
        SettingActivity settings = AppDriver.open(main, R.id.btn_settings, SettingActivity.class).get();
        IgnoreAppActivity ignore = AppDriver.open(settings, R.id.fl_app_ignore, IgnoreAppActivity.class).get();
        ListView apps = ignore.findViewById(R.id.list_view);
        assertEquals("COM.B", ((TextView) apps.getChildAt(1).findViewById(R.id.tv_app_name)).getText());
        // The assertion above shows row 1 is COM.B, so this tap puts com.b on the ignore list.
        apps.performItemClick(apps.getChildAt(1), 1, 1);

        CleanRAMActivity ram = scanRam(main);
        // 300 + 200 for com.a and com.c; the ignored com.b's 100 is not counted.
        assertEquals(" 500", text(ram, R.id.tv_ram_scan_finish));
        ram.findViewById(R.id.btn_boost).performClick();
        waitForDone(ram);

        // The kills come largest first, com.a at 300 then com.c at 200, and com.b is never killed.
        assertEquals(Arrays.asList("com.a", "com.c"), RecordingActivityManager.killed);
        assertEquals("Boosted 500MB", text(ram, R.id.tv_boost_done_info));
        ram.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(ram.isFinishing());
        // The done button returns RESULT_MODE 11.
        assertEquals(11, shadowOf(ram).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    /** Own app and unknown packages are left out, one row per package, largest first. */
    @Test
    public void ramScanListsEachRunningAppByMemory() throws Exception {
        // Pids give com.b 100, com.c:remote 200, com.a 300, com.c 400, the app itself 500 and
        // gone.x 600.
        run("com.b", "com.c:remote", "com.a", "com.c", "mbus.fastbattery.masterdoctor", "gone.x");
        CleanRAMActivity ram = scanRam(AppDriver.startMain());

        ListView list = ram.findViewById(R.id.list_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            AppInfo row = (AppInfo) list.getItemAtPosition(i);
            rows.add(row.getLabel() + " " + row.getMemory() / 1024);
        }
        // com.c shows once, with the 200 of its first process, com.c:remote. The app's own 500 and
        // the uninstalled gone.x are absent, and the rows are sorted by memory, largest first.
        assertEquals(Arrays.asList("COM.A 300", "COM.C 200", "COM.B 100"), rows);
        assertEquals("3", text(ram, R.id.app_count));
    }

    /** Unticking an app puts it on the ignore list, so the next scan starts it unticked. */
    @Test
    public void ramToggleKeepsTheIgnoreList() throws Exception {
        // com.b 100, com.a 200, com.c 300, for a total of 600. Row 0 is the largest, com.c.
        run("com.b", "com.a", "com.c");
        ActivityQC main = AppDriver.startMain();
        PreferenceStore store = new PreferenceStore(app);
        CleanRAMActivity ram = scanRam(main);
        assertEquals(" 600", text(ram, R.id.tv_ram_scan_finish));
        ((ListView) ram.findViewById(R.id.list_view)).getChildAt(0).performClick();
        // Unticking com.c stores it on the ignore list and drops the total by its 300.
        assertEquals(Arrays.asList("com.c"), store.getWhitelist());
        assertEquals(" 300", text(ram, R.id.tv_ram_scan_finish));
        ram.findViewById(R.id.icon_back).performClick();

        // A fresh scan starts with com.c unticked, so the total is 300. Ticking it again removes
        // it from the list and restores 600.
        ram = scanRam(main);
        assertEquals(" 300", text(ram, R.id.tv_ram_scan_finish));
        ((ListView) ram.findViewById(R.id.list_view)).getChildAt(0).performClick();
        assertEquals(new ArrayList<String>(), store.getWhitelist());
        assertEquals(" 600", text(ram, R.id.tv_ram_scan_finish));
        store.close();
    }

    /** From API 26 the screen boosts at once: no scan, nothing killed, no size shown. */
    @Test
    public void ramBoostFromApi26SkipsTheScan() throws Exception {
        run("com.a");
        // SDK_INT is not lowered here, so the screen runs at the runner's level.
        CleanRAMActivity ram = AppDriver.open(AppDriver.startMain(), R.id.btn_clean_ram, CleanRAMActivity.class).get();
        waitForDone(ram);
        assertEquals("Phone boosted", text(ram, R.id.tv_boost_done_info));
        assertEquals(new ArrayList<String>(), RecordingActivityManager.killed);
    }

    @Test
    public void coolDownStopsAllButTheIgnoredApp() throws Exception {
        // com.b runs as com.b:remote, yet ignoring the package com.b still spares it. The app's
        // own process is not stopped either.
        run("com.a", "com.b:remote", "com.c", "mbus.fastbattery.masterdoctor");
        PreferenceStore store = new PreferenceStore(app);
        store.addToWhitelist("com.b");
        store.close();
        CoolDownCPUActivity cool = AppDriver.open(AppDriver.startMain(), R.id.btn_cool_down, CoolDownCPUActivity.class).get();
        waitForDone(cool);

        // The order is not checked here. The size check makes sure no package was stopped twice.
        assertEquals(new HashSet<>(Arrays.asList("com.a", "com.c")), new HashSet<>(RecordingActivityManager.killed));
        assertEquals(2, RecordingActivityManager.killed.size());
        assertEquals("Scanning Optimize CPU, GPU, RAM", text(cool, R.id.tv_cpu_cool_down_content_info));
        assertEquals("CPU cooled down", text(cool, R.id.tv_boost_done_info));
        cool.findViewById(R.id.ll_btn_done).performClick();
        assertTrue(cool.isFinishing());
        assertEquals(11, shadowOf(cool).getResultIntent().getIntExtra("RESULT_MODE", 0));
    }

    /**
     * The four toggles ticked in the fast-charge settings are applied by fast charge; unticked,
     * the optimize entry leaves the device as it was.
     */
    @Test
    public void fastChargeAppliesTheTogglesSetInItsSettings() throws Exception {
        run("com.a", "com.b");
        PreferenceStore store = new PreferenceStore(app);
        // With com.b ignored, only com.a can be killed on each pass.
        store.addToWhitelist("com.b");
        store.close();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        int[] toggles = {R.id.switch_wifi, R.id.switch_sync, R.id.switch_bluetooth, R.id.switch_brightness};
        ActivityQC main = AppDriver.startMain();

        // The first pass ticks all four toggles, which start unticked; the second pass unticks
        // them again.
        for (boolean on : new boolean[]{true, false}) {
            // Each pass starts with Wi-Fi, Bluetooth and sync on and brightness manual (0), so any
            // change can only come from the screen under test.
            wifi.setWifiEnabled(true);
            shadowOf(bluetooth).setEnabled(true);
            ContentResolver.setMasterSyncAutomatically(true);
            Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
            SettingActivity settings = AppDriver.open(main, R.id.btn_settings, SettingActivity.class).get();
            FastChargeSettingActivity toggleScreen = AppDriver.open(settings, R.id.fl_fast_charge, FastChargeSettingActivity.class).get();
            for (int id : toggles) {
                assertEquals(!on, ((CheckBox) toggleScreen.findViewById(id)).isChecked());
                toggleScreen.findViewById(id).performClick();
            }

            // The ticked pass goes through fast charge, the unticked pass through optimize.
            FastChargeActivity charge = AppDriver.open(main, on ? R.id.btn_fast_charge : R.id.btn_optimize, FastChargeActivity.class).get();
            waitForDone(charge);
            assertEquals(on ? "Charging boosted" : "Optimized", text(charge, R.id.tv_boost_done_info));
            // Ticked, fast charge turns off Wi-Fi, Bluetooth and sync and sets automatic
            // brightness (1). Unticked, optimize leaves all four as they were set above.
            assertEquals(!on, wifi.isWifiEnabled());
            assertEquals(!on, bluetooth.isEnabled());
            assertEquals(!on, ContentResolver.getMasterSyncAutomatically());
            assertEquals(on ? 1 : 0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
            charge.onBackPressed();
            assertTrue(charge.isFinishing());
            // The default of -1 makes a missing extra fail, which tells it apart from the 0 that
            // going back must return.
            assertEquals(0, shadowOf(charge).getResultIntent().getIntExtra("RESULT_MODE", -1));
        }
        // One kill of com.a per pass.
        assertEquals(Arrays.asList("com.a", "com.a"), RecordingActivityManager.killed);
        // Cleared in setUp, so the flag must have been set during one of the fast-charge runs.
        assertTrue(ThemeColors.returnedFromBoost);
    }
}
