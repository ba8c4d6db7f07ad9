/*
 * Shows installed packages in an expandable list split into user apps and system apps.
 * onCreateView clears both lists, attaches an AppListAdapter to them and starts LoadAppsTask,
 * which fills them off the UI thread and records each package's cache, data and code sizes. Sizes
 * come from StorageStatsManager on newer releases, or from a reflective getPackageSizeInfo call
 * with an async callback on older ones. The lists are sorted and redrawn when the task ends and
 * again when the last package's sizes come in. Row callbacks from the adapter open a details
 * dialog, start an uninstall with request code 1, or open system app settings. The position field
 * carries the chosen index from uninstallApp to onActivityResult.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.adapter.AppListAdapter;
import mbus.fastbattery.masterdoctor.circularprogress.CircularProgressView;
import mbus.fastbattery.masterdoctor.util.ThemeColors;
import mbus.fastbattery.masterdoctor.util.UsageAccessChecker;

public class UserAppFragment extends Fragment {

    private View rootView;
    private CircularProgressView progressBar;
    private ExpandableListView listView;

    private AppListAdapter adapter;

    /**
     * These lists are the same ones passed to the adapter. The background task appends to them,
     * and sortAndShowLists reorders them in place.
     */
    public ArrayList<AppInfo> userApps = new ArrayList<>();
    public ArrayList<AppInfo> systemApps = new ArrayList<>();

    /**
     * Index into userApps, set by showUserAppOptions and uninstallApp and read by
     * onActivityResult.
     */
    public int position;
    /**
     * Reassigned by every newInstance call.
     */
    public static UserAppFragment instance;

    /**
     * The static instance always holds the newest fragment.
     */
    public static UserAppFragment newInstance() {
        Bundle arguments = new Bundle();

        instance = new UserAppFragment();

        instance.setArguments(arguments);

        return instance;
    }

    /**
     * Orders by label ignoring case. The raw Comparator casts each element to AppInfo.
     */
    public class AppNameComparator implements Comparator {
        public int compareNames(AppInfo a1, AppInfo a2) {
            return a1.getLabel().toString().compareToIgnoreCase(a2.getLabel().toString());
        }

        @Override
        public int compare(Object x, Object y) {
            return compareNames((AppInfo) x, (AppInfo) y);
        }
    }

    /**
     * Runs loadInstalledApps on a background thread. The String result is always null.
     */
    class LoadAppsTask extends AsyncTask<String, Void, String> {

        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {

            return loadInstalledApps(args);
        }

        @Override
        protected void onPostExecute(String args) {
            // The lists are shown once loading ends, also when a step threw before the last
            // package's refresh.
            sortAndShowLists();
            // After the re-sort, the adapter is told the lists changed.
            adapter.notifyDataSetChanged();
            postResult(args);
        }

        private void postResult(String args) {
            super.onPostExecute(args);
        }
    }

    /**
     * Swaps the spinner for the list once at least one list has entries. Exceptions are swallowed,
     * so a failed sort leaves the spinner visible.
     */
    public void sortAndShowLists() {

        try {

            Collections.sort(userApps, new AppNameComparator());
            Collections.sort(systemApps, new AppNameComparator());

            if (userApps.size() > 0 || systemApps.size() > 0) {

                progressBar.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only code 1, from uninstallApp, is handled. Code 2, from openAppSettings, falls through.
        switch (requestCode) {
            case 1:

                // The row is removed only when the package is really gone, so a cancelled
                // uninstall keeps it.
                if (!isInstalled(userApps.get(position).getPackageName())) {

                    userApps.remove(position);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    /**
     * Builds one AppInfo per installed package and sorts it into userApps or systemApps before
     * requesting its sizes. Every exception is swallowed, so a failure part-way leaves the lists
     * partly filled, and onPostExecute still shows them.
     */
    private String loadInstalledApps(String[] args) {

        try {
            // Flags of 0 request no extra package details.
            List< PackageInfo> packageList = getActivity().getPackageManager().getInstalledPackages(0);
            
            for (int i = 0; i < packageList.size(); i++) {
                PackageInfo packageInfo = packageList.get(i);
                PackageManager pm = getActivity().getPackageManager();

                final AppInfo appInfo = new AppInfo();

                appInfo.setLabel(packageInfo.applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
                appInfo.setPackageName(packageInfo.packageName);
                appInfo.packageName = packageInfo.versionName;
                appInfo.setIcon(packageInfo.applicationInfo.loadIcon(getActivity().getPackageManager()));
                appInfo.setEnabled(true);
                // appName holds the formatted install date from getInstallDate.
                appInfo.appName = getInstallDate(appInfo.getPackageName());

                // the last package refreshes the lists once its sizes are known
                if (i == packageList.size() - 1)
                    appInfo.selected = true;

                // Packages without the FLAG_SYSTEM bit go to userApps with checked=true. The rest
                // go to systemApps with checked=false.
                if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {

                    appInfo.checked = true;
                    userApps.add(appInfo);

                } else {

                    appInfo.checked = false;
                    systemApps.add(appInfo);

                }

                // SDK_INT above N_MR1 means API 26 or later, where StorageStatsManager exists.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                    
                    StorageStatsManager storageStatsManager = (StorageStatsManager) getActivity().getSystemService(Context.STORAGE_STATS_SERVICE);
                    StorageManager storageManager = (StorageManager) getActivity().getSystemService(Context.STORAGE_SERVICE);
                    java.util.List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
                    UserHandle myUserHandle = android.os.Process.myUserHandle();

                    // Each volume's query overwrites the size fields rather than adding to them.
                    // The refresh is also posted once per volume for the last package.
                    for (StorageVolume storageVolume : storageVolumes) {
                        
                        String uuidStr = storageVolume.getUuid();
                        // A volume with no UUID string is mapped to StorageManager.UUID_DEFAULT. A
                        // removable card's short FAT id (such as "1234-ABCD") is no UUID that
                        // StorageStatsManager can be asked about, so that volume is skipped.
                        UUID uuid;
                        try {
                            uuid = uuidStr == null ? StorageManager.UUID_DEFAULT : UUID.fromString(uuidStr);
                        } catch (IllegalArgumentException e) {
                            continue;
                        }
                        
                        try {
                            
                            // Without usage access no sizes are read, but the last package still
                            // triggers the refresh.
                            if (UsageAccessChecker.hasUsageStatsAccess(getActivity())) {
                                // Cache bytes go into txBytes, data bytes into startTime and app
                                // bytes into sessionTime, and rxBytes is their sum. For example, 2
                                // MB cache, 10 MB data and 30 MB code give 42 MB.
                                StorageStats storageStats = storageStatsManager.queryStatsForPackage(uuid, packageInfo.packageName, myUserHandle);
                                appInfo.txBytes = storageStats.getCacheBytes();
                                appInfo.startTime = storageStats.getDataBytes();
                                appInfo.sessionTime = storageStats.getAppBytes();
                                appInfo.rxBytes = appInfo.txBytes + appInfo.startTime + appInfo.sessionTime;

                                // Only the last package is marked selected, so the lists are
                                // sorted and redrawn from that package's query, rather than once
                                // per package.
                                if (appInfo.selected) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            sortAndShowLists();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                            } else {
                                if (appInfo.selected) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            sortAndShowLists();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }

                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                } else {

                    try {

                        // hidden API on older releases, reached through reflection
                        Method getPackageSizeInfo = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        // The stats arrive asynchronously, so UI work is posted with
                        // runOnUiThread. Failures inside the callback are swallowed.
                        IPackageStatsObserver callback = new IPackageStatsObserver.Stub() {
                            @Override
                            public void onGetStatsCompleted(final PackageStats pStats, final boolean succeeded) {

                                try {
                                    appInfo.txBytes = pStats.cacheSize;
                                    appInfo.startTime = pStats.dataSize;
                                    appInfo.sessionTime = pStats.codeSize;
                                    appInfo.rxBytes = pStats.cacheSize + pStats.dataSize + pStats.codeSize;

                                    if (appInfo.selected) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                sortAndShowLists();
                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                }
                            }
                        };

                        // invoke returns before the sizes arrive, so onPostExecute can run first.
                        // The last package's callback therefore refreshes the lists again.
                        getPackageSizeInfo.invoke(pm, packageInfo.packageName, callback);

                    } catch (Exception e) {
                    }
                }
            }

        } catch (Exception e) {
        }

        // The null result is passed unchanged to onPostExecute.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_user_app, container, false);
        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        listView = (ExpandableListView) rootView.findViewById(R.id.expandableListView);

        // ThemeColors supplies the spinner colour.
        progressBar.setColor(ThemeColors.progressColor);

        // A view built again (e.g. back from the back stack) loads every app anew.
        userApps.clear();
        systemApps.clear();
        adapter = new AppListAdapter(getActivity(), this, userApps, systemApps);

        listView.setAdapter(adapter);

        // Opens the adapter's first two groups, one for each list, so both are visible from the
        // start.
        listView.expandGroup(0);
        listView.expandGroup(1);

        // A new load runs every time the view is built.
        new LoadAppsTask().execute();

        return rootView;
    }

    /**
     * Formats firstInstallTime with the pattern "dd MMM yyyy" in the default locale. For an
     * unknown package it returns Date(0).toString(), the epoch in the default time zone.
     */
    public String getInstallDate(String packageName) {

        PackageManager packageManager = getActivity().getPackageManager();

        try {
            long installDate = packageManager.getPackageInfo(packageName, 0).firstInstallTime;

            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(installDate);

            return sdf.format(calendar.getTime());

        } catch (PackageManager.NameNotFoundException e) {
            return new Date(0).toString();
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException for a missing package, and that is the only
     * case that gives false.
     */
    public boolean isInstalled(String packageName) {

        boolean found = true;

        try {
            getActivity().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }
        return found;
    }

    public void showUserAppOptions(int i) {

        // Stored so that later actions on this dialog refer to the same row.
        position = i;

        DialogManager newDialogManager = new DialogManager(getActivity());
        newDialogManager.showAppDetailsDialog(userApps.get(i), i);
    }

    public void uninstallApp(int i) {

        try {

            position = i;

            Uri packageURI = Uri.parse("package:" + userApps.get(i).getPackageName());
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            // Launched from the activity with request code 1. onActivityResult uses position to
            // find the row to check.
            getActivity().startActivityForResult(uninstallIntent, 1);

        } catch (Exception e) {
        }
    }

    public void openAppSettings(int i) {

        try {

            Intent i2 = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i2.setData(Uri.parse("package:" + systemApps.get(i).getPackageName()));
            // Request code 2; onActivityResult has no case for it.
            getActivity().startActivityForResult(i2, 2);

        } catch (IllegalArgumentException e) {
        } catch (Exception e) {
        }
    }

    public void showSystemAppOptions(int i) {

        DialogManager newDialogManager = new DialogManager(getActivity());
        newDialogManager.showAppDetailsDialog(systemApps.get(i), i);

    }

    // Row callbacks from AppListAdapter.

    public void onUserAppCheckClick(int i) {
        // The check control on a user-app row starts an uninstall.
        uninstallApp(i);
    }

    public void onUserAppItemClick(int i) {
        showUserAppOptions(i);
    }

    public void onSystemAppCheckClick(int i) {
        // The check control on a system-app row opens that app's system settings instead, because
        // these packages are not offered for uninstall.
        openAppSettings(i);
    }

    public void onSystemAppItemClick(int i) {
        showSystemAppOptions(i);
    }


}
