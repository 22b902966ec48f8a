/*
 * Fills the strip with square thumbnails whose side equals the view height. Both setVideo and
 * onSizeChanged call loadFrames, which waits until a video and a non-zero size are both known. It
 * then extracts and scales frames in a background job and hands the finished list back through
 * BackgroundTask.post. onDraw paints whatever list is current, left to right. The video field is
 * read again when the result arrives, so a load started for an earlier video is dropped.
 */
package com.britevia.amazer.ui.trimmer.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import com.britevia.amazer.common.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Strip of square frames of the video, taken at even times across it, filling the view's width.
 */
public class TimeLineView extends View {

    private Uri video;
    /**
     * Only ever replaced as a whole, never added to after assignment, so onDraw sees a complete
     * list; it starts empty so nothing is drawn before the first load.
     */
    private List<Bitmap> frames = new ArrayList<>();

    public TimeLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideo(Uri video) {
        this.video = video;
        loadFrames();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        loadFrames();
    }

    private void loadFrames() {
        // The height is also the side of each square frame. All three values are copied into
        // finals before the job starts, so it works on a fixed snapshot even if the view resizes
        // or the video changes meanwhile.
        final int size = getHeight();
        final int width = getWidth();
        final Uri uri = video;
        // Before layout the size is 0, so an early setVideo is skipped and the later onSizeChanged
        // starts the load.
        if (uri == null || size == 0 || width == 0) {
            return;
        }
        BackgroundTask.execute(new BackgroundTask.BackgroundJob("", 0L, "") {
            @Override
            public void doInBackground() {
                final List<Bitmap> loaded = new ArrayList<>();
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(getContext(), uri);
                    // The duration metadata is in milliseconds, and multiplying by 1000 gives the
                    // microseconds getFrameAtTime expects. A missing key makes parseLong throw,
                    // which lands in the catch with no frames loaded.
                    long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
                    // Ceiling division so that the last, partly visible square is filled too:
                    // width 1000 and height 120 give (1000+119)/120 = 9 frames.
                    int count = (width + size - 1) / size;
                    for (int i = 0; i < count; i++) {
                        // Frame i is taken at i/count of the duration, multiplied before dividing
                        // to keep precision. For 9 frames over 9 s that is 0, 1, ..., 8 s. A null
                        // frame is skipped, which shifts the later frames left.
                        Bitmap frame = retriever.getFrameAtTime(durationUs * i / count, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame != null) {
                            loaded.add(Bitmap.createScaledBitmap(frame, size, size, false));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                    }
                }
                BackgroundTask.post("", new Runnable() {
                    @Override
                    public void run() {
                        // The result is applied only if the view still shows the URI this load was
                        // started for. A failed load still gets here and replaces frames with an
                        // empty or partial list.
                        if (uri.equals(video)) {
                            frames = loaded;
                            invalidate();
                        }
                    }
                }, 0L);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < frames.size(); i++) {
            // Each frame sits at i times the height, matching the square size used when scaling.
            canvas.drawBitmap(frames.get(i), i * getHeight(), 0, null);
        }
    }
}
