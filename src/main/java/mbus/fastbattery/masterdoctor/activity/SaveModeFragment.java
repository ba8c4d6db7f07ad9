/*
 * Shows the stored battery save modes in a list, lets the user add, edit, delete and run them, and
 * applies a run mode's settings to the device. Modes are read from PreferenceStore into saveModes,
 * which ModeAdapter displays and which receives this fragment. Add and edit open AddModeActivity
 * with request code 6, and onActivityResult then copies the changed mode back from the store.
 * Deleting a mode also rewrites the schedule string stored under NEW_VALUE_1. The mode chosen to
 * run is kept in SAVE_IS_RUNNING and SAVE_MODE_WILL_RUN.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.ModeAdapter;
import mbus.fastbattery.masterdoctor.adapter.ScheduleItem;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.util.AlarmSettings;
import mbus.fastbattery.masterdoctor.util.DeviceSettings;

/**
 * Lists the save modes and applies one to device settings. Each instance keeps its own list and
 * adapter.
 */
public class SaveModeFragment extends Fragment {
	
	public static SaveModeFragment instance;
	public ModeAdapter modeAdapter;
	/**
	 * modeAdapter displays this same list, so the code here calls notifyDataSetChanged after each
	 * change to it.
	 */
	public ArrayList<AlarmSettings> saveModes = new ArrayList<>();
	/**
	 * Schedule entries parsed from NEW_VALUE_1; they are loaded and written back only while
	 * deleteMode runs.
	 */
	public ArrayList<ScheduleItem> modeItems = new ArrayList<>();
	public ArrayList<String> modeNames = new ArrayList<>();
	private View rootView;
	private ListView listView;
	private FrameLayout addButton; //Add Mode Button
	private PreferenceStore preferenceStore;
	private DeviceSettings powerController;
	/**
	 * Index of the mode last passed to runMode.
	 */
	private int position;
	
