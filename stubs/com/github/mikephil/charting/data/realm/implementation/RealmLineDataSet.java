// Stand-in for MPAndroidChart-Realm's RealmLineDataSet: a line data set whose
// entries are read from the named x and y fields of each record of Realm results.
package com.github.mikephil.charting.data.realm.implementation;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSetBase;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

public class RealmLineDataSet<T> extends LineDataSetBase {

    public RealmLineDataSet(RealmResults<T> results, String xValuesField, String yValuesField) {
        super(entriesOf(results, xValuesField, yValuesField), "");
    }

    private static <T> List<Entry> entriesOf(RealmResults<T> results, String xField, String yField) {
        List<Entry> entries = new ArrayList<Entry>();
        for (int index = 0; index < results.size(); index++) {
            T record = results.get(index);
            entries.add(new Entry(((Number) RealmQuery.fieldValue(record, xField)).floatValue(),
                    ((Number) RealmQuery.fieldValue(record, yField)).floatValue()));
        }
        return entries;
    }
}
