package listener;

/**
 * Playback position of the trimmer's video: time and max in ms, scale in percent of max.
 */
public interface ProgressListener {
    void onProgressUpdate(int time, int max, float scale);
}
