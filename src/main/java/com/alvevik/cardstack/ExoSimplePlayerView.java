/*
 * Wraps a SimpleExoPlayer in a FrameLayout that shows its video on a zoomable or texture surface
 * inside an aspect-ratio frame, with a shutter and a subtitle view on top. preparePlayer builds a
 * new player with custom track-selection and buffer settings and swaps it in through setPlayer.
 * setPlayer moves the surface binding and the shared ComponentListener from the old player to the
 * new one. The stream type is inferred from the URI's extension to choose an SS, DASH, HLS or
 * progressive source. ComponentListener turns player events into PlaybackListener callbacks,
 * restarts finished playback when repeat is set, hides the shutter on the first frame, and either
 * reports the video size or rescales the surface through updateVideoTransform. Methods that
 * control playback do nothing while no player is attached.
 */
package com.alvevik.cardstack;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.britevia.amazer.AmazerApplication;
import com.britevia.amazer.R;
import com.britevia.amazer.StyleableAttributes;
import com.britevia.amazer.common.ZoomableSurface;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.offline.FilteringManifestParser;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifestParser;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.hls.playlist.DefaultHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.hls.playlist.FilteringHlsPlaylistParserFactory;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.List;

public final class ExoSimplePlayerView extends FrameLayout {

    /**
     * ExoSimplePlayerView 리스너
     */
    public interface PlaybackListener {
        void onBuffering();

        void onUnknownState();

        void onEnded();

        void onReady();

        void onIdle();

        void onVideoSize(int width, int height, float pixelWidthHeightRatio);
    }

    public interface ClickListener {
        void onLongClick2();

        void onClick2();
    }

    /**
     * Chooses the scaling rule in updateVideoTransform: crop or fit, depending on orientation.
     */
    private boolean videoPlay;
    /**
     * When true, onVideoSizeChanged hands the size to the PlaybackListener and leaves the surface
     * transform to the caller.
     */
    private boolean videoSizeCallbackEnabled;
    /**
     * Source video dimensions that updateVideoTransform scales against; set through
     * updateVideoSize.
     */
    int sourceWidth;
    int sourceHeight;

    private ClickListener clickListener;
    private Context context;
    private final AspectRatioFrameLayout contentFrame;
    private final SubtitleView subtitleView;
    private final View shutter;
    private final View videoSurface;
    @Nullable
    private final PlayerControlView controller;
    private final ComponentListener componentListener;
    private SimpleExoPlayer player;
    private PlaybackListener playbackListener;
    private boolean useController;
    private int controllerTimeoutMs;
    private boolean autoPlay;
    private int videoWidth;
    private int videoHeight;
    private final DefaultBandwidthMeter bandwidthMeter;
    /**
     * Set by preparePlayer and read by createMediaSource2, so it must be assigned before any media
     * source is built.
     */
    DataSource.Factory mediaDataSourceFactory;
    private boolean repeat;

    public ExoSimplePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults: no controller, autoplay on, repeat on.
     */
    public ExoSimplePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new Handler();
        this.useController = false;
        this.autoPlay = true;
        this.bandwidthMeter = new DefaultBandwidthMeter();
        this.repeat = true;

        this.context = context;
        TypedArray typedAttrs = context.obtainStyledAttributes(attrs, StyleableAttributes.styleableAttrsF, defStyleAttr, 0);

        // Index 0 of the styled attributes selects the zoomable surface and defaults to true. The
        // array is recycled as soon as it has been read, as TypedArray requires.
        boolean zoomable = typedAttrs.getBoolean(0, true);
        typedAttrs.recycle();

        LayoutInflater.from(context).inflate(R.layout.exo_simple_player_view, this);
        this.componentListener = new ComponentListener();
        this.contentFrame = (AspectRatioFrameLayout) this.findViewById(R.id.exo_content_frame);
        this.contentFrame.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        this.shutter = this.findViewById(R.id.exo_shutter);
        // A translucent cover over the video; onRenderedFirstFrame hides it, and setPlayer(null)
        // shows it again.
        this.shutter.setBackgroundColor(Color.parseColor("#99000000"));
        this.findViewById(R.id.exo_buffering).setVisibility(View.GONE);
        this.findViewById(R.id.exo_error_message).setVisibility(View.GONE);
        this.subtitleView = (SubtitleView) this.findViewById(R.id.exo_subtitles);
        this.subtitleView.setUserDefaultStyle();
        this.subtitleView.setUserDefaultTextSize();
        this.findViewById(R.id.exo_controller_placeholder);
        this.controller = null;
        this.controllerTimeoutMs = 5000;

