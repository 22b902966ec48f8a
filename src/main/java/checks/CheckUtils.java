/*
 * Static checks that throw on null or non-positive arguments, null-safe equality, and three-way
 * int and long comparison. A single shared equivalence object forwards to equal() and is handed
 * out for any element type.
 */
package checks;

import functions.PairEquivalence;

public final class CheckUtils {
    static final PairEquivalence<Object, Object> EQUALS  = new EqualsEquivalence();

    public static boolean equal(Object a, Object b) {
        // Identity is checked first, so two nulls are equal; otherwise the result comes from
        // a.equals(b).
        return a == b || (a != null && a.equals(b));
    }

    public static <T> PairEquivalence<T, T> equivalence() {
        // The unchecked cast works because EQUALS accepts any Object pair.
        return (PairEquivalence<T, T>) EQUALS;
    }

    public static <T> T checkNotNull(T pointer, String errorMessage) {
        if (pointer == null) {
            throw new NullPointerException(errorMessage);
        } else {
            return pointer;
        }
    }

    public static int checkPositive(int value, String name) {
        // Zero is rejected too; for example, a count of 0 gives "count > 0 required but it was 0".
        if (value <= 0) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        } else {
            return value;
        }
    }

    public static long checkPositive(long value, String name) {
        if (value <= 0L) {
            throw new IllegalArgumentException(name + " > 0 required but it was " + value);
        } else {
            return value;
        }
    }

    public static int compareInts(int left, int right) {
        // Returns -1, 0 or 1 through comparisons instead of left - right, which could overflow;
        // for example, compareInts(3, 7) is -1.
        return left < right?-1:(left > right?1:0);
    }

    public static int compareLongs(long left, long right) {
        return left < right?-1:(left > right?1:0);
    }

    static final class EqualsEquivalence implements PairEquivalence<Object, Object> {
        @Override
        public boolean equivalent(Object left, Object right) {
            return CheckUtils.equal(left, right);
        }
    }
}
