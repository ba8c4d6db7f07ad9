/*
 * Builds list rows that show each app's icon, name, running state and share of device memory, and
 * lets a tap open the system details screen for that app. getView reads the AppInfo at the row's
 * position and fills a fresh ViewHolder. On every row it also asks getTotalMemory for the total
 * from /proc/meminfo. A tap records the chosen position and package in static fields before it
 * starts the settings screen with request code 4, so a result handler in the activity can read
 * which app was chosen.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;

public class AppUsageAdapter extends ArrayAdapter<AppInfo> {

    private ArrayList<AppInfo> items;

    private int layoutResId;

    float usagePercent;

    private Activity activity;

    private int totalMemory;

    /**
     * Static, so the last tapped row is shared by all instances and outlives this adapter; only
     * the stop button's click handler writes it.
     */
    public static int selectedPosition;

    public static String selectedPackage;

    private Typeface regularFont;
    private Typeface condensedFont;
    private Typeface boldFont;

    public AppUsageAdapter(Activity activity, int layoutResId, ArrayList<AppInfo> appsList) {
        super(activity, layoutResId, appsList);
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = appsList;

        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        condensedFont = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Regular.ttf");
        boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }

    /**
     * Reads the first line of /proc/meminfo, takes the second whitespace-separated token and
     * divides it by 1024; e.g. "MemTotal: 3882000 kB" gives 3882000 / 1024 = 3791. Returns -1 if
     * the file can't be read, and also stores the value in totalMemory.
     */
    public long getTotalMemory() {
        long memory = -1;
        try {
            /* Status in /proc/meminfo */
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192); // memory info
            String line = reader.readLine(); // memory total
            String[] splitLines = line.split("\\s+");
            totalMemory = Integer.valueOf(splitLines[1]) / 1024;
            reader.close();
            memory = totalMemory;
        } catch (IOException e) {
        }
        return memory;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        }

        ViewHolder holder = new ViewHolder(row);
        AppInfo app = items.get(position);
        row.setTag(holder);
        // The position rides on the button's tag, so the click handler looks up the item when the
        // click happens rather than capturing this call's position.
        holder.stopButton.setTag(position);

        if (app.getIcon() != null) {
            Glide.with(activity).load("").placeholder(app.getIcon()).override(60, 60).into(holder.iconView);
        }

        if (app.getLabel() != null) {
            holder.nameView.setText(app.getLabel());
        } else {
            // Falls back to the package name when no label was set.
            holder.nameView.setText((app.getPackageName()));
        }

        if (app.running == false) {
            holder.statusView.setText(R.string.stoped);
        } else {
            holder.statusView.setText(R.string.running);
        }

        holder.stopIconView.setColorFilter(activity.getResources().getColor(R.color.color_icon));

        holder.stopButton.setOnClickListener(new View.OnClickListener() {
            private String packageName;

            @Override
            public void onClick(View v) {
                try {
                    // Any exception while reading the item or starting the settings screen is
                    // caught and ignored.
                    packageName = items.get((Integer) v.getTag()).getPackageName();
                    selectedPosition = (Integer) v.getTag();
                    selectedPackage = packageName;
                    Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    i.setData(Uri.parse("package:" + packageName));
                    activity.startActivityForResult(i, 4);
                } catch (IllegalArgumentException e) {
                } catch (Exception e) {
                }
            }
        });

        int memory = items.get(position).getMemory();
        long totalMemory = getTotalMemory();
        // memory / 1024 is integer division, so any remainder below a megabyte is dropped before
        // the percent is taken; e.g. memory 51200 with a total of 3791 gives 50 * 100 / 3791,
        // about 1.32%.
        usagePercent = (memory / 1024 * 100f) / totalMemory;

        String percentFormat = String.format("%.1f", usagePercent);
        holder.percentView.setText(percentFormat + "%");
        // The bar gets the percent times ten, with a floor of 1 so very small users still show a
        // sliver; 1.32% sets progress 13.
        holder.progressBar.setProgress((int) (usagePercent * 10 < 1 ? 1 : (usagePercent * 10)));

        holder.nameView.setTypeface(regularFont);
        holder.statusView.setTypeface(condensedFont);
        holder.percentView.setTypeface(condensedFont);

        return row;
    }

    class ViewHolder {
        private ImageView iconView;
        private ImageView stopIconView;
        private TextView nameView;
        private TextView statusView;
        private RelativeLayout stopButton;
        private ProgressBar progressBar;
        private TextView percentView;

        ViewHolder(View row) {
            iconView = (ImageView) row.findViewById(R.id.img_icon);
            stopIconView = (ImageView) row.findViewById(R.id.img_stop);
            nameView = (TextView) row.findViewById(R.id.tv_app_name);
            statusView = (TextView) row.findViewById(R.id.tv_status);
            stopButton = (RelativeLayout) row.findViewById(R.id.btn_stop);
            progressBar = (ProgressBar) row.findViewById(R.id.progress_bar);
            percentView = (TextView) row.findViewById(R.id.tv_percent);
        }
    }

}
