// Stands in for com.google.firebase.database.DataSnapshot: an immutable copy of a node; getValue(Class) maps through gson.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no getRef, getPriority or getChildrenCount, which the library's snapshot offers.
 */
public class DataSnapshot {
    private final String key;
    final Object value;
    private final boolean ordered;

    DataSnapshot(String key, Object value, boolean ordered) {
        this.key = key;
        this.value = value;
        this.ordered = ordered;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return export(value);
    }

    /**
     * Ignores the flag; the library's export format adds priority entries.
     */
    public Object getValue(boolean useExportFormat) {
        return getValue();
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        Object v = export(value);
        if (v == null || valueType.isInstance(v)) return (T) v;
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(v), valueType);
    }

    public DataSnapshot child(String path) {
        Object node = value;
        for (String part : Query.parts(path)) node = node instanceof Map ? ((Map<?, ?>) node).get(part) : null;
        List<String> parts = Query.parts(path);
        return new DataSnapshot(parts.isEmpty() ? key : parts.get(parts.size() - 1), node, false);
    }

    public boolean hasChild(String path) {
        return child(path).exists();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> out = new ArrayList<>();
        if (!(value instanceof Map)) return out;
        List<String> keys = new ArrayList<>(DataSnapshot.<Object>cast(value).keySet());
        if (!ordered) keys.sort(Query::compareKeys);
        for (String k : keys) out.add(new DataSnapshot(k, ((Map<?, ?>) value).get(k), false));
        return out;
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> cast(Object map) {
        return (Map<String, V>) map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : DataSnapshot.<Object>cast(node).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Maps whose keys are array indexes come back as lists, as the real client returns them. */
    private static Object export(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = cast(node);
        int max = -1;
        for (String k : map.keySet()) {
            if (!k.matches("0|[1-9][0-9]{0,8}")) {
                max = Integer.MAX_VALUE;
                break;
            }
            max = Math.max(max, Integer.parseInt(k));
        }
        if (max < 2 * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) list.add(export(map.get(String.valueOf(i))));
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), export(e.getValue()));
        return out;
    }
}
