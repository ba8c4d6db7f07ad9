// Stand-in for RealmResults: the records a query found, in order.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds a fixed list of the records a query found; unlike Realm's live results, it never updates
 * when the stored data changes.
 */
public class RealmResults<E> {

    private final List<E> records;

    RealmResults(List<E> records) {
        this.records = records;
    }

    public int size() {
        return records.size();
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    public E get(int location) {
        return records.get(location);
    }

    /** Ascending by the named field. */
    public RealmResults<E> sort(final String fieldName) {
        List<E> sorted = new ArrayList<E>(records);
        Collections.sort(sorted, new Comparator<E>() {
            public int compare(E x, E y) {
                return RealmQuery.compare(RealmQuery.fieldValue(x, fieldName), RealmQuery.fieldValue(y, fieldName));
            }
        });
        return new RealmResults<E>(sorted);
    }

    /** A query over these records. */
    public RealmQuery<E> where() {
        return new RealmQuery<E>(new ArrayList<E>(records));
    }

    public E last() {
        if (records.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return records.get(records.size() - 1);
    }
}
