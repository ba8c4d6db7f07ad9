/*
 * Builds the rows of the schedule list, each showing a start and end time, the name of the mode
 * the schedule uses, and a check mark for whether it is enabled. While binding, it fetches the
 * mode name from PreferenceStore by the schedule's mode id. Tapping the row asks the host, which
 * must be a ScheduleFragment, to toggle that schedule. Tapping the more button opens
 * ScheduleItemActivity in edit mode for that position.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.RelativeLayout;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.activity.ScheduleFragment;
import mbus.fastbattery.masterdoctor.activity.ScheduleItemActivity;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class ScheduleAdapter extends ArrayAdapter<ScheduleItem> {

    private Fragment host;

    private int layoutId;

    private ArrayList<ScheduleItem> schedules;
    
    /**
     * Queried once per row in getView to turn a schedule's mode id into a mode name.
     */
    private PreferenceStore modeRepository;
    private Typeface font;

    public ScheduleAdapter(Fragment schedulesDialog, int layoutId, ArrayList<ScheduleItem> list) {
        // Context, assets and the preference store all come from the host fragment's getActivity(), so the
        // host must be attached when this is built.
        super(schedulesDialog.getActivity(), layoutId, list);
        this.host = schedulesDialog;
        this.layoutId = layoutId;
        this.schedules = list;

        font = Typeface.createFromAsset(schedulesDialog.getActivity().getAssets(), "fonts/Roboto-Regular.ttf");
        modeRepository = new PreferenceStore(schedulesDialog.getActivity());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, null);
        }

        ViewHolder holder = new ViewHolder(row);
        row.setTag(holder);
        final ScheduleItem schedule = schedules.get(position);

        holder.timeView.setTypeface(font);
        holder.modeView.setTypeface(font);

        // Only the last row hides its divider.
        if (position == schedules.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Each field below 10 gets a leading zero, so hour 7, minute 5 and an end of 22:30 print
        // "07:05 - 22:30"; values of 10 or more are appended as they are.
        holder.timeView.setText(
                new StringBuilder()
                        .append((schedule.getHour() < 10 ? "0" + schedule.getHour() : schedule.getHour()))
                        .append(":")
                        .append((schedule.getMinute() < 10 ? "0" + schedule.getMinute() : schedule.getMinute()))
                        .append(" - ")
                        .append((schedule.getEndHour() < 10 ? "0" + schedule.getEndHour() : schedule.getEndHour()))
                        .append(":")
                        .append((schedule.getEndMinute() < 10 ? "0" + schedule.getEndMinute() : schedule.getEndMinute()))
                        .toString());

        // Takes the first mode the store returns for this id, so the store must hold at least one
        // mode with it or get(0) fails.
        String modeName = modeRepository.findModesById(String.valueOf(schedule.getModeId())).get(0).getModeName().toString();

        // The three built-in names are shown through localized strings; any other name is shown
        // verbatim.
        if (modeName.equals("Normal Mode")) {
            holder.modeView.setText(R.string.mode_normal);
        } else if (modeName.equals("Sleep Mode")) {
            holder.modeView.setText(R.string.mode_sleep);
        } else if (modeName.equals("Extra Mode")) {
            holder.modeView.setText(R.string.mode_extra);
        } else {
            holder.modeView.setText(modeName);
        }
        
        // The tint reads ThemeColors.primaryColor at bind time, so rows pick up a new value only
        // when they are redrawn.
        holder.moreIcon.setColorFilter(ThemeColors.primaryColor);

        holder.moreButton.setTag(position);
        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(host.getActivity(), ScheduleItemActivity.class);
                // modeEdit carries the row position, not the mode id, and the editor gets isEdit
                // true alongside it.
                i.putExtra("isEdit", true);
                i.putExtra("modeEdit", ((Integer) v.getTag()).intValue());
                host.getActivity().startActivity(i);
                // Plays a slide-in for the editor and a fade-out for the list instead of the
                // default transition.
                host.getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
            }
        });

        holder.itemLayout.setTag(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            // The host is cast to ScheduleFragment here, so any other host throws
            // ClassCastException on a tap; the position comes back from the row's tag.
            @Override
            public void onClick(View v) {
                ((ScheduleFragment) host).toggleSchedule(Integer.parseInt(v.getTag().toString()));
            }
        });

        // Enabled schedules show the checked drawable tinted with the theme's primary color;
        // disabled ones show the unchecked drawable in gray.
        if (schedule.isEnabled()) {
            holder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(host.getResources(),
                    host.getResources().getIdentifier("radio_button_checked", "drawable", host.getActivity().getPackageName())));
            holder.checkIcon.setColorFilter(ThemeColors.primaryColor);
        } else {
            holder.checkIcon.setImageBitmap(BitmapFactory.decodeResource(host.getResources(),
                    host.getResources().getIdentifier("radio_button_uncheck", "drawable", host.getActivity().getPackageName())));
            holder.checkIcon.setColorFilter(host.getResources().getColor(R.color.color_text_gray));
        }

        return row;
    }
    
    class ViewHolder {
    	private TextView timeView;
        private TextView modeView;
        private ImageView checkIcon;
        private ImageView moreIcon;
        private LinearLayout moreButton;
        private View divider;
        private RelativeLayout itemLayout;
    	
    	ViewHolder(View row) {
    		timeView = (TextView) row.findViewById(R.id.schedule_time);
            modeView = (TextView) row.findViewById(R.id.schedule_mode);
            checkIcon = (ImageView) row.findViewById(R.id.icon_image_check);
            moreIcon = (ImageView) row.findViewById(R.id.icon_image_more);
            moreButton = (LinearLayout) row.findViewById(R.id.icon_more);
            divider = row.findViewById(R.id.view_divider);
            itemLayout = (RelativeLayout) row.findViewById(R.id.btn_item_schedule);
    	}
    }
}
