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
import mbus.fastbattery.masterdoctor.model.BatteryRecord;
import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * Draws a line chart of stored battery records, with levels from 0 to 100 % on the left axis and
 * hours from 0 to 24 along the bottom.
 */
public class BeforeYesterdayChartFragment extends Fragment {
	
	private LineChart lineChart;
	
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
		lineChart.getLegend().b(false);
		lineChart.setDrawGridBackground(false);
		
		lineChart.setTouchEnabled(false);
		
		String noChartString = getString(R.string.no_chart_data_available);
		lineChart.setNoDataText(noChartString);
		
		com.github.mikephil.charting.c.h xAxis = lineChart.getXAxis();
		xAxis.a(com.github.mikephil.charting.c.h.a.BOTTOM);
		xAxis.a(false);
		com.github.mikephil.charting.e.d xAxisFormat = new com.github.mikephil.charting.e.d() {
			@Override
			public String a(float value, com.github.mikephil.charting.c.a axis) {
				// Hour labels are zero-padded, and any fraction is dropped by the int cast: 7
				// gives "07:00", 7.5 gives "07:00", 13 gives "13:00".
				if (value < 10) {
					return "0" + (int) (value) + ":" + "00";
				} else {
					return (int) (value) + ":" + "00";
				}
			}
		};
		xAxis.a(xAxisFormat);
		xAxis.a(0f);
		xAxis.b(24f);
		xAxis.b(getActivity().getResources().getColor(R.color.axis_line_color));
		xAxis.e(getActivity().getResources().getColor(R.color.color_text_chart));
		com.github.mikephil.charting.c.i leftAxis = lineChart.getAxisLeft();
		leftAxis.c(false);
		
		com.github.mikephil.charting.e.d leftAxisFormat = new com.github.mikephil.charting.e.d() {
			@Override
			public String a(float value, com.github.mikephil.charting.c.a axis) {
				// The label at 0 is left blank. Other values lose their fraction: 55.9 gives
				// "55%".
				String string = (int) (value) + "%";
				if (value == 0)
					return "";
				return string;
			}
		};
		leftAxis.a(leftAxisFormat);
		leftAxis.b(100f);
		leftAxis.a(0f);
		leftAxis.a(10f, 10f, 0f);
		leftAxis.e(getActivity().getResources().getColor(R.color.color_text_chart));
		leftAxis.a(getActivity().getResources().getColor(R.color.color_text_chart));
		leftAxis.b(getActivity().getResources().getColor(R.color.axis_line_color));
		com.github.mikephil.charting.c.i rightAxis = lineChart.getAxisRight();
		rightAxis.b(false);
		
