package mbus.fastbattery.masterdoctor.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.d.j;
import com.github.mikephil.charting.d.k;
import com.github.mikephil.charting.j.h;

import io.realm.i;
import io.realm.s;

import java.util.ArrayList;

import mbus.fastbattery.masterdoctor.R;
import mbus.fastbattery.masterdoctor.model.BatteryRecord2;
import mbus.fastbattery.masterdoctor.util.DateUtil;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class TodayChartFragment extends Fragment {

    private LineChart chart;

    public static TodayChartFragment newInstance() {

        Bundle arguments = new Bundle();

        TodayChartFragment fragment = new TodayChartFragment();

        fragment.setArguments(arguments);
        return fragment;
    }

    private void setupChart(View rootView) {

        chart = (LineChart) rootView.findViewById(R.id.today_chart);

        chart.setDescription(null);

        chart.getLegend().b(false);
        chart.setDrawGridBackground(false);

        //disable touching on the chart
        chart.setTouchEnabled(false);

        chart.setNoDataText(getString(R.string.no_chart_data_available));


        com.github.mikephil.charting.c.h xAxis = chart.getXAxis();
        xAxis.a(com.github.mikephil.charting.c.h.a.BOTTOM);
        xAxis.a(false);
        xAxis.a(new com.github.mikephil.charting.e.d() {
            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {

                // Hours are shown as HH:00; for example 7 becomes "07:00" and 13 becomes "13:00".
                if (value < 10)
                    return "0" + (int) value + ":00";
                else
                    return (int) value + ":00";

            }
        });

        // The x axis spans hours 0 to 24.
        xAxis.a(0f);
        xAxis.b(24f);
        xAxis.b(getActivity().getResources().getColor(R.color.axis_line_color));
        xAxis.e(getActivity().getResources().getColor(R.color.color_text_chart));

        com.github.mikephil.charting.c.i leftAxis = chart.getAxisLeft();

        leftAxis.c(false);
        leftAxis.a(new com.github.mikephil.charting.e.d() {

            @Override
            public String a(float value, com.github.mikephil.charting.c.a axis) {

                String percentage = (int) value + "%";

                // The zero label is left blank so the axis origin shows no "0%".
                if (value == 0) {
                    return "";
                }

                return percentage;
            }
        });

        // The y axis runs from 0 to 100 percent.
        leftAxis.b(100f);
        leftAxis.a(0f);
        leftAxis.a(10f, 10f, 0f);
        leftAxis.c(5);
        leftAxis.e(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.a(getActivity().getResources().getColor(R.color.color_text_chart));
        leftAxis.b(getActivity().getResources().getColor(R.color.axis_line_color));

        com.github.mikephil.charting.c.i rightAxis = chart.getAxisRight();

        rightAxis.b(false);

        loadChartData();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_today_chart, container, false);

        setupChart(rootView);

        return rootView;
    }

    private void loadChartData() {

        i realm = null;

        try {

            realm = i.l();

            BatteryRecord2 batteryRecord = (BatteryRecord2) realm.a(BatteryRecord2.class).a("id", "start").c();
            j lineData = new j();
            s realmResults;

            // When a "start" record exists, the query is narrowed further by its hour rounded to a
            // whole number; otherwise that condition is dropped.
            if (batteryRecord != null)
                realmResults = realm.a(BatteryRecord2.class).a("hour", DateUtil.getHourOfDay()).b("id", "now").b("hour", Float.valueOf(Math.round(batteryRecord.getHour()))).b().a("hour");
            else
                realmResults = realm.a(BatteryRecord2.class).a("hour", DateUtil.getHourOfDay()).b("id", "now").b().a("hour");

            int lastIndex = 0;

            // A record whose id contains "full" closes the current segment. The points from
            // lastIndex up to it form one set, and the record together with its neighbours forms a
            // separate set. For example, with "full" at index 4, the end set holds 3, 4 and 5, the
            // main set holds 0 to 3, and lastIndex becomes 5.
            for (int i = 0; i < realmResults.size(); i++) {
                if (((BatteryRecord2) realmResults.a(i)).getId().contains("full")) {

                    ArrayList<com.github.mikephil.charting.d.i> endDataSet = new ArrayList<>();
                    ArrayList<com.github.mikephil.charting.d.i> dataSet = new ArrayList<>();

                    // The first and last records have no neighbour on one side, so the end set may
                    // hold only two points.
                    if (i != 0)
                        endDataSet.add(
                                new com.github.mikephil.charting.d.i(
                                        ((BatteryRecord2) realmResults.a(i - 1)).getHour(),
                                        ((BatteryRecord2) realmResults.a(i - 1)).getPercentage()));

                    endDataSet.add(new com.github.mikephil.charting.d.i(
                            ((BatteryRecord2) realmResults.a(i)).getHour(),
                            ((BatteryRecord2) realmResults.a(i)).getPercentage()));

                    if (i < realmResults.size() - 1)
                        endDataSet.add(
                                new com.github.mikephil.charting.d.i(
                                        ((BatteryRecord2) realmResults.a(i + 1)).getHour(),
                                        ((BatteryRecord2) realmResults.a(i + 1)).getPercentage()));

                    k endLineDataSet =
                            new k(endDataSet, "");

                    endLineDataSet.b(ThemeColors.lineColor);
                    endLineDataSet.b(false);
                    endLineDataSet.e(1.5f);
                    endLineDataSet.a(false);
                    endLineDataSet.d(true);

                    for (int k = lastIndex; k < i; k++) {

                        dataSet.add(new com.github.mikephil.charting.d.i(
                                ((BatteryRecord2) realmResults.a(k)).getHour(),
                                ((BatteryRecord2) realmResults.a(k)).getPercentage()));
                    }

                    k lineDataSet =
                            new k(dataSet, "");

                    lineDataSet.b(ThemeColors.lineColor);
                    lineDataSet.f(ThemeColors.circleColor);
                    lineDataSet.e(1.5f);
                    lineDataSet.c(3f);
                    lineDataSet.c(true);
                    lineDataSet.d(3f);
                    lineDataSet.a(false);
                    lineDataSet.d(true);

                    // Fill drawables are used only from level 18 onward; below that a plain fill
                    // color is set.
                    if (h.d() >= 18) {

                        Drawable chartFillDrawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
                        endLineDataSet.a(chartFillDrawable);
                        lineDataSet.a(chartFillDrawable);

                    } else {

                        endLineDataSet.g(ThemeColors.fillColor);
                        lineDataSet.g(ThemeColors.fillColor);
                    }

                    lastIndex = i + 1;

                    lineData.a(endLineDataSet);
                    lineData.a(lineDataSet);

                } else {

                    // The last record, if it is not "full", closes the remaining segment from
                    // lastIndex to itself inclusive.
                    if (i == realmResults.size() - 1) {

                        ArrayList<com.github.mikephil.charting.d.i> dataSet = new ArrayList<>();

                        for (int k = lastIndex; k <= i; k++) {

                            dataSet.add(new com.github.mikephil.charting.d.i(
                                    ((BatteryRecord2) realmResults.a(k)).getHour(),
                                    ((BatteryRecord2) realmResults.a(k)).getPercentage()));
                        }

                        k lineDataSet =
                                new k(dataSet, "");

                        lineDataSet.b(ThemeColors.lineColor);
                        lineDataSet.f(ThemeColors.circleColor);
                        lineDataSet.e(1.5f);
                        lineDataSet.c(3f);
                        lineDataSet.d(3f);
                        lineDataSet.c(true);
                        lineDataSet.a(false);
                        lineDataSet.d(true);

                        //set fill color and fill if Sdk version supports "setFillDrawable()"
                        if (h.d() >= 18) {

                            Drawable chartFillDrawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
                            lineDataSet.a(chartFillDrawable);

                        } else {
                            lineDataSet.g(ThemeColors.fillColor);
                        }

                        lineData.a(lineDataSet);

                    }
                }

            }

            // Data is set only for a non-empty query; otherwise the chart keeps showing the
            // no-data text.
            if (!realmResults.isEmpty()) {

                ArrayList<com.github.mikephil.charting.d.i> estimatedSet = new ArrayList<>();

                // The estimated line always starts at (0, 0) and reaches the "start" record only
                // when one is found.
                estimatedSet.add(new com.github.mikephil.charting.d.i(0, 0));

                batteryRecord = (BatteryRecord2) realmResults.b().a("id", "start").c();

                if (batteryRecord != null)
                    estimatedSet.add(new com.github.mikephil.charting.d.i(batteryRecord.getHour(), batteryRecord.getPercentage()));

                k estimatedLineDataSet =
                        new k(
                                estimatedSet, "");

                estimatedLineDataSet.b(ThemeColors.lineColor);
                estimatedLineDataSet.a(
                        10f, 5f, 0f);
                estimatedLineDataSet.b(false);
                estimatedLineDataSet.e(1f);
                estimatedLineDataSet.a(false);
                estimatedLineDataSet.d(true);

                // This set is built from the hour of the record returned by c() on the results.
                s endSet = realm.a(BatteryRecord2.class).a("hour", Float.valueOf(((BatteryRecord2) realmResults.c()).getHour())).a().a("id", "now").b();

                com.github.mikephil.charting.d.a.b.a lineDataSet = new com.github.mikephil.charting.d.a.b.a<>(endSet, "hour", "percentage");

                lineDataSet.b(ThemeColors.lineColor);
                lineDataSet.c(false);
                lineDataSet.b(1.5f);
                lineDataSet.a(false);
                lineDataSet.b(true);

                if (h.d() >= 18) {

                    Drawable chartFillDrawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
                    lineDataSet.a(chartFillDrawable);
                    estimatedLineDataSet.a(chartFillDrawable);

                } else {
                    lineDataSet.f(ThemeColors.fillColor);
                    estimatedLineDataSet.g(ThemeColors.fillColor);
                }

                lineData.a(estimatedLineDataSet);
                lineData.a(lineDataSet);

                chart.setData(lineData);

            }

            // Realm is closed on both the normal and the exception path.
            realm.close();

        } catch (Exception e) {

            if (realm != null)
                realm.close();

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The data is reloaded and the chart redrawn each time onResume() runs.
        loadChartData();
        chart.invalidate();
    }
}