	View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.btn_add:
					Intent intent = new Intent(getActivity(), AddModeActivity.class);
					// The activity starts it, not the fragment, so the result reaches the
					// activity's onActivityResult. Request code 6 matches the check in this
					// fragment's onActivityResult.
					getActivity().startActivityForResult(intent, 6);
					getActivity().overridePendingTransition(R.anim.slide_in_left,
							R.anim.fade_out);
					break;
				default:
					break;
			}
		}
	};
	
	public static SaveModeFragment newInstance() {
		Bundle bundle = new Bundle();
		// Each call replaces the static instance.
		instance = new SaveModeFragment();
		instance.setArguments(bundle);
		return instance;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_battery_save_mode,
				container, false);
		
		// Created only when absent, so it survives view recreation; onDestroy closes it.
		if (preferenceStore == null)
			preferenceStore = new PreferenceStore(getActivity());
		Typeface typeface1 = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/RobotoCondensed-Bold.ttf");
		TextView tvSave = (TextView) rootView.findViewById(R.id.tv_add);
		tvSave.setTypeface(typeface1);
		modeNames = null;
		modeNames = preferenceStore.getModeNames();
		addButton = (FrameLayout) rootView.findViewById(R.id.btn_add);
		listView = (ListView) rootView.findViewById(R.id.list_view_save_mode);
		addButton.setOnClickListener(addClickListener);
		saveModes = preferenceStore.getSaveModes();
		String runState = preferenceStore
				.getValue("SAVE_IS_RUNNING");
		
		// Marks as running the mode whose id is stored; the other modes keep whatever running
		// value the store returned.
		if (runState.equals("true")) {
			// SAVE_MODE_WILL_RUN holds the running mode's id, as runMode, deleteMode and
			// DialogManager use it. An id not in the list marks nothing, but a non-numeric value
			// makes parseInt throw.
			int modeWillRun = Integer
					.parseInt(preferenceStore
							.getValue("SAVE_MODE_WILL_RUN"));
			for (AlarmSettings mode : saveModes) {
				if (mode.getId() == modeWillRun) {
					mode.setRunning(1);
				}
			}
		}
		modeAdapter = new ModeAdapter(getActivity(),
				R.layout.save_item, saveModes, -1, null, this);
		listView.setAdapter(modeAdapter);
		powerController = new DeviceSettings(getActivity());
		
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Log.i("SaveModeFragment", "onActivityResult Fragment:  requestCode = " + requestCode);
		// Request code 6 is the one used by both the add button and editMode.
		if (requestCode == 6) {
			if (intent != null && saveModes != null && modeAdapter != null && preferenceStore != null) {
				int mode = intent.getExtras().getInt("RESULT_MODE");
				Log.i("SaveModeFragment", "onActivityResult Fragment:  mode = " + mode);
				// Edit mode
				if (mode == 1) {
					// Replaces the entry at the same index with the stored version, which relies
					// on the stored list and saveModes being in the same order.
					int pos = intent.getExtras().getInt("RESULT_MODE_POSITION");
					saveModes.set(pos, preferenceStore.getSaveModes()
							.get(pos));
					modeAdapter.notifyDataSetChanged();
				}
				// Add new mode
				if (mode == 2) {
					// Takes the last stored mode as the new one, so it relies on the new mode
					// being appended at the end; an empty stored list would make get(-1) throw.
					ArrayList<AlarmSettings> modes = preferenceStore.getSaveModes();
					saveModes.add(modes.get(modes.size() - 1));
					modeAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	public void editMode(int position) {
		AlarmSettings setting = saveModes.get(position);
		Intent intent = new Intent(getActivity(), AddModeActivity.class);
		// The position is sent along so that onActivityResult can replace saveModes at
		// RESULT_MODE_POSITION.
		intent.putExtra("EDIT_MODE", setting);
		intent.putExtra("EDIT_MODE_POSITION", position);
		getActivity().startActivityForResult(intent, 6);
	}
	
	public void deleteMode(int position) {
		// Removes the mode from both the in-memory list and the store.
		AlarmSettings setting = saveModes.remove(position);
		preferenceStore.deleteMode(setting.getId());
		// A non-numeric stored value makes parseInt throw here, after the mode has already been
		// removed.
		int idRunning = Integer
				.parseInt(preferenceStore
						.getValue("SAVE_MODE_WILL_RUN"));
		if (setting.getId() == idRunning) {
			// Falls back to id "1" when the deleted mode was the one set to run; SAVE_IS_RUNNING
			// is left untouched.
			preferenceStore.setValue("SAVE_MODE_WILL_RUN",
					"1");
		}
		modeAdapter.notifyDataSetChanged();
		
		// The order matters. The schedules must be reloaded before their references are
		// retargeted, and only then written back, or the changes would apply to a stale list.
		// The schedule list on this screen is then reloaded from the store.
		loadModes();
		updateSelectionFlags(setting.getId());
		saveModes();
		ScheduleFragment.instance.onResume();
	}
	
	/**
	 * Everything runs inside a try with an empty catch. A failure part way leaves the earlier
	 * settings applied and silently skips the later ones.
	 */
	public void runMode(int position) {
		try {
			this.position = position;
			if (powerController == null) {
				powerController = new DeviceSettings(getActivity());
			}
			// Exactly one mode, the one at position, ends with running 1; all others get 0.
			for (int i = 0; i < saveModes.size(); i++) {
				if (i == this.position) {
					saveModes.get(i).setRunning(1);
				} else {
					saveModes.get(i).setRunning(0);
				}
			}
			preferenceStore.setValue("SAVE_IS_RUNNING", "true");
			preferenceStore.setValue("SAVE_MODE_WILL_RUN",
					saveModes.get(this.position).getId() + "");
			modeAdapter.notifyDataSetChanged();
			// "0" turns the feature off, and any other value leaves the device state unchanged.
			// Running a mode therefore never switches sync, Bluetooth, Wi-Fi or mobile data on.
			if (saveModes.get(this.position).getSync().equals("0")) {
				powerController.setAutoSyncEnabled(false);
			}
			if (saveModes.get(this.position).getBluetooth().equals("0")) {
				powerController.setBluetoothEnabled(false);
			}
			if (saveModes.get(this.position).getWifi().equals("0")) {
				powerController.setWifiEnabled(false);
			}
			if (saveModes.get(this.position).getMobileData().equals("0")) {
				powerController.setMobileDataEnabled(false);
			}
			// Only "0", "1" and "2" are mapped; any other value leaves rotation as it is.
			if (saveModes.get(this.position).getRotate().equals("0")) {
				powerController.setRotateMode(0);
			} else if (saveModes.get(this.position).getRotate().equals("1")) {
				powerController.setRotateMode(1);
			} else if (saveModes.get(this.position).getRotate().equals("2")) {
				powerController.setRotateMode(2);
			}
			if (saveModes.get(this.position).getSound().equals("0")) {
				powerController.setSoundMode(0);
			} else if (saveModes.get(this.position).getSound().equals("1")) {
				powerController.setSoundMode(1);
			}
			// Screen timeout in milliseconds
			if (saveModes.get(this.position).getScreenTimeout().equals("15s")) {
				// Each label maps to a fixed value, for example "2m" gives 2 × 60 × 1000 = 120000.
				// A label not listed changes nothing.
				DeviceSettings.setTimeout(getActivity(), 15000);
			} else if (saveModes.get(this.position).getScreenTimeout().equals("30s")) {
				DeviceSettings.setTimeout(getActivity(), 30000);
			} else if (saveModes.get(this.position).getScreenTimeout().equals("1m")) {
				DeviceSettings.setTimeout(getActivity(), 60000);
			} else if (saveModes.get(this.position).getScreenTimeout().equals("2m")) {
				DeviceSettings.setTimeout(getActivity(), 120000);
			} else if (saveModes.get(this.position).getScreenTimeout().equals("5m")) {
				DeviceSettings.setTimeout(getActivity(), 300000);
			} else if (saveModes.get(this.position).getScreenTimeout().equals("10m")) {
				DeviceSettings.setTimeout(getActivity(), 600000);
			} else if (saveModes.get(this.position).getScreenTimeout().equals("30m")) {
				DeviceSettings.setTimeout(getActivity(), 1800000);
			}
			// "1000" changes the brightness mode through setBrightnessMode(1) rather than setting
			// a level. The percentage labels pass their number, so "30%" gives 30, and unlisted
			// values change nothing.
			if (saveModes.get(this.position).getBrightness().equals("1000")) {
				powerController.setBrightnessMode(1);
			} else if (saveModes.get(this.position).getBrightness().equals("10%")) {
				powerController.setBrightness(10);
			} else if (saveModes.get(this.position).getBrightness().equals("20%")) {
				powerController.setBrightness(20);
			} else if (saveModes.get(this.position).getBrightness().equals("30%")) {
				powerController.setBrightness(30);
			} else if (saveModes.get(this.position).getBrightness().equals("50%")) {
				powerController.setBrightness(50);
			} else if (saveModes.get(this.position).getBrightness().equals("80%")) {
				powerController.setBrightness(80);
			} else if (saveModes.get(this.position).getBrightness().equals("100%")) {
				powerController.setBrightness(100);
			}
		} catch (Exception ex) {
		
		}
	}
	
	/**
	 * Parses NEW_VALUE_1 as records separated by "@", with fields separated by "_". For
	 * "a_b_c_d_e_f_g@", split drops the trailing empty piece and one item results. A record with
	 * fewer than seven fields is skipped, and fields past the seventh are ignored.
	 */
	private void loadModes() {
		if (modeItems != null) {
			modeItems.clear();
		} else {
			modeItems = new ArrayList<>();
		}

		if (preferenceStore != null) {
			String tmp = preferenceStore.getValue("NEW_VALUE_1");
			String[] items = tmp.split("@");
			for (int i = 0; i < items.length; i++) {
				String[] vals = items[i].split("_");
				if (vals.length > 6) {
					modeItems.add(new ScheduleItem(vals[0],
							vals[1], vals[2], vals[3], vals[4], vals[5], vals[6]));
				}
			}
		}

	}
	
	/**
	 * Writes the same format that loadModes reads, ending each record with "@".
	 */
	private void saveModes() {
		String tmp = "";
		if (modeItems != null) {
			for (int i = 0; i < modeItems.size(); i++) {
				tmp = tmp + modeItems.get(i).getId() + "_"
						+ modeItems.get(i).getStartTime() + "_"
						+ modeItems.get(i).getEndTime() + "_"
						+ modeItems.get(i).getRepeatDays() + "_"
						+ modeItems.get(i).getStatus() + "_"
						+ modeItems.get(i).getStartMode() + "_"
						+ modeItems.get(i).getEndMode() + "@";
			}
		}
		// When there are no items nothing is written, so the stored string keeps its previous
		// contents.
		if (tmp.length() > 0) {
			preferenceStore.setValue("NEW_VALUE_1", tmp);
		}
	}
	
	/**
	 * Every schedule that starts with the given mode id is retargeted to start mode "2", and every
	 * one that ends with it to end mode "1". A schedule that uses the id for both gets both
	 * changes.
	 */
	private void updateSelectionFlags(int mode) {
		for (int i = 0; i < modeItems.size(); i++) {
			if (modeItems.get(i).getStartMode() == mode) {
				modeItems.get(i).setStartMode("2");
			}
			if (modeItems.get(i).getEndMode() == mode) {
				modeItems.get(i).setEndMode("1");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The list is cleared before it is dropped, so this fragment's adapter sees it empty.
		if (saveModes != null)
			saveModes.clear();
		saveModes = null;
		modeAdapter = null;
		powerController = null;
		if (preferenceStore != null) {
			// Closes the store that onCreateView opened.
			preferenceStore.close();
			preferenceStore = null;
		}
		if (modeNames != null) {
			modeNames.clear();
		}
		modeNames = null;
		super.onDestroy();
	}
}
