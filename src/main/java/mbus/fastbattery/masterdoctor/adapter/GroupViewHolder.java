/*
 * Caches a group header's views for getGroupView; cleanButton is reassigned on every bind, and the
 * others are set once.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class GroupViewHolder {
    public RelativeLayout cleanButton;
    public ImageView moreIcon;
    public TextView nameText;
    public TextView sizeText;

}
