/*
 * Declares one query by which an object reports whether it is checked.
 */
package app.check;

public interface Checkable {
    boolean isChecked();
}
