// Stand-in for Realm (io.realm): query results, a plain list with change listeners.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmResults<E> extends ArrayList<E> {

    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    /**
     * A null listener is accepted here; Realm throws IllegalArgumentException.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }

    void notifyChange() {
        for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) l.onChange(this);
    }
}
