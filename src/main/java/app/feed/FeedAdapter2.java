/*
 * Binds a list of IdolFileInfo entries into feed rows, each showing a Glide-loaded image and, for
 * entries whose type is "video", an inline ExoSimplePlayerView managed by FeedViewHolder.
 * startPlayback waits for the next layout pass and then prepares the player. When the player
 * reports ready, the holder hides the thumbnail, applies the adapter-wide soundVolume and starts a
 * Handler loop that moves the progress bar. pause, resume and setVolume act on that holder's
 * player. onViewDetachedFromWindow calls release, which logs watch time and drops the player
 * reference. The speaker toggle in each row writes the shared soundVolume and reports it through
 * FeedListener.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ImageZoomHelper;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.alvevik.cardstack.ExoSimplePlayerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

public class FeedAdapter2 extends ParallaxRecyclerAdapter<IdolFileInfo>{
	private Context context;
	private ArrayList<IdolFileInfo> files;
	private FeedListener listener;
	private int screenWidth;
	private int itemHeight;
	private ImageZoomHelper activityHelper;
	private RecyclerView recyclerView;
	/**
	 * Shared by every row: 0 means muted and 1 means sound on. It starts muted, is toggled by the
	 * speaker icon in bindItem, and is passed to preparePlayer and applied again in onReady.
	 */
	private float soundVolume = 0f;

	public interface FeedListener {
		void onItemClick(View view, int position, IdolFileInfo file);
		void onVolumeChanged(float volume);
	}

	// Initialize the dataset of the Adapter
	public FeedAdapter2(Context context, ArrayList<IdolFileInfo> files, RecyclerView recyclerView) {
		super(files);
		new ColorDrawable(Color.parseColor("#EABCC1"));
		new ColorDrawable(Color.parseColor("#BCC2C1"));
		new ColorDrawable(Color.parseColor("#E0E8EB"));
		new ColorDrawable(Color.parseColor("#A39995"));
		new ColorDrawable(Color.parseColor("#A9ABA8"));
		new ColorDrawable(Color.parseColor("#DACBB7"));
		new ColorDrawable(Color.parseColor("#D2CBC4"));
		new ColorDrawable(Color.parseColor("#F6F6E3"));
		new ColorDrawable(Color.parseColor("#B7C9D8"));
		new ColorDrawable(Color.parseColor("#D2B8C4"));
		new ColorDrawable(Color.parseColor("#9BA9A6"));
		new ColorDrawable(Color.parseColor("#B5CDC8"));
		new ColorDrawable(Color.parseColor("#BEBFAA"));
		this.context = context;
		this.files = files;
		this.recyclerView = recyclerView;
		this.screenWidth = CommonUtils.getScreenWidth(context);

		// Rows start square. The holder constructor gives rowsLayout this height, and it stays
		// that way until resizePlayer computes a height from the media size.
		this.itemHeight = this.screenWidth;
		// The constructor needs an Activity context, because this cast would otherwise throw;
		// startPlayback casts the same context again to reach runOnUiThread.
		activityHelper = new ImageZoomHelper((Activity) this.context);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	private Comparator<RankingInfo> comparator = new Comparator<RankingInfo>(){
		@Override
		public int compare(RankingInfo d1, RankingInfo d2) {
			return d1.getRank() < d2.getRank() ? -1 : d1.getRank() == d2.getRank() ? 0 :1;
		}
	};

	/**
	 * This is an inner, non-static class, so every holder reads the adapter's screenWidth,
	 * itemHeight, context, recyclerView and soundVolume directly.
	 */
	public class FeedViewHolder extends RecyclerView.ViewHolder {
		AppCompatImageButton playButton;
		ExoSimplePlayerView playerView;
		LinearLayout rowsLayout;
		LinearLayout rootLayout;
		ImageView thumbnail;
		ProgressBar loadingBar;
		ProgressBar progressBar;
		ImageView speakerIcon;

		/**
		 * Set by resizePlayer when the width or height is -1. startPlayback then asks the player
		 * for a video-size callback, so that resizePlayer can run again with the real size.
		 */
		boolean aspectUnknown;
		String videoUrl, postId;
		/**
		 * When true, onReady pauses the player as soon as it has been prepared.
		 */
		private boolean autoPlay;
		/**
		 * Keeps startPlayback from running twice for one binding. bindItem clears it, and so do
		 * the layout listener (when the player is gone) and the catch block.
		 */
		private boolean playRequested;
		private PlaybackHandler handler = new PlaybackHandler();
		/**
		 * Makes the first onReady after each setSource record the start time, reset loopCount and
		 * report the content once; later onReady calls skip that block.
		 */
		private boolean statsSent;
		/**
		 * -1 means no timed session is open, and release logs only when a start time has been
		 * stored.
		 */
		private long playStartMillis = -1;
		/**
		 * Counted up by onEnded, reset to 0 on the first onReady for a source, and sent with the
		 * play-view log in release.
		 */
		private long loopCount = 0;

		private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				boolean ret = false;
				boolean down = (motionEvent.getAction() &MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN ||
						(motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN ||
						(motionEvent.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_MOVE;
				if (view == playerView) {
					ret = down;
				}

				if(activityHelper.onTouchEvent(motionEvent)) {
					recyclerView.requestDisallowInterceptTouchEvent(true);
				}

				return ret;
			}
		};

		public FeedViewHolder(View v){
			super(v);
			speakerIcon = (ImageView)v.findViewById(R.id.iv_speaker);
			thumbnail = (ImageView) v.findViewById(R.id.iv_img_left);
			rootLayout = (LinearLayout) v.findViewById(R.id.layout_root);
			rowsLayout = (LinearLayout) v.findViewById(R.id.layout_rows);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowsLayout.getLayoutParams();
			// Applies the square starting height before any media size is known.
			params.height = itemHeight;
			rowsLayout.setLayoutParams(params);
			playerView = (ExoSimplePlayerView) v.findViewById(R.id.player_view_left);
			loadingBar = (ProgressBar)v.findViewById(R.id.prograss_left);
			progressBar = (ProgressBar)v.findViewById(R.id.progress_video);
			playButton = (AppCompatImageButton) v.findViewById(R.id.btn_play);
		}

		/**
		 * Sizes rowsLayout to the screen width while keeping the media's aspect ratio. Landscape
		 * example: 1920x1080 on a 1080-pixel screen gives 1080*1080/1920 = 607. Portrait example:
		 * 1080x1920 gives an aspect of 1.78, which is capped at 1.3333334, so the height is
		 * 1080*1.3333334 = 1440.
		 */
		public void resizePlayer(int width, int height, boolean tookEffect) {
			int calcHeight = -1;
			if(width != -1 && height != -1) {
				if(width >= height) {
					calcHeight = (height * screenWidth)/width;
				}
				else {
					float aspect = (float)height / (float)width;
					if(aspect > 1.3333334f) {
						aspect = 1.3333334f;
					}
					calcHeight = (int)(screenWidth * aspect);
				}
				aspectUnknown = false;
			}
			else {
				aspectUnknown = true;
			}

			// calcHeight stays -1 when the size is unknown, so the row keeps its previous height.
			if(calcHeight != -1) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rowsLayout.getLayoutParams();
				// Skips setLayoutParams when the height is unchanged, which avoids a needless
				// layout request.
				if(params.height != calcHeight) {
					params.height = calcHeight;
					rowsLayout.setLayoutParams(params);
				}

				// bindItem passes tookEffect as false because no player has been prepared yet; the
				// onVideoSize callback passes true so the player view is resized as well.
				if(playerView != null && tookEffect) {
					playerView.updateVideoSize(screenWidth, calcHeight, width, height);
				}
			}
		}

		/**
		 * Ends a playback session. If a session was timed, it logs the total length and the
		 * watched seconds. Example: a 30000 ms video stopped 12.5 s after ready is logged as
		 * "30.00" and "12.50" with the loop count. It then stops, releases and detaches the player
		 * and shows the thumbnail again.
		 */
		public void release() {
			if(playerView != null) {
				try {
					long stopMillis = System.currentTimeMillis();
					if(playStartMillis > -1 && !TextUtils.isEmpty(postId)) {
						double playSec = (double)(stopMillis - playStartMillis) / 1000.0;
						double totalSec = (double)playerView.getDuration() / 1000.0;
						AnalyticsHelper.getInstance(context).logPlayView("POST", postId,
								String.format(Locale.US, "%.02f", totalSec),
								String.format(Locale.US, "%.02f", playSec),
								"" + loopCount,
								"feed");
						// Resetting this stops a second release call from logging the same
						// session.
						playStartMillis = -1;
					}
				}
				catch (Exception e) {
				}

				playerView.stop();
				playerView.release();
				playerView.setVisibility(View.GONE);
				thumbnail.setVisibility(View.VISIBLE);
				playerView.setOnClickListener(null);
				playerView.setPlayer(null);
				// With the reference gone, later onReady and layout callbacks skip their player
				// work, and bindItem looks the view up again with findViewById.
				playerView = null;
			}

			if(loadingBar != null) {
				loadingBar.setVisibility(View.GONE);
			}
		}

		public View getRowsLayout() {
			return rowsLayout;
		}

		public String getVideoUrl() {
			return videoUrl;
		}

		public boolean isPlayRequested() {
			return playRequested;
		}

		public void pause() {
			if(playerView != null)
				playerView.pause();
			// Removing the pending message ends the progress-bar loop while paused.
			handler.removeMessages(0);
		}

		/**
		 * The icon shows "on" only when the volume is exactly 1. This changes only this player and
		 * icon, not the shared soundVolume.
		 */
		public void setVolume(float volume){
			if(volume == 1)
			{
				speakerIcon.setImageResource(R.drawable.icn_music_on_feed);
				playerView.setVolume(volume);
			}
			else
			{
				speakerIcon.setImageResource(R.drawable.icn_music_off_feed);
				playerView.setVolume(volume);
			}
		}

		/**
		 * Runs the setup on the UI thread. Preparation is deferred to the first global layout pass
		 * so the player view is laid out before preparePlayer is called.
		 */
		public void startPlayback() {
			if(playRequested) {
				return;
			}
			playRequested = true;

			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						loadingBar.setVisibility(View.VISIBLE);
						playerView.setVisibility(View.VISIBLE);
						playButton.setVisibility(View.GONE);

						final ViewTreeObserver observer = playerView.getViewTreeObserver();
						playerView.setIsVideoPlay(true);
						// Only when resizePlayer had no width and height for this item.
						if (aspectUnknown) {
							playerView.setUseVideoSizeCallback(true);
						}
						playerView.setInterceptTouchEventView(recyclerView);
						observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
							boolean bFirst = true;

							@Override
							public void onGlobalLayout() {
								// The listener is removed after the first pass. bFirst keeps
								// any later layout passes from starting playback again.
								if (!bFirst) {
									return;
								}
								bFirst = false;

								// The holder was released before layout happened, so the flag is
								// cleared to let playback be requested again.
								if (playerView == null) {
									playRequested = false;
									recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
									return;
								}

								playerView.preparePlayer(videoUrl, new ExoSimplePlayerView.PlaybackListener() {
									@Override
									public void onVideoSize(int width, int height, float pixel) {
										resizePlayer(width, height, true);
									}

									@Override
									public void onBuffering() {

									}

									@Override
									public void onUnknownState() {

									}

									@Override
									public void onEnded() {
										loopCount++;
									}

									@Override
									public void onReady() {
										// Shows the video in place of the thumbnail. The progress
										// bar's maximum is set to the duration in milliseconds,
										// and the progress loop is restarted.
										if (playerView != null) {
											playerView.setVolume(soundVolume);
											thumbnail.setVisibility(View.GONE);
											loadingBar.setVisibility(View.GONE);
											if (progressBar != null) {
												progressBar.setMax((int)playerView.getDuration());
												handler.removeMessages(0);
												handler.sendEmptyMessage(0);
											}
										}
										// Runs after the progress loop has started, so pause then
										// removes the message it just queued.
										if (autoPlay) {
											pause();
										}
										if (!statsSent) {
											playStartMillis = System.currentTimeMillis();
											loopCount = 0;
											statsSent = true;
											CommonUtils.reportContent(context, postId, 1);
										}
									}

									@Override
									public void onIdle() {

									}
								}, true, soundVolume);

								// Removing the listener after one run is paired with bFirst, so
								// one request prepares the player only once.
								playerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
							}
						});
					}
					catch (Exception e) {
						// Any exception thrown while setting up the views clears the flag, so a
						// later startPlayback call can retry.
						playRequested = false;
					}
				}
			});
		}

		public void resume() {
			if(playerView != null)
				playerView.play();
			// Removing the message first keeps exactly one chain of progress messages running.
			handler.removeMessages(0);
			handler.sendEmptyMessage(0);
		}

		public void setAutoPlay(boolean autoPlay) {
			this.autoPlay = autoPlay;
		}

		public void setPlayRequested(boolean playRequested) {
			this.playRequested = playRequested;
		}

		public void setSource(String videoUrl, String postId) {
			this.videoUrl = videoUrl;
			this.postId = postId;
			// Re-arms the once-per-source statistics in onReady.
			statsSent = false;
		}

		/**
		 * Runs on the thread that built the holder. It updates the progress bar every 100 ms and
		 * stops rescheduling once playerView is null or getPlayWhenReady() returns false.
		 */
		private class PlaybackHandler extends Handler {
			public PlaybackHandler() {
			}

			@Override
			public void handleMessage(Message msg) {
				if(playerView != null && playerView.getPlayWhenReady()) {
					try {
						progressBar.setProgress((int)playerView.getCurrentPosition());
					}
					catch (Exception e) {
					}
					// Reschedules itself every 100 ms for as long as the player is set to play
					// when ready.
					sendEmptyMessageDelayed(0, 100);
				}
			}
		}
	}


	@Override
	public int getItemCount(ParallaxRecyclerAdapter adapter) {
		// A null list counts as empty.
		return files == null ? 0 : files.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, ParallaxRecyclerAdapter adapter, int position) {
		final IdolFileInfo file = files.get(position);
		// The cast holds because onCreateViewHolder only creates FeedViewHolder instances.
		bindItem(position, file, (FeedViewHolder) holder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.row_post_view, parent, false);
		return new FeedViewHolder(v);
	}

	private void bindItem(final int position, final IdolFileInfo col, FeedViewHolder holder) {
		String resUrl = "";
		// Stops RecyclerView from reusing this holder for other positions, so a row's player,
		// source and listeners stay with the item they were bound to.
		holder.setIsRecyclable(false);
		if ("video".equals(col.getType())) {
			// For a video, the stream is host plus path and the thumbnail is host plus cover
			// image. For other entries, host plus path is the image itself.
			final String videoUrl = col.getHost() + col.getPath();

			resUrl = col.getHost() + col.getCover_img();

			holder.setSource(videoUrl, col.getIdx());
			// Clears any earlier request so startPlayback can run for this binding.
			holder.setPlayRequested(false);
			holder.resizePlayer(col.getWidth(), col.getHeight(), false);
			// release sets playerView to null, so a rebound holder finds the view again here.
			if (holder.playerView == null) {
				holder.playerView = (ExoSimplePlayerView) holder.itemView.findViewById(R.id.player_view_left);
			}
			holder.playerView.setOnPlayerClickListener(new ExoSimplePlayerView.ClickListener() {
				@Override
				public void onClick2() {
					if (listener != null) {
						// Clicks report the position captured at bind time and pass a null view.
						listener.onItemClick(null, position, col);
					}
				}

				@Override
				public void onLongClick2() {

				}
			});

			holder.playButton.setVisibility(View.VISIBLE);
			holder.playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (listener != null) {
						listener.onItemClick(null, position, col);
					}
				}
			});

			holder.speakerIcon.setVisibility(View.VISIBLE);
			// The icon follows the shared soundVolume, so rows bound after a toggle match it.
			if(soundVolume == 1)
				holder.speakerIcon.setImageResource(R.drawable.icn_music_on_feed);
			else
				holder.speakerIcon.setImageResource(R.drawable.icn_music_off_feed);
			holder.speakerIcon.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View view) {
					// Toggles between 0 and 1 and updates only this row's icon. No player is
					// changed here; the new value goes to the listener and is used by later
					// preparePlayer and onReady calls.
					if(soundVolume == 1) {
						holder.speakerIcon.setImageResource(R.drawable.icn_music_off_feed);
						soundVolume = 0;
					}
					else {
						holder.speakerIcon.setImageResource(R.drawable.icn_music_on_feed);
						soundVolume = 1;
					}
					if (listener != null) {
						listener.onVolumeChanged(soundVolume);
					}
					AnalyticsHelper.getInstance(context).logEvent("feed_sound_click");
				}
			});

		} else {
			resUrl = col.getHost() + col.getPath();

			// With a null postId, release never logs a play view for image rows.
			holder.setSource(null, null);
			holder.resizePlayer(col.getWidth(), col.getHeight(), false);
			if (holder.playerView != null) {
				holder.playerView.setVisibility(View.GONE);
			}
			holder.playButton.setVisibility(View.GONE);
			holder.speakerIcon.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(resUrl)) {
			// The drawable is set by hand in onResourceReady. Because onLoadFailed and
			// onResourceCleared do nothing, a failed load leaves the thumbnail's current image in
			// place.
			Glide.with(context).load(resUrl).into(new CustomViewTarget<ImageView, Drawable>(holder.thumbnail) {
				@Override
				public void onLoadFailed(@Nullable Drawable errorDrawable) {
				}

				@Override
				protected void onResourceCleared(@Nullable Drawable placeholder) {
				}

				@Override
				public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
					try {

						int width = resource.getIntrinsicWidth();
						int height = resource.getIntrinsicHeight();
						Log.e("acme.feed", "img = " + width + " / " + height);
						if (height > width) {
							holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
						} else {
							holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
						}
						holder.thumbnail.setImageDrawable(resource);
					} catch (Exception e) {
					}
				}
			});
		}

		holder.thumbnail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(null, position, col);
				}
			}
		});

		// The first row has no top padding and, when transitions are enabled on API 21 and up, the
		// shared-element name. Every other row gets 11 dp of top padding and has the name cleared,
		// so at most one bound view carries it.
		if (position == 0) {
			if (transitionEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.thumbnail.setTransitionName("image_transition");
			}

			holder.rootLayout.setPadding(0, 0, 0, 0);

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				holder.thumbnail.setTransitionName(null);
			}

			holder.rootLayout.setPadding(0, CommonUtils.dpToPx(context, 11.0), 0, 0);
		}
	}

	@Override
	public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
		super.onDetachedFromRecyclerView(recyclerView);
	}

	@Override
	public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
		// Releasing here means a row that scrolls off screen stops its player and logs its watch
		// time.
		if(holder != null && holder instanceof FeedViewHolder) {
			((FeedViewHolder)holder).release();
		}
		super.onViewDetachedFromWindow(holder);
	}

	/**
	 * Read only while binding position 0, so it must be set before that row is bound to take
	 * effect.
	 */
	private boolean transitionEnabled;
	public void setTransitionEnabled(boolean transitionEnabled) {
		this.transitionEnabled = transitionEnabled;
	}

	public void setListener(FeedListener listener) {
		this.listener = listener;
	}

}
