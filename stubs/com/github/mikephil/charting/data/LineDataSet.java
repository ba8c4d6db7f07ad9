// Stand-in for MPAndroidChart's LineDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet extends LineDataSetBase {

    public LineDataSet(List<Entry> entries, String label) {
        super(entries, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public void setCircleRadius(float radius) {
        circleRadius = radius;
    }

    public void setDrawCircleHole(boolean enabled) {
        drawCircleHole = enabled;
    }

    public void setCircleHoleRadius(float radius) {
        circleHoleRadius = radius;
    }

    /**
     * Ignores lengths and phase; MPAndroidChart builds its dash from them.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) {
        dashedLine = true;
    }
}
