// Stand-in for MPAndroidChart's AxisBase: the settings of one chart axis.
// Unset limits are null and then follow the data.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase extends ComponentBase {

    private IAxisValueFormatter valueFormatter;
    private Float axisMinimum;
    private Float axisMaximum;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean gridDashedLine;
    private int labelCount = 6;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public IAxisValueFormatter getValueFormatter() {
        return valueFormatter;
    }

    public void setAxisMinimum(float minimum) {
        axisMinimum = minimum;
    }

    /**
     * Null until setAxisMinimum is called, unlike MPAndroidChart, whose getter returns a float
     * that follows the data when no minimum is set.
     */
    public Float getAxisMinimum() {
        return axisMinimum;
    }

    public void setAxisMaximum(float maximum) {
        axisMaximum = maximum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /**
     * The lengths and phase are ignored here; MPAndroidChart builds a dash effect from them.
     */
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) {
        gridDashedLine = true;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashedLine;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
