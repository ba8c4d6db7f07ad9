/*
 * Shows the saved schedules, stores them in the preference value NEW_VALUE_1, and sets daily start
 * and end alarms for the first enabled entry. The stored value holds '@'-terminated entries of
 * seven '_'-separated fields; loadSchedules parses it into schedules and saveSchedules writes it
 * back. onResume reloads the list, re-arms the alarms and refreshes the adapter. toggleSchedule
 * leaves at most one entry enabled whenever it enables one, then saves and re-arms. The add button
 * opens ScheduleItemActivity and is hidden once five entries exist.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rey.material.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Calendar;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.adapter.ScheduleAdapter;
import mbus.fastbattery.masterdoctor.adapter.ScheduleItem;
import mbus.fastbattery.masterdoctor.data.PreferenceStore;
import mbus.fastbattery.masterdoctor.widget.AlarmReceiverEnd;
import mbus.fastbattery.masterdoctor.widget.AlarmReceiverStart;

public class ScheduleFragment extends Fragment {

    /**
     * Holds the fragment most recently created by newInstance.
     */
    public static ScheduleFragment instance;
    private View rootView;
    public ArrayList<ScheduleItem> schedules = new ArrayList<ScheduleItem>();
    public ScheduleAdapter adapter;
    private ListView scheduleList;
    private FrameLayout addButton;
    /**
     * Created lazily in onCreateView and closed and nulled in onDestroy.
     */
    private PreferenceStore prefs;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_battery_schedule, container, false);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/RobotoCondensed-Bold.ttf");
        ((TextView) rootView.findViewById(R.id.tv_add)).setTypeface(font);
        if (prefs == null)
            prefs = new PreferenceStore(getActivity());
        // When the stored value is the text "NULL", a single default entry is written first, so
        // the parsing below has one entry to read.
        if (prefs.getValue("NEW_VALUE_1").equals("NULL")) {
            prefs.setValue("NEW_VALUE_1", "false_00_00_08_00_2_1@");
        }
        // bindViews sets scheduleList, which the adapter step below needs.
        bindViews();
        loadSchedules();
        try
        {
            // The adapter calls back into this fragment; any failure here closes the hosting
            // activity.
            adapter = new ScheduleAdapter(this, R.layout.schedule_item , schedules);
            scheduleList.setAdapter(adapter);
        }
        catch (Exception e){getActivity().finish();}

        return rootView;
    }

    private void loadSchedules()
    {
        if (schedules != null)
            schedules.clear();
        else
            schedules = new ArrayList<ScheduleItem>();
        // entries are separated by '@', their fields by '_'
        String[] array = prefs.getValue("NEW_VALUE_1").split("@");
        // String.split drops the empty piece after the final '@', so the default
        // "false_00_00_08_00_2_1@" gives one entry with the seven fields "false", "00", "00",
        // "08", "00", "2", "1". An entry with fewer than seven fields makes the indexing throw.
        for (int i = 0; i < array.length; i++)
        {
            String[] smallArray = array[i].split("_");
            schedules.add(new ScheduleItem(smallArray[0], smallArray[1], smallArray[2], smallArray[3], smallArray[4], smallArray[5], smallArray[6]));
        }
    }

    /**
     * Writes each entry as enabled, hour, minute, end hour, end minute, mode id and repeat, ending
     * in '@', which is the layout loadSchedules reads. An empty or null list writes nothing, so
     * the stored value keeps its old entries.
     */
    private void saveSchedules()
    {
        String allSchedules = "";
        if (schedules != null)
        {
            for (int i = 0; i < schedules.size(); i++)
            {
                allSchedules += schedules.get(i).isEnabled() + "_" +
                        schedules.get(i).getHour() + "_" +
                        schedules.get(i).getMinute() + "_" +
                        schedules.get(i).getEndHour() + "_" +
                        schedules.get(i).getEndMinute() + "_" +
                        schedules.get(i).getModeId() + "_" +
                        schedules.get(i).getRepeat() + "@";
            }
        }
        if (allSchedules.length() > 0)
            prefs.setValue("NEW_VALUE_1", allSchedules);
    }

    public static ScheduleFragment newInstance() {
        Bundle args = new Bundle();
        instance = new ScheduleFragment();
        instance.setArguments(args);
        return instance;
    }

    public void bindViews() {
        scheduleList = (ListView) rootView.findViewById(R.id.list_view_schedule);
        addButton = (FrameLayout) rootView.findViewById(R.id.btn_add);
        addButton.setOnClickListener(addClickListener);
    }

    /**
     * PendingIntents with request codes 1 and 2 and the same receiver intents match the ones set
     * on an earlier call, so cancel removes those alarms before new ones are set.
     */
    public void scheduleAlarms() {

        // cancel the pending switch-on alarm
        Intent startIntent = new Intent(getActivity(), AlarmReceiverStart.class);
        PendingIntent startPendingIntent = PendingIntent.getBroadcast(getActivity(),
                1, startIntent, 0);
        AlarmManager startAlarmMan = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        startAlarmMan.cancel(startPendingIntent);

        // cancel the pending switch-off alarm
        Intent endIntent = new Intent(getActivity(), AlarmReceiverEnd.class);
        PendingIntent endPendingIntent = PendingIntent.getBroadcast(getActivity(),
                2, endIntent, 0);
        AlarmManager endAlarmMan = (AlarmManager) getActivity().getSystemService(getActivity().ALARM_SERVICE);
        endAlarmMan.cancel(endPendingIntent);


        // only the first enabled schedule gets daily alarms
        for (int i = 0; i < schedules.size(); i++) {
            if (!schedules.get(i).isEnabled()) {
                continue;
            }
            int hour = schedules.get(i).getHour();
            int minute = schedules.get(i).getMinute();

            // If the start time today is not later than now, the alarm moves to the next day; for
            // example, at 22:30 a start of 08:00 first fires tomorrow at 08:00.
            Calendar today = Calendar.getInstance();
            Calendar targetCalendar = (Calendar) today.clone();

            targetCalendar.set(Calendar.HOUR_OF_DAY, hour);
            targetCalendar.set(Calendar.MINUTE, minute);
            targetCalendar.set(Calendar.SECOND, 0);
            targetCalendar.set(Calendar.MILLISECOND, 0);

            if (targetCalendar.compareTo(today) <= 0) {
                targetCalendar.add(Calendar.DATE, 1);
            }
            // Type 0 is AlarmManager.RTC_WAKEUP, and the interval 1000 × 60 × 60 × 24 equals
            // 86,400,000 ms, one day.
            startAlarmMan.setRepeating(0, targetCalendar.getTimeInMillis(),
                    1000 * 60 * 60 * 24, startPendingIntent);


            int endhour = schedules.get(i).getEndHour();
            int endminute = schedules.get(i).getEndMinute();

            // The end time is worked out against the same "now" as the start. At 01:00, a start of
            // 00:00 and an end of 08:00 give a start tomorrow at 00:00 and an end today at 08:00.
            targetCalendar = (Calendar) today.clone();

            targetCalendar.set(Calendar.HOUR_OF_DAY, endhour);
            targetCalendar.set(Calendar.MINUTE, endminute);
            targetCalendar.set(Calendar.SECOND, 0);
            targetCalendar.set(Calendar.MILLISECOND, 0);

            if (targetCalendar.compareTo(today) <= 0) {
                targetCalendar.add(Calendar.DATE, 1);
            }
            endAlarmMan.setRepeating(0, targetCalendar.getTimeInMillis(),
                    1000 * 60 * 60 * 24, endPendingIntent);

            break;
        }
    }

    /**
     * Enabling an entry first disables every other one, so afterwards exactly one is on; disabling
     * changes only that entry. The new state is then saved and the alarms are re-armed from it.
     */
    public void toggleSchedule(int position) {

        if (schedules.get(position).isEnabled()) {
            schedules.get(position).setEnabled(false);
        } else {
            for (int i = 0; i < schedules.size(); i++) {
                schedules.get(i).setEnabled(false);
            }
            schedules.get(position).setEnabled(true);
        }
        saveSchedules();
        scheduleAlarms();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    /**
     * Opens ScheduleItemActivity with isEdit set to false, so the activity adds a new entry;
     * onResume reloads the list when this fragment resumes.
     */
    View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_add:
                    Intent intent = new Intent(getActivity(), ScheduleItemActivity.class);
                    intent.putExtra("isEdit", false);
                    getActivity().startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.fade_out);
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from preferences on every resume, so stored changes appear in the list, and
        // re-arms the alarms from them.
        loadSchedules();
        scheduleAlarms();
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (schedules != null){
            // The add button is shown only while fewer than five entries exist.
            if (schedules.size() < 5)
                rootView.findViewById(R.id.btn_add_layout).setVisibility(View.VISIBLE);
            else
                rootView.findViewById(R.id.btn_add_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy()
    {
        // The list is dropped here; loadSchedules starts a new one if the view is built again.
        if (schedules != null)
            schedules.clear();
        schedules = null;
        adapter = null;
        if (prefs != null)
        {
            // prefs is closed and nulled here, and onCreateView creates a new one if the view is
            // built again.
            prefs.close();
            prefs = null;
        }
        super.onDestroy();
    }
}
