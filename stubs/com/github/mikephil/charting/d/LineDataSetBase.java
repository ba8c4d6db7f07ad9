// Stand-in for what MPAndroidChart's line data sets share (the role of ILineDataSet, never named
// by the app): the entries and how the line is drawn. The setters that the app calls under the
// same name on every kind of set are here; the others are on each set under its own names.
package com.github.mikephil.charting.d;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class LineDataSetBase {

    private final List<i> entries;
    private final String label;
    protected int color = Color.rgb(140, 234, 255);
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

    protected LineDataSetBase(List<i> entries, String label) {
        this.entries = new ArrayList<i>(entries);
        this.label = label;
    }

    /** setColor. */
    public void b(int color) {
        this.color = color;
    }

    /** setDrawValues. */
    public void a(boolean enabled) {
        drawValues = enabled;
    }

    /** setFillDrawable. */
    public void a(Drawable drawable) {
        fillDrawable = drawable;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public i getEntryForIndex(int index) {
        return entries.get(index);
    }

    public List<i> getEntries() {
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
