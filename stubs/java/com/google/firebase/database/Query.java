// Stands in for com.google.firebase.database.Query: ordering, range and limit over the in-memory tree, and listener registration.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    private String orderChild;
    private boolean filtered;
    private Object start, end;
    private int limit;
    private boolean last;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    /**
     * Calling an order method again replaces the earlier order here, where the real client throws.
     */
    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = join("", child);
        q.filtered = true;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        q.filtered = true;
        return q;
    }

    public Query startAt(String value) { return range(value, end); }
    public Query startAt(double value) { return range(value, end); }
    public Query endAt(double value) { return range(start, value); }
    public Query equalTo(String value) { return range(value, value); }
    public Query equalTo(double value) { return range(value, value); }

    public Query limitToFirst(int limit) { return limit(limit, false); }
    public Query limitToLast(int limit) { return limit(limit, true); }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot();
        db.main.post(() -> listener.onDataChange(snapshot));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        register(listener);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        register(listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) { unregister(listener); }
    public void removeEventListener(ChildEventListener listener) { unregister(listener); }

    private void register(Object listener) {
        synchronized (db) {
            Registration registration = new Registration(this, listener);
            db.registrations.add(registration);
            registration.changed();
        }
    }

    private void unregister(Object listener) {
        synchronized (db) {
            for (Registration r : new ArrayList<>(db.registrations)) {
                if (r.listener == listener && r.query.path.equals(path)) {
                    r.removed = true;
                    db.registrations.remove(r);
                }
            }
        }
    }

    /**
     * Setting a bound that is already set replaces it here, where the real client throws.
     */
    private Query range(Object start, Object end) {
        Query q = copy();
        q.start = start;
        q.end = end;
        q.filtered = true;
        return q;
    }

    /**
     * A second limit replaces the first, and a limit of zero or less means no limit (see the check
     * in children); the real client throws in both cases.
     */
    private Query limit(int limit, boolean last) {
        Query q = copy();
        q.limit = limit;
        q.last = last;
        q.filtered = true;
        return q;
    }

    private Query copy() {
        Query q = new Query(db, path);
        q.orderChild = orderChild;
        q.filtered = filtered;
        q.start = start;
        q.end = end;
        q.limit = limit;
        q.last = last;
        return q;
    }

    /** The matching children in query order (a plain reference gives its whole value). */
    Map<String, Object> children(Object node) {
        if (!(node instanceof Map)) return Collections.emptyMap();
        List<Map.Entry<String, Object>> entries = new ArrayList<>(DataSnapshot.<Object>cast(node).entrySet());
        Comparator<Map.Entry<String, Object>> byKey = (a, b) -> compareKeys(a.getKey(), b.getKey());
        if (orderChild != null) {
            Comparator<Map.Entry<String, Object>> byChild = (a, b) -> compareValues(childValue(a.getValue()), childValue(b.getValue()));
            entries.sort(byChild.thenComparing(byKey));
        } else {
            entries.sort(byKey);
        }
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            Object at = orderChild != null ? childValue(e.getValue()) : e.getKey();
            if (start != null && compare(at, start) < 0) continue;
            if (end != null && compare(at, end) > 0) continue;
            kept.add(e);
        }
        if (limit > 0 && kept.size() > limit) kept = last ? kept.subList(kept.size() - limit, kept.size()) : kept.subList(0, limit);
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), DataSnapshot.copy(e.getValue()));
        return out;
    }

    DataSnapshot snapshot() {
        Object node = db.get(path);
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (!filtered) return new DataSnapshot(key, DataSnapshot.copy(node), false);
        Map<String, Object> matched = children(node);
        return new DataSnapshot(key, matched.isEmpty() ? null : matched, true);
    }

    private Object childValue(Object node) {
        for (String part : parts(orderChild)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    private int compare(Object at, Object bound) {
        // A numeric bound on key order is compared as its text (1.0 becomes "1.0") rather than
        // refused, as the real client refuses it.
        return orderChild != null ? compareValues(at, bound) : compareKeys((String) at, String.valueOf(bound));
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    static int compareKeys(String a, String b) {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        try {
            return key.matches("-?[0-9]{1,10}") ? Integer.valueOf(key) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static List<String> parts(String path) {
        List<String> out = new ArrayList<>();
        for (String part : path.split("/")) if (!part.isEmpty()) out.add(part);
        return out;
    }

    static String join(String path, String child) {
        List<String> all = parts(path);
        all.addAll(parts(child));
        return String.join("/", all);
    }

    /** One listener on one query; it remembers what it last reported so it can tell what changed. */
    static final class Registration {
        final Query query;
        final Object listener;
        boolean removed;
        private Object lastValue;
        private Map<String, Object> lastChildren = new LinkedHashMap<>();
        private boolean started;

        Registration(Query query, Object listener) {
            this.query = query;
            this.listener = listener;
        }

        /**
         * Only onDataChange and the child callbacks are ever posted; onCancelled is never called
         * here, where the real client calls it when a read is refused.
         */
        void changed() {
            if (listener instanceof ValueEventListener) {
                DataSnapshot snapshot = query.snapshot();
                if (started && Objects.equals(snapshot.value, lastValue)) return;
                started = true;
                lastValue = snapshot.value;
                post(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                return;
            }
            ChildEventListener l = (ChildEventListener) listener;
            Map<String, Object> now = query.children(query.db.get(query.path));
            for (Map.Entry<String, Object> old : lastChildren.entrySet()) {
                if (!now.containsKey(old.getKey())) {
                    DataSnapshot gone = new DataSnapshot(old.getKey(), old.getValue(), false);
                    post(() -> l.onChildRemoved(gone));
                }
            }
            String previous = null;
            // A child whose place in the order changes gets no onChildMoved here, unlike the real
            // client.
            for (Map.Entry<String, Object> e : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue(), false);
                final String prev = previous;
                if (!lastChildren.containsKey(e.getKey())) post(() -> l.onChildAdded(snapshot, prev));
                else if (!Objects.equals(lastChildren.get(e.getKey()), e.getValue())) post(() -> l.onChildChanged(snapshot, prev));
                previous = e.getKey();
            }
            lastChildren = now;
        }

        private void post(Runnable event) {
            query.db.main.post(() -> {
                if (!removed) event.run();
            });
        }
    }
}
