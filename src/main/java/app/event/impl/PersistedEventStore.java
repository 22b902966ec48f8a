/*
 * Reads back a collection of events serialized into a file in the app's private storage, then
 * removes that file. A single lazily created instance comes from getInstance. loadEvents
 * deserializes the whole collection in one readObject call and returns an empty list when reading
 * fails.
 */
package app.event.impl;

import android.content.Context;

import event.Event;
import event.EventStore;

import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collection;

public class PersistedEventStore implements EventStore {
        private static final String PERSISTED_EVENTS_FILENAME = "facebooksdk.monitoring.persistedlogs";

        private static PersistedEventStore instance;

        private PersistedEventStore() {
            // Prevent instantiate by calling new
        }

        public static synchronized PersistedEventStore getInstance() {
            if (instance == null) {
                instance = new PersistedEventStore();
            }
            return instance;
        }

        @Override
        public Collection<Event> loadEvents() {
            Context applicationContext = FacebookSdk.getApplicationContext();
            ObjectInputStream ois = null;
            FileInputStream fis = null;
            // Starts empty so that any failure below leaves an empty list to return.
            Collection<Event> events = new ArrayList<>();

            try {
                fis = applicationContext.openFileInput(PERSISTED_EVENTS_FILENAME);
                ois = new ObjectInputStream(new BufferedInputStream(fis));
                // The file must hold one serialized Collection of Event objects. A missing file,
                // another format or a class mismatch throws, and the catch drops the error.
                events = (Collection<Event>) ois.readObject();
            } catch (Exception ex) {
            } finally {
                Utility.closeQuietly(ois);
                Utility.closeQuietly(fis);
                // The persisted file is consumed once it has been read
                try {
                    // Runs even when reading failed, so an unreadable file is removed too and the
                    // next call finds nothing.
                    applicationContext.getFileStreamPath(PERSISTED_EVENTS_FILENAME).delete();
                } catch (Exception ex) {
                }
            }

            return events;
        }

}
