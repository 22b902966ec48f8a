// Stand-in for Realm (io.realm): a query over the in-memory rows of one class.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final List<E> rows;
    private final Deque<Object[]> groups = new ArrayDeque<>();
    private Predicate<E> condition = e -> true;
    private boolean or;
    private Comparator<E> order;

    RealmQuery(List<E> rows) {
        this.rows = rows;
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Object[]{condition, or});
        condition = e -> true;
        or = false;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmQuery<E> endGroup() {
        Predicate<E> group = condition;
        Object[] outer = groups.pop();
        condition = (Predicate<E>) outer[0];
        or = (Boolean) outer[1];
        return add(group);
    }

    public RealmQuery<E> or() {
        or = true;
        return this;
    }

    public RealmQuery<E> equalTo(String field, String value) {
        return add(e -> Objects.equals(get(e, field), value));
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        return add(e -> {
            Object v = get(e, field);
            if (v == null) return false;
            return casing == Case.INSENSITIVE ? v.toString().toLowerCase().contains(value.toLowerCase()) : v.toString().contains(value);
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmQuery<E> sort(String field, Sort sortOrder) {
        Comparator<E> c = Comparator.comparing(e -> (Comparable) get(e, field), Comparator.nullsFirst(Comparator.naturalOrder()));
        order = sortOrder == Sort.DESCENDING ? c.reversed() : c;
        return this;
    }

    /**
     * Reads the rows copied when where() was called, so the results never see later writes;
     * Realm's results are live.
     */
    public RealmResults<E> findAll() {
        RealmResults<E> results = new RealmResults<>();
        for (E row : rows) if (condition.test(row)) results.add(row);
        if (order != null) results.sort(order);
        return results;
    }

    public RealmResults<E> findAllAsync() {
        final RealmResults<E> results = new RealmResults<>();
        new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper()).post(() -> {
            results.addAll(findAll());
            // Listeners hear of this one load only; Realm calls them again after each commit that
            // changes the results.
            results.notifyChange();
        });
        return results;
    }

    public E findFirst() {
        RealmResults<E> all = findAll();
        return all.isEmpty() ? null : all.get(0);
    }

    private RealmQuery<E> add(Predicate<E> p) {
        condition = or ? condition.or(p) : condition.and(p);
        or = false;
        return this;
    }

    static Object get(Object object, String field) {
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(field);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException ignored) {
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + field);
    }
}
