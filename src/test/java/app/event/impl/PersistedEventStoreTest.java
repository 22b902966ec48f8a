/*
 * Writes two events into the file the persisted store reads, then checks that loadEvents returns
 * both in their saved order and that a second load finds nothing. That second load shows the first
 * one consumed the file.
 */
package app.event.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;

import event.Event;

@RunWith(RobolectricTestRunner.class)
public class PersistedEventStoreTest {

    static class Logged implements Event {
        final String name;

        Logged(String name) {
            this.name = name;
        }
    }

    @Test
    public void storedEventsAreReadOnceThenTheFileIsGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FacebookSdk.sdkInitialize(context);
        ArrayList<Event> saved = new ArrayList<>();
        saved.add(new Logged("a"));
        saved.add(new Logged("b"));
        // The file name has to match the one the store reads. The whole list goes in as one
        // serialized ArrayList.
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput("facebooksdk.monitoring.persistedlogs", Context.MODE_PRIVATE))) {
            out.writeObject(saved);
        }

        Collection<Event> loaded = PersistedEventStore.getInstance().loadEvents();
        assertEquals(2, loaded.size());
        // The result is a Collection, so it is copied into an ArrayList to index it. Finding "b"
        // at index 1 shows the saved order survived.
        assertEquals("b", ((Logged) new ArrayList<>(loaded).get(1)).name);
        // An empty second load means the first load removed the stored events.
        assertTrue(PersistedEventStore.getInstance().loadEvents().isEmpty());
    }
}
