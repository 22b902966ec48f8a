/*
 * Lists the replies to a battle item, with a video row and one message row per ReplyInfo. The
 * video row shows the item's stillcut, poster avatar, nickname and follow icon, and its
 * ExoSimplePlayerView. The player and the image views cleared on teardown are adapter fields, not
 * per-holder ones, so pausePlayer, resumePlayer, releasePlayer and destroyPlayer act on whichever
 * player the latest VideoViewHolder stored. Message rows highlight the current user's own replies.
 * They pass profile taps, reply taps, long presses and translate toggles to the
 * ReplyActionListener set through setOnItemClickListener. Both kinds of holder are marked
 * non-recyclable when bound.
 */
package com.britevia.amazer.ui.adapter;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.AppConfig;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.ReplyInfo;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.util.ArrayList;

public class ReplyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	Context mContext;
	private ArrayList<ReplyInfo> mItems = null;
	private int mRowHeight;
	private DisplayImageOptions mDisplayImageOptions;
	private boolean mIsMyPage;
	private boolean mIsProfilePopup;
	private int mVideoLayoutHeight = 0;

	BattleItemInfo mBattleItemInfo;
	ReplyActionListener clickListener;
	ImageView mIvVideoBack;
	ImageView mIvThumbNail;

	ExoSimplePlayerView mExoPlayer;
	/**
	 * When true, binding the video row may start playback, as checked in goBindVideoView.
	 */
	boolean mIsLoadingVideo;
	Bitmap mBlurBitmap;
	long mLastPlayPosition = -1;
	private Handler mHandler = new Handler();
	boolean mIsFirstReady = true;

	public ReplyAdapter(Activity context, ArrayList<ReplyInfo> replyItem,
						BattleItemInfo battleItemInfo, boolean isMyPage, boolean isProfilePopup) {
		mContext = context;
		mItems = replyItem;
		mBattleItemInfo = battleItemInfo;
		mIsMyPage = isMyPage;
		mIsProfilePopup = isProfilePopup;

		// This uses integer arithmetic, so the result is truncated. For example, a 1080px screen
		// at density 3 gives 18dp = 54px, so (1080 - 54) * 7 / 10 = 718.
		mRowHeight = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 18.0)) * 7 / 10;

		// Stillcut loads through these options: they are cached in memory, show the loading
		// drawable until the image is ready, and decode at ARGB_8888.
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
		builder.cacheInMemory(true);
		builder.showImageOnLoading(R.drawable.bg_loading_image);
		builder.bitmapConfig(Bitmap.Config.ARGB_8888);
		mDisplayImageOptions = builder.build();
	}

	public void setTopLayoutHeight(int height) {
		mVideoLayoutHeight = height;
	}

	public BattleItemInfo getBattleItemInfo() {
		return mBattleItemInfo;
	}


	@Override
	public int getItemCount() {
		// The list is read without a null check, so the constructor must receive a non-null list.
		return mItems.size();
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The item is read before the holder type is checked, so the position must be valid in
		// mItems for the video row too.
		final ReplyInfo replyItem = mItems.get(position);
		if (holder instanceof VideoViewHolder) {
			VideoViewHolder videoHolder = (VideoViewHolder) holder;
			goBindVideoView(videoHolder);
		} else {
			MessageViewHolder topicHolder = (MessageViewHolder) holder;
			goBindView(position, replyItem, topicHolder);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// view type 88 is the video row
		if(viewType == 88){
			View videoView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_play, viewGroup, false);
			return new VideoViewHolder(videoView);
		} else {
			View messageView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_video_play_reply, viewGroup, false);
			return new MessageViewHolder(messageView);
		}
	}

	private void goBindVideoView(VideoViewHolder holder) {
		// Prevents RecyclerView from handing this holder's views to another position.
		holder.setIsRecyclable(false);

		// The stillcut loads asynchronously; the listener receives this adapter and the holder to
		// apply the result.
		ImageLoader.getInstance().loadImage(mBattleItemInfo.getStillcut(),
				mDisplayImageOptions, new StillcutLoadingListener(this, holder));

		// Only an empty URL falls back to the default avatar here; unlike message rows, a URL
		// ending in "null" is not checked.
		if (!TextUtils.isEmpty(mBattleItemInfo.getProfile_img())) {
			Glide.with(mContext)
					.load(mBattleItemInfo.getProfile_img())
					.apply(new RequestOptions().override(100, 100))
					.into(holder.profileImage);
		} else {
			Glide.with(mContext)
					.load("https://cdn.app.example/up/default.png")
					.apply(new RequestOptions().override(100, 100))
					.into(holder.profileImage);
		}

		holder.nicknameText.setText(mBattleItemInfo.getNickname());
		holder.nicknameText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.goProfile(mContext, mBattleItemInfo.getUser_idx());
			}
		});

		holder.profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.goProfile(mContext, mBattleItemInfo.getUser_idx());
			}
		});

		// Hides the follow icon on the user's own battle item; INVISIBLE keeps its space in the
		// layout. getUser_idx must not be null, or equals throws.
		if(mBattleItemInfo.getUser_idx().equals(AppConfig.MarkStore.getUserIdx(mContext))){
			holder.followImage.setVisibility(View.INVISIBLE);
		}
		// The literal comes first, so a null followed flag shows the "off" icon instead of
		// throwing.
		if("Y".equals(mBattleItemInfo.getFollowed_yn())){
			holder.followImage.setImageResource(R.drawable.icon_today_follow_on);
		}
		else{
			holder.followImage.setImageResource(R.drawable.icon_today_follow_off);
		}
		holder.followImage.setOnClickListener(new FollowClickListener(this, holder));

		// Set back to true on every bind of the video row, before playback may be started below.
		mIsFirstReady = true;
		// mExoPlayer must not be null here: releasePlayer sets it to null, and only a new
		// VideoViewHolder assigns it again.
		if (mIsLoadingVideo && !mExoPlayer.a()) {
			mExoPlayer.a(mBattleItemInfo.getVideo(), new VideoPlayerListener(this, holder));
		}

		// Runs once after the next layout pass, since the listener removes itself first. It then
		// fixes the player's height at its measured pixel value, so later layout changes do not
		// resize it.
		mExoPlayer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mExoPlayer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				ViewGroup.LayoutParams playerParams = mExoPlayer.getLayoutParams();
				playerParams.height = mExoPlayer.getHeight();

				mExoPlayer.setLayoutParams(playerParams);
			}
		});

		// The sound listener gets both the adapter and the holder, so it can reach the shared
		// player and this row's icon.
		holder.soundImage.setOnClickListener(new SoundClickListener(this, holder));
	}

	/**
	 * Releases the player, then recycles and clears the bitmaps in the thumbnail and background
	 * image views. With isKeepBlur false, it also recycles mBlurBitmap. Each step has its own try,
	 * so a null view or a drawable that is not a BitmapDrawable only skips that step.
	 */
	public void destroyPlayer(boolean isKeepBlur) {
		releasePlayer();
		try {
			BitmapDrawable drawable = (BitmapDrawable) mIvThumbNail.getDrawable();
			if (drawable != null) {
				Bitmap bm = drawable.getBitmap();
				if (bm != null) {
					bm.recycle();
				}
			}
			mIvThumbNail.setImageBitmap(null);
		} catch (Exception e) {
		}

		try {
			BitmapDrawable drawable = (BitmapDrawable) mIvVideoBack.getDrawable();
			if (drawable != null) {
				Bitmap bm = drawable.getBitmap();
				if (bm != null) {
					bm.recycle();
				}
			}
			mIvVideoBack.setImageBitmap(null);
		} catch (Exception e) {
		}

		try {
			if (!isKeepBlur && mBlurBitmap != null) {
				mBlurBitmap.recycle();
				mBlurBitmap = null;
			}
		} catch (Exception e) {
		}
	}

	public void pausePlayer() {
		// Does nothing once releasePlayer has cleared the field.
		if (mExoPlayer != null)
			mExoPlayer.b();
	}

	public void resumePlayer() {
		if (mExoPlayer != null)
			mExoPlayer.d();
	}

	/**
	 * After this, pausePlayer and resumePlayer do nothing until a new VideoViewHolder stores
	 * another player.
	 */
	public void releasePlayer() {
		if (mExoPlayer != null) {
			mExoPlayer.e();
			mExoPlayer.c();
			mExoPlayer = null;
		}
	}

	private void goBindView(int position, final ReplyInfo replyInfo, MessageViewHolder holder) {
		holder.setIsRecyclable(false);
		// The current user's own reply gets a tinted background and separator lines. Both branches
		// set all three views. The stored user index must not be null.
		if (AppConfig.MarkStore.getUserIdx(mContext).equals(replyInfo.getUserIdx())) {
			holder.mainLayout.setBackgroundColor(Color.parseColor("#defbf3"));
			holder.topLine.setVisibility(View.VISIBLE);
			holder.bottomLine.setVisibility(View.VISIBLE);
		} else {
			holder.mainLayout.setBackgroundColor(Color.TRANSPARENT);
			holder.topLine.setVisibility(View.GONE);
			holder.bottomLine.setVisibility(View.GONE);
		}

		holder.nameText.setText(replyInfo.getUserName());
		// Shows the translated text while the reply is toggled to translate, and the original
		// message otherwise.
		holder.messageText.setText(replyInfo.isTranslate() ? replyInfo.getTranslatedText() : replyInfo.getMessage());
		// Times are relative to the current clock; an empty result hides the time view instead of
		// showing a blank line.
		String time = CommonUtils.getTimeAgo(mContext, System.currentTimeMillis(), replyInfo.getTime());
		if (!TextUtils.isEmpty(time)) {
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(time);
		} else {
			holder.timeText.setVisibility(View.GONE);
		}

		// An empty URL or one ending in "null" loads the default avatar at the same 100x100 size.
		if (!TextUtils.isEmpty(replyInfo.getProfileImgUrl())) {
            if(!replyInfo.getProfileImgUrl().endsWith("null")){
                Glide.with(mContext)
                        .load(replyInfo.getProfileImgUrl())
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.profileImage);
            }
            else{
                Glide.with(mContext)
                        .load("https://cdn.app.example/up/default.png")
                        .apply(new RequestOptions().override(100, 100))
                        .into(holder.profileImage);
            }
		} else {
			Glide.with(mContext)
					.load("https://cdn.app.example/up/default.png")
					.apply(new RequestOptions().override(100, 100))
					.into(holder.profileImage);
		}
		holder.countryImage.setImageDrawable(com.sithagi.countrycodepicker.CountryFinder.getFlagDrawable(mContext, replyInfo.getCountry()));
		holder.profileImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					// Passes the position captured at bind time, not the holder's current adapter
					// position.
					clickListener.onItemClick(holder.profileImage, position, replyInfo);
				}
			}
		});

		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long presses act only on other users' replies. Returning false for the user's
				// own reply leaves the event unconsumed. Returning true consumes it even when no
				// listener is set.
				if (!AppConfig.MarkStore.getUserIdx(mContext).equals(replyInfo.getUserIdx())) {
					if (clickListener != null) {
						clickListener.onItemLongClick(holder.itemView, position, replyInfo);
					}
					return true;
				} else {
					return false;
				}
			}

		});

		holder.replyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onItemClick(holder.replyText, position, replyInfo);
				}
			}
		});

		// findViewById returns null when the layout has no btn_translate view, so the translate
		// button is optional.
		if (holder.translateButton != null) {
			if (replyInfo.isTranslate()) {
				holder.translateButton.setImageResource(R.drawable.icn_translator_default_on);
			} else {
				holder.translateButton.setImageResource(R.drawable.icn_translator_default);
			}

			holder.translateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						// Passes the opposite of the current state. The adapter does not change
						// replyInfo here, so the icon and text only change on a later bind.
						clickListener.onTranslateClick(holder.translateButton, position, replyInfo, !replyInfo.isTranslate());
					}
				}
			});
		}
	}

	public void setOnItemClickListener(ReplyActionListener itemClickListener) {
		this.clickListener = itemClickListener;
	}

	public interface ReplyActionListener {
		void onItemClick(View view, int position, ReplyInfo replyInfo);

		void onItemLongClick(View view, int position, ReplyInfo replyInfo);

		void onTranslateClick(View view, int position, ReplyInfo replyInfo, boolean isTranslate);

		void onVideoStart();

		void onVideoStop();
	}

	/**
	 * 댓글
	 */
	class MessageViewHolder extends RecyclerView.ViewHolder {
		ImageView profileImage;
		ImageView countryImage;
		TextView nameText;
		TextView messageText;
		TextView timeText;
		TextView replyText;
		View topLine;
		View bottomLine;
		AppCompatImageButton translateButton;
		LinearLayout mainLayout;

		public MessageViewHolder(View itemView) {
			super(itemView);
			profileImage = (ImageView) itemView.findViewById(R.id.iv_img);
			countryImage = (ImageView) itemView.findViewById(R.id.iv_country);
			nameText = (TextView) itemView.findViewById(R.id.tv_name);
			messageText = (TextView) itemView.findViewById(R.id.tv_message);
			timeText = (TextView) itemView.findViewById(R.id.tv_time);
			replyText = (TextView) itemView.findViewById(R.id.tv_reply);
			topLine = itemView.findViewById(R.id.view_top_line);
			bottomLine = itemView.findViewById(R.id.view_bottom_line);
			translateButton = (AppCompatImageButton) itemView.findViewById(R.id.btn_translate);
			mainLayout = (LinearLayout) itemView.findViewById(R.id.layout_main);
		}
	}

	/**
	 * 비디오
	 */
	class VideoViewHolder extends RecyclerView.ViewHolder {
		ImageView thumbnailImage;
		ImageView videoBackImage;
		ImageView soundImage;

		ImageView profileImage;
		ImageView followImage;
		TextView nicknameText;

		/**
		 * Sizes the video frame to (screen width - 20dp) * 7 / 10. For example, 1080px at density
		 * 3 gives (1080 - 60) * 7 / 10 = 714. The cast requires the frame's parent to be a
		 * LinearLayout.
		 */
		public VideoViewHolder(View itemView) {
			super(itemView);

			thumbnailImage = (ImageView) itemView.findViewById(R.id.iv_thumbnail);
			videoBackImage = (ImageView) itemView.findViewById(R.id.iv_video_back);
			FrameLayout videoLayout = (FrameLayout) itemView.findViewById(R.id.layout_video);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoLayout.getLayoutParams();
			layoutParams.height = (CommonUtils.getScreenWidth(mContext) - CommonUtils.dpToPx(mContext, 20.0)) * 7 / 10;
			videoLayout.setLayoutParams(layoutParams);

			// Tears down the previously stored player and images, keeping the blur bitmap, before
			// this row's player replaces the shared field.
			destroyPlayer(true);
			mExoPlayer = (ExoSimplePlayerView) itemView.findViewById(R.id.player_view);
			soundImage = (ImageView) itemView.findViewById(R.id.iv_sound);

			profileImage = (ImageView) itemView.findViewById(R.id.iv_profile_img);
			followImage = (ImageView) itemView.findViewById(R.id.iv_follow);
			nicknameText = (TextView) itemView.findViewById(R.id.tv_profile_nickname);
		}
	}

}
