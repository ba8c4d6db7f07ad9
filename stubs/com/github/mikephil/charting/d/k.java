// Stand-in for MPAndroidChart's LineDataSet (obfuscated name).
package com.github.mikephil.charting.d;

import java.util.List;

public class k extends LineDataSetBase {

    public k(List<i> entries, String label) {
        super(entries, label);
    }

    /** setDrawCircles. */
    public void b(boolean enabled) {
        drawCircles = enabled;
    }

    /** setLineWidth. */
    public void e(float width) {
        lineWidth = width;
    }

    /** setDrawFilled. */
    public void d(boolean enabled) {
        drawFilled = enabled;
    }

    /** setCircleColor. */
    public void f(int color) {
        circleColor = color;
    }

    /** setCircleRadius. */
    public void c(float radius) {
        circleRadius = radius;
    }

    /** setDrawCircleHole. */
    public void c(boolean enabled) {
        drawCircleHole = enabled;
    }

    /** setCircleHoleRadius. */
    public void d(float radius) {
        circleHoleRadius = radius;
    }

    /** setFillColor. */
    public void g(int color) {
        fillColor = color;
    }

    /** enableDashedLine(lineLength, spaceLength, phase). */
    public void a(float lineLength, float spaceLength, float phase) {
        dashedLine = true;
    }
}