        View view;
        // Both choices are handled by instanceof checks later. setPlayer binds the surface to the
        // player only if it is a TextureView or a SurfaceView.
        if (zoomable) {
            view = new ZoomableSurface(context);
        } else {
            view = new TextureView(context);
        }

        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.videoSurface = view;

        // Index 0 draws the surface beneath any other children of the content frame.
        this.contentFrame.addView(this.videoSurface, 0);
    }

    private List<StreamKey> createManifestFilter(Uri uri) {
        return null;
    }

    private  DataSource.Factory createDataSourceFactory(boolean isPlayerLive) {
        // The view must have been created with an Activity context, otherwise the cast throws
        // ClassCastException. The bandwidth meter is passed only when isPlayerLive is true.
        return ((AmazerApplication) ((Activity) context).getApplication()).buildDataSourceFactory(isPlayerLive ? this.bandwidthMeter : null);
    }


    /**
     * SS and DASH fetch their chunks through mediaDataSourceFactory and their manifests through a
     * second factory without the bandwidth meter. HLS and progressive use mediaDataSourceFactory
     * for everything. A type with no case here, such as one of C's other content types, throws
     * IllegalStateException.
     */
    private MediaSource createMediaSource2(Uri uri, @Nullable String overrideExtension) {
        // The extension decides the type, e.g. ".m3u8" selects HLS and ".mp4" falls through to
        // TYPE_OTHER and a progressive source.
        @C.ContentType int type = Util.inferContentType(uri, overrideExtension);
        switch (type) {
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(this.mediaDataSourceFactory), this.createDataSourceFactory(false)).setManifestParser(new FilteringManifestParser<>(new SsManifestParser(), this.createManifestFilter(uri))).createMediaSource(uri);
            case C.TYPE_DASH:
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(this.mediaDataSourceFactory), this.createDataSourceFactory(false)).setManifestParser(new FilteringManifestParser<>(new DashManifestParser(), this.createManifestFilter(uri))).createMediaSource(uri);
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(this.mediaDataSourceFactory).setPlaylistParserFactory(new FilteringHlsPlaylistParserFactory(new DefaultHlsPlaylistParserFactory(), this.createManifestFilter(uri))).createMediaSource(uri);
            case C.TYPE_OTHER:
                return (new ProgressiveMediaSource.Factory(this.mediaDataSourceFactory)).createMediaSource(uri);
            default:
                throw new IllegalStateException("Unsupported type: " + type);
        }
    }

    /**
     * While idle, ended or paused the timeout is 0, so the
     * controller stays visible. Nothing happens unless useController is true.
     */
    private void updateControllerVisibility(boolean show) {
        if (useController && player != null) {
            int playbackState = player.getPlaybackState();
            boolean isControllerVisible = playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED || !this.player.getPlayWhenReady();
            // A controller that is already showing with no timeout stays shown even when playback
            // is active.
            boolean showIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
            controller.setShowTimeoutMs(isControllerVisible ? 0 : controllerTimeoutMs);
            if (show || isControllerVisible || showIndefinitely) {
                controller.show();
            }
        }
    }

    /**
     * 비디오 사이즈 설정
     */
    public void updateVideoSize(int videoWidth, int videoHeight, int sourceWidth, int sourceHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.updateVideoTransform(videoWidth, videoHeight);
    }

    /**
     * 비디오 사이즈 변경
     *
     * @param viewWidth
     * @param viewHeight
     */
    private void updateVideoTransform(int viewWidth, int viewHeight) {
        int videoWidth = this.sourceWidth;
        int videoHeight = this.sourceHeight;

        float surfWidthRatio = viewWidth / (float) videoWidth;
        float surfHeightRatio = viewHeight / (float) videoHeight;

        float scale = Math.max(surfWidthRatio, surfHeightRatio);

        if (!videoPlay) {
            if (videoHeight >= videoWidth) {
                scale = Math.min(surfWidthRatio, surfHeightRatio);
            }
        } else {
            if (videoWidth >= videoHeight) {
                scale = Math.min(surfWidthRatio, surfHeightRatio);
            }
        }

        float scaleX = scale / surfWidthRatio;
        float scaleY = scale / surfHeightRatio;

        Matrix matrix = new Matrix();
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        matrix.setScale(scaleX, scaleY, centerX, centerY);

        if (videoSurface instanceof ZoomableSurface) {
            ((ZoomableSurface) videoSurface).setZoomableTransform(matrix);
        }

        if (videoSurface instanceof TextureView) {
            ((TextureView) videoSurface).setTransform(matrix);
        }
    }

    /**
     * 컨트롤 표시시간
     */
    public int getControllerShowTimeoutMs() {
        return this.controllerTimeoutMs;
    }

    /**
     * These getters return placeholder values when no player is attached: -1 for position,
     * duration and playback state, and 0 for volume.
     */
    public long getCurrentPosition() {
        return this.player != null ? this.player.getCurrentPosition() : -1L;
    }

    /**
     * 비디오 전체 재생시간
     */
    public long getDuration() {
        return this.player != null ? this.player.getDuration() : -1L;
    }

    /**
     * 재생 상태
     */
    public int getPlaybackState() {
        return this.player != null ? this.player.getPlaybackState() : -1;
    }

    /**
     * 플레이어 객체
     */
    public SimpleExoPlayer getPlayer() {
        return this.player;
    }

    /**
     * 컨트롤러 표시 가능 여부
     */
    public boolean getUseController() {
        return this.useController;
    }

    /**
     * 비디오 세로 크기
     */
    public int getVideoHeight() {
        return this.videoHeight;
    }

    /**
     * 영상 플레이 화면 뷰
     */
    public View getVideoSurfaceView() {
        return this.videoSurface;
    }

    /**
     * 비디오 가로 크기
     */
    public int getVideoWidth() {
        return this.videoWidth;
    }

    /**
     * 플레이어 볼륨 상태
     */
    public float getVolume() {
        return this.player != null ? this.player.getVolume() : 0.0F;
    }

    public boolean getPlayWhenReady() {
        return this.player == null ? false : this.player.getPlayWhenReady();
    }

    /**
     * 일시 정지
     */
    public void pause() {
        if (player != null) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * 종료
     */
    public void release() {
        // Once player is null, the playback controls do nothing and the getters return their
        // placeholder values until preparePlayer runs again.
        if (this.player != null) {
            this.player.release();
            this.player = null;
        }
    }

    /**
     * 재생
     */
    public void play() {
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * 재생 시간 설정
     */
    public void seekTo(long positionMs) {
        if (player != null) {
            player.seekTo(positionMs);
        }
    }

    /**
     * 컨트롤러 표시 시간 설정
     */
    public void setControllerShowTimeoutMs(int timeoutMs) {
        this.controllerTimeoutMs = timeoutMs;
    }

    /**
     * 컨트롤러 가시성 리스너
     */
    public void setControllerVisibilityListener(PlayerControlView.VisibilityListener listener) {
        this.controller.addVisibilityListener(listener);
    }

    /**
     * 빨리 감기 증감 시간 설정
     */
    public void setFastForwardIncrementMs(int fastForwardMs) {
        this.controller.setFastForwardIncrementMs(fastForwardMs);
    }

    public void setInterceptTouchEventView(View view) {
        if (this.videoSurface instanceof ZoomableSurface) {
            ((ZoomableSurface) videoSurface).setInterceptTouchEventView(view);
        }
    }

    /**
     * 동영상 플레이 여부
     */
    public void setIsVideoPlay(boolean isPlay) {
        this.videoPlay = isPlay;
    }

    /**
     * Both handlers read the field when the click happens, so replacing it or setting it to null
     * later takes effect without rebinding.
     */
    public void setOnPlayerClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
        this.videoSurface.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ExoSimplePlayerView.this.clickListener != null) {
                    ExoSimplePlayerView.this.clickListener.onClick2();
                }
            }
        });

        this.videoSurface.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (ExoSimplePlayerView.this.clickListener != null) {
                    ExoSimplePlayerView.this.clickListener.onLongClick2();
                }

                // Returning false leaves the long press unconsumed, so under default View handling
                // the release also delivers a normal click, and onClick2 follows onLongClick2.
                return false;
            }
        });

    }

    public void setPlayer(SimpleExoPlayer player) {
        // Passing the player already attached does nothing. The old player is only detached here
        // and not released; preparePlayer releases it afterwards.
        if (this.player != player) {
            if (this.player != null) {
                this.player.removeListener(this.componentListener);
                ExoPlayer.VideoComponent oldVideoComponent = this.player.getVideoComponent();
                if (oldVideoComponent != null) {
                    oldVideoComponent.removeVideoListener(this.componentListener);
                    if (this.videoSurface instanceof TextureView) {
                        oldVideoComponent.clearVideoTextureView((TextureView) this.videoSurface);
                    } else if (this.videoSurface instanceof SurfaceView) {
                        oldVideoComponent.clearVideoSurfaceView((SurfaceView) this.videoSurface);
                    }
                }

                ExoPlayer.TextComponent oldTextComponent = this.player.getTextComponent();
                if (oldTextComponent != null) {
                    oldTextComponent.removeTextOutput(this.componentListener);
                }
            }

            this.player = player;
            if (this.useController) {
                this.controller.setPlayer(player);
            }

            // The surface is bound before the listeners are added, so video events from the new
            // player reach the surface that is already in place.
            if (player != null) {
                ExoPlayer.VideoComponent newVideoComponent = player.getVideoComponent();
                if (newVideoComponent != null) {
                    if (this.videoSurface instanceof TextureView) {
                        newVideoComponent.setVideoTextureView((TextureView) this.videoSurface);
                    } else if (this.videoSurface instanceof SurfaceView) {
                        newVideoComponent.setVideoSurfaceView((SurfaceView) this.videoSurface);
                    }

                    newVideoComponent.addVideoListener(this.componentListener);
                }

                ExoPlayer.TextComponent newTextComponent = player.getTextComponent();
                if (newTextComponent != null) {
                    newTextComponent.addTextOutput(this.componentListener);
                }

                player.addListener(this.componentListener);
                this.updateControllerVisibility(false);
            } else {
                // With no player, the shutter covers whatever the surface last showed.
                this.shutter.setVisibility(View.VISIBLE);

                if (this.controller != null) {
                    this.controller.hide();
                }

            }
        }
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * 화면 리사이징 설정
     */
    public void setResizeMode(int resizeMode) {
        this.contentFrame.setResizeMode(resizeMode);
    }

    /**
     * 빨리 되감기 증감 시간 설정
     */
    public void setRewindIncrementMs(int rewindMs) {
        this.controller.setRewindIncrementMs(rewindMs);
    }

    /**
     * 플레이어 컨트롤러 표시여부
     */
    public void setUseController(boolean useController) {
        if (this.useController != useController) {
            this.useController = useController;
            if (useController) {
                this.controller.setPlayer(this.player);
            } else {
                this.controller.hide();
                this.controller.setPlayer(null);
            }

        }
    }

    /**
     * setUseVideoSizeCallback 콜백을 사용여부 <br>
     * true : 콜백 사용 <br>
     * false : 콜백 미사용 (default)
     */
    public void setUseVideoSizeCallback(boolean useCallback) {
        this.videoSizeCallbackEnabled = useCallback;
    }

    /**
     * 볼륨 설정
     */
    public void setVolume(float volume) {
        if (this.player != null) {
            this.player.setVolume(volume);
        }

    }

    /**
     * URL 영상 재생
     */
    public void playUrl(String url, PlaybackListener playbackListener) {
        // Starts playing at once but at volume 0, so playback begins muted.
        this.preparePlayer(url, playbackListener, true, 0f);
    }

    /**
     * Measured size of this view taken when preparePlayer starts; onVideoSizeChanged uses it as
     * the target of the automatic transform.
     */
    int layoutWidth;
    int layoutHeight;

    /**
     * URL 영상 재생 준비
     *
     * @param uri         영상 url
     * @param autoPlay    자동 재생 여부
     * @param startVolume 초기 볼륨
     */
    public void preparePlayer(String uri, PlaybackListener playbackListener, boolean autoPlay, float startVolume) {
        // The measured size is captured now; if the view is not yet measured, onVideoSizeChanged
        // skips the automatic transform. Each call creates a new player, and the previous one is
        // detached and released.
        this.playbackListener = playbackListener;
        layoutWidth = this.getMeasuredWidth();
        layoutHeight = this.getMeasuredHeight();
        // Arguments in order: at least 100 ms buffered before switching up in quality, at most 25
        // s buffered before switching down, at least 25 s kept after discarding, and 75% of the
        // measured bandwidth used.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(100, 25000, 25000, 0.75F);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder();

        // Minimum 1.1 s and maximum 5 s of buffered media, with 1 s needed to start playback and 1
        // s to resume after a rebuffer.
        builder.setBufferDurationsMs(1100, 5000, 1000, 1000);
        DefaultLoadControl loadControl = builder.createDefaultLoadControl();

        // The new player is attached before the old one is released, so listeners and the surface
        // leave the old player while it is still valid.
        SimpleExoPlayer oldPlayer = this.player;
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(context, new DefaultRenderersFactory(context)).setTrackSelector(trackSelector).setLoadControl(loadControl).setBandwidthMeter(bandwidthMeter).build();
        this.setPlayer(player);
        if (oldPlayer != null) {
            oldPlayer.release();
        }
        // If the controller had been enabled, this hides it and detaches it; otherwise it does
        // nothing.
        setUseController(false);
        // 자동 재생 설정
        this.autoPlay = autoPlay;
        player.setPlayWhenReady(autoPlay);

        // Built with the bandwidth meter, so media loads feed the adaptive track selection.
        this.mediaDataSourceFactory = this.createDataSourceFactory(true);
        Uri[] uris = new Uri[1];
        uris[0] = Uri.parse(uri);
        // Kept parallel to uris: each extension is passed with the URI at the same index.
        String[] extensions = new String[uris.length];

        // Everything from the last dot in the URI path, e.g. "clip.m3u8" gives ".m3u8" and
        // "a.mp4?x=1" gives ".mp4"; empty when there is no dot.
        String path = uris[0].getPath() != null ? uris[0].getPath() : uri;
        if (path.contains(".")) {
            int index = path.lastIndexOf(".");
            extensions[0] = path.substring(index);
        } else {
            extensions[0] = "";
        }

        MediaSource[] mediaSources = new MediaSource[uris.length];
        for (int i = 0; i< mediaSources.length; i++) {
            mediaSources[i] = createMediaSource2(uris[i], extensions[i]);
        }
        MediaSource mediaSource = mediaSources[0];

        // Both flags reset the position and the player state, so nothing carries over from earlier
        // media.
        this.player.prepare(mediaSource, true, true);
        // 볼륨 설정
        this.player.setVolume(startVolume);

    }
    /**
     * One instance is shared across players; setPlayer registers it for player, video and text
     * events and removes it from the previous player.
     */
    private final class ComponentListener implements Player.EventListener, TextOutput, VideoListener, View.OnLayoutChangeListener {
        private ComponentListener() {
        }

        public void onCues(List<Cue> cues) {
            if (subtitleView != null) {
                ExoSimplePlayerView.this.subtitleView.onCues(cues);
            }

        }

        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        }

        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            // Seeking to 0 while playWhenReady is still set restarts playback. The switch below
            // still reports onEnded for this same event.
            if (playbackState == Player.STATE_ENDED) {
                if(repeat) {
                    if (player != null) {
                        player.seekTo(0);
                    }
                }
            }

            StringBuilder sb = new StringBuilder();
            sb.append("playWhenReady=");
            sb.append(playWhenReady);
            sb.append(", playbackState=");
            sb.append(playbackState);
            switch (playbackState) {
                case Player.STATE_IDLE:
                    if (playbackListener != null) {
                        playbackListener.onIdle();
                    }
                    break;
                case Player.STATE_BUFFERING:
                    if (playbackListener != null) {
                        playbackListener.onBuffering();
                    }
                    break;
                case Player.STATE_READY:
                    if (playbackListener != null) {
                        playbackListener.onReady();
                    }
                    break;
                case Player.STATE_ENDED:
                    if (playbackListener != null) {
                        playbackListener.onEnded();
                    }
                    break;
                // Any state outside the four known ones is reported as onUnknownState.
                default:
                    if (playbackListener != null) {
                        playbackListener.onUnknownState();
                    }
                    break;
            }

            // Does nothing unless the controller is in use.
            updateControllerVisibility(false);
        }

        public void onLoadingChanged(boolean isLoading) {
        }

        public void onPlayerError(ExoPlaybackException error) {
        }


        public void onRenderedFirstFrame() {
            if (shutter != null) {
                // INVISIBLE rather than GONE, so the shutter keeps its place in the layout.
                shutter.setVisibility(View.INVISIBLE);
            }

        }


        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            // Stored for getVideoWidth and getVideoHeight whichever branch below runs.
            videoWidth = width;
            videoHeight = height;

            if (videoSizeCallbackEnabled) {
                if (playbackListener != null) {
                    playbackListener.onVideoSize(width, height, pixelWidthHeightRatio);
                }

            } else if (layoutWidth > 0 && layoutHeight > 0) {
                updateVideoSize(layoutWidth, layoutHeight, width, height);
            }


        }
    }


    public void stop() {
        // Stops playback but keeps the player instance, unlike release, which frees it and clears
        // the field.
        if (player != null) {
            player.stop();
        }
    }
}
