/*
 * Binds an ArrayList of AppInfo to rows hosted by CleanRAMActivity, showing the icon, name and
 * summary, a memory size scaled to KB, MB or GB, and a checked or unchecked marker. Each row
 * stores its position in the item layout's tag, and a click passes that position to the activity's
 * toggleSelection.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.activity.CleanRAMActivity;

public class ProcessListAdapter extends ArrayAdapter<AppInfo> {

    private Activity activity;
    private ArrayList<AppInfo> items;
    private int layoutResId;
    private Typeface robotoRegular;
    private Typeface robotoCondensed;

    public ProcessListAdapter(Activity activity, int layoutResId,
                              ArrayList<AppInfo> items) {
        super(activity, layoutResId, items);

        // activity must be a CleanRAMActivity, since each row click casts it; the cast throws
        // ClassCastException otherwise, and no catch surrounds it.
        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;

        this.robotoRegular = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Regular.ttf");
        this.robotoCondensed = Typeface.createFromAsset(activity.getAssets(),
                "fonts/RobotoCondensed-Regular.ttf");
    }

    class ViewHolder {
        private RelativeLayout itemLayout;
        private ImageView iconView;
        private TextView nameText;
        private TextView sizeText;
        private ImageView checkIcon;
        private TextView typeText;

        ViewHolder(View v) {
            itemLayout = (RelativeLayout) v
                    .findViewById(R.id.btn_ram_item);
            iconView = (ImageView) v.findViewById(R.id.img_icon);
            nameText = (TextView) v.findViewById(R.id.tv_app_name);
            sizeText = (TextView) v.findViewById(R.id.tv_app_size);
            checkIcon = (ImageView) v.findViewById(R.id.img_check);
            typeText = (TextView) v.findViewById(R.id.tv_app_type);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    layoutResId, null);
        }

        // A fresh ViewHolder runs six findViewById calls on every bind, whether the row is new or
        // recycled.
        ViewHolder holder = new ViewHolder(convertView);
        AppInfo appInfo = items.get(position);
        convertView.setTag(holder);

        // The tag carries the current position for the click listener, so a recycled row toggles
        // the item it now shows.
        holder.itemLayout.setTag(position);

        if (appInfo.getIcon() != null) {
            Glide.with(activity).load("")
                    .placeholder(appInfo.getIcon()).override(60, 60)
                    .into(holder.iconView);
        }

        if (appInfo.getLabel() != null) {
            holder.nameText.setText(appInfo.getLabel());
        } else {
            holder.nameText.setText(appInfo.getPackageName());
        }

        holder.typeText.setText(appInfo.getSummary());

        // The value is treated as KB: under 1024 it shows whole KB, under 1024 * 1024 it shows MB
        // with two decimals, and otherwise GB. For example, 512 gives "512" plus kb, 1536 gives
        // 1.50 MB and 3145728 gives 3.00 GB.
        double size = items.get(position).getMemory();

        if (size < 1024) {
            // %2d pads to a width of two, so 7 shows as " 7"; the format uses the default locale,
            // which also sets the decimal separator in the branches below.
            holder.sizeText.setText(String.format("%2d", (int) size)
                    + activity.getString(R.string.kb));
        } else if (size / 1024 < 1024) {
            holder.sizeText.setText(String.format("%.2f" + activity.getString(R.string.mb),
                    (double) size / 1024));
        } else {
            holder.sizeText.setText(String.format("%.2f" + activity.getString(R.string.gb),
                    (double) size / 1024 / 1024));
        }

        // isSystem picks the checked drawable with the colorThumbTrue tint, otherwise the
        // unchecked drawable with color_icon_notifi.
        if (appInfo.isSystem()) {
            holder.checkIcon.setImageResource(R.drawable.checked);
            holder.checkIcon.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        } else {
            holder.checkIcon.setImageResource(R.drawable.unchecked);
            holder.checkIcon.setColorFilter(activity.getResources().getColor(R.color.color_icon_notifi));
        }

        holder.nameText.setTypeface(robotoRegular);
        holder.typeText.setTypeface(robotoRegular);
        holder.sizeText.setTypeface(robotoCondensed);

        // The listener is recreated on each bind and reads the tag, so the position it parses is
        // the row's latest one.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ((CleanRAMActivity) activity).toggleSelection(
                        Integer.parseInt(v.getTag().toString()));

            }
        });
        return convertView;
    }

}
