/*
 * Scans the device for reclaimable storage in five categories at once: per-app cache, APK files,
 * ad and SDK cache folders together with logs, temp files and empty folders, files in Download
 * folders, and files of 10 MB or more. The constructor starts each category as its own AsyncTask
 * on the shared thread pool. Each background walk adds sizes and path lists to fields of this
 * object, then publishes one progress update. On the main thread that update swaps the row's
 * spinner for its icon, files the category into categoryMap and sizeMap, and refreshes the totals.
 * Once all five done flags are set, the listener receives categoryMap, sizeMap and the app list;
 * cancelTasks raises a shared flag that every walk and update checks.
 */
package mbus.fastbattery.masterdoctor.cache;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Process;
import android.os.SystemClock;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;

import mbus.fastbattery.masterdoctor.ProcessComparator;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.circularprogress.CircularProgressView;
import mbus.fastbattery.masterdoctor.util.UsageAccessChecker;

/**
 * Nothing resets the lists, maps or totals below, so one instance holds one scan and calling
 * startTasks again adds to the previous results.
 */
public class CacheScanner {

    android.support.v7.app.AppCompatActivity activity;
    /**
     * Supplies the row views that bindViews copies into the view fields below.
     */
    CacheViews viewBinder;
    JunkFileRegistry resultCallback;
    /**
     * The lists from logFiles to emptyFolders are filled by collectAdCacheFiles and become the
     * values of adCacheMap under display names when that task publishes.
     */
    ArrayList<String> logFiles = new ArrayList<>();
    ArrayList<String> webCacheFiles = new ArrayList<>();
    ArrayList<String> faceCacheFiles = new ArrayList<>();
    ArrayList<String> imSdkFiles = new ArrayList<>();
    ArrayList<String> unityCacheFiles = new ArrayList<>();
    ArrayList<String> gameCacheFiles = new ArrayList<>();
    ArrayList<String> shareSdkFiles = new ArrayList<>();
    ArrayList<String> tempFiles = new ArrayList<>();
    ArrayList<String> thumbnailFiles = new ArrayList<>();
    ArrayList<String> emptyFolders = new ArrayList<>();
    /**
     * Replaced by a fresh one-element list for each file found, so every map value built from it
     * holds exactly that file's path.
     */
    ArrayList<String> downloadFiles = new ArrayList<>();
    ArrayList<String> largeFiles = new ArrayList<>();
    /**
     * Replaced by a new one-element list for each APK found, so each apkMap value lists only the
     * path it is keyed by.
     */
    ArrayList<String> apkPaths;
    /**
     * apkMap, downloadMap and largeFilesMap are keyed by file path, while adCacheMap is keyed by
     * cache-type display name and holds every path of that type.
     */
    HashMap<String, ArrayList<String>> apkMap = new HashMap<>();
    HashMap<String, ArrayList<String>> adCacheMap = new HashMap<>();
    HashMap<String, ArrayList<String>> downloadMap = new HashMap<>();
    HashMap<String, ArrayList<String>> largeFilesMap = new HashMap<>();
    /**
     * Keyed by category name; each value is that category's detail map, or null for the system
     * cache, whose detail is appList.
     */
    HashMap<String,HashMap<String,ArrayList<String>>> categoryMap = new HashMap<>();
    // The APK, download and large-file scans put into this map from their pool threads while the
    // main thread puts the category totals, so put is synchronized.
    HashMap<String,Double> sizeMap = new HashMap<String,Double>() {
        @Override
        public synchronized Double put(String key, Double value) {
            return super.put(key, value);
        }
    };
    /**
     * One AppInfo per package with its cache bytes as memory; filled from the system-cache task
     * under a lock on this list, and sorted on the main thread before it reaches the listener.
     */
    public ArrayList<AppInfo> appList = new ArrayList<>();

    /**
     * Filled by bindViews and null until the first task publishes, so updateViews can only run
     * after bindViews.
     */
    TextView systemCacheText,apkText,totalText,downloadText,largeFilesText;
    ImageView systemCacheIcon,apkIcon,adCacheIcon,downloadIcon,largeFilesIcon;
    /**
     * Looked up by reflection in the system-cache task and invoked only on API 25 and below.
     */
    private Method packageSizeInfoMethod;
    CircularProgressView systemCacheProgress,apkProgress,adCacheProgress,downloadProgress,largeFilesProgress;
    TextView scanFinishText,unitText;
    /**
     * Outputs of formatSize, read by updateViews right after it calls formatSize.
     */
    String formattedValue;
    String unitLabel;

