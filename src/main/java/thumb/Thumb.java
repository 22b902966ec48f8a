package thumb;

/**
 * One handle of the trimmer's range bar: its width in pixels and its place in percent.
 */
public class Thumb {
    private final int width;
    private float value;

    public Thumb(int width, float value) {
        this.width = width;
        this.value = value;
    }

    public int getThumbWidth() {
        return width;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }
}
