/*
 * Runs the junk scan and clean flow of CleanJunkActivity against sparse files under external
 * storage and a primary volume whose app cache is faked at 1 MB. `setUp` resets the static junk
 * path list and installs the volume, the storage stats, an app icon and a denied usage-access
 * mode. Each test then creates files, opens the activity and waits up to 30 s for the result list
 * to appear. `shown` flattens the expandable list into an ordered map of names and sizes, which is
 * compared as one string. Separate tests check SizeFormatter and, through reflection, the private
 * `deleteRecursive` of the clean task.
 */
package mbus.fastbattery.masterdoctor.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import mbus.fastbattery.masterdoctor.AppDriver;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.activity.CleanJunkActivity;

@RunWith(RobolectricTestRunner.class)
public class CleanJunkTest {

    /**
     * One mebibyte, 1024 * 1024 bytes, the unit SizeFormatter calls MB.
     */
    private static final int MB = 1024 * 1024;
    private File root;

    /** The primary volume is external storage; the app's cache holds 1 MB; no usage access yet. */
    @Before
    public void setUp() {
        // The registry's list is static and is replaced here, so paths gathered in an earlier test
        // cannot appear in this one.
        JunkFileRegistry.junkPaths = new ArrayList<>();
        root = Environment.getExternalStorageDirectory();
        Context app = RuntimeEnvironment.getApplication();
        // The primary volume is rooted at external storage, which is the tree the scans walk.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(
                new StorageVolume.Builder("primary", root, "Internal", Process.myUserHandle(), "mounted")
                        .setPrimary(true).build());
        // 1 MB of cache for this app's own package on the default volume. It appears both as the
        // System cache total and as the app's own row.
        StorageStats stats = new StorageStats();
        stats.cacheBytes = MB;
        shadowOf((StorageStatsManager) app.getSystemService(Context.STORAGE_STATS_SERVICE))
                .addStorageStats(StorageManager.UUID_DEFAULT, app.getPackageName(), Process.myUserHandle(), stats);
        // An icon is registered for the app's package, which its cache row shows.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable());
        // Usage access starts denied, so opening the screen shows the prompt first.
        usageAccess(AppOpsManager.MODE_IGNORED);
    }

    @Test
    public void cleansSelectedJunkFromMainScreen() throws Exception {
        File apk = make("app.apk", 5000);
        File note = make("Download/note.txt", 200000);
        File movie = make("movie.mp4", 10 * MB);
        File ad1 = make("UnityAdsVideoCache/ad1.dat", 2048);
        File ad2 = make("UnityAdsVideoCache/ad2.dat", 2048);

        CleanJunkActivity junk = AppDriver.open(AppDriver.startMain(), R.id.btn_clean_junk, CleanJunkActivity.class)
                .get();
        // Pressing OK on the prompt starts the system's usage-access settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent settings = shadowOf(junk).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        usageAccess(AppOpsManager.MODE_ALLOWED);
        // The result is delivered as canceled, yet the scan still reads the granted access and
        // lists the 1 MB cache.
        shadowOf(junk).receiveResult(settings, Activity.RESULT_CANCELED, null);

        // The clean button stays unclickable until the scan has produced the list.
        assertFalse(junk.findViewById(R.id.btn_boost).isClickable());
        AppDriver.runUntil(() -> junk.findViewById(R.id.list_junk) != null, 30000);
        assertTrue(junk.findViewById(R.id.btn_boost).isClickable());
        // Sizes use 1024-byte units. For example, 5000 bytes shows as 4.88 KB, 200000 bytes as 195
        // KB, and two 2048-byte ad files as 4 KB.
        assertEquals("{System cache=1 MB, " + label(junk) + "=1 MB, APK files=4.88 KB, app.apk=4.88 KB, "
                + "Ad cache=4 KB, UnityAdsCache=4 KB, Downloads=195 KB, note.txt=195 KB, Large files=10 MB, "
                + "movie.mp4=10 MB}", shown(junk).toString());

        // Tapping the ad cache row opens a dialog listing its files.
        row(junk, "UnityAdsCache").performClick();
        Dialog files = ShadowDialog.getLatestDialog();
        ViewGroup listed = (ViewGroup) files.findViewById(R.id.recycler_view);
        // The names go into a TreeSet, so the check does not depend on the order the dialog lists
        // them.
        TreeSet<String> names = new TreeSet<>();
        for (int i = 0; i < listed.getChildCount(); i++) {
            names.add(text(listed.getChildAt(i), R.id.tv_file_name));
        }
        assertEquals("[ad1.dat, ad2.dat]", names.toString());
        files.findViewById(R.id.btn_clean).performClick();
        assertFalse(ad1.exists() || ad2.exists());

        // Unticking the note's checkbox leaves it out of the clean started by the button below.
        row(junk, "note.txt").findViewById(R.id.cb_junk_item).performClick();
        junk.findViewById(R.id.btn_boost).performClick();
        View done = junk.findViewById(R.id.view_done);
        // Cleaning runs in the background, so the test waits until the done view becomes visible.
        AppDriver.runUntil(() -> done.getVisibility() == View.VISIBLE, 30000);
        // 1 MB of app cache, the APK, the ad cache and the large file: the note was left out.
        assertEquals("Cleaned 11 MB", text(done, R.id.tv_boost_done_info));
        assertFalse(apk.exists() || movie.exists());
        assertTrue(note.exists());
    }

    /**
     * Closing the prompt without granting access still scans, with app caches at 0; each scan
     * takes only its own kind of file, and large files start at exactly 10 MB.
     */
    @Test
    public void scanWithoutAccessSortsFilesByCategory() throws Exception {
        make("a.apk", 1024);
        // A file under a hidden folder is not listed in any group.
        make(".hidden/b.apk", 1024);
        // An APK inside Download is listed as an APK file, not as a download.
        make("Download/c.apk", 1024);
        make("Download/sub/d.txt", 2048);
        // A 10 MB file in Download counts as a download and does not also appear among large
        // files.
        make("Download/big.iso", 10 * MB);
        make("exact.bin", 10 * MB);
        // One byte under 10 MB is below the large-file threshold and is listed nowhere.
        make("under.bin", 10 * MB - 1);
        // A 10 MB APK is listed only among APK files, so each file appears in one group only.
        make("big.apk", 10 * MB);
        make("x.log", 1024);
        make("y.tmp", 1024);
        make("im_sdk/m.dat", 1024);
        // The empty folder is listed under the ad cache group, as "Empty folders" at 4 KB.
        new File(root, "empty").mkdirs();

        // Opened directly with KILL set to false rather than through the main screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CleanJunkActivity.class)
                .putExtra("KILL", false);
        CleanJunkActivity junk = Robolectric.buildActivity(CleanJunkActivity.class, intent).setup().get();
        // The fragment in `layout_detail` holds the per-category progress views checked once the
        // scan ends.
        CacheViews progress = (CacheViews) junk.getFragmentManager().findFragmentById(R.id.layout_detail);
        // Dismissing the prompt without granting access lets the scan run with app caches at 0 KB.
        ShadowDialog.getLatestDialog().dismiss();
        AppDriver.runUntil(() -> junk.findViewById(R.id.list_junk) != null, 30000);

        // When the scan finishes, the large-files spinner is hidden and its icon shows the 10 MB
        // total.
        assertEquals(View.GONE, progress.getLargeFilesProgress().getVisibility());
        assertEquals(View.VISIBLE, progress.getLargeFilesIcon().getVisibility());
        assertEquals("10 MB", progress.getLargeFilesText().getText().toString());
        View screen = junk.getWindow().getDecorView();
        // The total sums the three 10 MB groups and the small files into about 30 MB, shown as a
        // number and a separate unit.
        assertEquals("30 MB", text(screen, R.id.tv_ram_scan_finish) + " " + text(screen, R.id.tv_ram_unit));

        // The ad cache total of 7 KB is the 4 KB empty folder plus the three 1 KB files under Im
        // SDK, Log and temp files.
        assertEquals("{System cache=0 KB, " + label(junk) + "=0 KB, APK files=10 MB, c.apk=1 KB, a.apk=1 KB, "
                + "big.apk=10 MB, Ad cache=7 KB, Empty folders=4 KB, Im SDK=1 KB, Log=1 KB, temp files=1 KB, "
                + "Downloads=10 MB, big.iso=10 MB, d.txt=2 KB, Large files=10 MB, exact.bin=10 MB}",
                shown(junk).toString());
    }

    /** A package gone before its stats are read and a card with a short FAT id let the scan finish. */
    @Test
    public void scanFinishesPastAVanishedPackageAndACardWithAShortId() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A second mounted volume whose filesystem id is in the short FAT form.
        shadowOf((StorageManager) app.getSystemService(Context.STORAGE_SERVICE)).addStorageVolume(new StorageVolumeBuilder(
                "card", new File("/storage/1234-ABCD"), "SD card", Process.myUserHandle(), "mounted").setFsUuid("1234-ABCD").build());
        PackageInfo gone = new PackageInfo();
        gone.packageName = "com.example.gone"; // installed, but no stats: read as a package removed meanwhile
        gone.applicationInfo = new ApplicationInfo();
        gone.applicationInfo.packageName = gone.packageName;
        // The installed package has no storage stats registered, so reading them fails during the
        // scan.
        shadowOf(app.getPackageManager()).installPackage(gone);
        usageAccess(AppOpsManager.MODE_ALLOWED);

        CleanJunkActivity junk = Robolectric.buildActivity(CleanJunkActivity.class,
                new Intent(app, CleanJunkActivity.class).putExtra("KILL", false)).setup().get();
        AppDriver.runUntil(() -> junk.findViewById(R.id.list_junk) != null, 30000);
        // Groups with nothing found are still listed, at "0 KB", and the app's 1 MB cache is still
        // counted.
        assertEquals("{System cache=1 MB, " + label(junk) + "=1 MB, APK files=0 KB, Ad cache=0 KB, Downloads=0 KB, "
                + "Large files=0 KB}", shown(junk).toString());
    }

    @Test
    public void sizeFormatterScalesUnits() {
        // 1536 bytes is 1.5 KB, and fractions are shown to one decimal place.
        assertEquals("1.5 KB", SizeFormatter.formatSize(1536));
        assertEquals("12.3 KB", SizeFormatter.formatSize(12.34 * 1024));
        // One byte under a megabyte stays in KB and rounds to 1024 KB rather than moving to MB.
        assertEquals("1024 KB", SizeFormatter.formatSize(MB - 1));
        // Whole values drop the decimal: exactly 1 MB shows as "1 MB".
        assertEquals("1 MB", SizeFormatter.formatSize(MB));
        // 150.4 MB is shown as "150 MB", with no decimal.
        assertEquals("150 MB", SizeFormatter.formatSize(150.4 * MB));
        assertEquals("1.5 GB", SizeFormatter.formatSize(1.5 * 1024 * MB));
    }

    /** Folders go with their contents; a top-level plain file stays; nothing is done unmounted. */
    @Test
    public void deleteRecursiveResults() throws Exception {
        // The activity is built but not set up, which is enough to create an instance of its inner
        // task class.
        CleanJunkActivity junk = Robolectric.buildActivity(CleanJunkActivity.class).get();
        Object task = junk.new CacheCleanTask();
        // `deleteRecursive` is private, so it is reached through reflection with `setAccessible`.
        Method delete = task.getClass().getDeclaredMethod("deleteRecursive", File.class, boolean.class);
        delete.setAccessible(true);
        File dir = make("cache/sub/a.dat", 10).getParentFile().getParentFile();
        File plain = make("plain.dat", 10);
        // With storage unmounted, the call returns false and the folder is left in place.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertFalse((Boolean) delete.invoke(task, dir, true));
        assertTrue(dir.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A plain file at top level reports true but is not removed.
        assertTrue((Boolean) delete.invoke(task, plain, true));
        assertTrue(plain.exists());
        // A folder is removed together with everything under it.
        assertTrue((Boolean) delete.invoke(task, dir, true));
        assertFalse(dir.exists());
        // A folder that is already gone and a null file both return true.
        assertTrue((Boolean) delete.invoke(task, dir, true));
        assertTrue((Boolean) delete.invoke(task, null, true));
    }

    /**
     * Sets the usage-stats app op for this app's own uid and package, which the activity checks
     * before reading app caches.
     */
    private static void usageAccess(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    /** Group titles and entry names as the result list shows them, each with its size. */
    private static Map<String, String> shown(CleanJunkActivity junk) {
        // The map is a LinkedHashMap, so groups and their entries keep the order the list shows
        // them. A repeated name keeps its first position but takes the later size.
        ExpandableListView list = (ExpandableListView) junk.findViewById(R.id.list_junk);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        Map<String, String> shown = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            View group = adapter.getGroupView(g, true, null, list);
            shown.put(text(group, R.id.tv_junk_group_name), text(group, R.id.tv_junk_group_size));
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                shown.put(text(child, R.id.tv_junk_name), text(child, R.id.tv_junk_size));
            }
        }
        return shown;
    }

    /** The row of the result list with the given name, its groups expanded and scrolled to. */
    private static View row(CleanJunkActivity junk, String name) {
        // Every group is expanded first, so that entries are among the list's positions.
        ExpandableListView list = (ExpandableListView) junk.findViewById(R.id.list_junk);
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            list.expandGroup(g);
        }
        for (int top = 0; top < list.getCount(); top++) {
            // After each scroll the main looper is idled so the list lays out the child views for
            // that position.
            list.setSelection(top);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < list.getChildCount(); i++) {
                // Group rows have no `tv_junk_name`, so the lookup returns null and they are
                // skipped.
                TextView shown = (TextView) list.getChildAt(i).findViewById(R.id.tv_junk_name);
                if (shown != null && shown.getText().toString().equals(name)) {
                    return list.getChildAt(i);
                }
            }
        }
        // Fails the test when no position shows a row with that name.
        throw new AssertionError(name + " not shown");
    }

    private static CharSequence label(CleanJunkActivity junk) {
        // The app's label is the name its own cache row carries, so it is used to build the
        // expected strings.
        return junk.getPackageManager().getApplicationLabel(junk.getApplicationInfo());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A file of the given size under external storage; large ones are sparse. */
    private File make(String path, int size) throws Exception {
        File file = new File(root, path);
        // Creates any missing parent folders, so nested paths such as "Download/sub/d.txt" can be
        // written.
        file.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Setting the length without writing data makes a sparse file, so a 10 MB file costs
            // almost no disk space.
            out.setLength(size);
        }
        return file;
    }
}
