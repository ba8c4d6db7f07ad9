/*
 * Draws today's battery-percentage history as a line chart built from records stored in Realm.
 * setupChart fixes the axes: X runs over the 24 hours of the day and Y over 0–100 percent. It then
 * calls loadChartData, which queries the records, cuts them into segments at records whose id
 * contains "full", and adds a dashed set starting at (0,0) plus a final set made of the "now"
 * record. onResume runs loadChartData again and redraws, so the chart is loaded twice when the
 * fragment first appears. The chart field is written in setupChart, and both later calls depend on
 * it.
 */
package mbus.fastbattery.masterdoctor.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.model.BatteryRecord2;
import mbus.fastbattery.masterdoctor.util.DateUtil;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class TodayChartFragment extends Fragment {

    /**
     * Assigned in setupChart, which onCreateView calls; onResume dereferences it, which works
     * because the fragment lifecycle creates the view before resuming.
     */
    private LineChart chart;

    /**
     * The arguments bundle is empty; the fragment reads no arguments.
     */
    public static TodayChartFragment newInstance() {

        Bundle arguments = new Bundle();

        TodayChartFragment fragment = new TodayChartFragment();

        fragment.setArguments(arguments);
        return fragment;
    }

    private void setupChart(View rootView) {

        chart = (LineChart) rootView.findViewById(R.id.today_chart);

        // A null description hides the chart's description label.
        chart.setDescription(null);

        chart.getLegend().setEnabled(false);
        chart.setDrawGridBackground(false);

        //disable touching on the chart
        chart.setTouchEnabled(false);

        // Shown while no data is set, which happens whenever the query in loadChartData returns no
        // rows.
        chart.setNoDataText(getString(R.string.no_chart_data_available));


        com.github.mikephil.charting.components.XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // Formats hour values as clock labels; the cast truncates, so 7 becomes "07:00", 9.6
        // becomes "09:00" and 14 becomes "14:00".
        xAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {

                if (value < 10)
                    return "0" + (int) value + ":00";
                else
                    return (int) value + ":00";

            }
        });

        // A fixed 0–24 range keeps the whole day visible whatever hours the data covers.
        xAxis.setAxisMinimum(0f);
        xAxis.setAxisMaximum(24f);
        xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));

        com.github.mikephil.charting.components.YAxis leftAxis = chart.getAxisLeft();

        leftAxis.setDrawAxisLine(false);
        leftAxis.setValueFormatter(new com.github.mikephil.charting.formatter.IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {

                String percentage = (int) value + "%";

                // The 0 label is blanked so that the bottom of the percentage axis has no text.
                if (value == 0) {
                    return "";
                }

                return percentage;
            }
        });

        leftAxis.setAxisMaximum(100f);
        leftAxis.setAxisMinimum(0f);
        leftAxis.enableGridDashedLine(10f, 10f, 0f);
        leftAxis.setLabelCount(5);
        leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));

        com.github.mikephil.charting.components.YAxis rightAxis = chart.getAxisRight();

        // Only the left axis shows percentages.
        rightAxis.setEnabled(false);

        // Data is loaded after the axes are set up, so the formatters and ranges apply to it.
        loadChartData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_today_chart, container, false);

        setupChart(rootView);

        return rootView;
    }

    /**
     * Builds a LineData with several LineDataSets and sets it on the chart only if the query
     * returned rows. Any exception is swallowed after the Realm is closed, and the chart keeps
     * whatever it showed before.
     */
    private void loadChartData() {

        Realm realm = null;

        try {

            realm = Realm.getDefaultInstance();

            // The "start" record marks where recording began; its rounded hour is left out of the
            // main query below.
            BatteryRecord2 batteryRecord = (BatteryRecord2) realm.where(BatteryRecord2.class).equalTo("id", "start").findFirst();
            LineData lineData = new LineData();
            RealmResults realmResults;

            // Takes records up to the current hour, leaves out "now", and sorts by hour. With a
            // start hour of 8.4, Math.round gives 8, so only records whose hour equals exactly 8.0
            // are dropped.
            if (batteryRecord != null)
                realmResults = realm.where(BatteryRecord2.class).lessThanOrEqualTo("hour", DateUtil.getHourOfDay()).notEqualTo("id", "now").notEqualTo("hour", Float.valueOf(Math.round(batteryRecord.getHour()))).findAll().sort("hour");
            else
                realmResults = realm.where(BatteryRecord2.class).lessThanOrEqualTo("hour", DateUtil.getHourOfDay()).notEqualTo("id", "now").findAll().sort("hour");

            // Index of the first record not yet placed in a data set.
            int lastIndex = 0;

            for (int i = 0; i < realmResults.size(); i++) {
                // A record whose id contains "full" closes the current segment.
                if (((BatteryRecord2) realmResults.get(i)).getId().contains("full")) {

                    ArrayList<com.github.mikephil.charting.data.Entry> endDataSet = new ArrayList<>();
                    ArrayList<com.github.mikephil.charting.data.Entry> dataSet = new ArrayList<>();

                    // The bridge set links the neighbours on either side of the "full" record,
                    // without circles. The first and last positions have only one neighbour.
                    if (i != 0)
                        endDataSet.add(
                                new com.github.mikephil.charting.data.Entry(
                                        ((BatteryRecord2) realmResults.get(i - 1)).getHour(),
                                        ((BatteryRecord2) realmResults.get(i - 1)).getPercentage()));

                    endDataSet.add(new com.github.mikephil.charting.data.Entry(
                            ((BatteryRecord2) realmResults.get(i)).getHour(),
                            ((BatteryRecord2) realmResults.get(i)).getPercentage()));

                    if (i < realmResults.size() - 1)
                        endDataSet.add(
                                new com.github.mikephil.charting.data.Entry(
                                        ((BatteryRecord2) realmResults.get(i + 1)).getHour(),
                                        ((BatteryRecord2) realmResults.get(i + 1)).getPercentage()));

                    LineDataSet endLineDataSet =
                            new LineDataSet(endDataSet, "");

                    endLineDataSet.setColor(ThemeColors.lineColor);
                    endLineDataSet.setDrawCircles(false);
                    endLineDataSet.setLineWidth(1.5f);
                    endLineDataSet.setDrawValues(false);
                    endLineDataSet.setDrawFilled(true);

                    // The segment runs from lastIndex up to, but not including, the "full" record.
                    // For ids [a,b,full,c,d], when i=2 the bridge is b,full,c and the segment is
                    // a,b. lastIndex then becomes 3, and at i=4 the segment c,d is added.
                    for (int k = lastIndex; k < i; k++) {

                        dataSet.add(new com.github.mikephil.charting.data.Entry(
                                ((BatteryRecord2) realmResults.get(k)).getHour(),
                                ((BatteryRecord2) realmResults.get(k)).getPercentage()));
                    }

                    LineDataSet lineDataSet =
                            new LineDataSet(dataSet, "");

                    lineDataSet.setColor(ThemeColors.lineColor);
                    lineDataSet.setCircleColor(ThemeColors.circleColor);
                    lineDataSet.setLineWidth(1.5f);
                    lineDataSet.setCircleRadius(3f);
                    lineDataSet.setDrawCircleHole(true);
                    lineDataSet.setCircleHoleRadius(3f);
                    lineDataSet.setDrawValues(false);
                    lineDataSet.setDrawFilled(true);

                    // setFillDrawable is used from SDK 18 on. Older versions get a plain fill
                    // colour.
                    if (Utils.getSDKInt() >= 18) {

                        Drawable chartFillDrawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
                        endLineDataSet.setFillDrawable(chartFillDrawable);
                        lineDataSet.setFillDrawable(chartFillDrawable);

                    } else {

                        endLineDataSet.setFillColor(ThemeColors.fillColor);
                        lineDataSet.setFillColor(ThemeColors.fillColor);
                    }

                    // The next segment starts after the "full" record, which only the bridge set
                    // draws.
                    lastIndex = i + 1;

                    lineData.addDataSet(endLineDataSet);
                    lineData.addDataSet(lineDataSet);

                } else {

                    // Ordinary records are flushed only at the last index. If the last record is a
                    // "full" one, the branch above has already closed everything.
                    if (i == realmResults.size() - 1) {

                        ArrayList<com.github.mikephil.charting.data.Entry> dataSet = new ArrayList<>();

                        for (int k = lastIndex; k <= i; k++) {

                            dataSet.add(new com.github.mikephil.charting.data.Entry(
                                    ((BatteryRecord2) realmResults.get(k)).getHour(),
                                    ((BatteryRecord2) realmResults.get(k)).getPercentage()));
                        }

                        LineDataSet lineDataSet =
                                new LineDataSet(dataSet, "");

                        lineDataSet.setColor(ThemeColors.lineColor);
                        lineDataSet.setCircleColor(ThemeColors.circleColor);
                        lineDataSet.setLineWidth(1.5f);
                        lineDataSet.setCircleRadius(3f);
                        lineDataSet.setCircleHoleRadius(3f);
                        lineDataSet.setDrawCircleHole(true);
                        lineDataSet.setDrawValues(false);
                        lineDataSet.setDrawFilled(true);

                        //set fill color and fill if Sdk version supports "setFillDrawable()"
                        if (Utils.getSDKInt() >= 18) {

                            Drawable chartFillDrawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
                            lineDataSet.setFillDrawable(chartFillDrawable);

                        } else {
                            lineDataSet.setFillColor(ThemeColors.fillColor);
                        }

                        lineData.addDataSet(lineDataSet);

                    }
                }

            }

            // With no rows, setData is never called and the no-data text stays.
            if (!realmResults.isEmpty()) {

                ArrayList<com.github.mikephil.charting.data.Entry> estimatedSet = new ArrayList<>();

                // The dashed estimated line starts at hour 0 and 0 percent.
                estimatedSet.add(new com.github.mikephil.charting.data.Entry(0, 0));

                // The start record is found here only if it passed the hour filters above. If it
                // did not, the dashed set holds just (0,0).
                batteryRecord = (BatteryRecord2) realmResults.where().equalTo("id", "start").findFirst();

                if (batteryRecord != null)
                    estimatedSet.add(new com.github.mikephil.charting.data.Entry(batteryRecord.getHour(), batteryRecord.getPercentage()));

                LineDataSet estimatedLineDataSet =
                        new LineDataSet(
                                estimatedSet, "");

                estimatedLineDataSet.setColor(ThemeColors.lineColor);
                estimatedLineDataSet.enableDashedLine(
                        10f, 5f, 0f);
                estimatedLineDataSet.setDrawCircles(false);
                estimatedLineDataSet.setLineWidth(1f);
                estimatedLineDataSet.setDrawValues(false);
                estimatedLineDataSet.setDrawFilled(true);

                // This set is built from the hour of the record returned by last() on the results.
                RealmResults endSet = realm.where(BatteryRecord2.class).equalTo("hour", Float.valueOf(((BatteryRecord2) realmResults.last()).getHour())).or().equalTo("id", "now").findAll();

                // The final set reads "hour" and "percentage" straight from the Realm objects as x
                // and y. It takes records at the same hour as the last sorted result, plus the
                // "now" record.
                com.github.mikephil.charting.data.realm.implementation.RealmLineDataSet lineDataSet = new com.github.mikephil.charting.data.realm.implementation.RealmLineDataSet<>(endSet, "hour", "percentage");

                lineDataSet.setColor(ThemeColors.lineColor);
                lineDataSet.setDrawCircles(false);
                lineDataSet.setLineWidth(1.5f);
                lineDataSet.setDrawValues(false);
                lineDataSet.setDrawFilled(true);

                if (Utils.getSDKInt() >= 18) {

                    Drawable chartFillDrawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
                    lineDataSet.setFillDrawable(chartFillDrawable);
                    estimatedLineDataSet.setFillDrawable(chartFillDrawable);

                } else {
                    lineDataSet.setFillColor(ThemeColors.fillColor);
                    estimatedLineDataSet.setFillColor(ThemeColors.fillColor);
                }

                lineData.addDataSet(estimatedLineDataSet);
                lineData.addDataSet(lineDataSet);

                // This is the only place data is attached to the chart.
                chart.setData(lineData);

            }

            // The success path closes the Realm here; the catch block closes it after a failure.
            realm.close();

        } catch (Exception e) {

            if (realm != null)
                realm.close();

        }

    }

    @Override
    public void onResume() {
        // onCreateView has already run setupChart, so chart is non-null here.
        super.onResume();

        // The data is reloaded and the chart redrawn each time onResume() runs.
        loadChartData();
        chart.invalidate();
    }
}
