package boxing;

/**
 * Contains static methods that can be used to turn primitive values into
 * boxed objects.
 */
public final class PrimitiveBoxer {

    /**
     * Creates a {@link Boolean} for the given value.
     */
    public static Object boxBoolean(boolean value) {
        // Each call creates a distinct object, so two results for the same value are never == to
        // each other or to Boolean.TRUE; compare them with equals.
        return new Boolean(value);
    }

    /**
     * Creates a {@link Byte} for the given value.
     */
    public static Object boxByte(byte value) {
        return new Byte(value);
    }

    /**
     * Creates a {@link Double} for the given value.
     */
    public static Object boxDouble(double value) {
        // Boxed values compare by bits: NaN equals NaN, but 0.0 does not equal -0.0.
        return new Double(value);
    }

    /**
     * Creates a {@link Float} for the given value.
     */
    public static Object boxFloat(float value) {
        return new Float(value);
    }

    /**
     * Creates a {@link Integer} for the given value.
     */
    public static Object boxInteger(int value) {
        return new Integer(value);
    }

    /**
     * Creates a {@link Long} for the given value.
     */
    public static Object boxLong(long value) {
        return new Long(value);
    }

    /**
     * Creates a {@link Short} for the given value.
     */
    public static Object boxShort(short value) {
        return new Short(value);
    }
}
