/*
 * Checks CheckUtils: equivalence compares with null-safe equals, checkPositive fails on zero with
 * a fixed message, and the compare methods return the correct sign even where subtracting the
 * arguments would overflow.
 */
package checks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CheckUtilsTest {

    @Test
    public void equivalenceIsNullSafeEquals() {
        assertTrue(CheckUtils.<String>equivalence().equivalent(null, null));
        // new String makes a separate instance, so passing shows equals is used and not identity.
        assertTrue(CheckUtils.<String>equivalence().equivalent(new String("a"), "a"));
        assertFalse(CheckUtils.<String>equivalence().equivalent("a", null));
    }

    @Test
    public void positivityAndComparisonsHoldAtTheEdges() {
        assertEquals(1, CheckUtils.checkPositive(1, "n"));
        try {
            CheckUtils.checkPositive(0L, "n");
            fail();
        } catch (IllegalArgumentException e) {
            // The message names the argument and the rejected value, here "n" and 0.
            assertEquals("n > 0 required but it was 0", e.getMessage());
        }
        // MIN_VALUE minus 1 overflows to MAX_VALUE, so a subtraction-based compare would return a
        // positive number here instead of -1.
        assertEquals(-1, CheckUtils.compareInts(Integer.MIN_VALUE, 1));
        // MAX_VALUE minus -1 overflows to MIN_VALUE, so subtracting would wrongly return a
        // negative number.
        assertEquals(1, CheckUtils.compareLongs(Long.MAX_VALUE, -1));
    }
}
