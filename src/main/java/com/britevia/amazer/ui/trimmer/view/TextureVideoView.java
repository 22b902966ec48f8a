/*
 * Plays a video through a MediaPlayer rendering onto this TextureView's surface. setVideoUri and
 * onSurfaceTextureAvailable both call open, which goes ahead only once a URI and a Surface are
 * both present, releases any earlier player and prepares the new one asynchronously. prepared
 * becomes true in the prepared callback, and each playback method checks it. start begins
 * progressTick, which reports position and duration every 100 ms on the view's message queue until
 * playback stops; when the surface goes away, the player and surface are released.
 */
package com.britevia.amazer.ui.trimmer.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

/**
 * Plays one video file on a TextureView with a MediaPlayer. The file is opened once both the URI
 * and the surface are there; playback calls before the player is prepared do nothing. While it
 * plays, the listener gets the position every 100 ms.
 */
public class TextureVideoView extends TextureView implements TextureView.SurfaceTextureListener {

    /**
     * onPrepared and onVideoEnd must be implemented; the others default to doing nothing.
     */
    public interface PlayerListener {
        void onPrepared();

        void onVideoEnd();

        default void onVideoSizeChanged(int width, int height) {
        }

        default void onProgress(int position, int duration) {
        }

        default void onError() {
        }
    }

    /**
     * Null before the first open and after stopPlayback.
     */
    private MediaPlayer player;
    /**
     * Set only in the prepared callback and cleared by stopPlayback; every call that needs a
     * prepared player checks it.
     */
    private boolean prepared;
    private Surface surface;
    private Context uriContext;
    private Uri uri;
    private PlayerListener listener;
    /**
     * Re-posts itself only while playing, so a pause or the end of the video ends the loop on its
     * next run.
     */
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            if (isPlaying()) {
                if (listener != null) {
                    listener.onProgress(getCurrentPosition(), getDuration());
                }
                postDelayed(this, 100);
            }
        }
    };

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public void setVideoUri(Context context, Uri uri) {
        this.uriContext = context;
        this.uri = uri;
        open();
    }

    private void open() {
        if (uri == null || surface == null) {
            return;
        }
        // Releases any earlier player, so a new URI or a new surface always starts a fresh one.
        stopPlayback();
        player = new MediaPlayer();
        player.setSurface(surface);
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (listener != null) {
                    listener.onPrepared();
                }
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                if (listener != null) {
                    listener.onVideoSizeChanged(width, height);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (listener != null) {
                    listener.onVideoEnd();
                }
            }
        });
        try {
            player.setDataSource(uriContext, uri);
            // Returns at once; prepared turns true later in the OnPreparedListener.
            player.prepareAsync();
        } catch (Exception e) {
            // On a bad source the partly set-up player is released and the listener hears onError;
            // prepared stays false, so playback calls do nothing.
            e.printStackTrace();
            stopPlayback();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    public void start() {
        if (prepared) {
            player.start();
            // Removing first keeps repeated start calls from running two tick loops.
            removeCallbacks(progressTick);
            post(progressTick);
        }
    }

    public void pause() {
        if (prepared) {
            player.pause();
        }
    }

    public void seekTo(int position) {
        if (prepared) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public int getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public void stopPlayback() {
        if (player != null) {
            player.release();
            player = null;
            // From here every playback call is a no-op until a new player is prepared.
            prepared = false;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        surface = new Surface(texture);
        // If the URI came before the surface, this is where the file actually opens.
        open();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        stopPlayback();
        surface.release();
        surface = null;
        // Returning true lets TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
