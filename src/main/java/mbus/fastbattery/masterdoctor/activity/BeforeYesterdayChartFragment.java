/*
 * Draws a battery-level line chart over a 24-hour axis from the BatteryRecord rows stored in
 * Realm. onCreateView inflates the layout, and setupChart styles the chart and its axes and then
 * calls loadChartData; onResume calls loadChartData again and redraws. loadChartData sorts the
 * records by hour and splits them into segments at each record whose id contains "full". It builds
 * styled data sets for each segment, adds a dashed set that starts at the origin, and hands them
 * all to the chart.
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
import mbus.fastbattery.masterdoctor.model.BatteryRecord;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

public class BeforeYesterdayChartFragment extends Fragment {
	
	/**
	 * Set only in setupChart; onResume dereferences it, so it relies on onCreateView having
	 * already run, which the fragment lifecycle guarantees.
	 */
	private LineChart lineChart;
	
	/**
	 * The argument bundle is empty, and nothing in this class reads arguments.
	 */
	public static BeforeYesterdayChartFragment newInstance() {
		Bundle args = new Bundle();
		BeforeYesterdayChartFragment fragment = new BeforeYesterdayChartFragment();
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
				  Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_before_yesterday_chart,
				container, false);
		setupChart(view);
		return view;
	}
	
	private void setupChart(View view) {
		lineChart = (LineChart) view.findViewById(R.id.before_yesterday_chart);
		lineChart.setDescription(null);
		lineChart.getLegend().setEnabled(false);
		lineChart.setDrawGridBackground(false);
		
		// With touch off, the chart cannot be panned, zoomed or highlighted, so it acts as a
		// static picture.
		lineChart.setTouchEnabled(false);
		
		String noChartString = getString(R.string.no_chart_data_available);
		lineChart.setNoDataText(noChartString);
		
		com.github.mikephil.charting.components.XAxis xAxis = lineChart.getXAxis();
		xAxis.setPosition(com.github.mikephil.charting.components.XAxis.XAxisPosition.BOTTOM);
		xAxis.setDrawGridLines(false);
		// Labels each x value as a whole hour, truncating any fraction and zero-padding single
		// digits: 5f gives "05:00" and 13.7f gives "13:00".
		com.github.mikephil.charting.formatter.IAxisValueFormatter xAxisFormat = new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
				if (value < 10) {
					return "0" + (int) (value) + ":" + "00";
				} else {
					return (int) (value) + ":" + "00";
				}
			}
		};
		xAxis.setValueFormatter(xAxisFormat);
		// The fixed 0..24 range shows a whole day whatever hours the records happen to cover.
		xAxis.setAxisMinimum(0f);
		xAxis.setAxisMaximum(24f);
		xAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
		xAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
		com.github.mikephil.charting.components.YAxis leftAxis = lineChart.getAxisLeft();
		leftAxis.setDrawAxisLine(false);
		
		// Shows the value as an integer percentage, so 50.5f gives "50%", but returns an empty
		// label at 0 so the origin carries no label.
		com.github.mikephil.charting.formatter.IAxisValueFormatter leftAxisFormat = new com.github.mikephil.charting.formatter.IAxisValueFormatter() {
			@Override
			public String getFormattedValue(float value, com.github.mikephil.charting.components.AxisBase axis) {
				String string = (int) (value) + "%";
				if (value == 0)
					return "";
				return string;
			}
		};
		leftAxis.setValueFormatter(leftAxisFormat);
		leftAxis.setAxisMaximum(100f);
		leftAxis.setAxisMinimum(0f);
		leftAxis.enableGridDashedLine(10f, 10f, 0f);
		leftAxis.setTextColor(getActivity().getResources().getColor(R.color.color_text_chart));
		leftAxis.setGridColor(getActivity().getResources().getColor(R.color.color_text_chart));
		leftAxis.setAxisLineColor(getActivity().getResources().getColor(R.color.axis_line_color));
		com.github.mikephil.charting.components.YAxis rightAxis = lineChart.getAxisRight();
		// Hiding the right axis leaves the left 0..100 percent scale as the only y scale.
		rightAxis.setEnabled(false);
		
		loadChartData();
		
		
	}
	
	private void loadChartData() {
		
		// Index of the first record not yet drawn. Each "full" record moves it just past itself,
		// so the next segment starts after that record.
		int position = 0;
		
		Realm realm = null;
		try {
			realm = Realm.getDefaultInstance();
			// When this "start" record exists, its hour decides which records the query below
			// leaves out.
			BatteryRecord batteryStart = (BatteryRecord) realm.where(BatteryRecord.class).equalTo("id", "start").findFirst();
			LineData lineData = new LineData();
			RealmResults batteryRecords;
			if (batteryStart != null) {
				// Excludes the "now" record and, when a start record exists, every record whose
				// hour equals the start hour rounded to the nearest whole number. Sorting by hour
				// makes the segments run left to right.
				batteryRecords = realm.where(BatteryRecord.class).notEqualTo("id", "now").notEqualTo("hour", Float.valueOf(Math.round(batteryStart.getHour()))).findAll().sort("hour");
			} else {
				batteryRecords = realm.where(BatteryRecord.class).notEqualTo("id", "now").findAll().sort("hour");
			}
			
			// Each "full" record closes the segment collected since the previous one
			for (int i = 0; i < batteryRecords.size(); i++) {
				
				if (((BatteryRecord) batteryRecords.get(i)).getId().contains("full")) {
					// Each full record yields two sets. values1 is a short connector through the
					// previous, the full and the next record, drawn without circles. values2 holds
					// the records from position up to the one before the full record, drawn with
					// circles. With hours A=1, B=2, full C=3, D=4, E=5, at i=2 values1 is B,C,D,
					// values2 is A,B, and position becomes 3.
					ArrayList<com.github.mikephil.charting.data.Entry> values1 = new ArrayList<>();
					ArrayList<com.github.mikephil.charting.data.Entry> values2 = new ArrayList<>();
					
					if (i != 0) {
						values1.add(new com.github.mikephil.charting.data.Entry(((BatteryRecord) batteryRecords.get(i - 1)).getHour(), ((BatteryRecord) batteryRecords.get(i - 1)).getLevel()));
					}
					values1.add(new com.github.mikephil.charting.data.Entry(((BatteryRecord) batteryRecords.get(i)).getHour(), ((BatteryRecord) batteryRecords.get(i)).getLevel()));
					
					if (i < batteryRecords.size() - 1) {
						values1.add(new com.github.mikephil.charting.data.Entry(((BatteryRecord) batteryRecords.get(i + 1)).getHour(), ((BatteryRecord) batteryRecords.get(i + 1)).getLevel()));
					}
					LineDataSet lineDataSet1 = new LineDataSet(values1, "");
					lineDataSet1.setColor(ThemeColors.lineColor);
					lineDataSet1.setDrawCircles(false);
					lineDataSet1.setLineWidth(1.5f);
					lineDataSet1.setDrawValues(false);
					lineDataSet1.setDrawFilled(true);
					
					for (int j = position; j < i; j++) {
						values2.add(new com.github.mikephil.charting.data.Entry(((BatteryRecord) batteryRecords.get(j)).getHour(), ((BatteryRecord) batteryRecords.get(j)).getLevel()));
					}
					
					LineDataSet lineDataSet2 = new LineDataSet(values2, "");
					lineDataSet2.setColor(ThemeColors.lineColor);
					lineDataSet2.setCircleColor(ThemeColors.circleColor);
					lineDataSet2.setLineWidth(1.5f);
					lineDataSet2.setCircleRadius(3f);
					lineDataSet2.setCircleHoleRadius(3f);
					lineDataSet2.setDrawCircleHole(true);
					lineDataSet2.setDrawValues(false);
					lineDataSet2.setDrawFilled(true);
					
					// On API 18 and above the fill uses the theme drawable; older versions get the
					// flat theme fill color instead.
					if (Utils.getSDKInt() >= 18) {
						Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
						lineDataSet1.setFillDrawable(drawable);
						lineDataSet2.setFillDrawable(drawable);
					} else {
						lineDataSet1.setFillColor(ThemeColors.fillColor);
						lineDataSet2.setFillColor(ThemeColors.fillColor);
					}
					
					lineData.addDataSet(lineDataSet1);
					lineData.addDataSet(lineDataSet2);
					position = i + 1;
				} else if (i == batteryRecords.size() - 1) {
					ArrayList<com.github.mikephil.charting.data.Entry> values2 = new ArrayList<>();
					for (int j = position; j <= i; j++) {
						values2.add(new com.github.mikephil.charting.data.Entry(((BatteryRecord) batteryRecords.get(j)).getHour(), ((BatteryRecord) batteryRecords.get(j)).getLevel()));
					}
					LineDataSet lineDataSet2 = new LineDataSet(values2, "");
					lineDataSet2.setColor(ThemeColors.lineColor);
					lineDataSet2.setCircleColor(ThemeColors.circleColor);
					lineDataSet2.setLineWidth(1.5f);
					lineDataSet2.setCircleRadius(3f);
					lineDataSet2.setCircleHoleRadius(3f);
					lineDataSet2.setDrawCircleHole(true);
					lineDataSet2.setDrawValues(false);
					lineDataSet2.setDrawFilled(true);
					
					if (Utils.getSDKInt() >= 18) {
						Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
						lineDataSet2.setFillDrawable(drawable);
					} else {
						lineDataSet2.setFillColor(ThemeColors.fillColor);
					}
					lineData.addDataSet(lineDataSet2);
				}
			}
			
			
			// Dashed line from the origin to the "start" record
			if (!batteryRecords.isEmpty()) {
				// The set always begins at (0,0); if no start record is among the results, it
				// holds only that one point.
				ArrayList<com.github.mikephil.charting.data.Entry> values = new ArrayList<>();
				values.add(new com.github.mikephil.charting.data.Entry(0, 0));
				// The lookup searches the filtered results rather than the whole table.
				BatteryRecord batteryEnd = (BatteryRecord) batteryRecords.where().equalTo("id", "start").findFirst();
				if (batteryEnd != null) {
					values.add(new com.github.mikephil.charting.data.Entry(batteryEnd.getHour(), batteryEnd.getLevel()));
				}
				LineDataSet lineDataSet = new LineDataSet(values, "");
				lineDataSet.setColor(ThemeColors.lineColor);
				lineDataSet.enableDashedLine(10f, 5f, 0f);
				lineDataSet.setDrawCircles(false);
				lineDataSet.setLineWidth(1.5f);
				lineDataSet.setDrawValues(false);
				lineDataSet.setDrawFilled(true);
				
				if (Utils.getSDKInt() >= 18) {
					Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeColors.fillDrawable);
					lineDataSet.setFillDrawable(drawable);
				} else {
					lineDataSet.setFillColor(ThemeColors.fillColor);
				}
				lineData.addDataSet(lineDataSet);
				// setData runs only when at least one record exists; with none, the chart keeps
				// whatever it had or shows the no-data text set in setupChart.
				lineChart.setData(lineData);
			}
			
			// Realm is closed here on the normal path and in the catch on failure. Any exception
			// is swallowed, so a failed load leaves the chart as it was.
			realm.close();
		} catch (Exception e) {
			if (realm != null) {
				realm.close();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the data from Realm each time the fragment resumes, so records written in the
		// meantime appear; invalidate then forces a redraw.
		loadChartData();
		lineChart.invalidate();
	}
}
