// Stand-in for Realm: an in-memory store. Records are kept per model class in
// static memory shared by every instance, in the order they were written.
package io.realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<Class<?>, List<Object>>();

    private boolean closed;

    private Realm() {
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E> RealmQuery<E> where(Class<E> modelClass) {
        checkOpen();
        List<E> records = new ArrayList<E>();
        synchronized (TABLES) {
            List<Object> table = TABLES.get(modelClass);
            if (table != null) {
                for (Object record : table) {
                    records.add(modelClass.cast(record));
                }
            }
        }
        return new RealmQuery<E>(records);
    }

    /** Adds the record to the table of its class. */
    public void copyToRealm(Object record) {
        checkOpen();
        if (record == null) {
            throw new IllegalArgumentException("Null records cannot be copied into Realm.");
        }
        synchronized (TABLES) {
            // Unlike Realm, no write transaction is needed, and the record itself is stored rather
            // than a managed copy.
            List<Object> table = TABLES.get(record.getClass());
            if (table == null) {
                table = new ArrayList<Object>();
                TABLES.put(record.getClass(), table);
            }
            table.add(record);
        }
    }

    /** Empties every table. */
    public void deleteAll() {
        checkOpen();
        synchronized (TABLES) {
            TABLES.clear();
        }
    }

    public void close() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }
}
