/*
 * Caches one child row's views, found once when getChildView inflates the row, so a recycled row
 * is rebound without further findViewById calls.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class ChildViewHolder {
    public RelativeLayout checkButton;
    public RelativeLayout itemLayout;
    public TextView nameText;
    public TextView sizeText;
    public TextView typeText;
    public ImageView checkIcon;
    public ImageView iconView;
    public View divider;
}
