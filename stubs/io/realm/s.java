// Stand-in for RealmResults (obfuscated name): the records a query found, in order.
package io.realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class s<E> {

    private final List<E> records;

    s(List<E> records) {
        this.records = records;
    }

    public int size() {
        return records.size();
    }

    public boolean isEmpty() {
        return records.isEmpty();
    }

    /** get(int). */
    public E a(int location) {
        return records.get(location);
    }

    /** sort(String): ascending by the named field. */
    public s<E> a(final String fieldName) {
        List<E> sorted = new ArrayList<E>(records);
        Collections.sort(sorted, new Comparator<E>() {
            public int compare(E x, E y) {
                return RealmQuery.compare(RealmQuery.fieldValue(x, fieldName), RealmQuery.fieldValue(y, fieldName));
            }
        });
        return new s<E>(sorted);
    }

    /** where(): a query over these records. */
    public RealmQuery<E> b() {
        return new RealmQuery<E>(new ArrayList<E>(records));
    }

    /** last(). */
    public E c() {
        if (records.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return records.get(records.size() - 1);
    }
}
