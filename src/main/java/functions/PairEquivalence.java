/*
 * Tests whether values of two possibly different types count as equal.
 */
package functions;

public interface PairEquivalence<A, B> {

    boolean equivalent(A left, B right);
}
