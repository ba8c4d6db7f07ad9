// Stand-in for MPAndroidChart-Realm's RealmLineDataSet (obfuscated name): a line data set whose
// entries are read from the named x and y fields of each record of Realm results.
package com.github.mikephil.charting.d.a.b;

import com.github.mikephil.charting.d.LineDataSetBase;
import com.github.mikephil.charting.d.i;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

public class a<T> extends LineDataSetBase {

    public a(io.realm.s<T> results, String xValuesField, String yValuesField) {
        super(entriesOf(results, xValuesField, yValuesField), "");
    }

    /** setDrawCircles. */
    public void c(boolean enabled) {
        drawCircles = enabled;
    }

    /** setLineWidth. */
    public void b(float width) {
        lineWidth = width;
    }

    /** setDrawFilled. */
    public void b(boolean enabled) {
        drawFilled = enabled;
    }

    /** setFillColor. */
    public void f(int color) {
        fillColor = color;
    }

    private static <T> List<i> entriesOf(io.realm.s<T> results, String xField, String yField) {
        List<i> entries = new ArrayList<i>();
        for (int index = 0; index < results.size(); index++) {
            T record = results.a(index);
            entries.add(new i(((Number) RealmQuery.fieldValue(record, xField)).floatValue(),
                    ((Number) RealmQuery.fieldValue(record, yField)).floatValue()));
        }
        return entries;
    }
}
