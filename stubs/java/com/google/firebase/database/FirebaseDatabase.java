// Stands in for the Firebase Realtime Database (firebase-database)
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One in-memory tree per app, seeded from the "databases" section of stubs/firebase-seed.json, with listeners called
 * on the main looper.
 */
public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> INSTANCES = new WeakHashMap<>();
    static final Gson GSON = new Gson();

    final Handler main = new Handler(Looper.getMainLooper());
    final List<Query.Registration> registrations = new ArrayList<>();
    Object root;

    private FirebaseDatabase(FirebaseApp app) {
        JsonElement seed = FirebaseApp.seed("databases");
        if (seed != null && seed.isJsonObject()) root = plain(((JsonObject) seed).get(app.getName()));
    }

    public static FirebaseDatabase getInstance() {
        return getInstance(FirebaseApp.getInstance());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        FirebaseDatabase db = INSTANCES.get(app);
        if (db == null) INSTANCES.put(app, db = new FirebaseDatabase(app));
        return db;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, Query.join("", path));
    }

    synchronized Object get(String path) {
        Object node = root;
        for (String part : Query.parts(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    synchronized void set(String path, Object value) {
        apply(path, value);
        changed(path);
    }

    @SuppressWarnings("unchecked")
    synchronized void apply(String path, Object value) {
        List<String> parts = Query.parts(path);
        if (parts.isEmpty()) {
            root = value;
        } else {
            if (!(root instanceof Map)) root = new HashMap<String, Object>();
            Map<String, Object> node = (Map<String, Object>) root;
            List<Map<String, Object>> chain = new ArrayList<>();
            for (String part : parts.subList(0, parts.size() - 1)) {
                chain.add(node);
                Object next = node.get(part);
                if (!(next instanceof Map)) node.put(part, next = new HashMap<String, Object>());
                node = (Map<String, Object>) next;
            }
            chain.add(node);
            String last = parts.get(parts.size() - 1);
            if (value == null) node.remove(last);
            else node.put(last, value);
            for (int i = chain.size() - 1; i > 0 && chain.get(i).isEmpty(); i--) chain.get(i - 1).remove(parts.get(i - 1));
            if (((Map<?, ?>) root).isEmpty()) root = null;
        }
    }

    synchronized void changed(String path) {
        for (Query.Registration registration : new ArrayList<>(registrations)) {
            String at = registration.query.path;
            if (at.equals(path) || at.startsWith(path + "/") || path.startsWith(at + "/") || at.isEmpty() || path.isEmpty()) {
                registration.changed();
            }
        }
    }

    /** Converts what the app writes (maps, lists, numbers, POJOs, ServerValue.TIMESTAMP) to the tree's own values. */
    static Object plain(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof JsonElement) return plain(GSON.fromJson((JsonElement) value, Object.class));
        if (value instanceof Character || value instanceof Enum) return value.toString();
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) return ((Number) value).longValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            // The local clock fills in the time at once, where the real database records the
            // server's time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return System.currentTimeMillis();
            Map<String, Object> out = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object v = plain(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
            return out.isEmpty() ? null : out;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            Map<String, Object> out = new HashMap<>();
            Object[] items = value instanceof Collection ? ((Collection<?>) value).toArray() : boxed(value);
            for (int i = 0; i < items.length; i++) out.put(String.valueOf(i), items[i]);
            return plain(out);
        }
        return plain(GSON.toJsonTree(value));
    }

    private static Object[] boxed(Object array) {
        Object[] out = new Object[Array.getLength(array)];
        for (int i = 0; i < out.length; i++) out[i] = Array.get(array, i);
        return out;
    }
}
