// Stand-in for RealmQuery (never named by the app): filters records by their fields. Conditions
// are AND-ed; or() starts a new group, so a.b.or().c means (a AND b) OR c.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object record);
    }

    private final List<E> source;
    private final List<List<Condition>> groups = new ArrayList<List<Condition>>();

    /**
     * The source is the snapshot that Realm.where copied, so these results never see later writes,
     * unlike Realm, whose RealmResults update live.
     */
    RealmQuery(List<E> source) {
        this.source = source;
        groups.add(new ArrayList<Condition>());
    }

    public RealmQuery<E> equalTo(final String fieldName, final String value) {
        return add(new Condition() {
            public boolean matches(Object record) {
                // An unknown field name fails only when the query runs, because fieldValue throws
                // then; Realm rejects it as soon as the condition is added.
                Object field = fieldValue(record, fieldName);
                return value == null ? field == null : value.equals(field);
            }
        });
    }

    public RealmQuery<E> equalTo(final String fieldName, final Float value) {
        return add(new Condition() {
            public boolean matches(Object record) {
                return compare(fieldValue(record, fieldName), value) == 0;
            }
        });
    }

    public RealmQuery<E> lessThanOrEqualTo(final String fieldName, final float value) {
        return add(new Condition() {
            public boolean matches(Object record) {
                Object field = fieldValue(record, fieldName);
                return field != null && compare(field, value) <= 0;
            }
        });
    }

    public RealmQuery<E> notEqualTo(final String fieldName, final String value) {
        return add(new Condition() {
            public boolean matches(Object record) {
                Object field = fieldValue(record, fieldName);
                return !(value == null ? field == null : value.equals(field));
            }
        });
    }

    public RealmQuery<E> notEqualTo(final String fieldName, final Float value) {
        return add(new Condition() {
            public boolean matches(Object record) {
                return compare(fieldValue(record, fieldName), value) != 0;
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Condition>());
        return this;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<E>();
        for (E record : source) {
            if (matches(record)) {
                found.add(record);
            }
        }
        return new RealmResults<E>(found);
    }

    /** The first match, or null. */
    public E findFirst() {
        for (E record : source) {
            if (matches(record)) {
                return record;
            }
        }
        return null;
    }

    private RealmQuery<E> add(Condition condition) {
        groups.get(groups.size() - 1).add(condition);
        return this;
    }

    private boolean matches(Object record) {
        for (List<Condition> group : groups) {
            boolean all = true;
            for (Condition condition : group) {
                if (!condition.matches(record)) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Orders nulls first, numbers by value, anything else by its natural order. */
    @SuppressWarnings("unchecked")
    static int compare(Object x, Object y) {
        if (x == null || y == null) {
            return x == null ? (y == null ? 0 : -1) : 1;
        }
        if (x instanceof Number && y instanceof Number) {
            return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
        }
        return ((Comparable<Object>) x).compareTo(y);
    }

    /** The value of the named field of the record, read from the field itself. */
    public static Object fieldValue(Object record, String fieldName) {
        for (Class<?> type = record.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(record);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'.");
    }
}
