/*
 * Feeds an ExpandableListView with two groups, group 0 for user apps and group 1 for system apps,
 * each backed by a caller-owned ArrayList of AppInfo. Child rows and group headers are inflated
 * once and rebound through ChildViewHolder and GroupViewHolder tags. Each child row stores its
 * position in view tags, and its click listeners pass that position to the callback fragment's
 * user-app or system-app handler. A group header's button expands or collapses its group through
 * the ExpandableListView captured from the parent.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.activity.UserAppFragment;

public class AppListAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Must be a UserAppFragment: each child click casts it, and a failing cast is swallowed by the
     * listener's catch, so the click does nothing.
     */
    private Fragment callback;
    /**
     * The lists are kept by reference, not copied, so positions passed to the callback index the
     * caller's own lists.
     */
    private ArrayList<AppInfo> userApps;
    private ArrayList<AppInfo> systemApps;
    private Typeface robotoRegular;
    private Typeface robotoCondensed;
    /**
     * Captured from the parent on each group bind; the header button expands or collapses groups
     * through it.
     */
    private ExpandableListView listView;

    public AppListAdapter(Context context, Fragment callback,
                          ArrayList<AppInfo> userApps, ArrayList<AppInfo> systemApps) {
        this.context = context;
        this.callback = callback;
        this.userApps = userApps;
        this.systemApps = systemApps;

        // Both typefaces are built once per adapter from the assets and reused on every bind.
        this.robotoRegular = Typeface.createFromAsset(context.getAssets(),
                "fonts/Roboto-Regular.ttf");
        this.robotoCondensed = Typeface.createFromAsset(context.getAssets(),
                "fonts/RobotoCondensed-Regular.ttf");
    }

    private String formatSize(long bytes) {
        // Formatter.formatFileSize renders a byte count in localized units for the adapter's
        // context.
        return Formatter.formatFileSize(context, bytes);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Any group other than 0 maps to systemApps; with a getGroupCount of 2, that means group
        // 1.
        if (groupPosition == 0) {
            return userApps.get(childPosition);
        } else {
            return systemApps.get(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids repeat across groups, because the first child of each group is 0; hasStableIds
        // returns false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        AppInfo appInfo;
        final ChildViewHolder holder;
        // A new row is inflated and its views cached in a ChildViewHolder tag; a recycled row
        // reuses the holder, so each field below is reset on every bind.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_apps_manager, null);
            holder = new ChildViewHolder();
            holder.iconView = (ImageView) convertView
                    .findViewById(R.id.img_icon);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.btn_app_manager_item);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_app_name);
            holder.typeText = (TextView) convertView
                    .findViewById(R.id.tv_app_type);
            holder.sizeText = (TextView) convertView
                    .findViewById(R.id.tv_app_size);
            holder.checkButton = (RelativeLayout) convertView
                    .findViewById(R.id.btn_check);
            holder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.img_check);
            holder.divider = convertView
                    .findViewById(R.id.view_divider);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.nameText.setTypeface(robotoRegular);
        holder.sizeText.setTypeface(robotoCondensed);
        holder.typeText.setTypeface(robotoRegular);

        // User apps show the delete icon and system apps the info icon, both tinted with
        // color_icon.
        if (groupPosition == 0) {
            appInfo = userApps.get(childPosition);
            holder.checkIcon.setImageResource(R.drawable.ic_delete);
        } else {
            appInfo = systemApps.get(childPosition);
            holder.checkIcon.setImageResource(R.drawable.ic_info);
        }
        holder.checkIcon.setColorFilter(context.getResources().getColor(R.color.color_icon));
        // && binds tighter than ||, so the divider hides on the last child of either group. With 5
        // user apps, child 4 of group 0 hides it and children 0 to 3 show it.
        if (groupPosition == 0 && childPosition == userApps.size() - 1
                || groupPosition == 1 && childPosition == systemApps.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // The icon drawable reaches Glide only as the placeholder, with an empty-string model and
        // a 60 by 60 override; into() replaces any earlier Glide request on the recycled view.
        if (appInfo.getIcon() != null) {
            Glide.with(context).load("")
                    .placeholder(appInfo.getIcon()).override(60, 60)
                    .into(holder.iconView);
        } else {
            // A recycled row must not keep the previous app's icon.
            holder.iconView.setImageDrawable(null);
        }

        // Falls back to the package name when no label is set.
        if (appInfo.getLabel() != null) {
            holder.nameText.setText(appInfo.getLabel());
        } else {
            holder.nameText.setText(appInfo.getPackageName());
        }

        // The second line shows the appName field, and the size text shows the rxBytes byte count.
        holder.typeText.setText(appInfo.appName);
        holder.sizeText.setText(formatSize(appInfo.rxBytes));

        // Positions travel in the tags and are read back by the listeners, so a recycled row
        // reports the position it is bound to now.
        holder.checkButton.setTag(childPosition);
        holder.itemLayout.setTag(childPosition);

        // Listeners are replaced on every bind to match the row's current group; any exception
        // thrown by the parse, the cast or the handler is swallowed.
        if (groupPosition == 0) {

            holder.checkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ((UserAppFragment) callback).onUserAppCheckClick(Integer.parseInt(v.getTag()
                                .toString()));
                    } catch (Exception e) {
                    }
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ((UserAppFragment) callback).onUserAppItemClick(
                                Integer.parseInt(v.getTag().toString()));
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            holder.checkButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ((UserAppFragment) callback).onSystemAppCheckClick(Integer.parseInt(v.getTag()
                                .toString()));
                    } catch (Exception e) {
                    }
                }
            });

            holder.itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        ((UserAppFragment) callback).onSystemAppItemClick(
                                Integer.parseInt(v.getTag().toString()));
                    } catch (Exception e) {
                    }
                }
            });
        }
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return userApps.size();
        } else {
            return systemApps.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groupPosition == 0) {
            return userApps;
        } else {
            return systemApps;
        }
    }

    @Override
    public int getGroupCount() {
        return 2;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        // The cast requires the list to be an ExpandableListView; the same parent serves every
        // header.
        listView = (ExpandableListView) parent;
        final GroupViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_item_apps_manager,
                    null);
            holder = new GroupViewHolder();

            holder.moreIcon = (ImageView) convertView
                    .findViewById(R.id.btn_img_more);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_name_group);
            holder.sizeText = (TextView) convertView
                    .findViewById(R.id.tv_size_group);

            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        holder.nameText.setTypeface(robotoRegular);
        holder.sizeText.setTypeface(robotoRegular);

        // The arrow follows the expansion state passed in for this bind.
        if (isExpanded) {
            holder.moreIcon.setImageResource(R.drawable.ic_expand_less);
        } else {
            holder.moreIcon.setImageResource(R.drawable.ic_expand_more);
        }
        holder.moreIcon.setColorFilter(context.getResources().getColor(R.color.color_button_group_more_2));

        if (groupPosition == 0) {
            holder.nameText.setText(R.string.user_app);
            // The header count is the group's list size; for example, 12 user apps show "12".
            holder.sizeText.setText(String.format("%d", userApps.size()));
        } else {
            holder.nameText.setText(R.string.system_app);
            holder.sizeText.setText(String.format("%d", systemApps.size()));
        }

        // Looked up on every bind rather than at inflation; its tag holds the group position that
        // the click expands or collapses.
        holder.cleanButton = (com.rey.material.widget.RelativeLayout) convertView
                .findViewById(R.id.btn_group_clean_junk);

        holder.cleanButton.setTag(groupPosition);
        holder.cleanButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // isExpanded is the state at bind time, so a click toggles from the state the
                    // header was drawn with.
                    if (isExpanded) {
                        listView.collapseGroup(Integer.parseInt(
                                v.getTag().toString()));
                    } else {
                        listView.expandGroup(Integer.parseInt(
                                v.getTag().toString()));
                    }
                } catch (Exception e) {
                }
            }
        });
        notifyDataSetChanged();
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        // Returning true lets child rows be selected and receive the list's child clicks.
        return true;
    }
}
