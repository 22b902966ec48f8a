/*
 * Tests the shared event queue singleton: addAll returns false while the queue holds 99 events and
 * true once two more bring it to 101, and poll hands events back in the order they were added.
 */
package app.event.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import event.Event;

public class InMemoryEventQueueTest {

    @Test
    public void keepsEverythingInOrderAndReportsFullAtAHundred() {
        InMemoryEventQueue queue = InMemoryEventQueue.getInstance();
        List<Event> events = new ArrayList<>();
        // Each anonymous Event is a distinct object, so assertSame can tell where in the order a
        // polled event came from.
        for (int i = 0; i < 99; i++) events.add(new Event() {});
        assertFalse(queue.addAll(events));
        Event last = new Event() {};
        List<Event> more = new ArrayList<>();
        more.add(last);
        more.add(new Event() {});
        assertTrue(queue.addAll(more));
        assertSame(events.get(0), queue.poll());
        for (int i = 1; i < 99; i++) queue.poll();
        assertSame(last, queue.poll());
        // The 101st event is polled too, so the shared queue ends empty.
        queue.poll();
        assertTrue(queue.isEmpty());
    }
}