    /**
     * Running byte totals of the five categories; totalSize is the ad-cache total and equals the
     * sum of the per-type sizes further down.
     */
    double systemCacheSize = 0;
    double apkSize = 0;
    double downloadSize = 0;
    double largeFilesSize = 0;
    double totalSize = 0;
    /**
     * Length of the most recent file added by the matching walk, used only as that file's per-path
     * value in sizeMap.
     */
    double lastDownloadSize = 0;
    double lastLargeFileSize = 0;
    /**
     * Sum of the five category totals, recomputed by publishResult.
     */
    double grandTotal = 0;
    double lastApkSize = 0;
    double imSdkSize = 0;
    double shareSdkSize = 0;
    double unityCacheSize = 0;
    double faceCacheSize = 0;
    double webCacheSize = 0;
    double gameCacheSize = 0;
    double thumbnailSize = 0;
    double emptyFolderSize = 0;
    double logSize = 0;
    double tempSize = 0;

    /**
     * Unset on many devices; every walk that receives it returns at once on null.
     */
    public String secondaryStorage = System.getenv("SECONDARY_STORAGE");

    /**
     * Kept so cancelTasks can cancel each scan; nulled after cancelling.
     */
    AsyncTask systemCacheTask,apkTask,adCacheTask,downloadTask,largeFilesTask;
    CacheScanListener listener;

    /**
     * Each flag is cleared when its task starts and set on the main thread by its progress update;
     * sdCardDone belongs to the large-file task. publishResult notifies the listener only when all
     * five are true.
     */
    boolean systemCacheDone = false;
    boolean apkDone = false;
    boolean adCacheDone = false;
    boolean downloadDone = false;
    boolean sdCardDone = false;

    /**
     * Read by every walk loop, by the legacy stats callback and by every progress update, so
     * raising it stops both gathering and publishing.
     */
    boolean cancelled = false;

