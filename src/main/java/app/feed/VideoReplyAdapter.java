/*
 * Shows a battle item's video row above a list of reply rows, with view type 88 building the
 * VideoViewHolder and any other type a ReplyViewHolder. The video row's constructor stores its
 * player view in the shared player field, which bindVideo drives and releasePlayer stops and
 * frees, so that row must exist before bindVideo runs. bindVideo also records the views holding
 * the still image and its blur and caches the blurred bitmap, for releaseImages to recycle later.
 * Profile, follow, reply, translate and long-press events go to an OnReplyActionListener.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Challenge;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LanguageTranslator;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.UnfollowRequest;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.MainActivity;
import com.sithagi.countrycodepicker.CountryFinder;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.util.ArrayList;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class VideoReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ReplyInfo> replies;
    private BattleItemInfo battleItem;
    /**
     * Every call site checks this for null, so the adapter works without a listener.
     */
    private OnReplyActionListener listener;
    /**
     * Set only by the VideoViewHolder constructor and nulled by releasePlayer; bindVideo uses it
     * directly, so it needs a built video row that has not been released since.
     */
    private ExoSimplePlayerView player;

    private DisplayImageOptions imageOptions;
    /**
     * The last thumbnail and background views filled by a finished image load; releaseImages
     * recycles and clears their bitmaps.
     */
    private ImageView thumbnailView;
    private ImageView backgroundView;

    /**
     * Set true on the player's first global layout; once true, a later bind starts playback at
     * once if the player is not already set to play when ready.
     */
    private boolean videoReady;

    /**
     * -1 means no pending seek; any other value is applied once in the onReady() callback and then
     * reset.
     */
    private long lastSeekPosition = -1;
    /**
     * True from the start of each bind until the first onReady(), so only that first onReady() may
     * apply lastSeekPosition.
     */
    private boolean wasPlaying = true;

    /**
     * Blurred version of the still image, made once and reused by later loads;
     * releaseImages(false) recycles it and sets it to null so the next load blurs again.
     */
    private Bitmap blurBitmap;

    /**
     * Image loads are cached in memory, show bg_loading_image while loading and decode to
     * ARGB_8888.
     */
    public VideoReplyAdapter(Activity context, ArrayList<ReplyInfo> replies,
                             BattleItemInfo battleItemInfo,boolean videoReady,boolean wasPlaying) {
        this.context = context;
        this.replies = replies;
        this.battleItem = battleItemInfo;

        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageOnLoading(R.drawable.bg_loading_image)
                .bitmapConfig(Bitmap.Config.ARGB_8888).build();
    }

    private void bindVideo(final VideoViewHolder holder) {
        // A non-recyclable holder is not handed to another position, so its listeners and player
        // stay tied to this battle item.
        holder.setIsRecyclable(false);

        // Only a finished load changes the views; failure, start and cancel callbacks leave the
        // row as it is.
        ImageLoader.getInstance().loadImage(battleItem.getStillcut(), imageOptions, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingFailed(String s, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // The thumbnail shows a copy, so releaseImages can recycle what is shown without
                // recycling the bitmap the loader handed over.
                holder.thumbnail.setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                // The blur is computed from the first loaded bitmap only, and each load puts a
                // mutable copy of it in the background view, so recycling the shown copy leaves
                // the cached blur usable.
                if(blurBitmap==null) {
                    blurBitmap = CommonUtils.blurBitmap(context, bitmap, 10);
                }
                holder.videoBackground.setImageBitmap(blurBitmap.copy(blurBitmap.getConfig(),true));
                thumbnailView = holder.thumbnail;
                backgroundView = holder.videoBackground;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });

        // An empty or null profile address falls back to a fixed default image; both paths load at
        // 100x100 pixels.
        if (!TextUtils.isEmpty(battleItem.getProfile_img())) {
            Glide.with(context).load(battleItem.getProfile_img()).apply(new RequestOptions()
                    .override(100, 100)).into(holder.profileImage);
        } else {
            Glide.with(context).load("https://cdn.example/up/default.png").apply(new RequestOptions()
                    .override(100, 100)).into(holder.profileImage);
        }
        holder.nicknameText.setText(battleItem.getNickname());
        // Tapping either the nickname or the profile image reports the same onProfileClick.
        holder.nicknameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClick();
                }
            }
        });
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClick();
                }
            }
        });
        // When the item belongs to the logged-in user the follow button is hidden but keeps its
        // space; getUser_idx() must not be null, since equals is called on it.
        if(battleItem.getUser_idx().equals(AppPrefs.getLoginIdx(context))){
            holder.followButton.setVisibility(View.INVISIBLE);
        }
        // Only the exact value Y counts as followed; null or any other value shows the off icon.
        if ("Y".equals(battleItem.getFollowed_yn())) {
            holder.followButton.setImageResource(R.drawable.icon_today_follow_on);
        } else {
            holder.followButton.setImageResource(R.drawable.icon_today_follow_off);
        }
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            // time of the last handled tap; taps within a second of it are ignored
            long last_time = -1;
            @Override
            public void onClick(View v) {
                // With last_time at 10,000 ms, a tap at 10,800 sees 10,000 >= 9,800 and is
                // dropped, while a tap at 11,200 fails 10,000 >= 10,200 and goes through; the
                // first tap always passes because last_time starts at -1.
                if(last_time >= System.currentTimeMillis() - 1000) {
                    return;
                }
                last_time = System.currentTimeMillis();
                // The item's flag and the icon flip right after the request is started, without
                // waiting for its result, so the next accepted tap sends the opposite request.
                if (!"Y".equals(battleItem.getFollowed_yn())) {
                    new FollowRequest(context,battleItem.getUser_idx()+"").execute(context);
                    battleItem.setFollowed_yn("Y");
                    holder.followButton.setImageResource(R.drawable.icon_today_follow_on);

                    // Following also asks MissionManager to check a mission reward; only a
                    // successful check opens the mission-complete screen with the challenge's
                    // title and message, and failures are ignored.
                    MissionManager.getInstance(context).checkReward(6, new MissionManager.MissionRewardCallback() {
                        @Override
                        public void onSuccess(boolean bSuccess, Challenge challenge) {
                            if (bSuccess) {
                                CommonUtils.startMissionCompleteIfActivity(context, challenge.getTitle(), challenge.getSuccess_message());
                            }
                        }
                        @Override
                        public void onFail() {

                        }
                    });
                } else {
                    new UnfollowRequest(context,battleItem.getUser_idx()+"").execute(context);
                    battleItem.setFollowed_yn("N");
                    holder.followButton.setImageResource(R.drawable.icon_today_follow_off);
                }

                // Both follow and unfollow notify onFollowChanged after the local flag and icon
                // are updated.
                if (listener != null) {
                    listener.onFollowChanged();
                }
            }
        });

        // Arms the one-time seek in onReady() for this bind.
        wasPlaying = true;
        // Plays at once only when an earlier bind already saw a layout and the player is not set
        // to play when ready; on a first bind the layout listener below starts playback instead.
        if(videoReady && !player.getPlayWhenReady()){
            player.playUrl(battleItem.getVideo(), new ExoSimplePlayerView.PlaybackListener() {
                @Override
                public void onEnded() {

                }

                @Override
                public void onBuffering() {

                }

                @Override
                public void onReady() {
                    // The player may have been nulled by releasePlayer before this callback
                    // arrives; seeking and volume are then skipped, but the thumbnail is still
                    // hidden.
                    if (player != null) {
                        // The seek runs only on the first onReady() after a bind, and only if a position
                        // was stored. Clearing both values keeps later onReady() calls from seeking
                        // again.
                        if(wasPlaying && lastSeekPosition != -1) {
                            player.seekTo(lastSeekPosition);
                            lastSeekPosition = -1;
                        }
                        // Sound is turned on on every onReady(), whatever the sound button showed
                        // before.
                        player.setVolume(1);
                        wasPlaying = false;
                    }
                    holder.thumbnail.setVisibility(View.GONE);
                }

                @Override
                public void onUnknownState() {

                }

                @Override
                public void onVideoSize(int i, int i1, float v) {

                }

                @Override
                public void onIdle() {

                }
            });
        }
        // Each bind adds this listener, and it removes itself after its single start. It also
        // sets videoReady for later binds.
        player.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            boolean firstLayout = true;

            @Override
            public void onGlobalLayout() {
                // firstLayout also blocks any further call on this listener instance.
                if (firstLayout) {
                    firstLayout = false;
                    player.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    videoReady = true;
                    // Uses the same ready handling as above: one pending seek at most, full
                    // volume, thumbnail hidden.
                    player.playUrl(battleItem.getVideo(), new ExoSimplePlayerView.PlaybackListener() {
                        @Override
                        public void onEnded() {

                        }

                        @Override
                        public void onBuffering() {

                        }

                        @Override
                        public void onReady() {
                            if (player != null) {
                                if(wasPlaying && lastSeekPosition != -1) {
                                    player.seekTo(lastSeekPosition);
                                    lastSeekPosition = -1;
                                }
                                player.setVolume(1);
                                wasPlaying = false;
                            }
                            holder.thumbnail.setVisibility(View.GONE);
                        }

                        @Override
                        public void onUnknownState() {

                        }

                        @Override
                        public void onVideoSize(int i, int i1, float v) {

                        }

                        @Override
                        public void onIdle() {

                        }
                    });
                }
            }
        });

        holder.soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between mute and full volume by testing for exactly 0, so any nonzero
                // volume counts as on; onReady() sets volume 1 without changing this icon.
                if (player.getVolume() == 0) {
                    player.setVolume(1);
                    holder.soundButton.setImageResource(R.drawable.icon_speaker_top_on);
                } else {
                    player.setVolume(0);
                    holder.soundButton.setImageResource(R.drawable.icon_speaker_top_off);
                }
            }
        });
    }

    private void bindReply(final int position, final ReplyInfo reply, final ReplyViewHolder holder) {
        // Reply rows are not recycled either, so each position keeps its own views and listeners.
        holder.setIsRecyclable(false);
        // Own replies get a tinted background with top and bottom lines, others a transparent one
        // with the lines gone; both branches set all three so neither look carries over.
        if (AppPrefs.getLoginIdx(context).equals(reply.getUserIdx())) {
            holder.mainLayout.setBackgroundColor(Color.parseColor("#defbf3"));
            holder.topLine.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.VISIBLE);
        } else {
            holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.topLine.setVisibility(View.GONE);
            holder.bottomLine.setVisibility(View.GONE);
        }

        holder.nameText.setText(reply.getUserName());
        // Shows the stored translation while the reply's translate flag is on, otherwise the
        // original message.
        holder.messageText.setText(reply.isTranslate() ? reply.getTranslatedText() : reply.getMessage());

        // Age is measured from the current time; an empty result hides the time view rather than
        // showing a blank.
        String timeText = CommonUtils.getTimeAgo(context, System.currentTimeMillis(), reply.getTime());
        if (!TextUtils.isEmpty(timeText)) {
            holder.timeText.setVisibility(View.VISIBLE);
            holder.timeText.setText(timeText);
        } else {
            holder.timeText.setVisibility(View.GONE);
        }

        // An empty address, or one whose text ends in null such as one ending in /null, loads the
        // default image instead.
        if (!TextUtils.isEmpty(reply.getProfileImgUrl())) {
            if (!reply.getProfileImgUrl().endsWith("null")) {
                Glide.with(context).load(reply.getProfileImgUrl()).apply(new RequestOptions()
                        .override(100, 100)).into(holder.profileImage);
            } else {
                Glide.with(context).load("https://cdn.example/up/default.png").apply(new RequestOptions()
                        .override(100, 100)).into(holder.profileImage);
            }
        } else {
            Glide.with(context).load("https://cdn.example/up/default.png").apply(new RequestOptions()
                    .override(100, 100)).into(holder.profileImage);
        }

        holder.countryFlag.setImageDrawable(
                CountryFinder.getFlagDrawable(context, reply.getCountry()));

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onReplyClick(v, position, reply);
                }
            }
        });

        // The listener gets isAdmin false when the reply is the user's own or the user owns the
        // battle item, and isAdmin true only when neither holds and the current user's role is 1;
        // anyone else gets no callback.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (AppPrefs.getLoginIdx(context).equals(reply.getUserIdx())) {
                    if (listener != null) {
                        listener.onReplyLongClick(v, position, reply, false);
                    }
                } else if (AppPrefs.getLoginIdx(context).equals(battleItem.getUser_idx())) {
                    if (listener != null) {
                        listener.onReplyLongClick(v, position, reply, false);
                    }
                } else {
                    if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
                        if (listener != null) {
                            listener.onReplyLongClick(v, position, reply, true);
                        }
                    }
                }
                // Returning false reports the long press as not handled.
                return false;
            }
        });
        holder.replyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTranslateClick(v, position, reply);
                }
            }
        });

        // findViewById gives null when the layout lacks the button, so it is only wired when
        // found.
        if (holder.translateButton != null) {
            if (reply.isTranslate()) {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
            } else {
                holder.translateButton.setImageResource(R.drawable.icn_translator_default);
            }
            holder.translateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Turning translation off clears the stored text and restores the original
                    // message at once, with no request.
                    if (reply.isTranslate()) {
                        reply.setTranslate(false);
                        reply.setTranslatedText("");
                        holder.translateButton.setImageResource(R.drawable.icn_translator_default);

                        holder.messageText.setText(reply.getMessage());
                    } else {
                        AnalyticsHelper.getInstance(context).logEventWithValue("translate_click", "video_reply");
                        // A loading dialog covers the request, and both the success and the error
                        // callback dismiss it.
                        LoadingDialog2 loadingDialog = new LoadingDialog2(context);
                        loadingDialog.show();
                        LanguageTranslator.getInstance(context).detectAndTranslate(reply.getMessage(),new LanguageTranslator.TranslationCallback() {
                            @Override
                            public void onSuccess(String translatedText) {
                                // The reply object itself keeps the flag and text, so a later bind
                                // of this reply shows the translation directly.
                                reply.setTranslate(true);
                                reply.setTranslatedText(translatedText);
                                holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);

                                holder.messageText.setText(translatedText);
                                loadingDialog.dismiss();
                            }

                            @Override
                            public void onError(int error,String message) {
                                loadingDialog.dismiss();
                                holder.translateButton.setImageResource(R.drawable.icn_translator_default_not_working);
                                // Codes 0, 3, 4 and 5 each pick their own message and any other
                                // code a general one; in every case the button shows the
                                // not-working icon and the reply stays untranslated.
                                if(error==0)
                                    Toast.makeText(context, R.string.translate_error1, Toast.LENGTH_SHORT).show();
                                else if(error==3){
                                    Toast.makeText(context, R.string.translate_error2, Toast.LENGTH_SHORT).show();
                                }else if(error==4){
                                    Toast.makeText(context, R.string.translate_error5, Toast.LENGTH_SHORT).show();
                                }else if(error==5){
                                    Toast.makeText(context, R.string.translate_error6, Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(context, R.string.translate_error4, Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // replies must be non-null, as size() is called on it directly.
        return this.replies.size();
    }

    @Override
    public int getItemViewType(int position) {

        return super.getItemViewType(position);
    }

    /**
     * Stops and frees the player first, then recycles the bitmaps shown in the last loaded
     * thumbnail and background views and clears them; bSaveBlur true keeps the cached blur for the
     * next bind, false recycles it too.
     */
    public void releaseImages(boolean bSaveBlur) {
        releasePlayer();

        // Recycle the shown bitmaps and detach them from their views.
        if(thumbnailView!=null) {
            try {
                // The cast throws when the view holds a non-bitmap drawable, and the catch then
                // skips that view.
                BitmapDrawable drawable = (BitmapDrawable) thumbnailView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // Clear the ImageView's drawable.
                thumbnailView.setImageBitmap(null);
            } catch (Exception e) {

            }
        }
        if(backgroundView!=null) {
            try {
                BitmapDrawable drawable = (BitmapDrawable) backgroundView.getDrawable();
                if (drawable != null) {
                    Bitmap bitmap = drawable.getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
                // Clear the ImageView's drawable.
                backgroundView.setImageBitmap(null);
            } catch (Exception e) {

            }
        }
        if(!bSaveBlur) {
            try {
                if (blurBitmap != null) {
                     blurBitmap.recycle();
                    blurBitmap = null;
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The reply at this position is read for every row, the video row included, so replies
        // needs an entry at each position.
        ReplyInfo reply = replies.get(position);
        if (holder instanceof VideoViewHolder) {
            bindVideo((VideoViewHolder) holder);
        } else {
            bindReply(position, reply, (ReplyViewHolder) holder);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // View type 88 inflates the video row; any other value inflates a reply row.
        if (viewType == 88) {
            View videoView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_video_play, viewGroup, false);
            return new VideoViewHolder(videoView);
        } else {
            View replyView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.row_video_play_reply, viewGroup, false);
            return new ReplyViewHolder(replyView);
        }
    }

    public BattleItemInfo getBattleItem() {
        return this.battleItem;
    }

    /**
     * Stops before releasing and nulls the field, so repeat calls do nothing and later onReady()
     * callbacks see no player.
     */
    public void releasePlayer() {
        if (this.player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    public void setListener(OnReplyActionListener listener) {
        this.listener = listener;
    }

    public interface OnReplyActionListener {
        void onProfileClick();

        void onFollowChanged();

        void onReplyClick(View v, int position, ReplyInfo replyInfo);

        void onTranslateClick(View v, int position, ReplyInfo replyInfo);

        void onReplyLongClick(View v, int position,
                              ReplyInfo replyInfo,
                              boolean isAdmin);
    }

    class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView videoBackground;
        ImageView soundButton;
        ImageView profileImage;
        ImageView followButton;
        TextView nicknameText;

        public VideoViewHolder(@NonNull View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.iv_thumbnail);
            this.videoBackground = itemView.findViewById(R.id.iv_video_back);

            FrameLayout layout = itemView.findViewById(R.id.layout_video);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();

            // The frame is the screen width less 20dp, with the height 7/10 of that; on a 1080 px
            // screen at density 3, 20dp is 60 px, giving a width of 1020 and a height of 714.
            int videoWidth = CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 20);
            params.height = (videoWidth * 7) / 10;
            layout.setLayoutParams(params);

            // Before this row's player is taken, any earlier player is stopped and released and
            // the shown bitmaps recycled, while the cached blur is kept.
            releaseImages(true);

            // From here on the shared player field points at this row's player view.
            player = itemView.findViewById(R.id.player_view);
            this.soundButton = itemView.findViewById(R.id.iv_sound);
            this.profileImage = itemView.findViewById(R.id.iv_profile_img);
            this.followButton = itemView.findViewById(R.id.iv_follow);
            this.nicknameText = itemView.findViewById(R.id.tv_profile_nickname);
        }
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {
        ImageView profileImage;
        ImageView countryFlag;
        TextView nameText;
        TextView messageText;
        TextView timeText;
        TextView replyButton;
        View topLine;
        View bottomLine;
        AppCompatImageButton translateButton;
        LinearLayout mainLayout;

        public ReplyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.profileImage = itemView.findViewById(R.id.iv_img);
            this.countryFlag = itemView.findViewById(R.id.iv_country);
            this.nameText = itemView.findViewById(R.id.tv_name);
            this.messageText = itemView.findViewById(R.id.tv_message);
            this.timeText = itemView.findViewById(R.id.tv_time);
            this.replyButton = itemView.findViewById(R.id.tv_reply);
            this.topLine = itemView.findViewById(R.id.view_top_line);
            this.bottomLine = itemView.findViewById(R.id.view_bottom_line);
            this.translateButton = itemView.findViewById(R.id.btn_translate);
            this.mainLayout = itemView.findViewById(R.id.layout_main);
        }
    }
}
