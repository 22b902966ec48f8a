/*
 * Checks that ObjectCache.getInstance returns one shared store: a value put through one call is
 * read back through another, and clear empties it.
 */
package com.britevia.amazer.common;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ObjectCacheTest {

    @Test
    public void oneSharedStoreUntilCleared() {
        Object value = new Object();
        ObjectCache.getInstance().put("k", value);
        assertSame(value, ObjectCache.getInstance().get("k"));
        ObjectCache.getInstance().clear();
        assertNull(ObjectCache.getInstance().get("k"));
    }
}
