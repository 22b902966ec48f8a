package event;

import java.util.Collection;

public interface EventQueue {

    /** Appends the events and returns whether the queue is now full. */
    boolean addAll(Collection<? extends Event> events);

    Event poll();

    boolean isEmpty();
}
