package cardstack;

public class GestureGeometry {

    public static final int TOP_LEFT = 0;
    public static final int TOP_RIGHT = 1;
    public static final int BOTTOM_LEFT = 2;
    public static final int BOTTOM_RIGHT = 3;

    /** The quarter the move from (x1,y1) to (x2,y2) points to; screen y grows downwards. */
    public static int getDirection(float x1, float y1, float x2, float y2) {
        if (x2 > x1) return y2 > y1 ? BOTTOM_RIGHT : TOP_RIGHT;
        return y2 > y1 ? BOTTOM_LEFT : TOP_LEFT;
    }

    public static float getDistance(float x1, float y1, float x2, float y2) {
        return (float) Math.hypot(x2 - x1, y2 - y1);
    }
}
