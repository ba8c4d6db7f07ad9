/*
 * Builds the rows of a mode picker from a list of AlarmSettings, showing each mode's name, an
 * optional description and a radio-style check mark. Three built-in mode names are swapped for
 * localized strings, and other names are shown as stored. In ScheduleItemActivity a tap hands the
 * mode id back and closes the given dialog; in other hosts it opens the save-mode dialog through
 * DialogManager. A long press in BatterySaverActivity either warns that the mode is fixed or opens
 * its edit menu. Both handlers read the row position from the button's tag.
 */
package mbus.fastbattery.masterdoctor.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.widget.LinearLayout;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.DialogManager;
import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.activity.BatterySaverActivity;
import mbus.fastbattery.masterdoctor.activity.ScheduleItemActivity;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;

public class ModeAdapter extends ArrayAdapter<AlarmSettings> {

	private Activity activity;

    private ArrayList<AlarmSettings> modes;

    /**
     * The dialog this list is shown in; it is dismissed after a pick in ScheduleItemActivity and
     * otherwise passed on to DialogManager.
     */
    private Dialog dialog;

    /**
     * Fragment handed on to DialogManager for the save-mode and edit-menu dialogs.
     */
    private Fragment host;

    private int layoutId;
    
    /**
     * Compared with each mode's getId() to mark the current mode as checked.
     */
    private int selectedMode;
    
    private Typeface regularFont;
    
    private Typeface boldFont;

    public ModeAdapter(Activity activity, int layoutId, ArrayList<AlarmSettings> modeList, int selectedMode, Dialog dialog, Fragment schedulesDialog) {
        super(activity, layoutId, modeList);
        this.activity = activity;
        this.host = schedulesDialog;
        this.layoutId = layoutId;
        this.modes = modeList;
        this.dialog = dialog;
        this.selectedMode = selectedMode;

        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");
        boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/RobotoCondensed-Bold.ttf");
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(layoutId, null);
        }

        final AlarmSettings setting = modes.get(position);

        ViewHolder holder = new ViewHolder(row);
        // Storing the position on the button lets both listeners find the mode when the event
        // happens.
        holder.saveButton.setTag(position);
        holder.modeNameView.setTypeface(regularFont);
        holder.modeContentView.setTypeface(regularFont);

        // The last row hides its divider so the list has no trailing line.
        if (position == modes.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // Names are matched exactly and case-sensitively; any other name, such as a user-made
        // mode, is shown raw with its description hidden.
        if (setting.getModeName().equals("Normal Mode")) {
            holder.modeNameView.setText(R.string.mode_normal);
            holder.modeContentView.setText(R.string.content_mode_normal);
            holder.modeContentView.setVisibility(View.VISIBLE);
        } else if (setting.getModeName().equals("Sleep Mode")) {
            holder.modeNameView.setText(R.string.mode_sleep);
            holder.modeContentView.setText(R.string.content_mode_sleep);
            holder.modeContentView.setVisibility(View.VISIBLE);
        } else if (setting.getModeName().equals("Extra Mode")) {
            holder.modeNameView.setText(R.string.mode_extra);
            holder.modeContentView.setText(R.string.content_mode_extra);
            holder.modeContentView.setVisibility(View.VISIBLE);
        } else {
            holder.modeNameView.setText(setting.getModeName());
            holder.modeContentView.setVisibility(View.GONE);
        }

        ImageView iconImageCheck = (ImageView) row.findViewById(R.id.icon_image_check);

        // A row shows as checked if its running mark is 1 or its id equals selectedMode, so more
        // than one row can look checked.
        if (setting.getRunning() == 1 || selectedMode == setting.getId()) {
            // The drawable is looked up by name through getIdentifier on each bind, then tinted
            // with the checked color.
            iconImageCheck.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    activity.getResources().getIdentifier("radio_button_checked", "drawable", activity.getPackageName())));
            iconImageCheck.setColorFilter(activity.getResources().getColor(R.color.colorThumbTrue));
        } else {
            iconImageCheck.setImageBitmap(BitmapFactory.decodeResource(activity.getResources(),
                    activity.getResources().getIdentifier("radio_button_uncheck", "drawable", activity.getPackageName())));
            iconImageCheck.setColorFilter(activity.getResources().getColor(R.color.color_icon_notifi));
        }

        holder.saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is parsed back to an int and checked against 0 and the list size before
                // any item is read.
                if (modes != null && Integer.parseInt(v.getTag().toString()) < modes.size() &&
                        Integer.parseInt(v.getTag().toString()) >= 0) {
                    // In ScheduleItemActivity the tap only passes the mode's id back and
                    // closes the dialog; in any other host it opens the save-mode dialog for that
                    // mode.
                    if (activity instanceof ScheduleItemActivity) {
                        ((ScheduleItemActivity) activity).selectMode(modes.get(Integer.parseInt(v.getTag().toString())).getId());
                        dialog.dismiss();
                    } else {
                        // Passes the mode, the enclosing dialog, its position and the host
                        // fragment to DialogManager.
                        new DialogManager(activity).showSaveModeInfoDialog(
                                activity, modes.get(Integer.parseInt(v.getTag().toString())), dialog,
                                Integer.parseInt(v.getTag().toString()), host);
                    }
                }
            }
        });

        holder.saveButton.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Long presses are handled only in BatterySaverActivity; returning false elsewhere
				// leaves the event unconsumed.
				if (activity instanceof BatterySaverActivity) {
					try {
						// A mode whose getBluetooth() is the string "false" gets a short snackbar
						// instead of the edit menu; any exception here is swallowed and the press
						// still counts as handled.
						if (modes.get(Integer.parseInt(v.getTag().toString())).getBluetooth().equals("false")) {
							com.nispok.snackbar.SnackbarManager.show(com.nispok.snackbar.Snackbar.with(activity)
				    				.text(R.string.it_is_fixed_mode)
				    				.textTypeface(regularFont)
				    				.actionLabel(R.string.close)
				    				.actionLabelTypeface(boldFont)
				    				.actionColor(Color.parseColor("#FF8A80"))
				    				.duration(com.nispok.snackbar.Snackbar.SnackbarDuration.LENGTH_SHORT));
						} else {
							new DialogManager(activity).showEditMenuDialog(host, Integer.parseInt(v.getTag().toString()));
						}
					} catch (Exception e) {}
					// Returning true consumes the long press, so the click listener does not also
					// fire for the same touch.
					return true;
				} else {
					return false;
				}
			}
		});

        return row;
    }

    /**
     * Looks up the row's child views on each bind; getView makes a new holder on every call, even
     * for a recycled row.
     */
    class ViewHolder {
        private LinearLayout saveButton;
        private TextView modeNameView;
        private TextView modeContentView;
        private View divider;

        ViewHolder(View row) {
        	saveButton = (LinearLayout) row.findViewById(R.id.btn_item_save);
        	modeNameView = (TextView) row.findViewById(R.id.save_mode_name);
        	modeContentView = (TextView) row.findViewById(R.id.save_mode_name_content);
            divider = row.findViewById(R.id.view_divider);
        }
    }

}
