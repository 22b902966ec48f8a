package event;

import java.io.Serializable;

/** A logged event; events are kept serialized by PersistedEventStore. */
public interface Event extends Serializable {
}
