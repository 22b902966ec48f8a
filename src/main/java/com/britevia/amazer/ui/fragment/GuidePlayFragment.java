/*
 * Shows one guide item: it plays the item's video in an ExoSimplePlayerView, covers it with a
 * still image until playback starts, and fetches audio metadata to show a spinning cover and
 * time-synced lyrics. onCreateView reads the item, autoplay flag and volume from the arguments. It
 * then calls setupViews to bind tags, images and the player, and loadAudioInfo to fetch metadata,
 * which may download a subtitle file and pass it to showLyrics. The host activity drives playback
 * through onSelected, onUnselected, pausePlayer, setPlayerVolume and releasePlayer. Those calls
 * share videoReady, paused and volume with the player's ready callback.
 */
package com.britevia.amazer.ui.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.FileDownloadTask;
import com.britevia.amazer.data.AudioInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.AudioParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.AudioDetailActivity;
import com.britevia.amazer.ui.GuidePlayActivity;
import com.britevia.amazer.ui.CameraDemoActivity_new;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.lrcview.LrcView;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GuidePlayFragment extends Fragment implements View.OnClickListener {
    /**
     * Returns getActivity(), so it is null whenever the fragment is not attached, for example when
     * a network callback arrives after the user has left.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    /**
     * Inflated once and kept, so a later onCreateView call reuses the same view tree instead of
     * inflating again.
     */
    private View rootView;

    /**
     * Read from the "battleitem_info" argument; supplies the content index, tags, still image,
     * video and user content index used throughout.
     */
    private BattleItemInfo battleItem;

    private ExoSimplePlayerView playerView;
    /**
     * stillImage hides the player until playback starts; videoBackImage gets a 300x300
     * center-cropped copy of the same still.
     */
    private ImageView stillImage, videoBackImage;
    /**
     * Passed to preparePlayer, and decides whether the ready callback hides the still and reports
     * the view.
     */
    private boolean autoPlay;
    /**
     * Last requested volume (argument default 1.0), applied by setPlayerVolume immediately or by
     * onReady once the player exists.
     */
    private float volume;
    /**
     * Set once, on the first ready callback; onSelected calls play only when this is true and
     * otherwise leaves starting to onReady.
     */
    private boolean videoReady;

    /**
     * Null until the metadata response arrives, and it is passed as is to the detail screen and
     * the camera intent.
     */
    private AudioInfo audioInfo;
    private LrcView lrcView;
    private LyricsHandler lyricsHandler;
    /**
     * Kept so the running rotation can be cancelled before a new one starts and in onDestroyView.
     */
    private ObjectAnimator coverRotate;

    // UI Handler
    private final Handler handler = new Handler();

    /**
     * True between onSelected and onUnselected; onReady calls play when it is true, so an item
     * selected before its player was ready still starts.
     */
    private boolean paused;

    public GuidePlayFragment() {
    }


    /**
     * Fetches metadata asynchronously for the item's content index; results are applied only in
     * the callback, and network failures are ignored.
     */
    private void loadAudioInfo() {
        ApiClient.getInstance(getLifecycleActivity()).getApi().getContentMeta(battleItem.getContent_idx()).enqueue(new Callback<AudioParentInfo>() {
            @Override
            public void onResponse(Call<AudioParentInfo> call, Response<AudioParentInfo> response) {
                if (response.isSuccessful() && response.code() == 200 && response.body().getData() != null) {
                    try {
                        audioInfo = response.body().getData();
                        // Relative paths get a base URL prefix, while empty values become null, so
                        // the cover, lyrics and video checks later skip them.
                        audioInfo.setAudio_cover_path(!TextUtils.isEmpty(audioInfo.getAudio_cover_path()) ? "https://cdn.media-host.example/up" + audioInfo.getAudio_cover_path() : null);
                        audioInfo.setSubtitle(!TextUtils.isEmpty(audioInfo.getSubtitle()) ? "https://video.media-host.example/videos" + audioInfo.getSubtitle() : null);
                        audioInfo.setVideo(!TextUtils.isEmpty(audioInfo.getVideo()) ? "https://video.media-host.example/videos" + audioInfo.getVideo() : null);

                        // The cover is shown first, so it still appears when there is no subtitle
                        // or its download fails.
                        showCoverImage();
                        String url = audioInfo.getSubtitle();
                        if(url != null) {
                            // The last path segment names the cached file, e.g. ".../a/song.lrc"
                            // gives "song.lrc"; the timestamp name is used only if split returns
                            // no segments.
                            String fileName = System.currentTimeMillis() + ".lrc";
                            String[] arr = url.split("/");
                            if (arr != null && arr.length > 0) {
                                fileName = arr[arr.length - 1];
                            }
                            // The file in the app's external files dir acts as a cache: once it
                            // exists, later loads skip the download.
                            File saved = new File(getLifecycleActivity().getExternalFilesDir(null), fileName);
                            if (saved.exists()) {
                                showLyrics(saved.getAbsolutePath());
                            } else {
                                final String localSubtitlePath = saved.getAbsolutePath();
                                // Downloads on the thread-pool executor with (url, destination) as
                                // parameters; on failure the lyrics view simply stays hidden.
                                new FileDownloadTask(getLifecycleActivity(), new FileDownloadTask.DownloadCallback() {
                                    @Override
                                    public void onSuccess() {
                                        showLyrics(localSubtitlePath);
                                    }

                                    @Override
                                    public void onFail() {
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, localSubtitlePath);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onFailure(Call<AudioParentInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Reads the whole file in one read sized by available() and decodes it with the platform
     * default charset; returns null on an I/O error.
     */
    private String readTextFile(String filePath) {
        InputStream inputStream;
        try {
            inputStream = new FileInputStream(filePath);
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            return new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loads lyrics from a local file into the LrcView, syncs them to the current play position and
     * starts the polling LyricsHandler; any exception leaves the view as it was.
     */
    private void showLyrics(String filePath) {
        try {
            lrcView = rootView.findViewById(R.id.lrc_view);
            lrcView.setVisibility(View.VISIBLE);
            lrcView.loadLrc(readTextFile(filePath));
            // Syncing right away avoids a 100 ms gap before the first lyric line is highlighted.
            lrcView.updateTime(playerView.getCurrentPosition());
            lrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
                @Override
                public boolean onPlayClick(long time) {
                    // Returning false leaves tapping a lyric line without a seek action.
                    return false;
                }
            });

            if (lyricsHandler == null) {
                lyricsHandler = new LyricsHandler();
            }

            // Clearing pending messages first keeps repeated calls from starting a second,
            // parallel 100 ms polling loop.
            lyricsHandler.removeMessages(MSG_LOAD_LYRICS_START);
            lyricsHandler.sendEmptyMessageDelayed(MSG_LOAD_LYRICS_START, 100);
        }catch(Exception e) {
        }
    }

    /**
     * Shown only when metadata has a non-empty cover path; tapping the cover opens
     * AudioDetailActivity with audioInfo in a bundle under "data".
     */
    private void showCoverImage() {
        if(audioInfo == null) {
            return;
        }

        try {
            String imgPath = audioInfo.getAudio_cover_path();
            if (!TextUtils.isEmpty(imgPath)) {
                rootView.findViewById(R.id.layout_cover).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.layout_cover).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("guide_play_cover_click");

                        Intent intent = new Intent(getLifecycleActivity(), AudioDetailActivity.class);
                        Bundle data = new Bundle();
                        data.putParcelable("audio_info", audioInfo);
                        intent.putExtra("data", data);
                        startActivity(intent);
                    }
                });
                CircleImageView coverImage = rootView.findViewById(R.id.iv_cover_img);

                Glide.with(getLifecycleActivity())
                        .load(imgPath)
                        .into(coverImage);

                if (coverRotate != null) {
                    coverRotate.cancel();
                }
                // One turn takes 12000 ms, repeating forever; the linear interpolator keeps the
                // speed constant across the 0/360 wrap.
                ObjectAnimator rotate = ObjectAnimator.ofFloat(coverImage, "rotation", 0f, 360f);
                rotate.setDuration(12000);
                rotate.setRepeatCount(ObjectAnimator.INFINITE);
                rotate.setInterpolator(new LinearInterpolator());
                rotate.start();
                coverRotate = rotate;
            }
        }catch(Exception e) {}
    }

    /**
     * Binds the tag line, the still images and the player, then defers player preparation to the
     * first layout pass and routes the three shoot buttons to onClick.
     */
    private void setupViews() {

        String tags = battleItem.getTags();
        if(!TextUtils.isEmpty(tags)) {
            // Tags are stored joined by "§t§" and shown joined by single spaces, e.g. "#a§t§#b"
            // becomes "#a #b".
            String[] arr = tags.split("§t§");
            if(arr != null) {
                String tagString = "";
                int len = arr.length;
                for (int i = 0; i < len; i++) {
                    tagString += arr[i] + " ";
                }

                if(!TextUtils.isEmpty(tagString)) {
                    // Drops the trailing space added after the last tag; the empty check skips
                    // this when split produced no elements.
                    tagString = tagString.substring(0, tagString.length() - 1);

                    rootView.findViewById(R.id.layout_tags).setVisibility(View.VISIBLE);
                    TextView tagsView = rootView.findViewById(R.id.tv_tags);
                    tagsView.setText(tagString);

                    // Each "#word" in the tag line becomes a white, non-underlined link whose tap
                    // opens a tag search using the raw text, including '#', as keyword and title.
                    Link containTagLink = new Link(Pattern.compile("#\\w+"));
                    containTagLink.setTextColor(Color.WHITE);
                    containTagLink.setUnderlined(false);
                    containTagLink.setHighlightAlpha(0f);
                    containTagLink.setOnClickListener(new Link.OnClickListener() {
                        @Override
                        public void onClick(String rawString) {
                            Intent intent = new Intent(getLifecycleActivity(), SearchTagActivity.class);
                            intent.putExtra("keyword", rawString);
                            intent.putExtra("title", rawString);
                            startActivity(intent);
                        }
                    });
                    LinkBuilder.on(tagsView)
                            .addLink(containTagLink)
                            .build();
                }
            }
        }

        playerView = (ExoSimplePlayerView)rootView.findViewById(R.id.player_view);
        stillImage = (ImageView)rootView.findViewById(R.id.iv_still_img);
        videoBackImage = (ImageView)rootView.findViewById(R.id.iv_video_back);

        if(!TextUtils.isEmpty(battleItem.getStillcut())) {

            // The full still is loaded as a bitmap with no fade and with source data cached on
            // disk; both listener methods return false, so Glide's default handling still runs.
            Glide.with(this)
                    .asBitmap().load(battleItem.getStillcut())
                    .apply(new RequestOptions().dontAnimate().diskCacheStrategy(DiskCacheStrategy.DATA))
                    .listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(stillImage);

            Glide.with(this)
                    .load(battleItem.getStillcut())
                    .apply(new RequestOptions().override(300, 300).centerCrop())
                    .into(videoBackImage);
        }
        playerView.setIsVideoPlay(true);
        // Preparation waits for the first global layout so the player has been measured; the
        // firstLayout flag makes it run once, because the listener is never removed.
        playerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    boolean firstLayout = true;
                    @Override
                    public void onGlobalLayout() {
                        if(firstLayout) {
                            firstLayout = false;
                            playerView.preparePlayer(battleItem.getVideo(),  new ExoSimplePlayerView.PlaybackListener() {
                                @Override
                                public void onReady() {
                                    // onReady can fire more than once, so the videoReady guard
                                    // keeps the start, volume and report steps to the first time
                                    // only.
                                    if(!videoReady) {
                                        if (playerView != null) {
                                            if(paused) {
                                                playerView.play();
                                            }
                                            playerView.setVolume(volume);
                                        }
                                        videoReady = true;
                                        if(autoPlay) {
                                            stillImage.setVisibility(View.GONE);
                                            // Reports a view of this item with value 1; onSelected
                                            // sends the same report.
                                            CommonUtils.reportContent(getLifecycleActivity(), battleItem.getUser_content_idx(), 1);
                                        }
                                    }
                                }

                                @Override
                                public void onBuffering() {

                                }

                                @Override
                                public void onIdle() {

                                }

                                @Override
                                public void onEnded() {

                                }

                                @Override
                                public void onUnknownState() {

                                }

                                @Override
                                public void onVideoSize(int width, int height, float ratio) {

                                }
                            }, autoPlay, volume);
                        }
                    }
                }
        );

        rootView.findViewById(R.id.layout_shoot_reaction).setOnClickListener(this);
        rootView.findViewById(R.id.layout_shoot_duet).setOnClickListener(this);
        rootView.findViewById(R.id.layout_shoot_usesound).setOnClickListener(this);

    }

    /**
     * Pauses without releasing, so a later onSelected can resume the same player.
     */
    public void pausePlayer() {
        if(playerView != null) {
            playerView.pause();
            Log.e("media.player", "pause Player();");
        }
    }

    /**
     * Setting playerView to null also stops the LyricsHandler loop and turns later pause, volume
     * and selection calls into no-ops.
     */
    public void releasePlayer () {
        if(playerView != null) {
            playerView.stop();
            playerView.release();
            playerView = null;
        }
    }

    /**
     * Stores the volume even when no player exists, so onReady can apply it later.
     */
    public void setPlayerVolume(float volume) {
        this.volume = volume;
        if(playerView != null) {
            playerView.setVolume(volume);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch(id) {
            case R.id.layout_duet:
            case R.id.layout_shooting: {
                int idx = view.getId();
            }
            break;
            case R.id.layout_shoot_usesound:
            case R.id.layout_shoot_duet:
            case R.id.layout_shoot_reaction: {
                // Capture type 0 records over this video's sound, 1 beside it (duet), 2 over it
                // (reaction).
                Intent intent = new Intent(getLifecycleActivity(), CameraDemoActivity_new.class);
                // E.g. tapping layout_shoot_reaction sends capture_type 2; audio_info is still
                // null if the metadata response has not arrived.
                intent.putExtra("type", 1);
                intent.putExtra("capture_type", id == R.id.layout_shoot_duet ? 1 : (id == R.id.layout_shoot_reaction ? 2 : 0));
                intent.putExtra("audio_info", audioInfo);
                intent.putExtra("video_url", battleItem.getVideo());
                // Only a GuidePlayActivity host opens the camera; under any other host the tap
                // does nothing.
                if (getLifecycleActivity() instanceof GuidePlayActivity)
                    ((GuidePlayActivity) getLifecycleActivity()).openCamera(intent);
            }
            break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are re-read and setupViews and loadAudioInfo run again on every call, even
        // when the view is reused.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_guide_play, container, false);
        }

        Bundle args = getArguments();

        // getArguments() must be non-null and carry the item, because setupViews dereferences
        // battleItem at once.
        battleItem = getArguments().getParcelable("battleitem_info");
        autoPlay = getArguments().getBoolean("is_autoplay", false);
        int position = getArguments().getInt("position", -1);
        volume = getArguments().getFloat("volume", 1.0f);

        setupViews();

        loadAudioInfo();


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The player is released first, which also ends the lyrics loop; the animator is cancelled
        // so it stops driving the discarded view.
        releasePlayer();
        if (coverRotate != null) {
            coverRotate.cancel();
            coverRotate = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Requires setupViews to have run, since stillImage is used directly; if the player is not
     * ready yet, onReady starts it because paused is now true.
     */
    public void onSelected() {
        paused = true;
        stillImage.setVisibility(View.GONE);
        if(videoReady) {
            playerView.play();
        }
        CommonUtils.reportContent(getLifecycleActivity(), battleItem.getUser_content_idx(), 1);
    }

    /**
     * Shows the still again over the paused video; an exception there is swallowed.
     */
    public void onUnselected() {
        paused = false;

        if(playerView != null) {
            playerView.pause();
        }

        try {
            stillImage.setVisibility(View.VISIBLE);
        } catch(Exception e) {}

    }

    /**
     * The loop re-posts the literal 0, which matches this id, so removeMessages in showLyrics
     * cancels both.
     */
    private static final int MSG_LOAD_LYRICS_START = 0;

    // Keeps the lyrics in sync with playback every 100 ms until the player is released
    private class LyricsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Once releasePlayer has nulled the player, no new message is posted and the loop
            // ends.
            if(playerView == null) {
                return;
            }

            if(lrcView != null) {
                lrcView.updateTime(playerView.getCurrentPosition());
            }
            playerView.getCurrentPosition();
            // Rescheduling from inside the handler is what makes the update repeat.
            sendEmptyMessageDelayed(0, 100);
        }
    }

}
