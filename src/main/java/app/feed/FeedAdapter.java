/*
 * Binds a mixed feed list into a parallax RecyclerView. Post rows can hold an inline video player,
 * an image grid or a link preview; battle and follow-suggestion rows scroll horizontally; a
 * tourney row shows eight thumbnails. getItemViewType picks a row type from each item's class and,
 * for position 1, stores rowType for onCreateViewHolder to read; onCreateViewHolder inflates a
 * matching holder, and onBindViewHolder dispatches to a bind method that fills the views and wires
 * their handlers. Likes, follows, admin deletes, reports and link or tag taps are handled here;
 * other taps go to the FeedListener. Each PostViewHolder keeps its own playback state, while the
 * mute state in volume is shared by every row.
 */
package app.feed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.common.ImageMultiLayout;
import com.britevia.amazer.common.ImageZoomHelper;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.common.ReadMoreTextView;
import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.common.TopRoundedImageView;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.FeedBattleInfo;
import com.britevia.amazer.data.FeedFollowRecommendInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.ShowImageInfo;
import com.britevia.amazer.data.TourneySelectInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.LinkPreviewTask;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.LikeRequest;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.ApiBaseActivity;
import com.britevia.amazer.ui.CommentsActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.ShowImageActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.sithagi.countrycodepicker.CountryFinder;
import com.alvevik.cardstack.ExoSimplePlayerView;

