// Stand-in for MPAndroidChart's LineData: the data sets a chart shows.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineData {

    private final List<LineDataSetBase> dataSets = new ArrayList<LineDataSetBase>();

    public LineData() {
    }

    public void addDataSet(LineDataSetBase dataSet) {
        if (dataSet != null) {
            dataSets.add(dataSet);
        }
    }

    public List<LineDataSetBase> getDataSets() {
        // Read-only here; MPAndroidChart returns its own list.
        return Collections.unmodifiableList(dataSets);
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public LineDataSetBase getDataSetByIndex(int index) {
        return dataSets.get(index);
    }

    /** The number of entries of all data sets together. */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSetBase dataSet : dataSets) {
            count += dataSet.getEntryCount();
        }
        return count;
    }
}
