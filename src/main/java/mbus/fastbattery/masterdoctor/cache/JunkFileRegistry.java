package mbus.fastbattery.masterdoctor.cache;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.activity.CleanJunkActivity;
import mbus.fastbattery.masterdoctor.adapter.AppInfo;

/**
 * Result screen of the junk scan: one group per category with its entries, sizes and check
 * boxes, all selected at first. Every change of selection is handed to the host CleanJunkActivity,
 * which deletes the selected files when boost is tapped.
 */
public class JunkFileRegistry extends Fragment {

    /** The files of the entry last tapped; DialogManager.showCleanFileDialog lists and deletes them. */
    public static ArrayList<String> junkPaths = new ArrayList<>();

    /**
     * Set only by the four-argument constructor.
     */
    private HashMap<String, Double> categorySize;
    private HashMap<String, HashMap<String, ArrayList<String>>> result;
    private ArrayList<AppInfo> listAppInfo;
    private ArrayList<JunkGroup> groups = new ArrayList<>();
    private TextView selectedSizeText;

    /**
     * Needed by the framework to re-create the fragment; the scan results only come through the
     * other constructor.
     */
    public JunkFileRegistry() {
    }

    /**
     * The maps are the scanner's: result by category label, categorySize by label, Ad Cache
     * sub-label and file path. The activity is the host, reached through getActivity() once attached.
     */
    public JunkFileRegistry(CleanJunkActivity activity, HashMap<String, Double> categorySize,
                            HashMap<String, HashMap<String, ArrayList<String>>> result, ArrayList<AppInfo> listAppInfo) {
        this.categorySize = categorySize;
        this.result = result;
        this.listAppInfo = listAppInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_junk_result, container, false);
        selectedSizeText = (TextView) rootView.findViewById(R.id.tv_junk_selected_size);
        ExpandableListView listView = (ExpandableListView) rootView.findViewById(R.id.list_junk);

