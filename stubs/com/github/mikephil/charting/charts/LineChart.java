// Stand-in for MPAndroidChart's LineChart: a View that keeps the data and settings it is given
// and draws each data set as a plain line, or the no-data text when there is nothing to draw.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSetBase;

public class LineChart extends View {

    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Description description = new Description();
    private LineData data;
    private String noDataText = "No chart data available.";
    private boolean drawGridBackground = true;
    private boolean touchEnabled = true;

    public LineChart(Context context) {
        super(context);
        init();
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12f * density);
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public boolean isDrawGridBackgroundEnabled() {
        return drawGridBackground;
    }

    /**
     * Only stored here, because this view handles no touches, unlike MPAndroidChart, which drags,
     * zooms and highlights when touch is enabled.
     */
    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public String getNoDataText() {
        return noDataText;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * Draws only straight segments between neighbouring entries of each set, scaled into the
     * padded area. MPAndroidChart also draws axes, labels, grid lines, legend, description and
     * entry circles, and none of these appear here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getEntryCount() == 0) {
            if (noDataText != null) {
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, textPaint);
            }
            return;
        }
        float xMin = Float.MAX_VALUE;
        float xMax = -Float.MAX_VALUE;
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        for (LineDataSetBase set : data.getDataSets()) {
            for (int index = 0; index < set.getEntryCount(); index++) {
                xMin = Math.min(xMin, set.getEntryForIndex(index).getX());
                xMax = Math.max(xMax, set.getEntryForIndex(index).getX());
                yMin = Math.min(yMin, set.getEntryForIndex(index).getY());
                yMax = Math.max(yMax, set.getEntryForIndex(index).getY());
            }
        }
        // Only the left axis bounds set the vertical scale here, so sets bound to the right axis
        // share it, unlike MPAndroidChart, which scales each set by its own axis.
        if (xAxis.getAxisMinimum() != null) xMin = xAxis.getAxisMinimum();
        if (xAxis.getAxisMaximum() != null) xMax = xAxis.getAxisMaximum();
        if (axisLeft.getAxisMinimum() != null) yMin = axisLeft.getAxisMinimum();
        if (axisLeft.getAxisMaximum() != null) yMax = axisLeft.getAxisMaximum();
        float xRange = xMax > xMin ? xMax - xMin : 1f;
        float yRange = yMax > yMin ? yMax - yMin : 1f;
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float density = getResources().getDisplayMetrics().density;
        for (LineDataSetBase set : data.getDataSets()) {
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(set.getLineWidth() * density);
            linePaint.setPathEffect(set.isDashedLineEnabled()
                    ? new DashPathEffect(new float[] {10f * density, 5f * density}, 0f) : null);
            for (int index = 1; index < set.getEntryCount(); index++) {
                float x0 = getPaddingLeft() + (set.getEntryForIndex(index - 1).getX() - xMin) / xRange * width;
                float y0 = getPaddingTop() + height - (set.getEntryForIndex(index - 1).getY() - yMin) / yRange * height;
                float x1 = getPaddingLeft() + (set.getEntryForIndex(index).getX() - xMin) / xRange * width;
                float y1 = getPaddingTop() + height - (set.getEntryForIndex(index).getY() - yMin) / yRange * height;
                canvas.drawLine(x0, y0, x1, y1, linePaint);
            }
        }
    }
}
