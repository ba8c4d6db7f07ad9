// Stand-in for what MPAndroidChart's line data sets share (the role of ILineDataSet, never named
// by the app): the entries and how the line is drawn, with the setters that every kind of set has;
// the circle and dash setters are on LineDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LineDataSetBase {

    private final List<Entry> entries;
    private final String label;
    protected int color = Color.rgb(140, 234, 255);
    /**
     * MPAndroidChart starts the line width at 2.5, and its setLineWidth also clamps to 0.2 through
     * 10, which this stub does not.
     */
    protected float lineWidth = 1f;
    protected boolean drawValues = true;
    protected boolean drawFilled;
    protected boolean drawCircles = true;
    protected boolean drawCircleHole = true;
    protected float circleRadius = 8f;
    protected float circleHoleRadius = 4f;
    protected int circleColor = Color.rgb(140, 234, 255);
    protected int fillColor = Color.rgb(140, 234, 255);
    protected Drawable fillDrawable;
    protected boolean dashedLine;

    protected LineDataSetBase(List<Entry> entries, String label) {
        // Copies the list and fails on null, while MPAndroidChart keeps the caller's list and
        // takes null as empty.
        this.entries = new ArrayList<Entry>(entries);
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }

    public void setFillDrawable(Drawable drawable) {
        fillDrawable = drawable;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setDrawFilled(boolean enabled) {
        drawFilled = enabled;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public List<Entry> getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawValuesEnabled() {
        return drawValues;
    }

    public boolean isDrawFilledEnabled() {
        return drawFilled;
    }

    public boolean isDrawCirclesEnabled() {
        return drawCircles;
    }

    public boolean isDrawCircleHoleEnabled() {
        return drawCircleHole;
    }

    public float getCircleRadius() {
        return circleRadius;
    }

    public float getCircleHoleRadius() {
        return circleHoleRadius;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public Drawable getFillDrawable() {
        return fillDrawable;
    }

    public boolean isDashedLineEnabled() {
        return dashedLine;
    }
}
