/*
 * Reads persisted events back as a collection.
 */
package event;

import java.util.Collection;

public interface EventStore {

    Collection<Event> loadEvents();
}