import app.model.Challenge;
import dialogs.ReportDialog;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.Random;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedAdapter extends ParallaxRecyclerAdapter {

    /**
     * getItemViewType always assigns the header type to position 0 and the page-margin type to
     * position 1.
     */
    private static final int TYPE_HEADER = 2;
    private static final int TYPE_PAGE_MARGIN = 3;

    /**
     * Item row types, chosen in getItemViewType from the class of the item one slot before the
     * position.
     */
    private static final int TYPE_POST = 10;
    private static final int TYPE_IDOL_POST = 11;
    private static final int TYPE_BATTLE = 12;
    private static final int TYPE_TOURNEY = 13;
    private static final int TYPE_FOLLOW_RECOMMEND = 14;

    /**
     * The same list reference is handed to the parent constructor. Null entries are allowed and
     * bind as empty rows.
     */
    private ArrayList<BaseData> items;
    Context context;
    private RecyclerView recyclerView;
    private int topPadding = 0;

    /**
     * Orders RankingInfo by ascending rank and returns -1, 0 or 1. For ranks 2 and 5 it returns
     * -1, so rank 2 sorts first; equal ranks return 0.
     */
    private Comparator<RankingInfo> itemsComparator = new Comparator<RankingInfo>() {
        @Override
        public int compare(RankingInfo o1, RankingInfo o2) {
            return o1.getRank() < o2.getRank()?-1:o1.getRank()==o2.getRank()?0:1;
        }
    };

    /**
     * -1 means no bottom padding has been set. bindPost pads the last item only when this value is
     * positive.
     */
    private int bottomPadding = -1;
    /**
     * Reference time for the relative post times in bindIdolPost. It starts at construction time
     * and setStartTime can replace it.
     */
    private long startTime;
    private ImageZoomHelper touchHelper;

    /**
     * Written by getItemViewType when it reports position 1, and read by onCreateViewHolder for
     * TYPE_PAGE_MARGIN. It is 2 when items[0] is null, 1 when items[0] is an IdolPostInfo, and 0
     * otherwise. This depends on the type being computed just before that holder is created.
     */
    private int rowType = 0;

    /**
     * Mute-state values compared against the float volume field. The value 1 is also passed
     * straight to the player as its level.
     */
    final int SOUND_MUTE = 0;
    final int SOUND_ON = 1;

    /**
     * Shared by every row. New players are prepared at this level, and each speaker icon is drawn
     * from it when bound.
     */
    private float volume = SOUND_MUTE;

    private FeedListener listener;

    /**
     * Full screen width in pixels. updateVideoHeight uses it as the card width when deriving a
     * video row's height.
     */
    private int cardWidth;
    /**
     * Height given to the rows layout of each PostViewHolder when it is built. The constructor
     * sets it and setViewMode recomputes it.
     */
    private int imageHeight;

    /**
     * When true, idol posts show the raw creation string after the relative time, and admin
     * viewers also see the artist name.
     */
    private boolean showArtist;
    /**
     * Package-private so TranslateClickListener can read it. The value 11 switches the translate
     * analytics label.
     */
    int feedType;

    /**
     * Placeholder colours for grid cells while their image loads, picked at random by
     * randomCoverColor.
     */
    private final ColorDrawable[] coverColors = {
            new ColorDrawable(Color.parseColor("#EABCC1")),
            new ColorDrawable(Color.parseColor("#BCC2C1")),
            new ColorDrawable(Color.parseColor("#E0E8EB")),
            new ColorDrawable(Color.parseColor("#A39995")),
            new ColorDrawable(Color.parseColor("#A9ABA8")),
            new ColorDrawable(Color.parseColor("#DACBB7")),
            new ColorDrawable(Color.parseColor("#D2CBC4")),
            new ColorDrawable(Color.parseColor("#F6F6E3")),
            new ColorDrawable(Color.parseColor("#B7C9D8")),
            new ColorDrawable(Color.parseColor("#D2B8C4")),
            new ColorDrawable(Color.parseColor("#9BA9A6")),
            new ColorDrawable(Color.parseColor("#B5CDC8")),
            new ColorDrawable(Color.parseColor("#BEBFAA"))
    };

    /**
     * Fill colours for grid cells whose post has no files, picked at random by randomProfileColor.
     */
    private final ColorDrawable[] profileColors = {
            new ColorDrawable(Color.parseColor("#16b6dc")),
            new ColorDrawable(Color.parseColor("#5f03ca")),
            new ColorDrawable(Color.parseColor("#eea600")),
            new ColorDrawable(Color.parseColor("#e10d68"))
    };

    /**
     * nextInt(13) yields 0 to 12, so the index always falls inside the array. A new Random is
     * created on each call.
     */
    public ColorDrawable randomCoverColor (){
        int index = new Random().nextInt(coverColors.length);

        return coverColors[index];
    }

    public ColorDrawable randomProfileColor (){
        int index = new Random().nextInt(profileColors.length);

        return profileColors[index];
    }

    /**
     * 0 selects the list layout and 1 the grid layout. Holder construction and bindPost both
     * branch on it, so set it before any rows are created.
     */
    private int viewMode;

    public int getViewMode() {
        return viewMode;
    }

    /**
     * -1 is the unset sentinel, so passing it leaves the current padding as it is.
     */
    public void setBottomPadding(int padding) {
        if(padding == -1) {
            return;
        }

        bottomPadding = padding;

        // A rebind is requested only when rows exist; with an empty list there is nothing to
        // redraw.
        if(getItemCount(this) > 0) {
            notifyDataSetChanged();
        }
    }

    /**
     * feedType 2 with a single-item list turns the page-margin row into a follow-suggestion row,
     * and 11 changes the translate analytics label.
     */
    public void setFeedType(int type){
        feedType = type;
    }

    public void setShowArtist(boolean enable){
        showArtist = enable;
    }

    /**
     * For likes on idol posts, this id is used in place of the post's own artist id whenever it is
     * non-empty. The grid-mode admin delete uses this id alone.
     */
    private String artistIdx;

    public void setArtistIdx(boolean active, String artistIdx){
        this.artistIdx = artistIdx;
    }

    /**
     * Replaces the reference time that later binds use to compute relative post ages.
     */
    public void setStartTime(long start){
        startTime = start;
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

    /**
     * Only holders created after this call pick up the new imageHeight; existing holders keep the
     * height they were built with. List mode uses width*2805/3600, so a 1080 px screen gives 841.
     * Grid mode takes the width minus a 2.2 dp gap and splits it into thirds; if the gap came to 6
     * px, that is (1080 - 6) / 3 = 358.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
        if(viewMode == 0){
            imageHeight = CommonUtils.getScreenWidth(context) * 2805 / 3600;
        }else{
            imageHeight = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 2.2)) / 3;
        }
    }

    /**
     * Reuses the battle holder's view lookups. bindFollowRecommend touches only childList from it.
     */
    public class FollowRecommendViewHolder extends BattleViewHolder {

        public FollowRecommendViewHolder(View v) {
            super(v);
        }

    }

    /**
     * Used by both battle and follow-suggestion rows. It holds a horizontal child list, a start
     * button and a description.
     */
    public class BattleViewHolder extends RecyclerView.ViewHolder {
        RecyclerView childList;
        ImageView startButton;
        TextView descText;

        public BattleViewHolder(View layout) {
            super(layout);

            childList = (RecyclerView) layout.findViewById(R.id.list_child);
            startButton = (ImageView) layout.findViewById(R.id.iv_battle_start);
            descText = (TextView) layout.findViewById(R.id.tv_battle_desc);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View layout) {
            super(layout);
        }
    }

    /**
     * The type passed to each TopRoundedImageView is fixed once here, so bindTourney only has to
     * load the images.
     */
    public class TourneyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutStart;
        TextView titleText;
        TextView descText;

        TopRoundedImageView thumb1;
        TopRoundedImageView thumb2;
        TopRoundedImageView thumb3;
        TopRoundedImageView thumb4;
        TopRoundedImageView thumb5;
        TopRoundedImageView thumb6;
        TopRoundedImageView thumb7;
        TopRoundedImageView thumb8;

        public TourneyViewHolder(View layout) {
            super(layout);

            layoutStart = (LinearLayout) layout.findViewById(R.id.layout_tourney_start);
            titleText = (TextView) layout.findViewById(R.id.tv_tourney_title);
            descText = (TextView) layout.findViewById(R.id.tv_tourney_desc);
            thumb1 = (TopRoundedImageView) layout.findViewById(R.id.iv_img1);
            thumb2 = (TopRoundedImageView) layout.findViewById(R.id.iv_img2);
            thumb3 = (TopRoundedImageView) layout.findViewById(R.id.iv_img3);
            thumb4 = (TopRoundedImageView) layout.findViewById(R.id.iv_img4);
            thumb5 = (TopRoundedImageView) layout.findViewById(R.id.iv_img5);
            thumb6 = (TopRoundedImageView) layout.findViewById(R.id.iv_img6);
            thumb7 = (TopRoundedImageView) layout.findViewById(R.id.iv_img7);
            thumb8 = (TopRoundedImageView) layout.findViewById(R.id.iv_img8);

            thumb1.setType(1);
            thumb2.setType(-1);
            thumb3.setType(-1);
            thumb4.setType(2);
            thumb5.setType(4);
            thumb6.setType(-1);
            thumb7.setType(-1);
            thumb8.setType(5);
        }
    }

    /**
     * Serves both list and grid post rows. Which views are looked up depends on viewMode at
     * construction, so in grid mode most view fields stay null and only the grid branch of
     * bindPost may touch them. It also owns the row's video lifecycle: startVideo prepares the
     * player, ProgressHandler polls the playback position, and releaseVideo logs play time and
     * tears the player down.
     */
    public class PostViewHolder extends RecyclerView.ViewHolder {
        private static final int MSG_PROGRESS_UPDATE = 0;

        LinearLayout rootLayout;

        TextView nicknameText;
        TextView bestText;
        TextView contestText;
        TextView likeCountText;
        TextView replyCountText;
        TextView adminDirectText;

        ReadMoreTextView descriptionText;
        ImageView speakerImage;
        ImageView likeImage;
        ImageView profileImage;
        ImageView countryFlag;
        ImageView contestBadgeImage;
        ImageView leftImage;
        ImageView videoBackImage;
        ImageView followImage;
        ImageView iconImage;
        TextView descText;

        LinearLayout rowsLayout;
        ExoSimplePlayerView playerView;
        ProgressBar loadingProgress;
        ProgressBar videoProgress;
        CircleImageView replyProfileImage;
        TextView postTimeText;

        LinearLayout likeLayout;
        LinearLayout replyLayout;
        LinearLayout amazingLayout;
        LinearLayout profileLayout;
        LinearLayout inputReplyLayout;
        AppCompatImageButton translateButton;
        ToggleButton keepToggle;

        // idol
        boolean isIdolPost;
        ImageMultiLayout imageLayout;
        ConstraintLayout webLinkLayout;
        TextView artistNameText;
        AppCompatImageButton singoButton;

        /**
         * Set together by setVideoData. releaseVideo logs play time only when trackingId is
         * non-empty.
         */
        String videoUrl;
        String trackingId;
        /**
         * Lets the zoom helper see every touch. Once the helper handles one, the RecyclerView is
         * told not to intercept the gesture. The event counts as consumed only for a down, move or
         * extra-pointer-down on the player view itself.
         */
        @SuppressLint("ClickableViewAccessibility")
        private View.OnTouchListener onTouch = new View.OnTouchListener() {
            @Override public boolean onTouch(View v, MotionEvent e) {
                final int action = e.getAction() & MotionEvent.ACTION_MASK;
                final boolean pointerDown = action == MotionEvent.ACTION_DOWN  || action == MotionEvent.ACTION_MOVE  || action == MotionEvent.ACTION_POINTER_DOWN;

                boolean consumed = v == playerView && pointerDown;
                if (touchHelper.onTouchEvent(e)) {
                    recyclerView.requestDisallowInterceptTouchEvent(true);
                }
                return consumed;
            }
        };
        /**
         * Set by startVideo. It becomes false again only on an exception, on a released holder, or
         * when bindPost calls setPreparing(false). Until then it blocks repeated starts, even
         * after a successful one.
         */
        private boolean preparing;
        private ProgressHandler progressHandler = new ProgressHandler();
        /**
         * Set by updateVideoHeight when width or height is -1. startVideo then turns on the
         * player's size callbacks, so the row can be resized once real dimensions arrive.
         */
        boolean unknownAspect;
        /**
         * -1 means playback has not reached onReady since the last logged release. releaseVideo
         * logs only when this is set.
         */
        private long videoStartTime = -1;
        /**
         * Completed plays counted in onEnded and reported with the play time.
         */
        private long playCount = 0;
        /**
         * When set, the player pauses as soon as it becomes ready, so it can be prepared without
         * playing.
         */
        private boolean pauseAfterStart;
        /**
         * Makes the start time and the content report happen once per setVideoData, even if
         * onReady fires again.
         */
        private boolean loggedStart;

        public PostViewHolder(View view) {
            super(view);

            // Grid layout: only the cell image, icon, description and rows container are looked
            // up. The rows container takes the computed cell height.
            if (viewMode == 1) {
                rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
                videoBackImage = (ImageView) view.findViewById(R.id.iv_video_back_left);

                rowsLayout = (LinearLayout) view.findViewById(R.id.layout_rows);
                LinearLayout.LayoutParams rowsParam = (LinearLayout.LayoutParams)rowsLayout.getLayoutParams();
                rowsParam.height = imageHeight;
                rowsLayout.setLayoutParams(rowsParam);

                descText = (TextView) view.findViewById(R.id.text_desc);
                iconImage = (ImageView) view.findViewById(R.id.iv_icon);

            } else {

                // List layout: every view the list bind path uses is looked up here. bindPost
                // null-checks several of them, such as the translate button and keep toggle,
                // before use.
                profileImage = (ImageView) view.findViewById(R.id.iv_profile_img);
                countryFlag = (ImageView) view.findViewById(R.id.iv_country);
                contestBadgeImage = (ImageView) view.findViewById(R.id.iv_badge);
                followImage = (ImageView) view.findViewById(R.id.iv_follow);
                videoBackImage = (ImageView) view.findViewById(R.id.iv_video_back_left);
                speakerImage = (ImageView) view.findViewById(R.id.iv_speaker);
                leftImage = (ImageView) view.findViewById(R.id.iv_img_left);
                ImageView replyImage = (ImageView) view.findViewById(R.id.iv_reply);
                likeImage = (ImageView) view.findViewById(R.id.iv_like);
                ImageView fullscreenImage = (ImageView) view.findViewById(R.id.iv_fullscreen);
                ImageView amazingImage = (ImageView) view.findViewById(R.id.iv_amazing);
                replyProfileImage = (CircleImageView) view.findViewById(R.id.iv_reply_profile_img);

                rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
                nicknameText = (TextView) view.findViewById(R.id.tv_profile_nickname);
                bestText = (TextView) view.findViewById(R.id.tv_best);
                contestText = (TextView) view.findViewById(R.id.tv_contest_name);
                likeCountText = (TextView) view.findViewById(R.id.tv_like);
                replyCountText = (TextView) view.findViewById(R.id.tv_reply);
                descriptionText = (ReadMoreTextView) view.findViewById(R.id.tv_desc);
                adminDirectText = (TextView) view.findViewById(R.id.tv_admin_direct);
                postTimeText = (TextView) view.findViewById(R.id.tv_post_time);

                // The content area starts at imageHeight. updateVideoHeight later resizes it to
                // the video's aspect.
                rowsLayout = (LinearLayout) view.findViewById(R.id.layout_rows);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rowsLayout.getLayoutParams();
                params.height=imageHeight;
                rowsLayout.setLayoutParams(params);

                rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
                likeLayout = (LinearLayout) view.findViewById(R.id.layout_like);
                replyLayout = (LinearLayout) view.findViewById(R.id.layout_reply);
                amazingLayout = (LinearLayout) view.findViewById(R.id.layout_amazing);
                profileLayout = (LinearLayout) view.findViewById(R.id.layout_profile);

                inputReplyLayout = (LinearLayout) view.findViewById(R.id.layout_input_reply);

                playerView = (ExoSimplePlayerView) view.findViewById(R.id.player_view_left);
                loadingProgress = (ProgressBar) view.findViewById(R.id.prograss_left);
                videoProgress = (ProgressBar) view.findViewById(R.id.progress_video);

                translateButton = (AppCompatImageButton) view.findViewById(R.id.btn_translate);
                keepToggle = (ToggleButton) view.findViewById(R.id.toggle_keep);

                // idol
                imageLayout = (ImageMultiLayout) view.findViewById(R.id.multilayout);
                webLinkLayout = (ConstraintLayout) view.findViewById(R.id.layout_web_link);

                artistNameText = (TextView) view.findViewById(R.id.tv_artist_name);

                singoButton = (AppCompatImageButton) view.findViewById(R.id.button_singo);
            }
        }

        /**
         * Can be called repeatedly. After the first call playerView is null and only the
         * visibility resets run. If the video reached onReady and has a tracking id, play time is
         * logged before teardown: started 12,340 ms ago on a 30,000 ms video gives duration
         * "30.00" and play time "12.34".
         */
        public void releaseVideo() {
            if (playerView != null) {
                try {
                    // Any exception while gathering the numbers is swallowed, so the teardown
                    // below still runs.
                    long curTime = System.currentTimeMillis();
                    if(videoStartTime > -1 && !TextUtils.isEmpty(trackingId)) {
                        double playTime = 0;
                        playTime = (double)(curTime - videoStartTime) / 1000.0;
                        double videoDuration = 0;
                        videoDuration = (double)playerView.getDuration() / 1000.0;
                        String videoType = "FEED";
                        AnalyticsHelper.getInstance(context).logPlayView(videoType, trackingId, String.format(Locale.US,"%.02f", videoDuration), "" + String.format(Locale.US,"%.02f", playTime), "" + playCount, "feed");
                        // Cleared so a second release cannot log the same session again.
                        videoStartTime = -1;
                    }
                } catch (Exception e) {
                }

                playerView.stop();
                playerView.release();
                playerView.setVisibility(View.GONE);
                playerView.setOnClickListener(null);
                playerView.setPlayer(null);
                // Nulled so later calls skip the teardown. bindPost looks the view up again from
                // itemView before wiring it.
                playerView = null;
            }

            // Brings back the still image in place of the removed player and hides any spinner
            // left from preparation.
            if (videoBackImage != null) {
                videoBackImage.setVisibility(View.VISIBLE);
            }

            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
        }

        public View getRootLayout() {
            return rootLayout;
        }

        /**
         * Returns the image grid when the rows container is not on screen, and the rows container
         * otherwise. isShown also requires every ancestor to be visible.
         */
        public View getContentView() {
            if(!rowsLayout.isShown()){
               return imageLayout;
            }else{
                return rowsLayout;
            }
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public boolean isPreparing() {
            return preparing;
        }

        /**
         * Stopping the poll keeps the bar from ticking while paused. handleMessage would also stop
         * by itself once playWhenReady is false.
         */
        public void pauseVideo() {
            if (playerView != null) {
                playerView.pause();
            }
            progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
        }

        /**
         * The setup runs on the UI thread, which requires context to be an Activity. It makes the
         * player visible, then waits for the next global layout pass before calling preparePlayer.
         */
        public void startVideo() {
            // A second call while preparing, or after a successful start, returns here without
            // doing anything.
            if (preparing) {
                return;
            }
            preparing = true;

            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        loadingProgress.setVisibility(View.VISIBLE);
                        playerView.setVisibility(View.VISIBLE);
                        playerView.setIsVideoPlay(true);
                        if (unknownAspect) {
                            playerView.setUseVideoSizeCallback(true);
                        }

                        playerView.setInterceptTouchEventView(recyclerView);

                        playerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            // The listener can fire on every layout pass; first limits preparation
                            // to the first one.
                            boolean first = true;
                            @Override
                            public void onGlobalLayout() {
                                if (first) {
                                    first = false;
                                    // The holder was released before layout ran, so preparing is
                                    // cleared to let a later start try again.
                                    if (playerView == null ) {
                                        preparing = false;
                                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        return;
                                    }
                                    playerView.preparePlayer(videoUrl, new ExoSimplePlayerView.PlaybackListener() {
                                        @Override
                                        public void onUnknownState() {

                                        }

                                        @Override
                                        public void onIdle() {

                                        }

                                        // Runs when the player is ready. It applies the shared
                                        // volume, hides the still image and spinner, sets the
                                        // progress bar's range to the duration in milliseconds,
                                        // and restarts the 100 ms poll.
                                        @Override
                                        public void onReady() {
                                            if (playerView != null) {
                                                playerView.setVolume(volume);

                                                leftImage.setVisibility(View.GONE);
                                                loadingProgress.setVisibility(View.GONE);
                                                if(videoProgress != null) {
                                                    videoProgress.setMax((int) (playerView.getDuration()));
                                                    progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
                                                    progressHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
                                                }
                                            }

                                            if (pauseAfterStart) {
                                                pauseVideo();
                                            }

                                            // Only the first onReady after setVideoData records
                                            // the start time, resets the play count and reports
                                            // the content. Later onReady calls leave these alone.
                                            if (!loggedStart) {
                                                videoStartTime = System.currentTimeMillis();
                                                playCount = 0;
                                                loggedStart = true;
                                                CommonUtils.reportContent(context, trackingId, 1);
                                            }
                                        }

                                        @Override
                                        public void onBuffering() {

                                        }

                                        @Override
                                        public void onEnded() {
                                            // Counted each time playback ends; releaseVideo
                                            // reports the total.
                                            playCount ++;
                                        }

                                        @Override
                                        public void onVideoSize(int width, int height, float pixelWidthHeightRatio) {
                                            updateVideoHeight(width, height);
                                        }


                                    }, true, volume);
                                    // Removed after preparation so later layout passes do nothing
                                    // further.
                                    playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                            }
                        });
                    } catch (Exception e) {
                        // A failure clears preparing so startVideo can be tried again.
                        preparing = false;
                    }
                }
            });
        }

        /**
         * Sizes the content area to the video. A width or height of -1 marks the aspect unknown
         * and leaves the height unchanged. Landscape and square videos use cardWidth*h/w, so
         * 1920x1080 on a 1080 px card gives 607. Portrait ratios are capped at 4:3, so 720x1280
         * (ratio 1.78) is capped to 1.33 and gives 1440. When a call replaces an unknown aspect,
         * the player is also given the new size.
         */
        public void updateVideoHeight(int width, int height) {
            int playerHeight = -1;
            boolean wasUnknownAspect = unknownAspect;

            if (width == -1 || height == -1) {

                unknownAspect = true;

            } else {
                if(width >= height){
                    playerHeight = cardWidth * height / width;
                } else {
                    float aspect = (float)height / (float)width;
                    if (aspect > 4.0f / 3.0f) {
                        aspect = 4.0f / 3.0f;
                    }
                    playerHeight = (int)(cardWidth * aspect);
                }

                unknownAspect = false;
            }

            if (playerHeight != -1) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)rowsLayout.getLayoutParams();
                // Params are reassigned only when the height differs, which avoids a needless
                // layout request.
                if (params.height != playerHeight) {
                    params.height = playerHeight;
                    rowsLayout.setLayoutParams(params);
                }

                if (wasUnknownAspect && playerView != null) {
                    playerView.updateVideoSize(cardWidth, playerHeight, width, height);
                }
            }
        }

        /**
         * A null or non-numeric width leaves both values at -1. If only the height fails, the
         * width keeps its parsed value but h stays -1. Either way updateVideoHeight treats the
         * aspect as unknown.
         */
        public void parseVideoSize(String videoWidth, String videoHeight) {
            int w = -1;
            int h = -1;
            try {
                w = Integer.parseInt(videoWidth);
                h = Integer.parseInt(videoHeight);
            } catch (Exception e) {

            }
            updateVideoHeight(w, h);
        }

        /**
         * Queued poll messages are cleared first so only one poll loop runs after resuming.
         */
        public void resumeVideo() {
            if (playerView != null) {
                playerView.play();
            }
            progressHandler.removeMessages(MSG_PROGRESS_UPDATE);
            progressHandler.sendEmptyMessage(MSG_PROGRESS_UPDATE);
        }

        /**
         * Polls the player position every 100 ms and copies it to videoProgress. The loop stops by
         * itself once the player is released or no longer set to play; onReady and resumeVideo
         * start it again. It uses the no-argument constructor, so it runs on the looper of the
         * thread that creates the holder.
         */
        private class ProgressHandler extends Handler {

            public ProgressHandler() {
            }

            @Override
            public void handleMessage(Message msg) {
                if(playerView == null || !playerView.getPlayWhenReady()) {
                    return;
                }

                // A failure updating the bar is ignored so that polling continues.
                try {
                    videoProgress.setProgress((int) playerView.getCurrentPosition());
                }catch (Exception e){}
                sendEmptyMessageDelayed(MSG_PROGRESS_UPDATE, 100);
            }
        }

        public void setPauseAfterStart(boolean pause) {
            pauseAfterStart = pause;
        }

        public void setPreparing(boolean flag) {
            preparing = flag;
        }

        /**
         * keepToggle is looked up only for the list layout.
         */
        public void setKeepChecked(boolean checked) {
            keepToggle.setChecked(checked);
        }

        /**
         * Resetting loggedStart makes the next onReady record a fresh start for this video.
         */
        public void setVideoData(String video, String trackingId) {
            videoUrl = video;
            this.trackingId = trackingId;
            loggedStart = false;
        }

        /**
         * Both branches pass the same level to the player; only the icon differs, chosen by
         * comparing the level to SOUND_ON. This needs a live playerView and speakerImage.
         */
        public void setVolume(float level){
            if(level == SOUND_ON){
                speakerImage.setImageResource(R.drawable.icn_music_on_feed);
                playerView.setVolume(level);
            } else {
                speakerImage.setImageResource(R.drawable.icn_music_off_feed);
                playerView.setVolume(level);
            }
        }

        public void showInputLayout() { if (inputReplyLayout != null) { inputReplyLayout.setVisibility(View.VISIBLE); } }

    }

    /**
     * context must be an Activity, because the zoom helper is built from it here and startVideo
     * casts it later. imageHeight starts at the list-mode value, so holders built before
     * setViewMode still get a height.
     */
    public FeedAdapter(Context context, ArrayList<BaseData> items, RecyclerView recyclerView) {
        super(items);
        this.context = context;
        this.items = items;
        this.recyclerView = recyclerView;

        cardWidth = CommonUtils.getScreenWidth(context);
        imageHeight = CommonUtils.getScreenWidth(this.context) * 2805 / 3600;
        touchHelper = new ImageZoomHelper((Activity)this.context);
        startTime = System.currentTimeMillis();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter parallaxAdapter, int viewType) {
        if (viewType == TYPE_PAGE_MARGIN) {
            if(feedType == 2 && items.size() == 1){
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_follow_recommend, parent, false);
                return new FollowRecommendViewHolder(v);
            }else{
                if(rowType == 2) {
                    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_idol_detail_empty, parent, false);
                    return new EmptyViewHolder(v);
                }else if(rowType == 1){
                    View v = LayoutInflater.from(parent.getContext()).inflate(viewMode == 1?R.layout.row_feed_idol_grid:R.layout.row_feed_idol, parent, false);
                    return new PostViewHolder(v);
                }
                View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed, parent, false);
                return new PostViewHolder(v);
            }
        } else if(viewType == TYPE_POST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed, parent, false);
            return new PostViewHolder(v);
        } else if(viewType == TYPE_IDOL_POST) {
            View v = LayoutInflater.from(parent.getContext()).inflate(viewMode == 1?R.layout.row_feed_idol_grid:R.layout.row_feed_idol, parent, false);
            return new PostViewHolder(v);
        } else if(viewType == TYPE_BATTLE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_battle, parent, false);
            return new BattleViewHolder(v);
        } else if(viewType == TYPE_TOURNEY) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_tourney, parent, false);
            return new TourneyViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_follow_recommend, parent, false);
            return new FollowRecommendViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter parallaxAdapter, int position) {
        if(items.get(position) == null) {
            if(holder instanceof  EmptyViewHolder) {
                bindEmptyItem(position, (EmptyViewHolder) holder);
            } else {
                try {
                    notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        } else if(items.get(position) instanceof BattleItemInfo || items.get(position) instanceof IdolPostInfo) {
            if (holder instanceof PostViewHolder) {
                bindPost(position, items.get(position), (PostViewHolder) holder);
            } else {
                try {
                    notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        } else if (items.get(position) instanceof FeedBattleInfo){
            if(holder instanceof BattleViewHolder) {
                bindBattleItem(position, (FeedBattleInfo)items.get(position), (BattleViewHolder)holder);
            } else {
                try {
                    notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        } else if(items.get(position) instanceof TourneySelectInfo){
            if(holder instanceof  TourneyViewHolder) {
                bindTourney(position, (TourneySelectInfo)items.get(position), (TourneyViewHolder)holder);
            } else {
                try {
                    notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        } else {
            // Anything not matched above is cast to FeedFollowRecommendInfo, so no other item
            // class may reach this branch.
            if(holder instanceof  FollowRecommendViewHolder) {
                bindFollowRecommend(position, (FeedFollowRecommendInfo)items.get(position), (FollowRecommendViewHolder)holder);
            } else {
                try {
                    notifyItemChanged(position);
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if(holder != null && holder instanceof  PostViewHolder) {
            ((PostViewHolder)holder).releaseVideo();
        }
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    public int getItemViewType(int position) {
        // rowType is stored as a side effect for onCreateViewHolder to read.
        if(position == 1) {
            if(items.get(0) == null) {
                rowType = 2;
            }else if (items.get(0) != null && items.get(0) instanceof IdolPostInfo) {
                rowType = 1;
            } else {
                rowType = 0;
            }
            return TYPE_PAGE_MARGIN;
        }else if(position == 0){
            return TYPE_HEADER;
        }
        int type = TYPE_POST;
        try {
            if (items.get(position-1) instanceof BattleItemInfo) {
                type = TYPE_POST;
            } else if(items.get(position-1) instanceof IdolPostInfo) {
                type = TYPE_IDOL_POST;
            } else if(items.get(position-1) instanceof FeedBattleInfo){
                type = TYPE_BATTLE;
            } else if(items.get(position-1) instanceof TourneySelectInfo){
                type = TYPE_TOURNEY;
            } else if(items.get(position-1) instanceof FeedFollowRecommendInfo){
                type = TYPE_FOLLOW_RECOMMEND;
            } else {
                type = TYPE_FOLLOW_RECOMMEND;
            }
        } catch (Exception e) {
        }

        return type;
    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxAdapter) {
        // A null list counts as zero rows.
        return items == null?0:items.size();
    }

    /**
     * The row is marked non-recyclable so this bound child list stays with its item. A fresh child
     * adapter is built on every bind; when one is already set, swapAdapter with true removes and
     * recycles the old child views. The click handler's position parameter shadows the row
     * position, so the listener receives the index inside the child list along with the whole
     * row's info.
     */
    private void bindFollowRecommend(int position, FeedFollowRecommendInfo info, FollowRecommendViewHolder holder){
        holder.setIsRecyclable(false);
        holder.childList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.childList.setHasFixedSize(true);
        FollowRecommendAdapter adapter = new FollowRecommendAdapter(context, info.getUsers());
        if (holder.childList.getAdapter() == null) {
            holder.childList.setAdapter(adapter);
        } else {
            holder.childList.swapAdapter(adapter, true);
        }

        adapter.setProfileClickListener(new FollowRecommendAdapter.FollowClickListener() {
            @Override
            public void onProfileClick(View v, int position) {
                if (listener != null) {
                    listener.onItemClicked(v, position, info, false);
                }
            }
        });
    }

    /**
     * Loads up to eight still images in order. If the list has fewer, the index exception stops
     * the remaining loads and is swallowed: five items fill thumb1 to thumb5 and leave the rest
     * unloaded. The title is set and then hidden.
     */
    private void bindTourney(int position, TourneySelectInfo info, TourneyViewHolder holder){
        holder.setIsRecyclable(false);

        holder.titleText.setText(Html.fromHtml(context.getString(R.string.feed_tourney_title)));
        holder.titleText.setVisibility(View.GONE);
        holder.descText.setText(info.getDescription());

        try {
            ArrayList<BattleItemInfo> list = info.getContents();
            Glide.with(context).load(list.get(0).getStillcut()).into(holder.thumb1);
            Glide.with(context).load(list.get(1).getStillcut()).into(holder.thumb2);
            Glide.with(context).load(list.get(2).getStillcut()).into(holder.thumb3);
            Glide.with(context).load(list.get(3).getStillcut()).into(holder.thumb4);
            Glide.with(context).load(list.get(4).getStillcut()).into(holder.thumb5);
            Glide.with(context).load(list.get(5).getStillcut()).into(holder.thumb6);
            Glide.with(context).load(list.get(6).getStillcut()).into(holder.thumb7);
            Glide.with(context).load(list.get(7).getStillcut()).into(holder.thumb8);
        }catch(Exception e){}

        // The start area reports the outer adapter position and the tourney info.
        holder.layoutStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClicked(v, position, info, false);
                }
            }
        });
    }

    /**
     * Empty rows only need to stay out of recycling; there is nothing to fill.
     */
    private void bindEmptyItem(int position, EmptyViewHolder holder){
        holder.setIsRecyclable(false);
    }

    /**
     * Fills a post row in one of two modes. Grid mode handles only idol posts and returns early.
     * List mode first collects the video fields from the item: an idol post's single video file,
     * or a battle item's clip. It then binds the author block through bindBattleItemInfo or
     * bindIdolPost and wires the reply, comment, translate and player controls. Rows without a
     * video stop before the player is touched.
     */
    private void bindPost(int position, final BaseData data, final PostViewHolder holder){
        holder.setIsRecyclable(false);

        if(viewMode == 1){

            // Grid cell: shows the first file's cover image (for a video) or its image path over a
            // random placeholder colour, with an icon marking a video or multiple files.
            if(data instanceof IdolPostInfo){
                final IdolPostInfo info = (IdolPostInfo) data;
                holder.iconImage.setVisibility(View.GONE);
                if(info.getFileList() != null && info.getFileList().size() > 0){
                    IdolFileInfo file = info.getFileList().get(0);

                    if("video".equals(file.getType())){

                        Glide.with(context)
                                .load(file.getHost() + file.getCover_img())
                                .apply(new RequestOptions().placeholder(randomCoverColor()))
                                .into(holder.videoBackImage);

                        holder.descText.setVisibility(View.VISIBLE);
                        holder.iconImage.setVisibility(View.VISIBLE);
                        holder.iconImage.setImageResource(R.drawable.icn_grid_video);
                    }else{

                        Glide.with(context)
                                .load(file.getHost() + file.getPath())
                                .apply(new RequestOptions().placeholder(randomCoverColor()))
                                .into(holder.videoBackImage);

                        if(info.getFileList().size() > 1) {
                            holder.descText.setVisibility(View.VISIBLE);
                            holder.iconImage.setVisibility(View.VISIBLE);
                            holder.iconImage.setImageResource(R.drawable.icn_multiples);
                        }else {
                            holder.descText.setVisibility(View.GONE);
                        }
                    }
                    // After either file branch the description is hidden, so a cell with files
                    // shows only its image and icon.
                    holder.descText.setVisibility(View.GONE);
                }else{
                    // No files: a random colour fills the cell and the description text takes the
                    // image's place.
                    holder.videoBackImage.setImageDrawable(randomProfileColor());
                    holder.descText.setVisibility(View.VISIBLE);
                    holder.descText.setText(info.getDescription());
                }

                holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // The cell image is passed as the clicked view, whereas most list-mode
                            // handlers pass null.
                            listener.onItemClicked(holder.videoBackImage, position, data, false);
                        }
                    }
                });

                UserInfo currentUser = MainActivity.userInfo;
                // Role 1 users get a long-press delete that uses the adapter's artistIdx. On a 200
                // response, a local delete-post broadcast carrying the post id is sent and a
                // confirmation dialog is shown. Failures only dismiss the loading dialog.
                if (currentUser != null && currentUser.getRole() == 1) {
                    holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {

                            ConfirmDialog dialog = new ConfirmDialog(context, "[Admin] delete post?", "Delete", "Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                                    loadingDialog.show();

                                    ApiClient.getInstance(context).getApi().deleteArtistPost(artistIdx, info.getPost_idx()).enqueue(new Callback<com.google.gson.JsonObject>() {
                                        @Override
                                        public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                            if (response.isSuccessful() && response.code() == 200) {

                                                Intent broadcastIntent = new Intent("com.britevia.amazer.ACTION_DELETE_POST");
                                                broadcastIntent.putExtra("post_idx", info.getPost_idx());

                                                LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                                                ConfirmDialog dialog = new ConfirmDialog(context, "[Admin] " + context.getString(R.string.idol_detail_post_delete_success), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                }, new DialogInterface.OnCancelListener() {
                                                    @Override
                                                    public void onCancel(DialogInterface dialog) {

                                                    }
                                                });
                                                dialog.show();
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                                loadingDialog.dismiss();
                                            }
                                        }
                                    });

                                }
                            }, new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            });

                            dialog.show();
                            return true;
                        }
                    });
                }

            }

            // Grid rows skip all the list-mode binding below.
            return;
        }

        if(data instanceof IdolPostInfo) {
            holder.isIdolPost = true;
        } else {
            holder.isIdolPost = false;
        }

        // Trim length for the description: 2 lines for battle posts and 5 for idol posts.
        int videoDescLines = 2;
        String videoUrl = null;
        String videoTrackingId = null;
        String videoWidth = null;
        String videoHeight = null;
        String videoThumbUrl = null;
        boolean hasVideo = false;

        if (holder.isIdolPost) {
            videoDescLines = 5;
            // The reply input is hidden but keeps a click handler that opens comments through the
            // listener, for when showInputLayout reveals it.
            holder.inputReplyLayout.setVisibility(View.GONE);
            holder.inputReplyLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClicked(null, position, data, true);
                    }
                }
            });
            // Idol posts start with the image grid shown and the video rows hidden; the branches
            // below adjust this.
            holder.imageLayout.setVisibility(View.VISIBLE);
            holder.rowsLayout.setVisibility(View.GONE);

            IdolPostInfo post = (IdolPostInfo) data;

            if(post.getFileList().size() == 0) { // 이미지 없음
                holder.imageLayout.setVisibility(View.GONE);
            } else {

                // Only a post whose single file is a video uses the inline player in rowsLayout;
                // any other mix goes to the image grid. Width and height are turned into strings
                // so parseVideoSize can treat both post kinds alike.
                if(post.getFileList().size() == 1 && "video".equals(post.getFileList().get(0).getType())) {

                    // videoTrackingId stays null for idol posts, so releaseVideo never logs play
                    // time for them.
                    hasVideo = true;
                    videoUrl = post.getFileList().get(0).getHost() + post.getFileList().get(0).getPath();
                    videoThumbUrl = post.getFileList().get(0).getHost() + post.getFileList().get(0).getCover_img();
                    videoWidth = "" + post.getFileList().get(0).getWidth();
                    videoHeight = "" + post.getFileList().get(0).getHeight();
                    holder.imageLayout.setVisibility(View.GONE);
                    holder.rowsLayout.setVisibility(View.VISIBLE);

                } else {
                    holder.imageLayout.setImages(post.getFileList());
                    holder.imageLayout.setItemDelegate(new ImageMultiLayout.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position) {
                            // Builds the viewer list from image and video files only; files of
                            // other types are left out. The tapped index is passed on as
                            // selected_position.
                            ArrayList<ShowImageInfo> list = new ArrayList<>();
                            for(IdolFileInfo info : post.getFileList()) {
                                if("image".equals(info.getType())) {
                                    list.add(new ShowImageInfo("image", info.getHost() + info.getPath()));
                                } else if("video".equals(info.getType())) {
                                    list.add(new ShowImageInfo("video", info.getHost() + info.getPath(), info.getHost() + info.getCover_img()));
                                }
                            }

                            Intent intent = new Intent(context, ShowImageActivity.class);
                            intent.putExtra("post_idx", post.getPost_idx());
                            Bundle bundle = new Bundle();
                            bundle.putParcelableArrayList("list_data", list);
                            intent.putExtra("bundle_data", bundle);
                            intent.putExtra("selected_position", position);
                            context.startActivity(intent);
                        }
                    });
                }
            }
        } else {

            // Battle items always carry a video, and their width and height already arrive as
            // strings.
            BattleItemInfo post = (BattleItemInfo) data;

            hasVideo = true;
            videoUrl = post.getVideo();
            videoTrackingId = post.getUser_content_idx();
            videoWidth = post.getWidth();
            videoHeight = post.getHeight();
            videoThumbUrl = post.getStillcut();
        }

        holder.descriptionText.setTrimLines(videoDescLines);
        holder.adminDirectText.setVisibility(View.GONE);
        // text holds the untranslated body, getThankmsg() for battle items and the description for
        // idol posts. Both the link preview and the translate button use it.
        String text = null;

        if(data instanceof  BattleItemInfo){
            BattleItemInfo info = (BattleItemInfo) data;
            bindBattleItemInfo(position, info, holder);
            text = info.getThankmsg();
        }else if (holder.isIdolPost){

            if(holder.artistNameText != null) {
                holder.artistNameText.setVisibility(View.GONE);
            }

            IdolPostInfo info = (IdolPostInfo)data;
            bindIdolPost(position, info, holder);
            text = info.getDescription();
        }

        if (holder.isIdolPost) {
            // Only idol posts get a link preview, built from the first URL in the text. The async
            // callback is dropped once the context is null or the activity is destroyed; the
            // destroyed check runs only on API 17 and later, where isDestroyed exists.
            String url = CommonUtils.extractUrl(text);
            if (!TextUtils.isEmpty(url)) {
                new LinkPreviewTask(url, new LinkPreviewTask.PreviewCallback() {
                    @Override
                    public void onPreviewLoaded(String url, String siteName, String title, String description, String imageUrl) {
                        if (context == null) {
                            return;
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            if (context instanceof AppCompatActivity && ((AppCompatActivity) context).isDestroyed()) {
                                return;
                            }
                        }
                        bindLinkPreview(holder.webLinkLayout, url, siteName, title, description, imageUrl);
                    }

                    @Override
                    public void onFail() {

                    }
                }).execute();
            } else{
                // Without a URL, any preview left from a previous bind is hidden.
                holder.webLinkLayout.setVisibility(View.GONE);
            }
        }

        holder.replyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a popup instead of the action. The same guard comes first in each
                // user action below except the body-text tap.
                if (CommonUtils.showGuestPopup(context)) return;

                if (!holder.isIdolPost) {
                    // Battle comments open CommentsActivity with the button's horizontal centre
                    // and top edge on screen as startX and startY, and the default transition
                    // turned off. A button at x=400 that is 100 px wide gives startX 450. Idol
                    // posts go to the listener with showComment true instead.
                    int[] clickedLocationOnScreen = new int[2];
                    v.getLocationOnScreen(clickedLocationOnScreen);
                    float x = clickedLocationOnScreen[0] + v.getWidth()/2;
                    float y = clickedLocationOnScreen[1];
                    Intent intent = new Intent(context, CommentsActivity.class);
                    intent.putExtra("battle_info", data);
                    intent.putExtra("tracking", "feed");
                    intent.putExtra("startX", x);
                    intent.putExtra("startY", y);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(0, 0);
                    AnalyticsHelper.getInstance(context).logEvent("feed_reply_click");
                } else {
                    if(listener != null) {
                        listener.onItemClicked(v, position, data, true);
                    }
                }
            }
        });

        // Reports the item with showComment true and no view.
        holder.amazingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) return;

                if(listener != null) {
                    listener.onItemClicked(null, position, data, true);
                }
            }
        });

        // Tapping the body text reports the item with showComment false.
        holder.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onItemClicked(null, position, data, false);
                }
            }
        });

        // The icon shows whether the item currently holds a translation. TranslateClickListener
        // toggles it and keeps text as the original to restore.
        if (holder.translateButton != null) {
            if(data.isTranslate()) {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
            } else {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default);
            }
            holder.translateButton.setOnClickListener(new TranslateClickListener(this, data, holder, text));
        }

        // Top padding goes on position 0 and bottom padding on the last index of items. Every
        // other row is reset to zero so padding from an earlier bind never lingers.
        if(topPadding > 0 && position == 0) {
            holder.rootLayout.setPadding(0, topPadding, 0, 0);
        } else if(bottomPadding > 0 && position == items.size() - 1) {
            holder.rootLayout.setPadding(0, 0, 0, bottomPadding);
        } else {
            holder.rootLayout.setPadding(0, 0, 0, 0);
        }

        // Rows without a video clear the video fields, so videoUrl becomes null, and skip all
        // player wiring.
        if (!hasVideo) {
            holder.setVideoData(null, null);
            return;
        }

        // Each bind resets the player state: a new URL and tracking id, preparing cleared so
        // startVideo may run again, and the content area resized from the stored dimensions.
        holder.setVideoData(videoUrl, videoTrackingId);
        holder.setPreparing(false);
        holder.parseVideoSize(videoWidth, videoHeight);

        if (!TextUtils.isEmpty(videoThumbUrl)) {
            // The full-size still covers the player until onReady hides it. Both orientations use
            // centre crop, and failures are ignored.
            Glide.with(context)
                    .load(videoThumbUrl)
                    .into(new CustomViewTarget<ImageView, Drawable>(holder.leftImage) {
                        @Override
                        protected void onResourceCleared(@Nullable Drawable drawable) {

                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable drawable) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable res, @Nullable Transition<? super Drawable> transition) {
                            try {
                                int width = res.getIntrinsicWidth();
                                int height = res.getIntrinsicHeight();

                                Log.e("app.feed", "img = " + width + " / " + height);
                                if (height > width) {
                                    holder.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                } else {
                                    holder.leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }

                                holder.leftImage.setImageDrawable(res);
                            } catch (Exception e) {}
                        }
                    });

            // A 300x300 copy fills the back image that shows again after the player is released.
            Glide.with(context)
                    .load(videoThumbUrl)
                    .apply(new RequestOptions().override(300, 300))
                    .into(holder.videoBackImage);
        }

        // releaseVideo nulls playerView, so the view is fetched again from the row before it is
        // wired.
        if (holder.playerView == null) {
            holder.playerView = (ExoSimplePlayerView) holder.itemView.findViewById(R.id.player_view_left);
        }

        holder.playerView.setOnPlayerClickListener(new ExoSimplePlayerView.ClickListener() {
            @Override
            public void onClick2() {
                if(listener != null) {
                    listener.onItemClicked(null, position, data, false);
                }
            }

            @Override
            public void onLongClick2() {

            }
        });

        holder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onItemClicked(null, position, data, false);
                }
            }
        });

        holder.videoBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null) {
                    listener.onItemClicked(null, position, data, false);
                }
            }
        });

        // The speaker icon mirrors the shared volume at bind time.
        if(volume == SOUND_ON){
            holder.speakerImage.setImageResource(R.drawable.icn_music_on_feed);
        }else{
            holder.speakerImage.setImageResource(R.drawable.icn_music_off_feed);
        }

        // A tap flips the shared volume for every row, redraws this icon and reports the new value
        // through onVolumeChanged. The running player's level is not changed here.
        holder.speakerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(volume == SOUND_ON){
                    holder.speakerImage.setImageResource(R.drawable.icn_music_off_feed);
                    volume = SOUND_MUTE;
                }else{
                    holder.speakerImage.setImageResource(R.drawable.icn_music_on_feed);
                    volume = SOUND_ON;
                }
                if(listener != null){
                    listener.onVolumeChanged(volume);
                }

                AnalyticsHelper.getInstance(context).logEvent("feed_sound_click");
            }
        });

        // If singoButton is null, the resulting exception is swallowed and the row gets no
        // handler.
        try{
            holder.singoButton.setOnClickListener(view -> {
                showSingoDialog(data, view);
            });
        }catch (Exception ex){}
    }

    /**
     * Builds the report target from the item. Idol posts report as "artist_room" with the post id
     * and battle items as "video" with the content id; anything else reports as "unknown" with
     * empty ids. Nothing is shown unless the context is an AppCompatActivity, because the dialog
     * needs its fragment manager.
     */
    private void showSingoDialog(BaseData item, View view) {
        String userIdx = "";
        String type = "unknown";
        String itemIdx = "";
        if(item instanceof IdolPostInfo) {
            final IdolPostInfo postData = (IdolPostInfo) item;
            userIdx = postData.getUser_idx();
            type = "artist_room";
            itemIdx = postData.getPost_idx();
        }
        else if(item instanceof BattleItemInfo) {
            final BattleItemInfo postData = (BattleItemInfo) item;
            userIdx = postData.getUser_idx();
            type = "video";
            itemIdx = postData.getContent_idx();
        }
        FragmentManager manager = null;
        if(context instanceof AppCompatActivity){
            manager = ((AppCompatActivity)context).getSupportFragmentManager();
        }

        if(manager != null) {
            ReportDialog dialog = new ReportDialog(context, userIdx, type, itemIdx);
            dialog.show(manager, "dialog_singo");
        }
    }

    /**
     * Re-applies clickable tags after the body text is replaced, since the new text drops the
     * earlier spans. Battle items get hashtags and mentions; idol posts get hashtags only.
     */
    final void applyTagLinks(TextView targetTextView, BaseData item, PostViewHolder holder) {
        if(item instanceof BattleItemInfo) {
            linkifyBattleText(targetTextView, (BattleItemInfo) item, holder);
        }else if(item instanceof IdolPostInfo) {
            linkifyPostText(targetTextView, (IdolPostInfo) item);
        }
    }

    private void linkifyBattleText(TextView textView, final BattleItemInfo info, final PostViewHolder holder) {
        final Link hashtagLink = new Link(Pattern.compile("#\\w+"));
        hashtagLink.setTextColor(Color.parseColor("#15b4b1"));
        hashtagLink.setUnderlined(false);
        hashtagLink.setHighlightAlpha(0);
        hashtagLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String tag){
                Intent intent = new Intent(context, SearchTagActivity.class);
                intent.putExtra("keyword", tag);
                intent.putExtra("title", tag);
                context.startActivity(intent);
            }
        });

        final Link mentionLink = new Link(Pattern.compile("@\\w+"));
        mentionLink.setTextColor(Color.GRAY);
        mentionLink.setUnderlined(false);
        mentionLink.setHighlightAlpha(0);
        mentionLink.setBold(true);

        mentionLink.setOnClickListener(new Link.OnClickListener() {
            @Override
            public void onClick(String tag){
                try {
                    final JSONObject json = new JSONObject(info.getUser_tag_data());
                    String userId = json.optString(tag);
                    if(!TextUtils.isEmpty(userId)) {
                        Intent intent = new Intent(context, ProfilePopupActivity.class);
                        intent.putExtra("user_id", userId);
                        // On API 21 and later, the row's profile picture and flag animate into the
                        // popup as shared elements. Either way the context is cast to
                        // AppCompatActivity for the fade transition.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptions startAnim = ActivityOptions.makeSceneTransitionAnimation(((AppCompatActivity) context),
                                    Pair.create((View) holder.profileImage, holder.profileImage.getTransitionName()),
                                    Pair.create((View) holder.countryFlag, holder.countryFlag.getTransitionName()));
                            context.startActivity(intent, startAnim.toBundle());
                        } else {
                            context.startActivity(intent);
                        }
                        ((AppCompatActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                    }
                } catch (Exception e) {
                }
            }
        });

        // LinkBuilder applies both patterns to the text the view holds now, so this must run after
        // the text is set.
        LinkBuilder.on(textView)
                .addLink(hashtagLink)
                .addLink(mentionLink)
                .build();
    }

    /**
     * Idol post bodies get hashtag links only; mentions stay plain text.
     */
    private void linkifyPostText(TextView textView, final IdolPostInfo info) {
            final Link hashtagLink = new Link(Pattern.compile("#\\w+"));
            hashtagLink.setTextColor(Color.parseColor("#15b4b1"));
            hashtagLink.setUnderlined(false);
            hashtagLink.setHighlightAlpha(0);
            hashtagLink.setOnClickListener(new Link.OnClickListener() {
                @Override
                public void onClick(String tag){
                    Intent intent = new Intent(context, SearchTagActivity.class);
                    intent.putExtra("keyword", tag);
                    intent.putExtra("title", tag);
                    context.startActivity(intent);
                }
            });

            LinkBuilder.on(textView)
                    .addLink(hashtagLink)
                    .build();
    }

    /**
     * Fills the author block, counters and actions for a battle post. Like and follow update the
     * item and views at once, then send the request without waiting for its result.
     */
    private void bindBattleItemInfo(int position, final BattleItemInfo info, final FeedAdapter.PostViewHolder holder){
        holder.nicknameText.setText(info.getNickname());

        // Falls back to the default avatar when the URL is empty, ends in "null", or is only the
        // bare upload base.
        if (!TextUtils.isEmpty(info.getProfile_img()) && !info.getProfile_img().endsWith("null") && !info.getProfile_img().equals("https://cdn.feedapp.example/up")) {
            Glide.with(context).load(info.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        } else {
            Glide.with(context).load("https://cdn.feedapp.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        }

        holder.countryFlag.setImageDrawable(CountryFinder.getFlagDrawable(context, info.getCountry()));

        // The badge is shown only for a real value; the string "null" counts as missing.
        if (!TextUtils.isEmpty(info.getLatest_badge()) && !"null".equals(info.getLatest_badge())) {
            holder.contestBadgeImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(info.getLatest_badge()).into(holder.contestBadgeImage);
        }

        if ("Y".equals(info.getBest_yn())) {
            holder.bestText.setText(AppPrefs.getVideoBestTitle(context));
            holder.bestText.setVisibility(View.VISIBLE);
        } else {
            holder.bestText.setVisibility(View.GONE);
        }

        holder.contestText.setVisibility(View.GONE);

        if ("Y".equals(info.getLike_yn())) {
            holder.likeImage.setImageResource(R.drawable.icn_like_on_feed);
        } else {
            holder.likeImage.setImageResource(R.drawable.icn_like_feed);
        }

        holder.likeCountText.setText(""+info.getTotal_likes());
        holder.replyCountText.setText(""+info.getTotal_comments());

        // Own posts and already-followed authors have the follow icon hidden; only an unfollowed
        // author shows it.
        if (info.getUser_idx().equals(AppPrefs.getLoginIdx(context))) {
            holder.followImage.setVisibility(View.INVISIBLE);
        } else if ("Y".equals(info.getFollowed_yn())) {
            holder.followImage.setVisibility(View.INVISIBLE);
            holder.followImage.setImageResource(R.drawable.icon_today_follow_on);
        } else {
            holder.followImage.setImageResource(R.drawable.icon_today_follow_off);
        }

        holder.followImage.setOnClickListener(new View.OnClickListener() {
            // Click time kept per listener. Starting at -1 lets the first click through.
            long lastClickTime = -1;

            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) return;
                // ignore repeated clicks within one second
                if (lastClickTime < System.currentTimeMillis() - 1000) {
                    // A request is sent only for an author not yet followed. The item is marked
                    // followed at once, the icon fades out, and mission reward 6 is checked.
                    if (!"Y".equals(info.getFollowed_yn())) {
                        new FollowRequest(context, "" + info.getUser_idx()).execute(context);
                        info.setFollowed_yn("Y");
                        CommonUtils.fadeOutView(holder.followImage, R.drawable.icon_today_follow_ing, View.INVISIBLE);
                        MissionManager.getInstance(context).checkReward(6, new MissionManager.MissionRewardCallback() {
                            @Override
                            public void onSuccess(boolean success, Challenge challenge) {
                                if (success) {
                                    CommonUtils.startMissionCompleteIfActivity(context, challenge.getTitle(), challenge.getSuccess_message());
                                }
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }

                    // The follow-changed broadcast goes out on every accepted click, even when no
                    // request was sent. It carries the item's current follow flag and user id.
                    Intent broadcastIntent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    broadcastIntent.putExtra("followyn", info.getFollowed_yn());
                    broadcastIntent.putExtra("userIdx", info.getUser_idx());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                    lastClickTime = System.currentTimeMillis();
                    AnalyticsHelper.getInstance(context).logEvent("feed_follow_click");
                }
            }
        });

        // Shows the stored translation when the item is flagged as translated, so a rebind keeps
        // the translated text.
        holder.descriptionText.setTextWithoutTrim(info.isTranslate() ? info.getTranslatedText() : info.getThankmsg());

        linkifyBattleText(holder.descriptionText, info, holder);
        // The profile popup receives the author's user id; the shared-element and fade transitions
        // work as they do for mentions.
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) return;

                Intent intent = new Intent(context, ProfilePopupActivity.class);
                intent.putExtra("user_id", info.getUser_idx());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    ActivityOptions startAnim = ActivityOptions.makeSceneTransitionAnimation(((AppCompatActivity)context),
                            Pair.create((View) holder.profileImage, holder.profileImage.getTransitionName()),
                            Pair.create((View) holder.countryFlag, holder.countryFlag.getTransitionName()));

                    context.startActivity(intent, startAnim.toBundle());
                } else {
                    context.startActivity(intent);
                }
                ((AppCompatActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                AnalyticsHelper.getInstance(context).logEvent("feed_profile_click");
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) return;

                // Toggles the like locally first. Unliking lowers the count but never below 0, so
                // 0 stays 0; liking adds one, so 7 becomes 8. The request carries Y or N, and
                // mission reward 16 is checked only when liking.
                if ("Y".equals(info.getLike_yn())) {
                    info.setLike_yn("N");
                    info.setTotal_likes(info.getTotal_likes() == 0 ? 0 : info.getTotal_likes() - 1);
                    holder.likeCountText.setText(""+info.getTotal_likes());
                    holder.likeImage.setImageResource(R.drawable.icn_like_feed);
                    new LikeRequest(context, info.getUser_content_idx(), "N").execute(context);
                } else {

                    info.setLike_yn("Y");
                    info.setTotal_likes(info.getTotal_likes() + 1);
                    holder.likeCountText.setText(""+info.getTotal_likes());
                    holder.likeImage.setImageResource(R.drawable.icn_like_on_feed);
                    new LikeRequest(context, info.getUser_content_idx(), "Y").execute(context);

                    MissionManager.getInstance(context).checkReward(16, new MissionManager.MissionRewardCallback() {
                        @Override
                        public void onSuccess(boolean success, Challenge challenge) {
                            if (success) {
                                CommonUtils.startMissionCompleteIfActivity(context, challenge.getTitle(), challenge.getSuccess_message());
                            }
                        }

                        @Override
                        public void onFail() {

                        }
                    });
                }
                AnalyticsHelper.getInstance(context).logEvent("feed_like_click");
            }
        });
        // Role 1 users see a delete control on direct-feed items. The result is shown only as a
        // toast.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1 && info.isDirect) {
            holder.adminDirectText.setVisibility(View.VISIBLE);
            holder.adminDirectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("[Admin]");
                    builder.setMessage("delete this Direct Feed??");

                    // 확인 버튼 클릭시 설정
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                            final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                            ApiClient.getInstance(context).getApi().removeContentFromFeed5(info.getUser_content_idx()).enqueue(new Callback<ResponseBody>(){
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    loadingDialog.dismiss();
                                    if (response.isSuccessful() && response.code() == 200) {
                                        Toast.makeText(context, "delete direct feed Success!!!!!", Toast.LENGTH_SHORT).show();
                                    }else{
                                        Toast.makeText(context, "delete direct feed fail!!!", Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    loadingDialog.dismiss();
                                    Toast.makeText(context, "delete direct feed fail!!!", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    });
                    // 취소 버튼 클릭시 설정
                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Fills the author block and actions for an idol post. Like requests go through
     * ApiBaseActivity.requestAPI, so when the context is not an ApiBaseActivity a like changes
     * only the local item and views.
     */
    private void bindIdolPost(int position, final IdolPostInfo info, final FeedAdapter.PostViewHolder holder){
        holder.nicknameText.setText(info.getNickname());

        try {
            // A parse result of -1, or a thrown error, shows the raw created string. With
            // showArtist on, the raw string is also appended after the relative label, separated
            // by a space.
            long createTime = CommonUtils.parseIsoDate(info.getCreated());
            if(createTime != -1) {
                if(showArtist){
                    holder.postTimeText.setText(CommonUtils.getRelativeTimeOrDate(context, startTime, createTime) + " " + info.getCreated());
                }else {
                    holder.postTimeText.setText(CommonUtils.getRelativeTimeOrDate(context, startTime, createTime));
                }
            } else {
                holder.postTimeText.setText(info.getCreated());
            }
        } catch (Exception e) {
            holder.postTimeText.setText(info.getCreated());
        }

        if (!TextUtils.isEmpty(info.getProfile_img()) && !info.getProfile_img().endsWith("null") && !info.getProfile_img().equals("https://cdn.feedapp.example/up")) {
            Glide.with(context).load(info.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        } else {
            Glide.with(context).load("https://cdn.feedapp.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.profileImage);
        }

        holder.countryFlag.setImageDrawable(CountryFinder.getFlagDrawable(context, info.getCountry()));

        if (!TextUtils.isEmpty(info.getLastest_badge()) && !"null".equals(info.getLastest_badge())) {
            holder.contestBadgeImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(info.getLastest_badge()).into(holder.contestBadgeImage);
        }

        holder.bestText.setVisibility(View.GONE);
        holder.contestText.setVisibility(View.GONE);

        if (info.isLike()) {
            holder.likeImage.setImageResource(R.drawable.icn_like_on_feed);
        } else {
            holder.likeImage.setImageResource(R.drawable.icn_like_feed);
        }

        holder.likeCountText.setText(""+info.getTotal_likes());
        holder.replyCountText.setText(""+info.getTotal_comments());

        // Same visibility rule as battle posts, except that the follow state is a boolean.
        if (info.getUser_idx().equals(AppPrefs.getLoginIdx(context))) {
            holder.followImage.setVisibility(View.INVISIBLE);
        } else if (info.isFollow()) {
            holder.followImage.setVisibility(View.INVISIBLE);
            holder.followImage.setImageResource(R.drawable.icon_today_follow_on);
        } else {
            holder.followImage.setImageResource(R.drawable.icon_today_follow_off);
        }

        // Same one-second guarded follow flow as battle posts. The boolean state is turned into Y
        // or N for the broadcast.
        holder.followImage.setOnClickListener(new View.OnClickListener() {
            long lastClickTime = -1;

            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) return;

                // ignore repeated clicks within one second
                if (lastClickTime < System.currentTimeMillis() - 1000) {
                    if (!info.isFollow()) {
                        new FollowRequest(context, "" + info.getUser_idx()).execute(context);
                        info.setFollow(true);
                        CommonUtils.fadeOutView(holder.followImage, R.drawable.icon_today_follow_ing, View.INVISIBLE);

                        MissionManager.getInstance(context).checkReward(6, new MissionManager.MissionRewardCallback() {
                            @Override
                            public void onSuccess(boolean success, Challenge challenge) {
                                if (success) {
                                    CommonUtils.startMissionCompleteIfActivity(context, challenge.getTitle(), challenge.getSuccess_message());
                                }
                            }

                            @Override
                            public void onFail() {

                            }
                        });
                    }

                    final String FOLLOWED_YN = info.isFollow() ? "Y" : "N";
                    Intent broadcastIntent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    broadcastIntent.putExtra("followyn", FOLLOWED_YN);
                    broadcastIntent.putExtra("userIdx", info.getUser_idx());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

                    lastClickTime = System.currentTimeMillis();
                    AnalyticsHelper.getInstance(context).logEvent("feed_follow_click");
                }
            }
        });

        // Shows the stored translation when the item is flagged as translated.
        holder.descriptionText.setTextWithoutTrim(info.isTranslate() ? info.getTranslatedText() : info.getDescription());

        linkifyPostText(holder.descriptionText, info);
        holder.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.showGuestPopup(context)) return;

                Intent intent = new Intent(context, ProfilePopupActivity.class);
                intent.putExtra("user_id", info.getUser_idx());
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    ActivityOptions startAnim = ActivityOptions.makeSceneTransitionAnimation(((AppCompatActivity)context),
                            Pair.create((View) holder.profileImage, holder.profileImage.getTransitionName()),
                            Pair.create((View) holder.countryFlag, holder.countryFlag.getTransitionName()));

                    context.startActivity(intent, startAnim.toBundle());
                } else {
                    context.startActivity(intent);
                }
                ((AppCompatActivity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                AnalyticsHelper.getInstance(context).logEvent("feed_profile_click");
            }
        });

        holder.likeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (CommonUtils.showGuestPopup(context)) return;

                // Same local-first toggle as battle likes: the count never drops below 0, and
                // liking adds one.
                if (info.isLike()) {
                    info.setLike(false);
                    info.setTotal_likes(info.getTotal_likes() == 0 ? 0 : info.getTotal_likes() - 1);
                    holder.likeCountText.setText(""+info.getTotal_likes());
                    holder.likeImage.setImageResource(R.drawable.icn_like_feed);
                    // The id from setArtistIdx takes precedence over the post's own artist id
                    // whenever it is non-empty.
                    if (context instanceof ApiBaseActivity) {
                        ((ApiBaseActivity) context).requestAPI(((ApiBaseActivity) context).getRestfulApiService().getApi().unlikeArtistPost(!TextUtils.isEmpty(artistIdx) ? artistIdx : info.getArtist_idx(), info.getPost_idx()), null);
                    }
                } else {
                    info.setLike(true);
                    info.setTotal_likes(info.getTotal_likes() + 1);
                    holder.likeCountText.setText(""+info.getTotal_likes());
                    holder.likeImage.setImageResource(R.drawable.icn_like_on_feed);

                    if (context instanceof ApiBaseActivity) {
                        ((ApiBaseActivity) context).requestAPI(((ApiBaseActivity) context).getRestfulApiService().getApi().likeArtistPost(!TextUtils.isEmpty(artistIdx) ? artistIdx : info.getArtist_idx(), info.getPost_idx()), null);
                        // Mission reward 14 and the like analytics event with the user and artist
                        // ids run only when the request could be sent.
                        MissionManager.getInstance(context).checkReward(14, new MissionManager.MissionRewardCallback() {
                            @Override
                            public void onSuccess(boolean success, Challenge challenge) {
                                if (success) {
                                    CommonUtils.startMissionCompleteIfActivity(context, challenge.getTitle(), challenge.getSuccess_message());
                                }
                            }

                            @Override
                            public void onFail() {

                            }
                        });

                        Bundle params = new Bundle();
                        params.putString("user_idx", AppPrefs.getLoginIdx(context));
                        params.putString("artist_idx", !TextUtils.isEmpty(artistIdx) ? artistIdx : info.getArtist_idx());

                        AnalyticsHelper.getInstance(context).trackEvent("amz_idolroom_like", params);
                    }
                }

                AnalyticsHelper.getInstance(context).logEvent("feed_like_click");
            }
        });

        // The reply avatar is the signed-in user's picture, or the default when there is none.
        if (holder.replyProfileImage != null && MainActivity.userInfo != null && !TextUtils.isEmpty(MainActivity.userInfo.getProfile_img())) {
            Glide.with(context).load(MainActivity.userInfo.getProfile_img()).apply(new RequestOptions().override(100, 100)).into(holder.replyProfileImage);
        } else if(holder.replyProfileImage != null) {
            Glide.with(context).load("https://cdn.feedapp.example/up/default.png").apply(new RequestOptions().override(100, 100)).into(holder.replyProfileImage);
        }

        if(holder.keepToggle != null) {
            // The state is restored before this bind's listener is attached, so restoring it does
            // not report through that listener. Later toggles report the outer adapter position.
            holder.keepToggle.setChecked(info.isCollection());
            holder.keepToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (listener != null) {
                        listener.onCollectionChanged(position, isChecked);
                    }
                }
            });
        }

        UserInfo currentUser = MainActivity.userInfo;

        // Role 1 users see the artist name (when showArtist is on) and a delete control. This
        // delete uses the post's own artist id and sends the delete-post broadcast only on a 200
        // response.
        if(currentUser != null && currentUser.getRole() == 1) {

            if(showArtist){
                holder.artistNameText.setVisibility(View.VISIBLE);
                holder.artistNameText.setText(info.getArtist_name());
            }

            holder.adminDirectText.setText("[Admin] Delete");
            holder.adminDirectText.setVisibility(View.VISIBLE);

            holder.adminDirectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("[Admin]");
                    builder.setMessage("delete this Feed??");

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                            final LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                            loadingDialog.show();
                            ApiClient.getInstance(context).getApi().deleteArtistPost(info.getArtist_idx(), info.getPost_idx()).enqueue(new Callback<com.google.gson.JsonObject>() {
                                @Override
                                public void onResponse(Call<com.google.gson.JsonObject> call, Response<com.google.gson.JsonObject> response) {
                                    loadingDialog.dismiss();

                                    if (response.isSuccessful() && response.code() == 200) {

                                        Intent broadcastIntent = new Intent("com.britevia.amazer.ACTION_DELETE_POST");
                                        broadcastIntent.putExtra("post_idx", info.getPost_idx());
                                        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);
                                    }
                                }

                                @Override
                                public void onFailure(Call<com.google.gson.JsonObject> call, Throwable t) {
                                    loadingDialog.dismiss();
                                }
                            });
                        }
                    });

                    builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton){
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Follows the same pattern as bindFollowRecommend: a non-recyclable row that gets a fresh
     * horizontal child adapter on each bind. The description is hidden when it is empty.
     */
    private void bindBattleItem(final int position, final FeedBattleInfo info, BattleViewHolder holder){
        holder.setIsRecyclable(false);

        if(!TextUtils.isEmpty(info.getDescription())){
            holder.descText.setText(info.getDescription());
            holder.descText.setVisibility(View.VISIBLE);
        }else{
            holder.descText.setVisibility(View.GONE);
        }

        holder.childList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        holder.childList.setHasFixedSize(true);
        BattleFeedAdapter adapter = new BattleFeedAdapter(context, info.getContents());
        if (holder.childList.getAdapter() == null) {
            holder.childList.setAdapter(adapter);
        } else {
            holder.childList.swapAdapter(adapter, true);
        }

        // onPairClick's position parameter shadows the row position, so the listener receives the
        // index inside the child list. The start button below reports the row position instead.
        adapter.setListener(new BattleFeedAdapter.BattleClickListener() {
            @Override
            public void onPairClick(View v, int position) {
                if(listener != null) {
                    listener.onItemClicked(v, position, info, false);
                }
            }
        });

        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) {
                    listener.onItemClicked(v, position, info, false);
                }
            }
        });
    }

    /**
     * Shows the preview card and opens the URL with ACTION_VIEW when tapped. The site label falls
     * back to the URL's host when no site name came back, and the image is hidden when there is
     * none. Errors such as a missing child view are swallowed and leave the card partly filled.
     */
    private void bindLinkPreview(View layout, final String url, String siteName, String title, String description, String imageUrl) {
        try {
            layout.setVisibility(View.VISIBLE);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                }
            });

            TextView titleText = (TextView) layout.findViewById(R.id.text_link_title);
            TextView contentText = (TextView) layout.findViewById(R.id.text_link_content);
            TextView siteText = (TextView) layout.findViewById(R.id.text_link_host);
            RoundedImageView linkImage = (RoundedImageView) layout.findViewById(R.id.link_img);

            titleText.setText(title);
            contentText.setText(description);
            siteText.setText(TextUtils.isEmpty(siteName) ? CommonUtils.getHostFromUrl(url) : siteName);

            if (!TextUtils.isEmpty(imageUrl)) {
                linkImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(imageUrl)
                        .into(linkImage);
            } else {
                linkImage.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Callbacks to the hosting screen: volume flips, item taps (showComment is true when comments
     * should open) and keep-toggle changes with their adapter position.
     */
    public interface FeedListener {
        void onVolumeChanged(float volume);
        void onItemClicked(View view, int position, BaseData info, boolean showComment);
        void onCollectionChanged(int position, boolean isChecked);
    }

}
