package rangebar;

/** Values are percentages of the bar, 0 to 100. */
public interface OnDataChangedListener {
    void onFirstValueChanged(float position);

    void onSecondValueChanged(float position);
}