    // Adds the package to the list when it has cache data and returns the counted cache size.
    private long addPackageCache(List<AppInfo> list, PackageStats stats, boolean succeeded) {
        long cacheSize = stats.cacheSize;
        // External cache is added on API 11 and above; for example 300000 internal bytes plus
        // 50000 external give 350000.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            cacheSize += stats.externalCacheSize;
        }
        // A failed query or a package with no cache adds no entry and contributes 0 to the total.
        if (succeeded && cacheSize > 0) {
            try {
                PackageManager packageManager = activity.getPackageManager();
                ApplicationInfo applicationInfo = packageManager
                        .getApplicationInfo(stats.packageName,
                                PackageManager.GET_META_DATA);
                AppInfo cacheApp = new AppInfo();
                cacheApp.setPackageName(stats.packageName);
                cacheApp.setLabel(packageManager
                        .getApplicationLabel(applicationInfo).toString());
                cacheApp.setIcon(packageManager
                        .getApplicationIcon(stats.packageName));
                cacheApp.setHidden(true);
                cacheApp.setSystem(true);
                cacheApp.setMemory((int) cacheSize);
                list.add(cacheApp);
            } catch (PackageManager.NameNotFoundException e) {
                // A package that cannot be looked up gets no entry, but its size is still returned
                // and counted.
                e.printStackTrace();
            }
        } else {
            cacheSize = 0;
        }
        return cacheSize;
    }

    /**
     * Walks rootPath depth first, skipping hidden directories, and records every file whose name
     * ends in .apk. Its length goes into apkSize and into sizeMap, and apkMap maps the same path
     * to a one-element list of it. Example: a 5242880-byte /sdcard/x/a.apk adds 5242880 to apkSize
     * and stores 5242880 at sizeMap key /sdcard/x/a.apk. A null root or an unreadable directory
     * adds nothing.
     */
    private void collectApkFiles(String rootPath){
        if(rootPath!=null) {
            File root = new File(rootPath);
            if (root.listFiles() != null) {
                for (File file : root.listFiles()) {
                    // Checked per entry so cancelTasks stops the walk at the next entry; anything
                    // gathered so far stays in the fields.
                    if (cancelled) {
                        return;
                    } else {
                        if (file != null) {
                            if (file.isDirectory() && !file.isHidden()) {
                                collectApkFiles(file.toString());
                            } else {
                                if (file.getName().endsWith(".apk")) {
                                    apkPaths = new ArrayList<String>();
                                    apkPaths.add(file.getAbsolutePath());
                                    this.apkSize += file.length();
                                    lastApkSize = file.length();
                                    sizeMap.put(file.getPath(), lastApkSize);
                                    apkMap.put(file.getPath(), apkPaths);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks rootPath depth first, sorting what it finds into the ad-cache types. Six folder names
     * select a type, and other folders are either counted as empty or walked. Plain files are
     * typed by suffix. Every match adds its length both to totalSize and to the type's own size,
     * and adds its path to the type's list.
     */
    private void collectAdCacheFiles(String rootPath) {
        try {
            if(rootPath!=null) {
                File root = new File(rootPath);
                if (root.listFiles() != null) {
                    // Counts the empty subfolders seen so far in this directory only; each
                    // recursion level has its own counter.
                    int emptyFoldersCounter = 0;
                    for (File child : root.listFiles()) {
                        if (cancelled) {
                            return;
                        } else {
                            if (child != null) {
                                if (child.isDirectory()) {
                                    // For the six recognised cache folder names only the folder's
                                    // direct entries are listed and sized; their contents are not
                                    // walked further, and a subfolder entry counts with whatever
                                    // File.length reports for a directory.
                                    if (child.getName().endsWith(".face")) {
                                        File faceDirectory = new File(child.toString());
                                        // listFiles gives null for an unreadable folder, which
                                        // throws here; the catch at the end of this method then
                                        // ends the walk of the current directory while the
                                        // caller's loop carries on.
                                        for (File faceCache : faceDirectory.listFiles()) {
                                            if (cancelled) {
                                                return;
                                            } else {
                                                if (faceCache != null) {
                                                    faceCacheFiles.add(faceCache.getAbsolutePath());
                                                    totalSize += faceCache.length();
                                                    faceCacheSize += faceCache.length();
                                                }
                                            }
                                        }
                                    } else if (child.getName().equals("im_sdk")) {
                                        File imSdkDirectory = new File(child.toString());
                                        for (File imSdkCache : imSdkDirectory.listFiles()) {
                                            if (cancelled) {
                                                return;
                                            } else {
                                                if (imSdkCache != null) {
                                                    imSdkFiles.add(imSdkCache.getAbsolutePath());
                                                    totalSize += imSdkCache.length();
                                                    imSdkSize += imSdkCache.length();
                                                }
                                            }
                                        }
                                    } else if (child.getName().equals("UnityAdsVideoCache")) {
                                        File unityCacheDirectory = new File(child.toString());
                                        for (File unityCache : unityCacheDirectory.listFiles()) {
                                            if (cancelled) {
                                                return;
                                            } else {
                                                if (unityCache != null) {
                                                    unityCacheFiles.add(unityCache.getAbsolutePath());
                                                    totalSize += unityCache.length();
                                                    unityCacheSize += unityCache.length();
                                                }
                                            }
                                        }
                                    } else if (child.getName().equals(".SystemConfig")) {
                                        File webCacheDirectory = new File(child.toString());
                                        for (File webCache : webCacheDirectory.listFiles()) {
                                            if (cancelled) {
                                                return;
                                            } else {
                                                if (webCache != null) {
                                                    webCacheFiles.add(webCache.getAbsolutePath());
                                                    totalSize += webCache.length();
                                                    webCacheSize += webCache.length();
                                                }
                                            }
                                        }
                                    } else if (child.getName().equals(".EveryplayCache")) {
                                        File gameCacheDirectory = new File(child.toString());
                                        for (File gameCache : gameCacheDirectory.listFiles()) {
                                            if (cancelled) {
                                                return;
                                            } else {
                                                if (gameCache != null) {
                                                    gameCacheFiles.add(gameCache.getAbsolutePath());
                                                    totalSize += gameCache.length();
                                                    gameCacheSize += gameCache.length();
                                                }
                                            }
                                        }
                                    } else if (child.getName().equals("ShareSDK")) {
                                        File shareSdkDirectory = new File(child.toString());
                                        for (File shareSdkCache : shareSdkDirectory.listFiles()) {
                                            if (cancelled) {
                                                return;
                                            } else {
                                                if (shareSdkCache != null) {
                                                    shareSdkFiles.add(shareSdkCache.getAbsolutePath());
                                                    totalSize += shareSdkCache.length();
                                                    shareSdkSize += shareSdkCache.length();
                                                }
                                            }
                                        }
                                    } else {
                                        // Each empty folder is counted as one 4 KB block.
                                        if (child.listFiles() != null && child.listFiles().length == 0) {
                                            emptyFoldersCounter = emptyFoldersCounter + 1;
                                            emptyFolders.add(child.getAbsolutePath());
                                            totalSize += 4096;
                                            emptyFolderSize += 4096;
                                            // When the empty folders counted so far equal the
                                            // entry count of the directory being walked, it holds
                                            // nothing but empty folders and is added too, for
                                            // another 4096. Example: two entries, both empty
                                            // folders, give 2-1=1 after the first and 2-2=0 after
                                            // the second, so three paths and 12288 bytes are
                                            // recorded.
                                            if (child.getParentFile().listFiles().length - emptyFoldersCounter == 0) {
                                                emptyFolders.add(child.getParentFile().getAbsolutePath());
                                                totalSize += 4096;
                                                emptyFolderSize += 4096;
                                            }
                                        } else {
                                            // Any other non-empty folder is walked with the same
                                            // rules, so the named cache folders are matched at any
                                            // depth.
                                            collectAdCacheFiles(child.toString());
                                        }
                                    }
                                } else {
                                    // Plain files are matched by name suffix only; any other file
                                    // is ignored.
                                    if (child.getName().endsWith(".log")) {
                                        logFiles.add(child.getAbsolutePath());
                                        totalSize += child.length();
                                        logSize += child.length();
                                    } else if (child.getName().endsWith(".tmp")) {
                                        tempFiles.add(child.getAbsolutePath());
                                        totalSize += child.length();
                                        tempSize += child.length();
                                    } else if (child.getName().endsWith(".thumbnails")) {
                                        thumbnailFiles.add(child.getAbsolutePath());
                                        totalSize += child.length();
                                        thumbnailSize += child.length();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }catch (RuntimeException e){
        }catch (Exception e){
        }
    }

    /**
     * Starts all five scans before returning; an exception while starting them is discarded.
     */
    public CacheScanner(final android.support.v7.app.AppCompatActivity activity, CacheViews viewBinder, JunkFileRegistry resultCallback) {
        this.activity = activity;
        this.viewBinder = viewBinder;
        this.resultCallback = resultCallback;
        try {
            startTasks();
        } catch (Exception e) {

        }


    }

    /**
     * Sums the cache of every installed package into systemCacheSize and builds appList, then
     * waits until the per-package results are in before publishing once.
     */
    public class SystemCacheScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String,ArrayList<String>>>>{

        protected HashMap<String, HashMap<String,ArrayList<String>>> doInBackground(Void... params) {
            systemCacheDone = false;

            try {
                // Resolved on every API level although invoked only on 25 and below; on newer
                // levels a missing method just prints a trace.
                packageSizeInfoMethod = activity.getPackageManager().getClass()
                        .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }

            List<ApplicationInfo> appInfoList = activity.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);

            // One count per installed package. On the legacy path the callbacks count down from
            // other threads, and await below holds the task until each has reported. On the newer
            // path the loop counts down itself, and countdowns past zero have no effect when
            // several volumes are scanned.
            final CountDownLatch countDownLatch = new CountDownLatch(appInfoList.size());

            try {
                // Up to API 25 the hidden getPackageSizeInfo is called by reflection; later StorageStatsManager is used.
                if (android.os.Build.VERSION.SDK_INT <= 25)
                    for (final ApplicationInfo appInfo : appInfoList) {
                        if(cancelled){
                            break;
                        }
                        // Asynchronous: the observer is called later with the package's stats, so
                        // this loop only issues the requests.
                        packageSizeInfoMethod.invoke(activity.getPackageManager(),
                                appInfo.packageName, new IPackageStatsObserver.Stub() {

                                    @Override
                                    public void onGetStatsCompleted(
                                            PackageStats pStats, boolean succeeded) {
                                        if(cancelled){
                                            return;
                                        }else{
                                            // The lock on appList guards both the list and the
                                            // systemCacheSize sum, since callbacks may run
                                            // concurrently on binder threads.
                                            synchronized (appList) {
                                                systemCacheSize += addPackageCache(appList, pStats, succeeded);
                                            }
                                            synchronized (countDownLatch) {
                                                countDownLatch.countDown();
                                            }
                                        }
                                    }

                                });
                    }
                else{
                    StorageStatsManager storageStatsManager = (StorageStatsManager) activity.getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager)activity.getSystemService(Context.STORAGE_SERVICE);
                    List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                    UserHandle user = Process.myUserHandle();
                    // Every volume is queried for every package and each pass adds one AppInfo per
                    // package, so with two readable volumes a package appears twice in appList.
                    for (StorageVolume volume : storageVolumes) {
                        String uuidStr = volume.getUuid();
                        UUID uuid;
                        try {
                            // A null volume UUID marks primary storage, which StorageStatsManager
                            // addresses as UUID_DEFAULT.
                            uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        } catch (IllegalArgumentException e) {
                            // A removable card's short FAT id (such as "1234-ABCD") is no UUID
                            // that StorageStatsManager can be asked about, so that volume is
                            // skipped.
                            continue;
                        }
                        for(final ApplicationInfo appInfo : appInfoList) {
                            if(cancelled){
                                break;
                            }
                            // A package removed meanwhile, or stats that cannot be read, skip
                            // that package only; it is still counted down.
                            try {
                                synchronized (appList) {
                                    long cacheSize = 0;
                                    // Without usage access no query is made and the package is
                                    // still listed, with a cache size of 0.
                                    if (UsageAccessChecker.hasUsageStatsAccess(activity)) {
                                        StorageStats stats = storageStatsManager.queryStatsForPackage(uuid, appInfo.packageName, user);
                                        cacheSize = stats.getCacheBytes();
                                    }
                                    systemCacheSize += cacheSize;
                                    try {
                                        PackageManager packageManager = activity.getPackageManager();
                                        ApplicationInfo applicationInfo = packageManager
                                                .getApplicationInfo(appInfo.packageName,
                                                        PackageManager.GET_META_DATA);
                                        AppInfo cacheApp = new AppInfo();
                                        cacheApp.setPackageName(appInfo.packageName);
                                        cacheApp.setLabel(packageManager
                                                .getApplicationLabel(applicationInfo).toString());
                                        cacheApp.setIcon(packageManager
                                                .getApplicationIcon(appInfo.packageName));
                                        cacheApp.setHidden(true);
                                        cacheApp.setSystem(true);
                                        cacheApp.setMemory((int)cacheSize);
                                        appList.add(cacheApp);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            synchronized (countDownLatch) {
                                countDownLatch.countDown();
                            }
                        }
                    }

                }

                // Blocks this worker until the latch reaches zero; an interrupt from cancel(true)
                // ends the wait through the InterruptedException catch below.
                countDownLatch.await();
                // The single progress update is the completion signal; onProgressUpdate runs on
                // the main thread and files the results.
                publishProgress(new String[]{""});

                // The results are already posted, so this pause only keeps the worker busy before
                // onPostExecute.
                SystemClock.sleep(500);

            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }


            // The result is unused; all output travels through the fields and onProgressUpdate.
            return null;
        }

        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
        }

        /**
         * Runs on the main thread. bindViews comes first because the progress and icon fields stay
         * null until it has run.
         */
        protected void onProgressUpdate(final String... values) {
            if(cancelled){
                return;
            }else {
                systemCacheDone = true;
                bindViews();
                systemCacheProgress.setVisibility(View.GONE);
                systemCacheIcon.setVisibility(View.VISIBLE);
                // Sorted before publishResult so that the listener receives the ordered list.
                sortApps();
                sizeMap.put("system cache", systemCacheSize);
                // The system-cache category has no file map; its detail is appList, which the
                // listener gets as a separate argument.
                categoryMap.put("system cache", null);
                publishResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Walks secondary storage, then primary external storage, for APK files; the category entry
     * reaches the maps only in onProgressUpdate.
     */
    public class ApkScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String,ArrayList<String>>>> {

        protected HashMap<String, HashMap<String,ArrayList<String>>> doInBackground(Void... params) {

            apkDone = false;
            try {
                collectApkFiles(secondaryStorage);

                collectApkFiles(Environment.getExternalStorageDirectory().toString());

                publishProgress(new String[]{""});

                SystemClock.sleep(500);

            } catch (Exception e) {
            }

            return null;
        }

        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(final String... values) {
            if(cancelled) {
                return;
            }else {
                apkDone = true;
                bindViews();
                apkProgress.setVisibility(View.GONE);
                apkIcon.setVisibility(View.VISIBLE);
                // sizeMap mixes per-file values from the walks, keyed by path, with category
                // totals keyed by display names such as APK.
                sizeMap.put("APK", apkSize);
                categoryMap.put("APK", apkMap);
                publishResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Scans the primary Download folder, then the secondary one, for non-APK files at any depth.
     */
    public class DownloadScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String,ArrayList<String>>>> {

        protected HashMap<String, HashMap<String,ArrayList<String>>> doInBackground(Void... params) {

            downloadDone = false;
            try {
                if (new File(Environment.getExternalStorageDirectory().toString() + "/Download").listFiles() != null) {
                    collectDownloadFiles(Environment.getExternalStorageDirectory().toString() + "/Download");
                }

                // With SECONDARY_STORAGE unset, the string concatenation yields the path
                // null/Download, which does not exist, so listFiles is null and this step is
                // skipped.
                if(new File(secondaryStorage + "/Download").listFiles() != null){
                    collectDownloadFiles(secondaryStorage + "/Download");
                }

                publishProgress(new String[]{""});

                SystemClock.sleep(500);

            } catch (Exception e) {
            }

            return null;
        }

        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(final String... values) {
            if(cancelled){
                return;
            }else {
                downloadDone = true;
                bindViews();
                downloadProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                sizeMap.put("Download", downloadSize);
                categoryMap.put("Download", downloadMap);
                publishResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Walks secondary, then primary external storage, for ad, SDK and leftover caches; all typing
     * happens in collectAdCacheFiles.
     */
    public class AdCacheScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String,ArrayList<String>>>> {

        protected HashMap<String, HashMap<String,ArrayList<String>>> doInBackground(Void... params) {

            adCacheDone = false;
            try {
                collectAdCacheFiles(secondaryStorage);

                collectAdCacheFiles(Environment.getExternalStorageDirectory().toString());

                publishProgress(new String[]{""});

                SystemClock.sleep(500);

            } catch (Exception e) {
            }

            return null;
        }

        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(final String... values) {
            if(cancelled){
                return;
            }else{
                // Only non-empty types get an entry in adCacheMap and sizeMap, keyed by the
                // display name; each size is that type's sum from the walk.
                if (imSdkFiles.size() > 0) {
                    adCacheMap.put("Im SDK", imSdkFiles);
                    sizeMap.put("Im SDK", imSdkSize);
                }
                if (unityCacheFiles.size() > 0) {
                    adCacheMap.put("UnityAdsCache", unityCacheFiles);
                    sizeMap.put("UnityAdsCache", unityCacheSize);
                }
                if (faceCacheFiles.size() > 0) {
                    adCacheMap.put("Face detection cache", faceCacheFiles);
                    sizeMap.put("Face detection cache", faceCacheSize);
                }
                if (webCacheFiles.size() > 0) {
                    adCacheMap.put("Ali's Webcache", webCacheFiles);
                    sizeMap.put("Ali's Webcache", webCacheSize);
                }
                if (gameCacheFiles.size() > 0) {
                    adCacheMap.put("Game cache", gameCacheFiles);
                    sizeMap.put("Game cache", gameCacheSize);
                }
                if (shareSdkFiles.size() > 0) {
                    adCacheMap.put("ShareSDK's ads", shareSdkFiles);
                    sizeMap.put("ShareSDK's ads", shareSdkSize);
                }
                if (thumbnailFiles.size() > 0) {
                    adCacheMap.put("thumbnails", thumbnailFiles);
                    sizeMap.put("thumbnails", thumbnailSize);
                }
                if (emptyFolders.size() > 0) {
                    adCacheMap.put("Empty folders", emptyFolders);
                    sizeMap.put("Empty folders", emptyFolderSize);
                }
                if (logFiles.size() > 0) {
                    adCacheMap.put("Log", logFiles);
                    sizeMap.put("Log", logSize);
                }
                if (tempFiles.size() > 0) {
                    adCacheMap.put("temp files", tempFiles);
                    sizeMap.put("temp files", tempSize);
                }
                adCacheDone = true;
                bindViews();
                adCacheProgress.setVisibility(View.GONE);
                adCacheIcon.setVisibility(View.VISIBLE);
                // totalSize includes every type above plus empty folders, so it equals the sum of
                // those entries.
                sizeMap.put("Ad Cache", totalSize);
                categoryMap.put("Ad Cache", adCacheMap);
                publishResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Walks primary external storage, then secondary storage, for files of at least 10 MB.
     */
    public class LargeFileScanTask extends AsyncTask<Void, String, HashMap<String, HashMap<String,ArrayList<String>>>> {

        protected HashMap<String, HashMap<String,ArrayList<String>>> doInBackground(Void... params) {

            sdCardDone = false;
            try {
                collectLargeFiles(Environment.getExternalStorageDirectory().toString());

                collectLargeFiles(secondaryStorage);

                publishProgress(new String[]{""});

                SystemClock.sleep(500);

            } catch (Exception e) {
            }

            return null;
        }

        protected void onPostExecute(HashMap<String, HashMap<String, ArrayList<String>>> result) {
            super.onPostExecute(result);
        }

        protected void onProgressUpdate(final String... values) {
            if(cancelled){
                return;
            }else {
                sdCardDone = true;
                bindViews();
                largeFilesProgress.setVisibility(View.GONE);
                largeFilesIcon.setVisibility(View.VISIBLE);
                // The large-file category is filed under the key bin in both maps.
                sizeMap.put("bin", largeFilesSize);
                categoryMap.put("bin", largeFilesMap);
                publishResult();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Reads the view references afresh on each call; every progress update calls it first, so the
     * visibility changes and updateViews find non-null fields. totalText is the ad-cache row's
     * text.
     */
    public void bindViews(){
        scanFinishText = (TextView) activity.findViewById(R.id.tv_ram_scan_finish);
        unitText = (TextView) activity.findViewById(R.id.tv_ram_unit);

        systemCacheText = viewBinder.getSystemCacheText();
        apkText = viewBinder.getApkText();
        totalText = viewBinder.getAdCacheText();
        downloadText = viewBinder.getDownloadText();
        largeFilesText = viewBinder.getLargeFilesText();

        systemCacheProgress = viewBinder.getSystemCacheProgress();
        apkProgress = viewBinder.getApkProgress();
        adCacheProgress = viewBinder.getAdCacheProgress();
        downloadProgress = viewBinder.getDownloadProgress();
        largeFilesProgress = viewBinder.getLargeFilesProgress();

        systemCacheIcon = viewBinder.getSystemCacheIcon();
        apkIcon = viewBinder.getApkIcon();
        adCacheIcon = viewBinder.getAdCacheIcon();
        downloadIcon = viewBinder.getDownloadIcon();
        largeFilesIcon = viewBinder.getLargeFilesIcon();
    }

    /**
     * Converts a byte count to a number and unit, left in formattedValue and unitLabel. Below 1
     * MiB it divides by 1024 into KB, below 1 GiB by 1048576 into MB, and otherwise into GB. The
     * number keeps two decimals under 10, one under 100, none above. Example: 5500000 bytes gives
     * 5.2452, formatted as 5.25 with unit MB.
     */
    public void formatSize(double value){
        if (value < 1024 * 1024) {
            DecimalFormat decimalFormat;
            value = value / 1024;
            if (value < 10) {
                decimalFormat = new DecimalFormat("#.##");
                formattedValue = decimalFormat.format(value);
            }
            else if (value < 100) {
                decimalFormat = new DecimalFormat("#.#");
                formattedValue = decimalFormat.format(value);
            } else {
                decimalFormat = new DecimalFormat("#");
                formattedValue = decimalFormat.format(value);
            }
            unitLabel = "KB";
        } else if (value < 1024 * 1024 * 1024) {
            DecimalFormat decimalFormat;
            value = value / (1024 * 1024);
            if (value < 10) {
                decimalFormat = new DecimalFormat("#.##");
                formattedValue = decimalFormat.format(value);
            }
            else if (value < 100) {
                decimalFormat = new DecimalFormat("#.#");
                formattedValue = decimalFormat.format(value);
            } else {
                decimalFormat = new DecimalFormat("#");
                formattedValue = decimalFormat.format(value);
            }
            unitLabel = "MB";
        } else {
            DecimalFormat decimalFormat;
            value = value / (1024 * 1024 * 1024);
            if (value < 10) {
                decimalFormat = new DecimalFormat("#.##");
                formattedValue = decimalFormat.format(value);
            }
            else if (value < 100) {
                decimalFormat = new DecimalFormat("#.#");
                formattedValue = decimalFormat.format(value);
            } else {
                decimalFormat = new DecimalFormat("#");
                formattedValue = decimalFormat.format(value);
            }
            unitLabel = "GB";
        }
    }

    /**
     * Walks every subfolder, hidden ones included, and records each file not ending in .apk; APK
     * files are left to the APK walk of the whole storage. Each recorded file gets a one-element
     * list in downloadMap and its length in sizeMap, both keyed by absolute path, and its length
     * is added to downloadSize.
     */
    public void collectDownloadFiles(String rootPath) {
        if(rootPath!=null) {
            File root = new File(rootPath);
            if (root.listFiles() != null) {
                for (File child : root.listFiles()) {
                    if (cancelled) {
                        return;
                    } else {
                        if (child != null) {
                            if (child.isDirectory()) {
                                collectDownloadFiles(child.toString());
                            } else {
                                if (!child.getName().endsWith(".apk")) {
                                    downloadFiles = new ArrayList<String>();
                                    downloadFiles.add(child.getAbsolutePath());
                                    this.downloadSize += child.length();
                                    lastDownloadSize = child.length();
                                    this.downloadMap.put(child.getAbsolutePath(), this.downloadFiles);
                                    sizeMap.put(child.getAbsolutePath(), lastDownloadSize);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * publishResult calls this listener once all five scans have finished, so it needs to be set
     * by then.
     */
    public void setListener(CacheScanListener listener) {
        this.listener = listener;
    }

    // Collects non-APK files of at least 10 MB outside Download folders.
    public void collectLargeFiles(String rootPath){
        if(rootPath!=null) {
            File root = new File(rootPath);
            if (root.listFiles() != null) {
                for (File child : root.listFiles()) {
                    if (cancelled) {
                        return;
                    } else {
                        if (child != null) {
                            // A folder named Download, at any depth, is not entered and instead
                            // reaches the size test below like a file; hidden folders are walked.
                            if (child.isDirectory() && (!child.getName().equals("Download"))) {
                                collectLargeFiles(child.toString());
                            } else {
                                // Integer division in MiB: 10485760 bytes gives 10 and is kept,
                                // 10485759 gives 9 and is skipped.
                                if ((!child.getName().endsWith(".apk")) && ((child.length() / 1024 / 1024) >= 10)) {
                                    largeFiles = new ArrayList<String>();
                                    largeFiles.add(child.getAbsolutePath());
                                    this.largeFilesSize += child.length();
                                    lastLargeFileSize = child.length();
                                    largeFilesMap.put(child.getAbsolutePath(), largeFiles);
                                    sizeMap.put(child.getAbsolutePath(), lastLargeFileSize);
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Sorts in place with ProcessComparator; main thread only, after the system-cache results are
     * complete.
     */
    public void sortApps() {
        if (appList != null) {
            Collections.sort(appList, new ProcessComparator());
        }
    }

    /**
     * Main thread only, after bindViews. Each row shows whatever its total field holds at that
     * moment, so rows of scans still running may show partial sums. The header shows grandTotal as
     * number and unit from formatSize.
     */
    public void updateViews() {

        systemCacheText.setText(SizeFormatter.formatSize(systemCacheSize));
        apkText.setText(SizeFormatter.formatSize(apkSize));
        totalText.setText(SizeFormatter.formatSize(totalSize));
        downloadText.setText(SizeFormatter.formatSize(downloadSize));
        largeFilesText.setText(SizeFormatter.formatSize(largeFilesSize));

        formatSize(grandTotal);
        scanFinishText.setText(formattedValue);
        unitText.setText(unitLabel);
    }

    public void publishResult() {

        // Recomputed from all five totals each time any task publishes. Example: 2097152 APK bytes
        // with every other total at 0 gives 2097152, shown as 2 with unit MB.
        grandTotal = this.apkSize + this.totalSize + this.downloadSize + this.largeFilesSize + systemCacheSize;
        updateViews();
        // Only the update that completes the fifth scan passes this check, so the listener is
        // called once per run of startTasks.
        if (systemCacheDone && apkDone && adCacheDone && downloadDone && sdCardDone) {
            listener.onScanComplete(categoryMap, sizeMap, appList);
        }
    }

    /**
     * Stops all five scans; needs startTasks to have run since the last cancel, as each task
     * reference is used.
     */
    public void cancelTasks(boolean cancelled){
        // Set before cancelling so that walks, callbacks and pending progress updates all see it
        // and stop without touching the views.
        this.cancelled = cancelled;
        // cancel(true) interrupts each worker, which ends the sleeps and the latch wait early.
        systemCacheTask.cancel(true);
        apkTask.cancel(true);
        adCacheTask.cancel(true);
        downloadTask.cancel(true);
        largeFilesTask.cancel(true);
        systemCacheTask = null;
        apkTask = null;
        adCacheTask = null;
        downloadTask = null;
        largeFilesTask = null;
    }

    /**
     * THREAD_POOL_EXECUTOR runs the five scans in parallel, whereas plain execute would queue them
     * on the serial executor; each task clears its own done flag when it starts.
     */
    public void startTasks(){
        systemCacheTask = new SystemCacheScanTask().executeOnExecutor(SystemCacheScanTask.THREAD_POOL_EXECUTOR);
        apkTask = new ApkScanTask().executeOnExecutor(ApkScanTask.THREAD_POOL_EXECUTOR);
        adCacheTask = new AdCacheScanTask().executeOnExecutor(AdCacheScanTask.THREAD_POOL_EXECUTOR);
        downloadTask = new DownloadScanTask().executeOnExecutor(DownloadScanTask.THREAD_POOL_EXECUTOR);
        largeFilesTask = new LargeFileScanTask().executeOnExecutor(LargeFileScanTask.THREAD_POOL_EXECUTOR);
    }

}
