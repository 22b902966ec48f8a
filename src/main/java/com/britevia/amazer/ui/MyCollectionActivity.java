/*
 * Shows the user's collected posts in a vertical feed that can be filtered by artist through a
 * horizontal picker, and drives inline video playback as the feed scrolls. onCreate wires both
 * RecyclerViews, their endless-scroll listeners and the scroll callbacks, then starts loadPosts
 * and loadArtists. Each loader appends parsed server JSON to its backing list and tells its
 * EndlessScrollListener when a request has finished. Every scroll runs autoPlayVisibleVideos,
 * which measures how much of each visible post's content view lies inside the list and, in
 * auto-play mode, starts at most one video on a background HandlerThread. A three-second idle
 * timer then reveals input layouts. The picker's first entry is a synthetic "All" row whose count
 * is kept in step with single-post removals, and selectedArtist is null whenever that row is
 * chosen.
 */
package com.britevia.amazer.ui;

import paging.EndlessScrollListener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.data.BaseData;
import com.britevia.amazer.data.retrofit.IdolChannelInfo;
import com.britevia.amazer.data.retrofit.IdolFileInfo;
import com.britevia.amazer.data.retrofit.IdolPostInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.feed.ArtistSelectAdapter;
import app.feed.FeedAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MyCollectionActivity extends ApiBaseActivity implements View.OnClickListener {

	/**
	 * Top bar that onScrolled slides up; its translation stays between -headerOffset and 0.
	 */
	private ConstraintLayout returnLayout;

	private RecyclerView postList;
	private FeedAdapter postAdapter;
	private LinearLayoutManager layoutManager;
	/**
	 * Backing list shared with postAdapter; loadPosts appends to it and the removal callback
	 * removes from it, each followed by notifyDataSetChanged.
	 */
	private ArrayList<BaseData> posts;

	private RecyclerView artistList;
	private ArtistSelectAdapter artistAdapter;
	/**
	 * After loadArtists(0), index 0 holds the synthetic "All" entry and server entries follow,
	 * which is why max sizes and counts subtract or adjust for one extra row.
	 */
	private ArrayList<IdolChannelInfo> artists;

	/**
	 * Paging state for each list: the loaders call setLoaded when a request ends and setMaxCount
	 * once the server has returned everything.
	 */
	private EndlessScrollListener postLoadMore;
	private EndlessScrollListener artistLoadMore;

    /**
     * Accumulated vertical scroll, clamped at 0; any positive value shows the shadow.
     */
    private long scrollOffset;
    private ImageView shadowView;

	/**
	 * Artist filter of the current post query, "all" when none is selected; onLoadMore reuses it
	 * for later pages.
	 */
	private String artistIdx;

	/**
	 * Refreshed in onCreate and onResume; the play runnable reads both to decide whether playback
	 * may start.
	 */
	private boolean onWifi;
	private int viewType;

	/**
	 * Created lazily by autoPlayVisibleVideos and quit in onDestroy; play requests run on its
	 * looper.
	 */
	private HandlerThread workerThread;
	private Handler workerHandler;
	/**
	 * Null while the "All" entry is chosen; otherwise the picked entry of artists, whose item
	 * count is decremented when one of its posts is removed.
	 */
	private IdolChannelInfo selectedArtist;

	/**
	 * Header height in pixels (50dp) set in onCreate; headerTranslation is the current slide of
	 * returnLayout.
	 */
	private int headerOffset;
	private int headerTranslation = 0;

    /**
     * autoPlay selects between the single-player and every-player branches of
     * autoPlayVisibleVideos; videoOnly skips URLs not ending in .mp4; visibleRatio is the
     * percentage of a content view that must lie inside the list to play.
     */
    private boolean autoPlay = true;
    private boolean videoOnly = false;
    private float visibleRatio = 80f;

    /**
     * Plays posted to workerHandler; they are removed from its queue before a new play is posted,
     * so an older, still queued play does not run after a newer one.
     */
    private List<Runnable> pendingPlays = new ArrayList<Runnable>();

	/**
	 * Registered in onCreate for three local broadcast actions and unregistered at the start of
	 * onDestroy; it reads each action's extras, with -1 as the default for missing counts.
	 */
	private BroadcastReceiver changeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
				String follow_yn = intent.getStringExtra("followyn");
				String useridx = intent.getStringExtra("userIdx");

				if (!TextUtils.isEmpty(follow_yn) && !TextUtils.isEmpty(useridx)) {

				}
			} else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
				String likeYn = intent.getStringExtra("like_yn");
				String contentIdx = intent.getStringExtra("content_idx");
				int contentLikeCount = intent.getIntExtra("like_count", -1);

				if (!TextUtils.isEmpty(likeYn) && !TextUtils.isEmpty(contentIdx)) {

				}
			} else if ("com.britevia.amazer.ACTION_REPLY_CHANGE".equals(intent.getAction())) {
				int replyCount = intent.getIntExtra("count", -1);
				String contentIdx = intent.getStringExtra("content_idx");

				if (replyCount != -1 && !TextUtils.isEmpty(contentIdx)) {

				}
			}
		}
	};

	/**
	 * Asks the server to remove every collected post behind a progress dialog; on success a
	 * confirmation dialog closes the activity whether it is clicked or cancelled, while a failure
	 * only hides the progress.
	 */
	private void deleteAllCollections() {
		showProgressDialog();
		requestAPI(mRestrulApiService.getApi().removeAllCollectionArtists(),
				new ApiResponseListener() {
					@Override
					public void onResponseFail(int responseCode, String message, String body) {
						dismissProgressDialog();
					}

					@Override
					public void onResponseSuccess(JsonObject response) {
						dismissProgressDialog();
						ConfirmDialog confirmDialog = new ConfirmDialog(MyCollectionActivity.this, getString(R.string.my_collection_delete_all_success), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						}, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								finish();
							}
						});
						confirmDialog.show();
					}
				});

	}
	/**
	 * Loads the collected artists. An offset of 0 rebuilds the list with a checked "All" entry
	 * first; any other offset only appends, and the offset is not sent with the request.
	 */
	private void loadArtists(int offset) {

		if (offset == 0) {
			artists.clear();

			IdolChannelInfo artist = new IdolChannelInfo();
			artist.setName(getString(R.string.my_collection_all));
			artist.isCheck = true;
			artists.add(artist);
			artistAdapter.notifyDataSetChanged();
		}

		requestAPI(mRestrulApiService.getApi().getCollectionArtists(),
				new ApiResponseListener() {
					@Override
					public void onResponseFail(int responseCode, String message, String body) {
						artistLoadMore.setLoaded();
					}

					@Override
					public void onResponseSuccess(JsonObject response) {

						JsonElement jsonResult = getJsonData(response);

						if (jsonResult != null && jsonResult.isJsonObject()) {

							JsonObject dataObject = jsonResult.getAsJsonObject();
							// The server total becomes the "All" entry's count; a value that
							// cannot be read as a long is ignored and leaves the count as it was.
							if (dataObject.has("total") && !dataObject.get("total").isJsonNull()) {
								try {
									long count = dataObject.get("total").getAsLong();
									artists.get(0).setItems(count);
								} catch (Exception ignore) {
								}
							}

							if (dataObject.has("collections")) {
								JsonElement dataList = dataObject.get("collections");
								if (dataList != null && dataList.isJsonArray()) {
									Iterator<JsonElement> iterator = dataList.getAsJsonArray().iterator();
									Gson gson = new Gson();
									while (iterator.hasNext()) {
										IdolChannelInfo responseData = gson.fromJson(iterator.next(), IdolChannelInfo.class);
										if (responseData != null) {
											artists.add(responseData);
										}
									}
									// The max count leaves out the synthetic entry: "All" plus 4
									// artists reports 4.
									artistLoadMore.setMaxCount(artists.size() - 1);
									artistAdapter.notifyDataSetChanged();
								}
							}

						}

						// On a first load the header shows "All" and the server total, replacing
						// whatever onCreate displayed.
						if (offset == 0) {
							showArtistHeader(artists.get(0).getName(), artists.get(0).getItems() + "");
						}
						// setLoaded runs on both success and failure so the scroll listener can
						// request again.
						artistLoadMore.setLoaded();
					}
				});

	}

	/**
	 * Fetches a page of 20 collected posts for artistIdx, starting after postIdx, and appends them
	 * to posts.
	 */
	private void loadPosts(String artistIdx, String postIdx) {

		this.artistIdx = artistIdx;

		if (this.artistIdx == null) {
			this.artistIdx = "all";
		}

		// A null postIdx means a fresh load: the list is emptied, paging starts over (an earlier
		// artist's end no longer applies) and a progress dialog shown. Load-more passes a post idx
		// so rows are appended without the dialog.
		if (postIdx == null) {
			posts.clear();
			postLoadMore.reset();
			postAdapter.notifyDataSetChanged();
			showProgressDialog();
		}

        // The page size 20 here has to match the 20 in the end-of-data check below.
        requestAPI(mRestrulApiService.getApi().getCollectionArtist(this.artistIdx, postIdx, 20),
                new ApiResponseListener() {
                    @Override
                    public void onResponseFail(int responseCode, String message, String body) {
                        postLoadMore.setLoaded();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onResponseSuccess(JsonObject response) {

                        JsonElement jsonResult = getJsonData(response);

                        if (jsonResult != null && jsonResult.isJsonArray()) {

                            JsonArray dataArray = jsonResult.getAsJsonArray();

                            Iterator<JsonElement> iterator = dataArray.iterator();
                            Gson gson = new Gson();
                            while (iterator.hasNext()) {
                                IdolPostInfo responseData = gson.fromJson(iterator.next(), IdolPostInfo.class);
                                if (responseData != null) {
                                    // Relative profile image paths get the CDN base prefixed;
                                    // paths that already start with it are left alone, so a post
                                    // is never prefixed twice.
                                    if (!TextUtils.isEmpty(responseData.getProfile_img())) {
                                        if (!responseData.getProfile_img().startsWith("https://cdn.media.example/up")) {
                                            responseData.setProfile_img("https://cdn.media.example/up" + responseData.getProfile_img());
                                        }
                                    }

                                    // Each file's width and height are copied up from its meta
                                    // object when one exists; files without meta keep their own
                                    // values.
                                    if (responseData.getFileList() != null) {
                                        for (IdolFileInfo file : responseData.getFileList()) {
                                            if (file.getMeta() != null) {
                                                file.setWidth(file.getMeta().getWidth());
                                                file.setHeight(file.getMeta().getHeight());
                                            }
                                        }
                                    }

                                    posts.add(responseData);
                                }
                            }

                            // A short page marks the end: with 40 posts loaded and 13 returned,
                            // setMaxCount(53) caps paging at the current size.
                            if (dataArray.size() < 20) {
                                postLoadMore.setMaxCount(posts.size());
                            }

                            postAdapter.notifyDataSetChanged();
                        }

                        // Runs after any successful response, even one without an array payload,
                        // so paging and the dialog are not left waiting.
                        postLoadMore.setLoaded();
                        dismissProgressDialog();
                    }
                });

    }


	/**
	 * Writes the header's name and count views; callers pass the count already formatted as a
	 * string.
	 */
	private void showArtistHeader(String name, String count) {
		TextView artistNameText = (TextView) findViewById(R.id.tv_artist_name);
		TextView artistCountText = (TextView) findViewById(R.id.tv_count);
		artistNameText.setText(name);
		artistCountText.setText(count);
	}

    @Override
    public void onBackPressed() {
        // Back closes the artist picker first, then the bottom menu, and leaves the activity only
        // when neither is visible.
        if (findViewById(R.id.layout_select_artist).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_select_artist).setVisibility(View.GONE);
        } else if (findViewById(R.id.layout_bottom_menu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Re-evaluates playback for the visible posts; only direction 0 does anything beyond creating
     * the worker thread, and each call in this class passes 0.
     */
    public void autoPlayVisibleVideos(int direction) {

        if (workerThread == null) {
            workerThread = new HandlerThread("DONT_GIVE_UP", 9);
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }

        if (direction == 0) {

            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            // A negative first position means nothing is laid out yet, as with an empty list.
            if (first < 0) return;

            // The list's visible area in screen coordinates, compared below with each content
            // view's screen rect.
            Rect listRect = new Rect();
            postList.getGlobalVisibleRect(listRect);

            if (autoPlay) {
                // Once one holder has been chosen, isAlreadyPlay makes every later visible holder
                // pause, so this branch plays at most one video.
                boolean isAlreadyPlay = false;
                for (int index = first; index <= last; index++) {

                    RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

                    try {

                        final FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;
                        // Holders without a video, including a URL that is the text "null", are
                        // skipped; a holder of another type fails the cast and lands in the outer
                        // catch.
                        if (index < 0 || vh == null || vh.getVideoUrl() == null || vh.getVideoUrl().equalsIgnoreCase("null")) {
                            continue;
                        }

                        if (!vh.getVideoUrl().endsWith(".mp4") && videoOnly) {
                            continue;
                        }

                        int[] location = new int[2];
                        vh.getContentView().getLocationOnScreen(location);
                        Rect rect = new Rect(
                                location[0],
                                location[1],
                                location[0] + vh.getContentView().getWidth(),
                                location[1] + vh.getContentView().getHeight()
                        );

                        // Visible percentage is overlap area over view area. A 1000x500 view whose
                        // top is at 300, inside a list ending at 700, overlaps 1000x400, giving
                        // 80, which meets the default visibleRatio of 80. A zero-sized view
                        // divides 0 by 0 and yields NaN.
                        int totalArea = (rect.right - rect.left) * (rect.bottom - rect.top);
                        int xOverlap = Math.max(0, Math.min(rect.right, listRect.right) - Math.max(rect.left, listRect.left));
                        int yOverlap = Math.max(0, Math.min(rect.bottom, listRect.bottom) - Math.max(rect.top, listRect.top));
                        int intersectionArea = xOverlap * yOverlap;
                        float visibility = (float) intersectionArea / totalArea * 100;

                        // Writing the test as !(>=) rather than < makes a NaN visibility count as
                        // not visible, so that view is paused.
                        if (isAlreadyPlay || !(visibility >= visibleRatio)) {

                            vh.pauseVideo();
                            continue;

                        } else if (visibility >= visibleRatio) {

                            Log.e("feed.autoplay", "position = " + index);
                            Log.e("feed.autoplay", "play start");
                        }

                        isAlreadyPlay = true;

                        try {

                            // Cancels plays still queued for earlier holders so only the newest
                            // request reaches the worker thread.
                            if (pendingPlays.size() > 0) {
                                for (Runnable pending : pendingPlays) {
                                    workerHandler.removeCallbacks(pending);
                                }
                                pendingPlays.clear();
                            }

                            // Runs on the worker thread. viewType 0 allows playback at all times,
                            // viewType 1 only on Wi-Fi, and any other value never plays. A holder
                            // that is already preparing is resumed instead of started again.
                            Runnable playRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (viewType == 0 || (viewType == 1 && onWifi)) {
                                        if (vh.isPreparing()) {
                                            vh.resumeVideo();
                                        } else {
                                            vh.startVideo();
                                        }
                                    }
                                }
                            };
                            workerHandler.post(playRunnable);
                            pendingPlays.add(playRunnable);

                        } catch (Exception e) {

                        }

                    } catch (Exception e) {

                    }
                }

            } else {

                // Outside auto-play mode every holder at or above visibleRatio is started and the
                // rest are paused, all on the calling thread.
                for (int index = first; index <= last; index++) {

                    RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

                    try {

                        FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;
                        if (index < 0 || vh == null) {
                            continue;
                        }

                        if (!vh.getVideoUrl().endsWith(".mp4") && videoOnly) {
                            continue;
                        }

                        int[] location = new int[2];
                        vh.getContentView().getLocationOnScreen(location);
                        Rect rect = new Rect(
                                location[0],
                                location[1],
                                location[0] + vh.getContentView().getWidth(),
                                location[1] + vh.getContentView().getHeight()
                        );

                        int totalArea = (rect.right - rect.left) * (rect.bottom - rect.top);
                        int xOverlap = Math.max(0, Math.min(rect.right, listRect.right) - Math.max(rect.left, listRect.left));
                        int yOverlap = Math.max(0, Math.min(rect.bottom, listRect.bottom) - Math.max(rect.top, listRect.top));
                        int intersectionArea = xOverlap * yOverlap;
                        float visibility = (float) intersectionArea / totalArea * 100;

                        if (visibility >= visibleRatio) {

                            if (vh.isPreparing()) {
                                vh.resumeVideo();
                            } else {
                                vh.startVideo();
                            }

                        } else {
                            vh.pauseVideo();
                        }

                    } catch (Exception e) {

                    }

                }
            }

        }
    }

	/**
	 * Handles the overlays and toolbar buttons; tapping the picker or menu layout itself hides it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.layout_select_artist:
				v.setVisibility(View.GONE);
				break;

            case R.id.layout_bottom_menu:
                findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);
                break;

            case R.id.btn_back:
				finish();
				break;

            case R.id.btn_more:
                findViewById(R.id.layout_bottom_menu).setVisibility(View.VISIBLE);
                break;

            // Removal of everything is confirmed first, and the bottom menu is hidden before the
            // request starts.
            case R.id.btn_delete_all:
                new ConfirmDialog(this,
                        getString(R.string.my_collection_delete_all_confirm),
                        getString(R.string.mypage_post_delete),
                        getString(R.string.dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                                findViewById(R.id.layout_bottom_menu).setVisibility(View.GONE);

                                deleteAllCollections();
                            }
                        }, null)
                        .show();
                break;

            case R.id.button_select_artist:
                findViewById(R.id.layout_select_artist).setVisibility(View.VISIBLE);
                break;

        }
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
		setContentView(R.layout.activity_my_collection);

		findViewById(R.id.layout_bottom_menu).setOnClickListener(this);

        shadowView = (ImageView) findViewById(R.id.iv_shadow);

		returnLayout = (ConstraintLayout) findViewById(R.id.layout_return);
		// 50dp in pixels, e.g. 150 at 3x density; the header padding below uses the same value
		// less 1dp.
		headerOffset = CommonUtils.dpToPx(this, 50.0);

		// Read here and again in onResume, since the setting and the network can change while the
		// activity is in the background.
		onWifi = CommonUtils.isWifiConnected(this);
		viewType = com.britevia.amazer.AppGlobals.AppPrefs.getAutoPlay(this);

		postList = (RecyclerView) findViewById(R.id.list);
		postList.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		postList.setLayoutManager(layoutManager);
		posts = new ArrayList<>();
		postAdapter = new FeedAdapter(this, posts, postList);
		// The inflated header keeps only its spacing: its root content is hidden and its top
		// padding is set to headerOffset minus 1dp.
		View header = LayoutInflater.from(this).inflate(R.layout.row_post_header, null);
		header.findViewById(R.id.layout_root).setVisibility(View.GONE);
		header.setPadding(0, headerOffset  - CommonUtils.dpToPx(this, 1.0), 0, 0);
		postAdapter.setShowArtist(false);
		postAdapter.setHeaderView(header, postList);
		postAdapter.setArtistIdx(true, null);
		postAdapter.setListener(new FeedAdapter.FeedListener() {
			@Override
			public void onVolumeChanged(float volume) {
				if (layoutManager == null) {
					return;
				}

				int first = layoutManager.findFirstVisibleItemPosition();
				int last = layoutManager.findLastVisibleItemPosition();

				for (int index = first; index <= last; index++) {

					RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

					try {

						FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;
						vh.setVolume(volume);

					} catch (Exception e) {
					}
				}
			}

			@Override
			public void onItemClicked(View v, int position, BaseData object, boolean goReply) {
				if (object instanceof IdolPostInfo) {
					IdolPostInfo item = (IdolPostInfo) object;
					Intent intent = new Intent(MyCollectionActivity.this, IdolPostReplyActivity.class);
					Bundle bundle = new Bundle();
					IdolChannelInfo info = selectedArtist;
					if (info == null) {
						info = new IdolChannelInfo();
						info.setArtist_idx(item.getArtist_idx());
						info.setName(item.getArtist_name());
					}
					bundle.putParcelable("idol_channel_info", info);
					bundle.putParcelable("idol_post_info", item);
					bundle.putParcelableArrayList("file_list", item.getFileList());
					intent.putExtra("bundle_data", bundle);
					intent.putExtra("go_reply", goReply);

					if (v == null) {
						intent.putExtra("go_input_reply", true);
					}

					startActivity(intent);
				}
			}
			@Override
			public void onCollectionChanged(final int position, boolean checked) {
				if (!checked) {
					new ConfirmDialog(MyCollectionActivity.this,
							getString(R.string.my_collection_delete_confirm),
						    getString(R.string.mypage_post_delete),
							getString(R.string.dialog_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {

							// position indexes posts, so it has to still point at the same item
							// when the confirm button is pressed.
							if (posts.get(position) instanceof IdolPostInfo) {
								final IdolPostInfo item = (IdolPostInfo) posts.get(position);
								String artistIdx = item.getArtist_idx();
								String postIdx = item.getPost_idx();

								showProgressDialog();
								Map<String, Object> params = new HashMap<>();
								params.put("artist_idx", artistIdx);
								params.put("post_idx", postIdx);
								requestAPI(mRestrulApiService.getApi().removeCollectionArtists(params),
										new ApiResponseListener() {
											@Override
											public void onResponseFail(int responseCode, String message, String body) {
												dismissProgressDialog();
											}

											@Override
											public void onResponseSuccess(JsonObject response) {
												// The item is removed by identity, not position. The
												// "All" count drops by one (12 becomes 11), so does
												// the selected artist's count if one is chosen, and
												// the header shows whichever entry is active.
												dismissProgressDialog();
												posts.remove(item);
												artists.get(0).setItems(artists.get(0).getItems() - 1);
												if (selectedArtist != null) {
													selectedArtist.setItems(selectedArtist.getItems() - 1);
													showArtistHeader(selectedArtist.getName(), "" + selectedArtist.getItems());
												} else {
													showArtistHeader(artists.get(0).getName(), "" + artists.get(0).getItems());
												}
												if (postAdapter != null)
													postAdapter.notifyDataSetChanged();

											}
										});

							}
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// The holder is looked up one adapter position after its posts index,
							// matching the header row installed with setHeaderView.
							RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(position + 1);
							try {
								((FeedAdapter.PostViewHolder) holder).setKeepChecked(true);
							} catch (Exception ignore) {
							}
						}
					},
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialogInterface) {
							RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(position + 1);
							try {
								((FeedAdapter.PostViewHolder) holder).setKeepChecked(true);
							} catch (Exception ignore) {
							}
						}
					}).show();
				}
			}
		});
		postList.setAdapter(postAdapter);
		postLoadMore = new EndlessScrollListener(postList, new EndlessScrollListener.LoadMoreCallback() {
			@Override
			public void onLoadMore() {
				// The last post's idx asks for the page after it; "" rather than null, so loadPosts
				// appends instead of clearing.
				BaseData last = posts.isEmpty() ? null : posts.get(posts.size() - 1);
				loadPosts(artistIdx, last instanceof IdolPostInfo ? ((IdolPostInfo) last).getPost_idx() : "");
			}
		});
		postList.addOnScrollListener(postLoadMore);
        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // With an empty list the idle timer is neither started nor cancelled.
                if (posts == null || posts.size() == 0) return;

                // Idle starts a three-second timer for IdleCheckHandler; any other state cancels
                // it, so only a list at rest for the full delay triggers it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    idleHandler.removeMessages(0);
                    idleHandler.sendEmptyMessageDelayed(0, 3000L);
                } else {
                    idleHandler.removeMessages(0);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // scrollOffset sums dy, falls back to 0 if it goes negative, and decides the
                // shadow alpha below.
                scrollOffset += dy;

				if (returnLayout != null && headerOffset != -1) {
					// headerTranslation moves against dy and is clamped: with headerOffset 150,
					// scrolling down 100 and then 100 gives -100 then -150, and scrolling up 40
					// gives -110.
					headerTranslation -= dy;
					if (headerTranslation < -headerOffset) {
						headerTranslation = -headerOffset;
					}
					if (headerTranslation > 0) {
						headerTranslation = 0;
					}
					returnLayout.setTranslationY(headerTranslation);
				}

                if (scrollOffset < 0) {
                    scrollOffset = 0;
                }

                if (scrollOffset > 0) {
                    shadowView.setAlpha(0.8f);
                } else {
                    shadowView.setAlpha(0f);
                }

                // Every scroll callback re-runs the playback choice.
                autoPlayVisibleVideos(0);
            }
        });

		artistList = (RecyclerView) findViewById(R.id.list_select_artist);
		artistList.setHasFixedSize(true);
		// This local layoutManager shadows the field, so the field keeps the post list's manager
		// that the rest of the class uses.
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
		artistList.setLayoutManager(layoutManager);
		artists = new ArrayList<>();
		artistAdapter = new ArtistSelectAdapter(this, artists);
		artistAdapter.setArtistClickListener(new ArtistSelectAdapter.ArtistClickListener() {
			@Override
			public void onArtistClick(int position, IdolChannelInfo data) {
				// Clicking the entry that is already checked does nothing; otherwise only the
				// clicked entry ends up checked and posts reload from scratch.
				if (!data.isCheck) {
					String artistIdx = null;
					String artistName = null;
					long count = 0;
					for (int i=0; i<artists.size(); i++) {
						IdolChannelInfo item = artists.get(i);
						if (position == i) {
							item.isCheck = true;
							artistIdx = item.getArtist_idx();
							artistName = item.getName();
							count = item.getItems();
							// Index 0 is "All": selectedArtist becomes null, and a null artist idx
							// from that entry is turned into "all" by loadPosts.
							if (i != 0) {
								selectedArtist = item;
							} else {
								selectedArtist = null;
							}
						} else {
							item.isCheck = false;
						}
					}
					artistAdapter.notifyDataSetChanged();
					loadPosts(artistIdx, null);
					showArtistHeader(artistName, "" + count);
				}
			}
		});
		artistList.setAdapter(artistAdapter);
		artistLoadMore = new EndlessScrollListener(artistList, new EndlessScrollListener.LoadMoreCallback() {
			@Override
			public void onLoadMore() {
				// After the first load artists holds at least the "All" entry, so the offset is
				// nonzero and the list is appended to rather than reset.
				loadArtists(artists.size());
			}
		});
		artistList.addOnScrollListener(artistLoadMore);

		findViewById(R.id.layout_select_artist).setOnClickListener(this);

		// One receiver registered three times, with one filter per action.
		LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
		LocalBroadcastManager.getInstance(this).registerReceiver(changeReceiver, new IntentFilter("com.britevia.amazer.ACTION_REPLY_CHANGE"));

		// Posts load before artists; the header below is computed right after both requests are
		// made, from whatever counts artists holds at that moment.
		loadPosts(null, null);
		loadArtists(0);

		int count = 0;
		for (IdolChannelInfo info : artists) {
			count += info.getItems();
		}

		// artists.get(0) is the "All" entry that loadArtists(0) adds before sending its request.
		showArtistHeader(artists.get(0).getName(), "" + count);
	}

	@Override
	protected void onDestroy() {

		LocalBroadcastManager.getInstance(this).unregisterReceiver(changeReceiver);

		int first = layoutManager.findFirstVisibleItemPosition();
		int last = layoutManager.findLastVisibleItemPosition();

		for (int index = first; index <= last; index++) {

			RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

			try {
				FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;
				vh.releaseVideo();
			} catch (Exception e) {

			}
		}

		if (workerThread != null) {
			workerThread.quit();
			workerThread = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		// 모든 플레이어 멈춤
		if (layoutManager != null && postList != null) {
			int first = layoutManager.findFirstVisibleItemPosition();
			int last = layoutManager.findLastVisibleItemPosition();
			for (int index = first; index <= last; index++) {

				RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

				try {

					FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;
					vh.setPauseAfterStart(true);
					vh.pauseVideo();

				} catch (Exception e) {

				}
			}
		}
	}

	@Override
	public void onResume() {
        super.onResume();
        try {
            // 일시정지한 플레이어 모두 가져옴
            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();
            for (int index = first; index <= last; index++) {

                RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

                try {

                    FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;
                    vh.setPauseAfterStart(false);

                } catch (Exception e) {

                }
            }
        } catch (Exception e) {}

        // 설정 값 가져옴
		onWifi = CommonUtils.isWifiConnected(this);
		viewType = com.britevia.amazer.AppGlobals.AppPrefs.getAutoPlay(this);

        scrollHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                postList.scrollBy(0, 1);
                postList.scrollBy(0, -1);
            }
        }, 300);
	}
    /**
     * Both handlers are created during field initialization on the main thread, so their messages
     * run on the main looper.
     */
    private Handler scrollHandler = new Handler();
    private IdleCheckHandler idleHandler = new IdleCheckHandler();

    /**
     * Handles the delayed idle message by calling showInputLayout on each visible post whose
     * content view ends above the list's bottom edge; missing holders and holders of other types
     * are skipped.
     */
    private class IdleCheckHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            Rect listRect = new Rect();
            postList.getGlobalVisibleRect(listRect);

            int first = layoutManager.findFirstVisibleItemPosition();
            int last = layoutManager.findLastVisibleItemPosition();

            for (int index = first; index <= last; index++) {

                RecyclerView.ViewHolder holder = postList.findViewHolderForAdapterPosition(index);

                try {

                    final FeedAdapter.PostViewHolder vh = (FeedAdapter.PostViewHolder) holder;

                    if (index < 0 || vh == null) {
                        continue;
                    }

                    int[] location = new int[2];
                    vh.getContentView().getLocationOnScreen(location);
                    Rect rect = new Rect(
                            location[0],
                            location[1],
                            location[0] + vh.getContentView().getWidth(),
                            location[1] + vh.getContentView().getHeight()
                    );

                    // Item fully above the list's bottom edge after scrolling has stopped
                    if (rect.bottom < listRect.bottom) {
                        vh.showInputLayout();
                    }

                } catch (Exception e) {
                }
            }

        }
    };

}
