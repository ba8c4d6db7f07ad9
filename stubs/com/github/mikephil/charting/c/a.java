// Stand-in for MPAndroidChart's AxisBase (obfuscated name): the settings of one chart axis.
// Unset limits are null and then follow the data.
package com.github.mikephil.charting.c;

import android.graphics.Color;

public abstract class a extends ComponentBase {

    private com.github.mikephil.charting.e.d valueFormatter;
    private Float axisMinimum;
    private Float axisMaximum;
    private int textColor = Color.BLACK;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.GRAY;
    private boolean drawGridLines = true;
    private boolean drawAxisLine = true;
    private boolean gridDashedLine;
    private int labelCount = 6;

    /** setValueFormatter. */
    public void a(com.github.mikephil.charting.e.d formatter) {
        valueFormatter = formatter;
    }

    public com.github.mikephil.charting.e.d getValueFormatter() {
        return valueFormatter;
    }

    /** setAxisMinimum. */
    public void a(float minimum) {
        axisMinimum = minimum;
    }

    public Float getAxisMinimum() {
        return axisMinimum;
    }

    /** setAxisMaximum. */
    public void b(float maximum) {
        axisMaximum = maximum;
    }

    public Float getAxisMaximum() {
        return axisMaximum;
    }

    /** setTextColor. */
    public void e(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    /** setAxisLineColor. */
    public void b(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    /** setGridColor. */
    public void a(int color) {
        gridColor = color;
    }

    public int getGridColor() {
        return gridColor;
    }

    /** setDrawGridLines. */
    public void a(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    /** setDrawAxisLine. */
    public void c(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    /** enableGridDashedLine(lineLength, spaceLength, phase). */
    public void a(float lineLength, float spaceLength, float phase) {
        gridDashedLine = true;
    }

    public boolean isGridDashedLineEnabled() {
        return gridDashedLine;
    }

    /** setLabelCount. */
    public void c(int count) {
        labelCount = count;
    }

    public int getLabelCount() {
        return labelCount;
    }
}