        // Groups are built before the adapter reads them. The first onSelectionChanged then hands
        // the full selection to the activity before any tap.
        buildGroups();
        listView.setAdapter(new JunkListAdapter());
        onSelectionChanged();
        return rootView;
    }

    /**
     * Groups come in the order of the scan screen's rows. System cache entries are the scanned
     * apps; the other groups list the keys of their category map.
     */
    private void buildGroups() {
        groups.clear();
        // categorySize must hold a size under every category label read here, as the Double is
        // unboxed. listAppInfo entries need a non-null label.
        JunkGroup systemGroup = new JunkGroup(getString(R.string.junk_system_cache), categorySize.get("system cache"), true);
        for (AppInfo app : listAppInfo) {
            JunkItem item = new JunkItem(app.getLabel().toString(), null, app.getMemory());
            // A non-null app marks an app row: getChildView then shows the key as is and uses the
            // app's icon.
            item.app = app;
            systemGroup.items.add(item);
        }
        groups.add(systemGroup);
        // This order must match the rows of the scan screen. The large files group reads the
        // scanner's "bin" key.
        addFileGroup(R.string.junk_apk_files, "APK");
        addFileGroup(R.string.junk_ad_cache, "Ad Cache");
        addFileGroup(R.string.junk_downloads, "Download");
        addFileGroup(R.string.junk_large_files, "bin");
    }

    /**
     * Keys are file paths mapping to themselves, or for "Ad Cache" sub-labels mapping to several
     * files; both have their size in categorySize under the key.
     */
    private void addFileGroup(int titleId, String category) {
        JunkGroup group = new JunkGroup(getString(titleId), categorySize.get(category), false);
        HashMap<String, ArrayList<String>> files = result.get(category);
        // The keys are copied and sorted because HashMap order is unspecified, which keeps the
        // rows in the same order on every build.
        ArrayList<String> keys = new ArrayList<>(files.keySet());
        Collections.sort(keys);
        for (String key : keys) {
            // Every key needs its own entry in categorySize, as the size is unboxed.
            group.items.add(new JunkItem(key, files.get(key), categorySize.get(key)));
        }
        groups.add(group);
    }

    /**
     * Sums the selection, shows its size and hands paths, the system cache choice and the size
     * text to the activity, then lets its boost button start the clean.
     */
    private void onSelectionChanged() {
        ArrayList<String> paths = new ArrayList<>();
        boolean deleteCache = false;
        double size = 0;
        for (JunkGroup group : groups) {
            if (group.system) {
                // App caches can only be cleared all together, so the group is the selection.
                if (group.checked) {
                    deleteCache = true;
                    size += group.size;
                }
            } else {
                // Only file groups add paths. System cache items carry null paths and their own
                // check is never read.
                for (JunkItem item : group.items) {
                    if (item.checked) {
                        paths.addAll(item.paths);
                        size += item.size;
                    }
                }
            }
        }
        String sizeText = SizeFormatter.formatSize(size);
        selectedSizeText.setText(sizeText);
        ((CleanJunkActivity) getActivity()).setJunkPaths(paths, deleteCache, sizeText);
        // The button is made clickable on every change, even when the selection is empty and the
        // size is 0.
        getActivity().findViewById(R.id.btn_boost).setClickable(true);
    }

    /**
     * Shows the entry's files in the clean-file dialog, which deletes them on request.
     */
    private void showFiles(JunkItem item) {
        // A copy, so changes the dialog makes to junkPaths leave the entry's own list untouched.
        junkPaths = new ArrayList<>(item.paths);
        new DialogManager(getActivity()).showCleanFileDialog(item.key, item.size);
    }

    /** One category of the result. */
    private static class JunkGroup {
        String title;
        double size;
        boolean system;
        /**
         * Every group and entry starts selected.
         */
        boolean checked = true;
        ArrayList<JunkItem> items = new ArrayList<>();

        JunkGroup(String title, double size, boolean system) {
            this.title = title;
            this.size = size;
            this.system = system;
        }
    }

    /** One entry of a category: an app, a file, or a named set of files. */
    private static class JunkItem {
        String key;
        /**
         * Null for app entries. For a file it holds that one path, and for an Ad Cache sub-label
         * its files.
         */
        ArrayList<String> paths;
        double size;
        boolean checked = true;
        AppInfo app;

        JunkItem(String key, ArrayList<String> paths, double size) {
            this.key = key;
            this.paths = paths;
            this.size = size;
        }
    }

    private class JunkListAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return groups.get(groupPosition).items.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return groups.get(groupPosition).items.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions. hasStableIds is false because the groups are rebuilt with
            // the view.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_junk_group, parent, false);
            }
            final JunkGroup group = groups.get(groupPosition);
            ((TextView) convertView.findViewById(R.id.tv_junk_group_name)).setText(group.title);
            ((TextView) convertView.findViewById(R.id.tv_junk_group_size)).setText(SizeFormatter.formatSize(group.size));
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_junk_group);
            checkBox.setChecked(group.checked);
            // A click listener rather than a change listener, so setChecked during binding does
            // not count as a user choice. Binding replaces the listener of a recycled row.
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group box selects or clears all of its entries.
                    group.checked = ((CheckBox) v).isChecked();
                    // In the system group this also checks app entries, though only the group's
                    // own flag is read.
                    for (JunkItem item : group.items) {
                        item.checked = group.checked;
                    }
                    // This redraws the entry boxes so they show the group's new state.
                    notifyDataSetChanged();
                    onSelectionChanged();
                }
            });
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_junk_child, parent, false);
            }
            final JunkGroup group = groups.get(groupPosition);
            final JunkItem item = group.items.get(childPosition);
            ImageView iconView = (ImageView) convertView.findViewById(R.id.img_junk_icon);
            CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.cb_junk_item);
            ((TextView) convertView.findViewById(R.id.tv_junk_name)).setText(
                    item.app != null ? item.key : new File(item.key).getName());
            ((TextView) convertView.findViewById(R.id.tv_junk_size)).setText(SizeFormatter.formatSize(item.size));

            // Recycled rows can come from either kind of group, so each branch resets visibility
            // and the click listener.
            if (group.system) {
                // App rows follow their group's box and open nothing.
                iconView.setImageDrawable(item.app.getIcon());
                iconView.setVisibility(View.VISIBLE);
                checkBox.setVisibility(View.GONE);
                convertView.setOnClickListener(null);
                convertView.setClickable(false);
            } else {
                iconView.setVisibility(View.GONE);
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(item.checked);
                checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.checked = ((CheckBox) v).isChecked();
                        // The group box shows checked only while every entry in it is checked.
                        group.checked = true;
                        for (JunkItem other : group.items) {
                            if (!other.checked) {
                                group.checked = false;
                            }
                        }
                        notifyDataSetChanged();
                        onSelectionChanged();
                    }
                });
                // Tapping the row opens the file list. Tapping the box only changes the selection.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFiles(item);
                    }
                });
            }
            return convertView;
        }
    }
}
