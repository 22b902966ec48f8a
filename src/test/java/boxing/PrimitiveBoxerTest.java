/*
 * Checks that each PrimitiveBoxer call returns a new box that equals the one valueOf would give.
 */
package boxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

public class PrimitiveBoxerTest {

    @Test
    public void everyCallBoxesIntoANewEqualObject() {
        // Integer.valueOf(5) would return the same cached instance twice, so two distinct objects
        // show a new box is made on each call.
        assertNotSame(PrimitiveBoxer.boxInteger(5), PrimitiveBoxer.boxInteger(5));
        assertEquals(Integer.valueOf(5), PrimitiveBoxer.boxInteger(5));
        assertNotSame(Boolean.TRUE, PrimitiveBoxer.boxBoolean(true));
        assertEquals(Long.valueOf(7), PrimitiveBoxer.boxLong(7));
        // Double.equals compares bit patterns, so two NaN boxes are equal while 0.0 and -0.0 are
        // not.
        assertEquals(PrimitiveBoxer.boxDouble(Double.NaN), PrimitiveBoxer.boxDouble(Double.NaN));
        assertNotEquals(PrimitiveBoxer.boxDouble(0.0), PrimitiveBoxer.boxDouble(-0.0));
    }
}
