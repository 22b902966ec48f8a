// Stand-in for Realm (io.realm): its native library can't load here. Objects are kept in memory, per process.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Realm {

    private static final Realm DEFAULT = new Realm();
    private final Map<Class<?>, Map<Object, Object>> tables = new LinkedHashMap<>();
    private int openCount;

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /**
     * Does nothing here; Realm's init sets up the context and the default configuration.
     */
    public static void init(android.content.Context context) {
    }

    public static Realm getDefaultInstance() {
        synchronized (DEFAULT.tables) {
            DEFAULT.openCount++;
        }
        return DEFAULT;
    }

    // Like Realm's, the instance is shared and counts its opens: it is closed once each open has been closed.
    public void close() {
        synchronized (tables) {
            if (openCount > 0) openCount--;
        }
    }

    public boolean isClosed() {
        synchronized (tables) {
            return openCount == 0;
        }
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            transaction.execute(this);
        }
    }

    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess) {
        executeTransactionAsync(transaction, onSuccess, null);
    }

    /**
     * The transaction runs at once on the calling thread, before this returns, where Realm runs it
     * on a background thread; only the callbacks are posted.
     */
    public void executeTransactionAsync(Transaction transaction, final Transaction.OnSuccess onSuccess, final Transaction.OnError onError) {
        Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
        try {
            executeTransaction(transaction);
            if (onSuccess != null) handler.post(onSuccess::onSuccess);
        } catch (final Throwable e) {
            if (onError != null) handler.post(() -> onError.onError(e));
        }
    }

    /**
     * No transaction is needed here, where Realm throws IllegalStateException outside one; the
     * returned object is the stored one, so setting its fields changes the stored row at once.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        E copy = copy(object);
        synchronized (tables) {
            table(object.getClass()).put(primaryKey(copy), copy);
        }
        return copy;
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        for (E object : objects) copies.add(copyToRealmOrUpdate(object));
        return copies;
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (tables) {
            table(clazz).clear();
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (tables) {
            List<E> rows = new ArrayList<>();
            for (Object row : table(clazz).values()) rows.add(clazz.cast(row));
            return new RealmQuery<>(rows);
        }
    }

    private Map<Object, Object> table(Class<?> clazz) {
        Map<Object, Object> table = tables.get(clazz);
        if (table == null) tables.put(clazz, table = new LinkedHashMap<>());
        return table;
    }

    private static Object primaryKey(Object object) {
        for (Field f : object.getClass().getDeclaredFields()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) return RealmQuery.get(object, f.getName());
        }
        throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key");
    }

    @SuppressWarnings("unchecked")
    private static <E> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field f : object.getClass().getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isAnnotationPresent(Ignore.class)) continue;
                f.setAccessible(true);
                f.set(copy, f.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
