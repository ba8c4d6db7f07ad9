/*
 * Builds a sorted list of installed apps and lets the user toggle each one on or off the
 * PreferenceStore whitelist. onCreate reads the whitelist once, makes one AppInfo for each listed
 * package and sorts the list by label. A tap writes the change to the store, flips the row's flag
 * and redraws the list. The store stays open until onDestroy.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;
import mbus.fastbattery.masterdoctor.adapter.IgnoreAppListAdapter;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * The ignore list: apps that boosting never closes. Apps on the whitelist are marked with
 * isSystem() true, which IgnoreAppListAdapter shows as the remove icon; tapping a row adds or
 * removes it.
 */
public class IgnoreAppActivity extends Activity {

    private PreferenceStore store;
    private ArrayList<AppInfo> apps = new ArrayList<>();
    private IgnoreAppListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ignore_app);
        findViewById(R.id.icon_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        store = new PreferenceStore(this);
        ArrayList<String> whitelist = store.getWhitelist();
        PackageManager pm = getPackageManager();
        // Launchable apps and user apps, except this one.
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps with no launcher entry are skipped. User apps are kept even if they
            // cannot be launched.
            boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
            if (info.packageName.equals(getPackageName())
                    || (system && pm.getLaunchIntentForPackage(info.packageName) == null)) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setPackageName(info.packageName);
            app.setLabel(pm.getApplicationLabel(info));
            app.setIcon(pm.getApplicationIcon(info));
            app.setSummary(getString(system ? R.string.system_app : R.string.user_app));
            // Here isSystem() holds whitelist membership, not the system flag. Whether an app is a
            // system app shows only in the summary text.
            app.setSystem(whitelist.contains(info.packageName));
            apps.add(app);
        }
        // Sorts by label, ignoring case. The list positions used in the click handler index into
        // this sorted order.
        Collections.sort(apps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return a.getLabel().toString().compareToIgnoreCase(b.getLabel().toString());
            }
        });
        adapter = new IgnoreAppListAdapter(this, R.layout.ignore_app_item, apps);
        ListView list = (ListView) findViewById(R.id.list_view);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes apps directly, because the adapter was built on this same list.
                AppInfo app = apps.get(position);
                // The flag picks the store call and is then flipped, so the row and the stored
                // whitelist stay in step over repeated taps.
                if (app.isSystem()) {
                    store.removeFromWhitelist(app.getPackageName());
                } else {
                    store.addToWhitelist(app.getPackageName());
                }
                app.setSystem(!app.isSystem());
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ThemeColors.colorScreen(this);
    }

    @Override
    protected void onDestroy() {
        store.close();
        super.onDestroy();
    }
}
