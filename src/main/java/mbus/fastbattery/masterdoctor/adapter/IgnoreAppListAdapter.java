/*
 * Binds an ArrayList of AppInfo to list rows through ArrayAdapter, showing each app's icon, its
 * label or package name, its summary and an add or remove marker. getView inflates the given
 * layout only when no row is passed for reuse, then fills the row directly from items at that
 * position.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;

public class IgnoreAppListAdapter extends ArrayAdapter<AppInfo> {

    private Activity activity;
    private ArrayList<AppInfo> items;
    private int layoutResId;
    private Typeface robotoRegular;

    public IgnoreAppListAdapter(Activity activity, int layoutResId,
                           ArrayList<AppInfo> items) {
        super(activity, layoutResId, items);

        this.activity = activity;
        this.layoutResId = layoutResId;
        this.items = items;

        this.robotoRegular = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Regular.ttf");
    }

    class ViewHolder {
        private ImageView iconView;
        private TextView nameText;
        private ImageView checkIcon;
        private TextView typeText;

        ViewHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.img_icon);
            nameText = (TextView) v.findViewById(R.id.tv_app_name);
            typeText = (TextView) v.findViewById(R.id.tv_app_type);
            checkIcon = (ImageView) v.findViewById(R.id.img_check);
        }
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(
                    layoutResId, null);
        }

        // A new ViewHolder, and so four findViewById calls, is built on every call for both new
        // and recycled rows; the tag set below is not read back here.
        ViewHolder holder = new ViewHolder(convertView);
        AppInfo appInfo = items.get(position);
        holder.nameText.setTypeface(robotoRegular);
        holder.typeText.setTypeface(robotoRegular);
        convertView.setTag(holder);

        // The icon goes to Glide only as the placeholder over an empty-string model, sized 60 by
        // 60.
        if (appInfo.getIcon() != null) {
            Glide.with(activity).load("")
                    .placeholder(appInfo.getIcon()).override(60, 60)
                    .into(holder.iconView);
        }

        // Falls back to the package name when the label is null.
        if (appInfo.getLabel() != null) {
            holder.nameText.setText(appInfo.getLabel());
        } else {
            holder.nameText.setText(appInfo.getPackageName());
        }
        holder.typeText.setText(appInfo.getSummary());
        // isSystem chooses the remove drawable, otherwise the add drawable, each tinted with its
        // own colour parsed by Color.parseColor on every bind.
        if (appInfo.isSystem()) {
            holder.checkIcon.setImageResource(R.drawable.icon_remove_app);
            holder.checkIcon.setColorFilter(Color.parseColor("#F44336"));
        } else {
            holder.checkIcon.setImageResource(R.drawable.icon_add_app);
            holder.checkIcon.setColorFilter(Color.parseColor("#2196F3"));
        }
        return convertView;
    }

}
