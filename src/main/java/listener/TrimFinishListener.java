package listener;

/**
 * The trimmer's screen-level events.
 */
public interface TrimFinishListener {
    /**
     * The video is loaded and its trim range set.
     */
    void onTrimFinished();

    /**
     * The trimmer's back button was tapped.
     */
    void finishEditing();
}
