package listener;

/**
 * What the video trimmer reports while it trims and hands over the result.
 */
public interface VideoTrimListener {
    /**
     * Encoding of the selected range has started.
     */
    void showProgressDialog();

    void updateProgress(int percent);

    /**
     * Output size worked out for the video (longer side at most 720, width a multiple of 4, even
     * height).
     */
    void setOutputSize(int width, int height);

    /**
     * The video to post (trimmed or the original), its cover and the texts typed in the trimmer.
     */
    void startEditActivity(String videoPath, String coverPath, String thanksMsg, String location, String videoTags, String regionTags, String missionTitle);

    void onError(String message);
}
