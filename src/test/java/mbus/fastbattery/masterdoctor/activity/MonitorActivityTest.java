/*
 * Drives the monitor screen under Robolectric against a controlled device. Before each test, setUp
 * rebuilds that device: two packages installed through the shadow package manager, one of them
 * with a running service, and a primary storage volume whose id keys the per-package storage
 * stats. Battery records are stored in Realm. The tests click tabs, rows and dialog buttons and
 * feed activity results back. They then compare chart points and list texts with values derived
 * from that state. The helpers read lists only after idling the main looper, and withSizes must
 * run before the app manager tab is first opened.
 */
package mbus.fastbattery.masterdoctor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineDataSetBase;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import io.realm.Realm;
import mbus.fastbattery.masterdoctor.AppDriver;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.model.BatteryRecord;
import mbus.fastbattery.masterdoctor.model.BatteryRecord2;
import mbus.fastbattery.masterdoctor.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough for every row of the app lists
public class MonitorActivityTest {

    /**
     * Used both as every package's first install time and, formatted as "dd MMM yyyy", as the text
     * the installed list must show.
     */
    private static final long INSTALLED = 1584273600000L; // 15 Mar 2020
    /**
     * Random per run; the same id is set as the primary volume's filesystem id and used as the key
     * for the storage stats in withSizes, which ties those stats to that volume.
     */
    private static final UUID VOLUME = UUID.randomUUID();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clearing Realm keeps battery records from an earlier test out of this test's charts.
        Realm.getDefaultInstance().deleteAll();
        install("com.example.notes", "Notes", "2.1", 0);
        // FLAG_SYSTEM puts this package in the installed list's system group; Notes, with no
        // flags, goes into the user group.
        install("com.example.systemui", "System UI", "9", ApplicationInfo.FLAG_SYSTEM);
        // Only Notes has a running service, so the running list holds exactly one row.
        runServices("com.example.notes");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "primary", new File("/sdcard"), "Internal", Process.myUserHandle(), "mounted").setFsUuid(VOLUME.toString()).build());
    }

    /** From the main screen: the tabs and the pages follow each other, today's chart, both app lists. */
    @Test
    public void monitorShowsChartsRunningAndInstalledApps() throws Exception {
        while (DateUtil.getHourOfDay() == 0f) {
            Thread.sleep(1000); // today's records must lie after midnight
        }
        // Records are placed at fractions of the current hour, so all lie between midnight and
        // now. With h = 10, start is at 0.3, s1 at 3, full1 at 5, s2 at 7 and now at 10.
        float h = DateUtil.getHourOfDay();
        put(new BatteryRecord2("start", 0.03f * h, 60), new BatteryRecord2("s1", 0.3f * h, 80),
                new BatteryRecord2("full1", 0.5f * h, 100), new BatteryRecord2("s2", 0.7f * h, 90),
                new BatteryRecord2("now", h, 85));
        // These records feed the other chart and leave today's chart unchanged.
        put(new BatteryRecord("start", 1.4f, 50), new BatteryRecord("full", 5f, 100));
        MonitorActivity monitor = withSizes(AppDriver.open(AppDriver.startMain(), R.id.btn_monitor, MonitorActivity.class));

        ViewGroup tabs = monitor.findViewById(R.id.tab_host);
        ViewPager pager = monitor.findViewById(R.id.pager);
        int[] pageViews = {R.id.today_chart, R.id.before_yesterday_chart, R.id.list_view, R.id.expandableListView};
        // Tabs are visited out of order (2, 3, 1, 0), so each click must move the pager to its own
        // page rather than to the next one. pageViews[tab] is the view that page holds.
        for (int tab : new int[] {2, 3, 1, 0}) {
            tabs.getChildAt(tab).performClick();
            assertNotNull(visiblePage(pager).findViewById(pageViews[tab]));
            assertTrue(tabs.getChildAt(tab).isSelected());
        }
        // This checks the reverse direction: moving the pager must select the matching tab and
        // deselect the others.
        pager.setCurrentItem(2);
        assertTrue(tabs.getChildAt(2).isSelected() && !tabs.getChildAt(0).isSelected());

        // Five sets are expected in this order: the points around full1, those before it, those
        // after it, an estimated line from (0, 0) to start, and a line from s2 to the current
        // hour's record.
        assertEquals(Arrays.asList(
                pts(0.3f * h, 80, 0.5f * h, 100, 0.7f * h, 90), // around "full"
                pts(0.03f * h, 60, 0.3f * h, 80),               // up to "full"
                pts(0.7f * h, 90),                              // after it
                pts(0, 0, 0.03f * h, 60),                       // estimated, to "start"
                pts(0.7f * h, 90, h, 85)), sets(monitor, R.id.today_chart));

        assertEquals(View.GONE, monitor.findViewById(R.id.view_ad).getVisibility()); // no banner loads

        ViewGroup running = monitor.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Notes"), texts(running, R.id.tv_app_name));
        assertEquals(Arrays.asList("Running"), texts(running, R.id.tv_status));

        // Opening tab 3 creates the app manager page, which reads the sizes registered by
        // withSizes.
        tabs.getChildAt(3).performClick();
        ViewGroup installed = monitor.findViewById(R.id.expandableListView);
        assertEquals(Arrays.asList("User apps", "System apps"), texts(installed, R.id.tv_name_group));
        List<String> names = texts(installed, R.id.tv_app_name);
        // Notes must come before System UI because the user group is listed above the system
        // group. Its index then picks the matching row in each column below.
        int notes = names.indexOf("Notes");
        assertTrue(notes >= 0 && notes < names.indexOf("System UI"));
        assertEquals(new SimpleDateFormat("dd MMM yyyy").format(INSTALLED), texts(installed, R.id.tv_app_type).get(notes));
        // 6000 bytes is the sum of 3000 cache, 2000 data and 1000 code bytes registered in
        // withSizes.
        assertEquals(Formatter.formatFileSize(app, 6000), texts(installed, R.id.tv_app_size).get(notes));
    }

    /** The chart splits at "full" and drops the "now" record and the one at the start's whole hour; with none, the no-data text. */
    @Test
    public void chartSplitsAtFullAndDropsTheStartHour() {
        // Built directly rather than through the main screen, so setup runs with an empty Realm
        // and the chart starts without data.
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class).setup();
        LineChart chart = controller.get().findViewById(R.id.before_yesterday_chart);
        assertNull(chart.getData());
        assertEquals("No chart data available", chart.getNoDataText());

        put(new BatteryRecord("start", 1.4f, 50), new BatteryRecord("a", 1f, 40), new BatteryRecord("b", 3f, 70),
                new BatteryRecord("full", 5f, 100), new BatteryRecord("c", 6f, 95), new BatteryRecord("d", 8f, 85),
                new BatteryRecord("now", 9f, 80));
        // Pausing and resuming makes the screen reread the records put after it was created.
        controller.pause().resume();
        // Traced against the records: "a" at 1 shares hour 1 with start at 1.4 and is dropped, and
        // "now" at 9 gives no point. The sets are around full (3 to 6), start to full, after full
        // (6 to 8), and the estimate from (0, 0) to start.
        assertEquals(Arrays.asList(pts(3, 70, 5, 100, 6, 95), pts(1.4f, 50, 3, 70), pts(6, 95, 8, 85), pts(0, 0, 1.4f, 50)),
                sets(controller.get(), R.id.before_yesterday_chart));
    }

    /** A user app's dialog uninstalls, and the row goes only once the package is gone; a system app's opens its settings. */
    @Test
    public void appManagerUninstallsUserAppsAndShowsSystemAppDetails() throws Exception {
        MonitorActivity monitor = withSizes(Robolectric.buildActivity(MonitorActivity.class).setup());
        ((ViewGroup) monitor.findViewById(R.id.tab_host)).getChildAt(3).performClick();
        ViewGroup installed = monitor.findViewById(R.id.expandableListView);
        assertEquals(Arrays.asList("2", "1"), texts(installed, R.id.tv_size_group)); // this app and Notes; System UI

        Dialog dialog = openRow(installed, "Notes");
        assertEquals("2.1", text(dialog, R.id.tv_version_name));
        assertEquals(Formatter.formatFileSize(app, 6000), text(dialog, R.id.tv_total_size_values));
        assertEquals("Uninstall", text(dialog, R.id.tv_uninstall));
        dialog.findViewById(R.id.btn_uninstall).performClick();
        // The app manager uses request code 1 for both the uninstall screen and the details
        // screen, as the later System UI check shows.
        Intent uninstall = started(monitor, Intent.ACTION_DELETE, "com.example.notes", 1);
        // A cancelled result, with the package still installed, must leave the row in place.
        shadowOf(monitor).receiveResult(uninstall, Activity.RESULT_CANCELED, null);
        assertTrue(texts(installed, R.id.tv_app_name).contains("Notes"));
        // The package is removed before the OK result arrives, so the screen finds it gone; the
        // user group then drops from 2 to 1.
        shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
        shadowOf(monitor).receiveResult(uninstall, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("1", "1"), texts(installed, R.id.tv_size_group));
        assertFalse(texts(installed, R.id.tv_app_name).contains("Notes"));

        dialog = openRow(installed, "System UI");
        assertEquals("App details", text(dialog, R.id.tv_uninstall));
        dialog.findViewById(R.id.btn_uninstall).performClick();
        started(monitor, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "com.example.systemui", 1);
    }

    /**
     * With a card of short FAT id mounted, the app manager lists every app, once also when its
     * page view is rebuilt, and its rows still answer after the screen is recreated.
     */
    @Test
    public void appManagerListsEachAppOnceAndAnswersAfterRecreation() throws Exception {
        // The card's filesystem id is a short FAT-style id rather than a UUID; the assertions
        // check that the listing still shows each app once.
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolumeBuilder(
                "card", new File("/storage/1234-ABCD"), "SD card", Process.myUserHandle(), "mounted").setFsUuid("1234-ABCD").build());
        ActivityController<MonitorActivity> controller = Robolectric.buildActivity(MonitorActivity.class).setup();
        MonitorActivity monitor = withSizes(controller);
        ((ViewGroup) monitor.findViewById(R.id.tab_host)).getChildAt(3).performClick();
        assertEquals(Arrays.asList("2", "1"), texts(monitor.findViewById(R.id.expandableListView), R.id.tv_size_group));

        // The page view is dropped and built again, as a pager does with a page out of its limit.
        android.app.Fragment page = monitor.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3");
        monitor.getFragmentManager().beginTransaction().detach(page).commitNow();
        monitor.getFragmentManager().beginTransaction().attach(page).commitNow();
        assertEquals(Arrays.asList("2", "1"), texts(monitor.findViewById(R.id.expandableListView), R.id.tv_size_group));

        // recreate builds a new activity, so the tab click and the list lookup go through
        // controller.get() again.
        controller.recreate();
        ((ViewGroup) controller.get().findViewById(R.id.tab_host)).getChildAt(3).performClick();
        Dialog dialog = openRow(controller.get().findViewById(R.id.expandableListView), "Notes");
        assertEquals("2.1", text(dialog, R.id.tv_version_name));
    }

    /** Back from a running app's details, its row reads "Stopped" only when its process has gone. */
    @Test
    public void runningAppIsMarkedStoppedOnlyWhenItsProcessEnded() throws Exception {
        MonitorActivity monitor = withSizes(Robolectric.buildActivity(MonitorActivity.class).setup());
        ((ViewGroup) monitor.findViewById(R.id.tab_host)).getChildAt(2).performClick();
        ViewGroup running = monitor.findViewById(R.id.list_view);
        assertEquals(Arrays.asList("Running"), texts(running, R.id.tv_status));
        running.getChildAt(0).findViewById(R.id.btn_stop).performClick();
        // Request code 4 belongs to the running list's details screen, unlike the 1 used by the
        // app manager.
        Intent details = started(monitor, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, "com.example.notes", 4);

        // The service is still registered here, so the OK result must leave the row reading
        // "Running".
        shadowOf(monitor).receiveResult(details, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Running"), texts(running, R.id.tv_status));
        // Called with no packages, it registers an empty service list, so the Notes process counts
        // as ended.
        runServices();
        shadowOf(monitor).receiveResult(details, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("Stopped"), texts(running, R.id.tv_status));
    }

    // --- helpers ---

    private static Dialog openRow(ViewGroup list, String name) throws Exception {
        // row counts only rows that have an app name, so group headers are skipped. If the name is
        // absent, row is -1, no row is clicked, and whatever dialog was shown last is returned.
        int row = texts(list, R.id.tv_app_name).indexOf(name);
        for (int c = 0; c < list.getChildCount(); c++) {
            // The post-decrement compares before counting down, so the click hits the row-th app
            // row and no other.
            if (list.getChildAt(c).findViewById(R.id.tv_app_name) != null && row-- == 0) {
                list.getChildAt(c).findViewById(R.id.btn_app_manager_item).performClick();
            }
        }
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last: its action, package and request code. */
    private static Intent started(MonitorActivity monitor, String action, String pkg, int requestCode) {
        // getNextStartedActivityForResult removes the intent from the queue, so each call checks
        // the next screen started for a result.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(monitor).getNextStartedActivityForResult();
        assertEquals(action, next.intent.getAction());
        // These screens are addressed by a package: URI, so the data string carries the package
        // name.
        assertEquals("package:" + pkg, next.intent.getDataString());
        assertEquals(requestCode, next.requestCode);
        return next.intent;
    }

    /**
     * Builds the package record the shadow package manager returns. The label is set as
     * nonLocalizedLabel so it is shown without resources.
     */
    private void install(String pkg, String label, String version, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.firstInstallTime = INSTALLED;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void runServices(String... pkgs) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : pkgs) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Sync");
            service.process = pkg + ":sync";
            services.add(service);
        }
        // setServices replaces the whole list, so each call states the complete set of running
        // services.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(services);
    }

    private static void put(Object... records) {
        for (Object record : records) {
            Realm.getDefaultInstance().copyToRealm(record);
        }
    }

    /**
     * Gives every installed package cache 3000, data 2000 and code 1000 bytes on the screen's own
     * StorageStatsManager, before the app manager page (created on leaving the first tab) reads them.
     */
    private MonitorActivity withSizes(ActivityController<MonitorActivity> controller) {
        MonitorActivity monitor = controller.get();
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 3000;
        stats.dataBytes = 2000;
        stats.codeBytes = 1000;
        // The same stats object is registered for every installed package, including this app
        // itself, under VOLUME, so it matches the primary volume.
        for (PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            shadowOf(monitor.getSystemService(StorageStatsManager.class)).addStorageStats(
                    VOLUME, info.packageName, Process.myUserHandle(), stats);
        }
        return monitor;
    }

    private static View visiblePage(ViewGroup pager) {
        View shown = null;
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getVisibility() == View.VISIBLE) {
                // Fails if more than one child is visible; returns null when none is.
                assertNull("one page at a time", shown);
                shown = pager.getChildAt(c);
            }
        }
        return shown;
    }

    private static List<Float> pts(float... xy) {
        List<Float> list = new ArrayList<>();
        for (float v : xy) {
            list.add(v);
        }
        return list;
    }

    /** The points of each data set of the chart, as x, y, x, y... */
    private static List<List<Float>> sets(MonitorActivity monitor, int chartId) {
        LineChart chart = monitor.findViewById(chartId);
        List<List<Float>> sets = new ArrayList<>();
        // Sets come out in the chart data's own order, which the list assertions depend on.
        for (LineDataSetBase set : chart.getData().getDataSets()) {
            List<Float> points = new ArrayList<>();
            for (com.github.mikephil.charting.data.Entry entry : set.getEntries()) {
                points.add(entry.getX());
                points.add(entry.getY());
            }
            sets.add(points);
        }
        return sets;
    }

    /** The texts of the views with the id in the rows the list shows, top to bottom. */
    private static List<String> texts(ViewGroup list, int id) throws Exception {
        // Idles the main looper for 100 ms first so posted list updates apply, then waits through
        // AppDriver, with a limit of 5000, until the list has rows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AppDriver.runUntil(() -> list.getChildCount() > 0, 5000);
        List<String> texts = new ArrayList<>();
        for (int c = 0; c < list.getChildCount(); c++) {
            TextView text = list.getChildAt(c).findViewById(id);
            // Rows without a view of this id, such as group headers when app names are asked for,
            // are skipped, so the result holds one entry per matching row.
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }
}