		loadChartData();
		
		
	}
	
	/**
	 * Builds one data set per segment of records, split at each "full" record. On any exception
	 * the realm is closed and the chart keeps whatever data it had.
	 */
	private void loadChartData() {
		
		// Index of the first record in the current segment that has not yet been drawn.
		int position = 0;
		
		i realm = null;
		try {
			realm = i.l();
			BatteryRecord batteryStart = (BatteryRecord) realm.a(BatteryRecord.class).a("id", "start").c();
			j lineData = new j();
			s batteryRecords;
			if (batteryStart != null) {
				// The hour of the "start" record is rounded before the query. For example, 7.6
				// becomes 8.0, boxed as a Float.
				batteryRecords = realm.a(BatteryRecord.class).b("id", "now").b("hour", Float.valueOf(Math.round(batteryStart.getHour()))).b().a("hour");
			} else {
				batteryRecords = realm.a(BatteryRecord.class).b("id", "now").b().a("hour");
			}
			
			// Each "full" record closes the segment collected since the previous one
			for (int i = 0; i < batteryRecords.size(); i++) {
				
				// The record at a "full" index gets its own short set that includes its
				// neighbours, so the line stays continuous across it. The points before it, from
				// position to i - 1, form the main segment.
				if (((BatteryRecord) batteryRecords.a(i)).getId().contains("full")) {
					ArrayList<com.github.mikephil.charting.d.i> values1 = new ArrayList<>();
					ArrayList<com.github.mikephil.charting.d.i> values2 = new ArrayList<>();
					
					// Bound checks keep the neighbour lookups from running past either end of the
					// results.
					if (i != 0) {
						values1.add(new com.github.mikephil.charting.d.i(((BatteryRecord) batteryRecords.a(i - 1)).getHour(), ((BatteryRecord) batteryRecords.a(i - 1)).getLevel()));
					}
					values1.add(new com.github.mikephil.charting.d.i(((BatteryRecord) batteryRecords.a(i)).getHour(), ((BatteryRecord) batteryRecords.a(i)).getLevel()));
					
					if (i < batteryRecords.size() - 1) {
						values1.add(new com.github.mikephil.charting.d.i(((BatteryRecord) batteryRecords.a(i + 1)).getHour(), ((BatteryRecord) batteryRecords.a(i + 1)).getLevel()));
					}
					k lineDataSet1 = new k(values1, "");
					lineDataSet1.b(ThemeColors.LINE_COLOR);
					lineDataSet1.b(false);
					lineDataSet1.e(1.5f);
					lineDataSet1.a(false);
					lineDataSet1.d(true);
					
					for (int j = position; j < i; j++) {
						values2.add(new com.github.mikephil.charting.d.i(((BatteryRecord) batteryRecords.a(j)).getHour(), ((BatteryRecord) batteryRecords.a(j)).getLevel()));
					}
					
					k lineDataSet2 = new k(values2, "");
					lineDataSet2.b(ThemeColors.LINE_COLOR);
					lineDataSet2.f(ThemeColors.CIRCLE_COLOR);
					lineDataSet2.e(1.5f);
					lineDataSet2.c(3f);
					lineDataSet2.d(3f);
					lineDataSet2.c(true);
					lineDataSet2.a(false);
					lineDataSet2.d(true);
					
					if (h.d() >= 18) {
						Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
						lineDataSet1.a(drawable);
						lineDataSet2.a(drawable);
					} else {
						lineDataSet1.g(ThemeColors.FILL_COLOR);
						lineDataSet2.g(ThemeColors.FILL_COLOR);
					}
					
					lineData.a(lineDataSet1);
					lineData.a(lineDataSet2);
					// The next segment starts after the "full" record, so that record is not drawn
					// twice in the main segments.
					position = i + 1;
				} else if (i == batteryRecords.size() - 1) {
					ArrayList<com.github.mikephil.charting.d.i> values2 = new ArrayList<>();
					for (int j = position; j <= i; j++) {
						values2.add(new com.github.mikephil.charting.d.i(((BatteryRecord) batteryRecords.a(j)).getHour(), ((BatteryRecord) batteryRecords.a(j)).getLevel()));
					}
					k lineDataSet2 = new k(values2, "");
					lineDataSet2.b(ThemeColors.LINE_COLOR);
					lineDataSet2.f(ThemeColors.CIRCLE_COLOR);
					lineDataSet2.e(1.5f);
					lineDataSet2.c(3f);
					lineDataSet2.d(3f);
					lineDataSet2.c(true);
					lineDataSet2.a(false);
					lineDataSet2.d(true);
					
					if (h.d() >= 18) {
						Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
						lineDataSet2.a(drawable);
					} else {
						lineDataSet2.g(ThemeColors.FILL_COLOR);
					}
					lineData.a(lineDataSet2);
				}
			}
			
			
			// Dashed line from the origin to the "start" record
			if (!batteryRecords.isEmpty()) {
				ArrayList<com.github.mikephil.charting.d.i> values = new ArrayList<>();
				// The dashed line always begins at (0, 0). Without a "start" record the set holds
				// only this single point.
				values.add(new com.github.mikephil.charting.d.i(0, 0));
				BatteryRecord batteryEnd = (BatteryRecord) batteryRecords.b().a("id", "start").c();
				if (batteryEnd != null) {
					values.add(new com.github.mikephil.charting.d.i(batteryEnd.getHour(), batteryEnd.getLevel()));
				}
				k lineDataSet = new k(values, "");
				lineDataSet.b(ThemeColors.LINE_COLOR);
				lineDataSet.a(10f, 5f, 0f);
				lineDataSet.b(false);
				lineDataSet.e(1.5f);
				lineDataSet.a(false);
				lineDataSet.d(true);
				
				if (h.d() >= 18) {
					Drawable drawable = ContextCompat.getDrawable(getActivity(), ThemeColors.FILL_DRAWABLE);
					lineDataSet.a(drawable);
				} else {
					lineDataSet.g(ThemeColors.FILL_COLOR);
				}
				lineData.a(lineDataSet);
				lineChart.setData(lineData);
			}
			
			// The realm is closed on both the success path and the failure path.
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
		// Reloads the data and forces a redraw so the chart matches the current records.
		loadChartData();
		lineChart.invalidate();
	}
}
