/*
 * Lists running apps with their labels, icons and memory use, and can mark a chosen app as stopped
 * when a result comes back to the fragment. onCreateView starts AppLoadTask. Its loadProcesses
 * fills apps on a background thread, and its showResults then sorts apps, copies them into
 * visibleApps and binds them to an AppUsageAdapter on the UI thread. Above API 21 the list is
 * built from running services grouped by package, and on older levels from running app processes.
 * onActivityResult rebuilds apps with package names only, asks DeviceSettings about
 * AppUsageAdapter.selectedPackage, and may update the row at AppUsageAdapter.selectedPosition.
 * onDestroy clears and nulls the lists, and loadProcesses checks apps for null before adding to
 * it.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import mbus.fastbattery.masterdoctor.ProcessComparator;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.adapter.AppUsageAdapter;
import mbus.fastbattery.masterdoctor.circularprogress.CircularProgressView;
import mbus.fastbattery.masterdoctor.util.DeviceSettings;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class RunningAppsFragment extends Fragment {

    /**
     * Holds the fragment most recently created by newInstance; onDestroy does not clear it.
     */
    public static RunningAppsFragment instance;

    /**
     * Filled by the background load and by onActivityResult. showResults sorts it and copies its
     * elements into visibleApps, so both lists hold the same AppInfo objects.
     */
    public ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
    /**
     * Backs the adapter. onActivityResult indexes it with AppUsageAdapter.selectedPosition, so it
     * must already be filled when such a result arrives.
     */
    public ArrayList<AppInfo> visibleApps = new ArrayList<AppInfo>();
    public AppUsageAdapter adapter;

    private View rootView;
    private ListView listView;
    private CircularProgressView progressBar;

    private DeviceSettings processChecker;

    private ActivityManager processManager;
    private PackageManager packageManager;
    /**
     * Kept as a field by the pre-22 load path so that onDestroy can clear it.
     */
    private List<ActivityManager.RunningAppProcessInfo> runningProcesses;
    private ActivityManager activityManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_monitor, container, false);
        listView = (ListView) rootView.findViewById(R.id.list_view);
        progressBar = (CircularProgressView) rootView.findViewById(R.id.progress_bar);
        // Loading starts as soon as the view exists, and the progress bar stays visible until
        // showResults hides it.
        AppLoadTask sampleTask = new AppLoadTask();
        sampleTask.execute();
        // processChecker is used only in onActivityResult.
        processChecker = new DeviceSettings(getActivity());

        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only request code 4 is handled; for any other code the method returns right after the
        // superclass call.
        if (requestCode != 4)
            return;
        processManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
        packageManager = getActivity().getPackageManager();
        // apps is rebuilt from scratch here with package names only, so the entries carry no pid,
        // label, icon or memory.
        apps.clear();
        // Uses the same split as loadProcesses: above API 21 the list comes from running services,
        // otherwise from running app processes.
        if (Build.VERSION.SDK_INT > 21) {
            Hashtable<String, List<ActivityManager.RunningServiceInfo>> processInfos = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
            ActivityManager manager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);

            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo service : services) {

                String packageName = service.service.getPackageName();
                // Groups services by the package of their component, so a package with several
                // services gets a single list.
                if (processInfos.get(packageName) == null) {
                    List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
                    list.add(service);
                    processInfos.put(packageName, list);
                } else {
                    processInfos.get(packageName).add(service);
                }
            }
            int count = 0;
            for (String name : processInfos.keySet()) {
                List<ActivityManager.RunningServiceInfo> appProcesses = processInfos.get(name);
                AppInfo app = new AppInfo();
                // The package name is the part of the first service's process name before ':', so
                // "com.example.app:remote" gives "com.example.app".
                app.setPackageName(appProcesses.get(0).process.split(":")[0]);

                if (apps != null) {
                    // Skips this app's own package and any name already in apps, comparing
                    // case-insensitively.
                    if (!app.getPackageName().equalsIgnoreCase(getString(R.string.app_package))) {
                        boolean add = true;
                        for (int j = 0; j < apps.size(); j++) {
                            //if current process already on list
                            if (app.getPackageName().equalsIgnoreCase(apps.get(j).getPackageName().toString())) {
                                add = false;
                                break;
                            }
                        }
                        if (apps != null) {
                            if (add) {
                                apps.add(app);
                            }
                        }
                    }
                }
                count++;
            }

        } else {
            // The older path adds every process name as it is, with no own-app or duplicate
            // filtering.
            runningProcesses = processManager.getRunningAppProcesses();
            if (runningProcesses != null) {
                for (int i = 0; i < runningProcesses.size(); i++) {

                    ActivityManager.RunningAppProcessInfo item = runningProcesses.get(i);

                    AppInfo app = new AppInfo();
                    app.setPackageName(item.processName);
                    apps.add(app);

                }
            }
        }

        // When checkProcessState returns 2 for the selected package, the selected visible row is
        // shown as not running with zero memory. Any other result leaves the list unchanged.
        int result = processChecker.checkProcessState(apps, AppUsageAdapter.selectedPackage);
        if (result == 2) {
            visibleApps.get(AppUsageAdapter.selectedPosition).setRunning(false);
            visibleApps.get(AppUsageAdapter.selectedPosition).setMemory(0);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Creates the fragment with an empty argument bundle and stores it in instance.
     */
    public static RunningAppsFragment newInstance() {
        Bundle args = new Bundle();
        instance = new RunningAppsFragment();
        instance.setArguments(args);
        return instance;
    }

    /**
     * Called from onResume, so the spinner picks up the current ThemeColors.themeColor each time
     * the fragment returns to the front.
     */
    private void applyProgressColor() {
        progressBar.setColor(ThemeColors.themeColor);
    }

    @Override
    public void onResume() {
        super.onResume();
        applyProgressColor();
    }

    /**
     * Nulls both lists; a load still running then finds apps null and adds nothing more.
     */
    @Override
    public void onDestroy() {
        if (apps != null) {
            apps.clear();
            apps = null;
        }
        if (visibleApps != null) {
            visibleApps.clear();
            visibleApps = null;
        }
        if (runningProcesses != null) {
            runningProcesses.clear();
            runningProcesses = null;
        }
        super.onDestroy();
    }

    /**
     * Runs loadProcesses on a background thread and showResults on the UI thread. The String
     * parameter and result carry no data, since loadProcesses returns null on every path.
     */
    class AppLoadTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            return loadProcesses(params);
        }

        /**
         * Sorts the list in place with ProcessComparator and returns the same list; a null list is
         * returned as null.
         */
        public ArrayList<AppInfo> sortApps(ArrayList<AppInfo> procs) {
            if (procs == null) {
                procs = null;
            } else {
                ProcessComparator comparator = new ProcessComparator();
                Collections.sort(procs, comparator);
            }
            return procs;
        }

        /**
         * Clears both lists, collects labelled apps other than this app's own package, then fills
         * their memory. Any exception ends the load silently and keeps whatever was added so far.
         */
        protected String loadProcesses(String... params) {
            try {
                if (apps != null)
                    apps.clear();
                if (visibleApps != null)
                    visibleApps.clear();
                packageManager = getActivity().getPackageManager();

                if (Build.VERSION.SDK_INT > 21) {
                    Hashtable<String, List<ActivityManager.RunningServiceInfo>> processInfos = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
                    ActivityManager manager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);

                    List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
                    for (ActivityManager.RunningServiceInfo service : services) {

                        String packageName = service.service.getPackageName();
                        if (processInfos.get(packageName) == null) {
                            List<ActivityManager.RunningServiceInfo> list = new ArrayList<ActivityManager.RunningServiceInfo>();
                            list.add(service);
                            processInfos.put(packageName, list);
                        } else {
                            processInfos.get(packageName).add(service);
                        }
                    }
                    int count = 0;
                    for (String name : processInfos.keySet()) {
                        List<ActivityManager.RunningServiceInfo> appProcesses = processInfos.get(name);
                        AppInfo app = new AppInfo();
                        // The pid and process name come from the first service of the package, and
                        // this pid is the one the memory lookup uses later.
                        app.setPid(appProcesses.get(0).pid);
                        app.setPackageName(appProcesses.get(0).process.split(":")[0]);
                        // Every loaded app starts out both hidden and running.
                        app.setHidden(true);
                        app.setRunning(true);
                        // label stays null when PackageManager does not know the package, and such
                        // apps are left out below.
                        CharSequence label = null;
                        try {
                            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(appProcesses.get(0).process.split(":")[0], PackageManager.GET_META_DATA));
                            app.setLabel(label);
                        } catch (final PackageManager.NameNotFoundException e) {
                        }
                        try {
                            app.setIcon(packageManager.getApplicationIcon(packageManager.getApplicationInfo(appProcesses.get(0).process.split(":")[0], PackageManager.GET_META_DATA)));
                        } catch (final PackageManager.NameNotFoundException e) {
                        }

                        // An app is kept only if it is not this app's own package, has a label,
                        // and is not already in apps by case-insensitive package name.
                        if (!app.getPackageName().equalsIgnoreCase(getString(R.string.app_package)) && label != null) {

                            // apps is null once onDestroy has run, and the load stops here in that
                            // case.
                            if (apps == null) {
                                return null;
                            }
                            boolean add = true;
                            for (int j = 0; j < apps.size(); j++) {
                                //if current process already on list
                                if (app.getPackageName().equalsIgnoreCase(apps.get(j).getPackageName().toString())) {
                                    add = false;
                                    break;
                                }
                            }

                            if (add) {
                                apps.add(app);
                            }
                        }
                        try {
                            // Pauses 20 ms per package, so n packages add at least n × 20 ms; for
                            // example, 50 packages add one second.
                            Thread.sleep(20);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        count++;
                    }
                    processInfos.clear();
                    try {
                        activityManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
                        // ids follow the order of apps, and getProcessMemoryInfo returns one entry
                        // per pid in that same order, so memInfo[i] belongs to apps.get(i).
                        int[] ids = new int[apps.size()];
                        for (int i = 0; i < apps.size(); i++) {
                            ids[i] = apps.get(i).getPid();
                        }
                        Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(ids);
                        for (int i = 0; i < memInfo.length; i++) {
                            // getTotalPss gives the process's total PSS in kilobytes.
                            apps.get(i).setMemory(memInfo[i].getTotalPss());
                        }
                    } catch (Throwable t) {
                    }
                } else {

                    processManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
                    // Below API 22 each running app process is read directly and looked up by its
                    // full process name.
                    runningProcesses = processManager.getRunningAppProcesses();

                    synchronized (runningProcesses) {

                        if (runningProcesses != null) {
                            for (int i = 0; i < runningProcesses.size(); i++) {

                                ActivityManager.RunningAppProcessInfo item = runningProcesses.get(i);

                                AppInfo app = new AppInfo();
                                app.setPackageName(item.processName);
                                app.setPid(item.pid);
                                app.setRunning(true);
                                app.setHidden(true);


                                CharSequence label = null;
                                try {
                                    // The lookup uses the full process name, so a process name
                                    // with a ':' suffix that matches no package gets no label and
                                    // is left out.
                                    label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA));
                                    app.setLabel(label);
                                } catch (final PackageManager.NameNotFoundException e) {
                                }
                                try {
                                    app.setIcon(packageManager.getApplicationIcon(packageManager.getApplicationInfo(runningProcesses.get(i).processName, PackageManager.GET_META_DATA)));
                                } catch (final PackageManager.NameNotFoundException e) {
                                }

                                // Unlike the newer path, there is no duplicate check here; only
                                // this app's own package and unlabelled processes are skipped.
                                if (apps != null && !item.processName.equalsIgnoreCase(getString(R.string.app_package)) && label != null)
                                    apps.add(app);

                            }


                            try {
                                activityManager = (ActivityManager) getActivity().getSystemService(getActivity().ACTIVITY_SERVICE);
                                int[] ids = new int[apps.size()];
                                for (int i = 0; i < apps.size(); i++) {
                                    ids[i] = apps.get(i).getPid();
                                }
                                // As above, memInfo[i] lines up with apps.get(i) because ids was
                                // built in list order.
                                Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(ids);
                                for (int i = 0; i < memInfo.length; i++) {
                                    apps.get(i).setMemory(memInfo[i].getTotalPss());
                                }
                            } catch (Throwable t) {
                            }


                        }

                    }
                }
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            showResults(result);
        }

        /**
         * Hides the progress bar, sorts apps, copies them into visibleApps and binds a new
         * adapter. With no apps, the empty-state text is shown in Roboto Light. Any exception is
         * swallowed, leaving the list unbound.
         */
        protected void showResults(String result) {
            try {
                progressBar.setVisibility(View.GONE);
                // sortApps sorts in place, so visibleApps receives the apps in sorted order.
                apps = sortApps(apps);
                for (AppInfo app : apps)
                    visibleApps.add(app);
                if (visibleApps != null) {
                    if (getActivity().getApplicationContext() != null) {
                        if (visibleApps.size() == 0) {
                            rootView.findViewById(R.id.tv_no_item).setVisibility(View.VISIBLE);
                            ((TextView) rootView.findViewById(R.id.tv_no_item)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf"));
                        }
                        // A new adapter is created on every load, and onActivityResult notifies
                        // whichever one was created last.
                        adapter = new AppUsageAdapter(getActivity(), R.layout.item_running_app, visibleApps);
                        listView.setAdapter(adapter);
                        super.onPostExecute(result);
                    }

                }
            } catch (Exception e) {
            }
        }
    }
}
