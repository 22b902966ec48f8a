/*
 * Keeps events in one process-wide first-in, first-out list reached through getInstance. addAll
 * appends, poll takes from the head, and the capacity of 100 is only reported back to the caller,
 * never enforced.
 */
package app.event.impl;

import event.Event;
import event.EventQueue;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Queue;

public class InMemoryEventQueue implements EventQueue {
    private static final Integer capacity = 100;
    private Queue<Event> events = new LinkedList<>();
    private static InMemoryEventQueue instance;

    private InMemoryEventQueue() {

    }

    public static synchronized InMemoryEventQueue getInstance() {
        if (instance == null) {
            instance = new InMemoryEventQueue();
        }
        return instance;
    }

    private boolean isFull() {
        return events.size() >= capacity;
    }

    @Override
    public boolean addAll(Collection<? extends Event> collection) {
        if (collection != null) {
            events.addAll(collection);
        }
        // Everything is appended even past capacity. For example, 95 queued plus 10 added leaves
        // 105 held and returns true.
        return isFull();
    }

    @Override
    public Event poll() {
        return events.poll();
    }

    @Override
    public boolean isEmpty() {
        return events.isEmpty();
    }

}
