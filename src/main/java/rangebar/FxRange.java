/*
 * A mutable span with a fixed name; its in and out points can be moved after construction. The
 * setters accept any values, so keeping in at or before out is up to the callers.
 */
package rangebar;

/** One effect placed on the timeline from inPoint to outPoint (microseconds). */
public class FxRange {
    private final String name;
    private long inPoint;
    private long outPoint;

    public FxRange(String name, long inPoint, long outPoint) {
        this.name = name;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public String getName() { return name; }

    public long getInPoint() { return inPoint; }

    public void setInPoint(long inPoint) { this.inPoint = inPoint; }

    public long getOutPoint() { return outPoint; }

    public void setOutPoint(long outPoint) { this.outPoint = outPoint; }
}
