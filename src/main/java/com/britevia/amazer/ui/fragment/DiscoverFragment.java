/*
 * Shows a discover feed: a RecyclerView whose adapter shares the tagList field, which holds a
 * leading null placeholder, popular tag rows from the API and at most one native ad row marked
 * with view type 1. On first view creation and on every pull-to-refresh, three asynchronous loads
 * start together (weekly top ranking, popular tags, native ad), and each callback edits the shared
 * list or the adapter, then calls notifyDataSetChanged. The tag and ad callbacks both place the ad
 * row at index 3 or the list end, so the ad stays in place whichever finishes last. Clicks on rows
 * either swap fragments through MainActivity or start the tag search or video player activities.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.RankingInfo;
import com.britevia.amazer.data.retrofit.DiscoverTagInfo;
import com.britevia.amazer.data.retrofit.DiscoverTagParentInfo;
import com.britevia.amazer.data.retrofit.RankingParent2Info;
import com.britevia.amazer.data.retrofit.RankingParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.SearchTagActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import app.feed.HomeFeedAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DiscoverFragment extends BaseAvailableFragment {
	private View rootView;
	private RecyclerView recyclerView;
	private HomeFeedAdapter adapter;
	private SwipeRefreshLayout refreshLayout;

	/**
	 * Same list object the adapter was built with, so it must only be changed in place; it is only
	 * reassigned right before initViews creates a new adapter.
	 */
	private ArrayList<DiscoverTagInfo> tagList;
	/**
	 * Login index read from AppPrefs when the views were last built; the view setup runs only when
	 * the current value differs from this.
	 */
	private String lastRegion;

	/**
	 * Ad currently given to the adapter; a replaced ad is destroyed when the next one loads, and
	 * the last one is destroyed in onDestroy.
	 */
	private UnifiedNativeAd nativeAd;

	public void onVisible() {

	}

	public void onTabHidden() {

	}



	/**
	 * Fetches popular tags, prefixes each item's media and profile paths with the CDN hosts, then
	 * rebuilds tagList; the refresh spinner is stopped on any response or failure.
	 */
	private void loadPopularTags() {
		Call<DiscoverTagParentInfo> call = ApiClient.getInstance(getLifecycleActivity()).getApi().getDiscoverTags();
		call.enqueue(new Callback<DiscoverTagParentInfo>() {
			@Override
			public void onResponse(Call<DiscoverTagParentInfo> call, Response<DiscoverTagParentInfo> response) {
				refreshLayout.setRefreshing(false);
				if (response.isSuccessful()) {
					if (response.code() == 200) {
						// A missing or empty data list leaves the current rows unchanged.
						if (response.body().getData() != null && response.body().getData().size() > 0) {
							for (DiscoverTagInfo tagInfo : response.body().getData()) {
								if (tagInfo != null && tagInfo.getContents() != null && tagInfo.getContents().size() != 0){
									for(BattleItemInfo info : tagInfo.getContents()){
										// Server values are appended as-is to the host prefix, so
										// this must run once per fetched item or the host would be
										// doubled.
										info.setVideo("https://video.cdn-host.example/videos" + info.getVideo());
										info.setStillcut("https://video.cdn-host.example/videos" + info.getStillcut());
										info.setThumbnail("https://video.cdn-host.example/videos" + info.getThumbnail());
										info.setHls("https://video.cdn-host.example/videos" + info.getHls());
										info.setMp3("https://video.cdn-host.example/videos" + info.getMp3());
										info.setWebp("https://video.cdn-host.example/videos" + info.getWebp());

										info.setProfile_img("https://cdn.cdn-host.example/up" + info.getProfile_img());

										String textIcons = info.getContent_text_icons();
										// The literal text "null" counts as no icons. Only the
										// first comma-separated entry is kept, e.g. "a,b" stores
										// "a" and marks the item best. The pref is overwritten per
										// item, so the last item with icons wins.
										if (!TextUtils.isEmpty(textIcons) && !"null".equals(textIcons)){
											String[] textIconArray = textIcons.split(",");
											if (textIconArray != null && textIconArray.length > 0){

												// 가장 베스트 아이콘 하나만 표기
												String textIconOne = textIconArray[0];
												if (getLifecycleActivity() != null)
													AppPrefs.setVideoBestTitle(getLifecycleActivity(), textIconOne);

												info.setBest_yn("Y");
											}
										}
									}
								}
							}

							// Clearing also drops any ad row, so an ad that is already loaded is
							// put back after the tags are added.
							tagList.clear();

							tagList.add(null); // 첫번째 아이템은 빈값. 포지션으로 타입을 구분함
							tagList.addAll(response.body().getData());
							if (nativeAd != null){
								DiscoverTagInfo adInfo = new DiscoverTagInfo();
								adInfo.setViewType(1); // 광고 뷰타입
								// Same slot rule as the ad callback: placeholder plus one tag
								// gives size 2, so the ad goes at index 2; with more tags it sits
								// at index 3.
								tagList.add(Math.min(3, tagList.size()), adInfo);
							}
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onFailure(Call<DiscoverTagParentInfo> call, Throwable t) {
				refreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * Builds the full ranking URL for the given period with a top-5 limit, prefixes each user's
	 * profile image path and hands the users to the adapter. Failures are ignored, and this call
	 * never touches the refresh spinner.
	 */
	private void loadRanking(String week) {
		String rankingURL = "https://api.service-host.example/ranking/" + week + "/top/5";
		Call<RankingParent2Info> call = ApiClient.getInstance(getLifecycleActivity()).getApi().getRanking(rankingURL);
		call.enqueue(new Callback<RankingParent2Info>() {
			@Override
			public void onResponse(Call<RankingParent2Info> call, Response<RankingParent2Info> response) {
				if (response.isSuccessful()){
					if (response.code() == 200){
						if (response.body() != null){
							RankingParentInfo parentInfo = response.body().getData();

							if (parentInfo.getUsers() != null){
								for(RankingInfo info : parentInfo.getUsers()){
									info.setProfile_img("https://cdn.cdn-host.example/up" + info.getProfile_img());
								}

								adapter.setRankings(parentInfo.getUsers(), 0);
								adapter.notifyDataSetChanged();
							}
						}
					}
				}
			}

			@Override
			public void onFailure(Call<RankingParent2Info> call, Throwable t) {

			}
		});
	}

	/**
	 * Must run after tagList is created, since the adapter keeps that list; wires pull-to-refresh
	 * and all row click handlers.
	 */
	private void initViews(){
		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swiperefreshlayout);
		refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (adapter != null)
					adapter.invalidateRankings();

				loadRanking("WEEK");
				loadPopularTags();

				// Reloading the ad on refresh replaces the current ad row once the new ad arrives.
				loadAd();
			}
		});


		recyclerView = (RecyclerView)rootView.findViewById(R.id.list);
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(getLifecycleActivity()));
		adapter = new HomeFeedAdapter(getLifecycleActivity(), tagList);

		adapter.setListener(new HomeFeedAdapter.HomeActionListener() {
			@Override
			public void onSearchClick() {
				AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("discover_search_click");

				// When the guest popup is shown, the click stops here after logging.
				if (CommonUtils.showGuestPopup(getLifecycleActivity()))
					return;

				// Navigation happens only when hosted by MainActivity; otherwise the click is just
				// logged.
				if (getLifecycleActivity() instanceof MainActivity){
					Fragment fragment = new SearchFragment();
					fragment.setArguments(new Bundle());

					MainActivity.showFragment(fragment, false);
				}
			}

			@Override
			public void onVideoClick() {
				AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("discover_new_video_click");

				if (getLifecycleActivity() instanceof MainActivity){
					Fragment fragment = new NewChallengersFragment();
					fragment.setArguments(new Bundle());

					MainActivity.showFragment(fragment, false);

					AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("project_new_start");
				}
			}

			@Override
			public void onRankingClick(View view, RankingInfo info) {
				AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("discover_ranking_click");

				if (getLifecycleActivity() instanceof MainActivity){
					Fragment fragment = new CountryRankingFragment();
					fragment.setArguments(new Bundle());

					MainActivity.showFragment(fragment, false);
				}
			}

			@Override
			public void onChildItemClick(View view, int position, int selectedIndex) {
				// Position indexes tagList directly, so adapter positions must match list indexes,
				// counting the null placeholder and the ad row.
				DiscoverTagInfo tagInfo = tagList.get(position);
				// In a row with more than one item, the last item opens tag search instead of
				// playing: with 5 contents, index 4 opens search and 0 to 3 play. A one-item row
				// always plays.
				if (tagInfo.getContents() != null && tagInfo.getContents().size() > 1 && selectedIndex == tagInfo.getContents().size() - 1){
					openTagSearch(tagInfo);
				} else {
					AnalyticsHelper.getInstance(getContext()).logEventWithValue("videopop", "newtag");
					AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("discover_popular_tag_pop_video", tagInfo.getTag());
					// The whole video list goes through ObjectCache under "battle_list", while the
					// intent only carries the start index.
					ObjectCache.getInstance().put("battle_list", tagInfo.getContents());

					Intent i1 = new Intent(getLifecycleActivity(), VideoPlayActivity2.class);
					i1.putExtra("traking", "videopop_post");
					i1.putExtra("position", selectedIndex);
					i1.putExtra("from_screen", "newtag");
					startActivity(i1);
				}
			}

			@Override
			public void onTagClick(View view, int position, DiscoverTagInfo tagInfo) {
				openTagSearch(tagInfo);
			}
		});
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Requests one native ad with video starting muted and image assets returned as URLs; load
	 * failures are ignored. Does nothing until the base class has set mAvailableContext.
	 */
	private void loadAd(){
		if (mAvailableContext == null)
			return;

		AdLoader.Builder adLoader
				= new AdLoader.Builder(mAvailableContext, "ca-app-pub-0000000000000000/0000000000");
		adLoader.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
			@Override
			public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
				// The previous ad is destroyed before being replaced so only one ad is held at a
				// time.
				if (nativeAd != null) {
					nativeAd.destroy();
				}

				nativeAd = unifiedNativeAd;

				// 광고를 추가하기 위해 tagInfo 뷰타입만 하나 만들어서 index 3에 넣는다
				DiscoverTagInfo tagInfo = new DiscoverTagInfo();
				tagInfo.setViewType(1); // 광고 뷰타입
				if (tagList.size() > 0){
					// Scans indexes 0 to 3 for an existing ad row and removes the first one,
					// keeping at most one ad row near the top; the null placeholder is skipped.
					for (int i = 0; i <= 3 && i < tagList.size(); i++){
						DiscoverTagInfo tempTag = tagList.get(i);

						if (tempTag != null){
							if (tempTag.getViewType() == 1){
								tagList.remove(i);
								break;
							}
						}
					}
				}

				if (tagList.size() > 0){
					// Ad goes at index 3, or at the end when fewer than 3 rows exist, e.g. size 2
					// inserts at index 2.
					tagList.add(Math.min(3, tagList.size()), tagInfo);
				} else {
					tagList.add(tagInfo);
				}

				if (adapter != null){
					// The adapter gets the ad object that the view type 1 row displays.
					adapter.setNativeAd(nativeAd);
					adapter.notifyDataSetChanged();
				}

			}
		});

		VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
		com.google.android.gms.ads.formats.NativeAdOptions adOptions = new com.google.android.gms.ads.formats.NativeAdOptions.Builder().setVideoOptions(videoOptions).setReturnUrlsForImageAssets(true).setAdChoicesPlacement(2).build();
		adLoader.withNativeAdOptions(adOptions);
		adLoader.withAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {

			}
		}).build().loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Opens tag search with the tag as both keyword and title, then logs the tag.
	 */
	private void openTagSearch(DiscoverTagInfo tagInfo){
		Intent i = new Intent(getLifecycleActivity(), SearchTagActivity.class);
		i.putExtra("keyword", tagInfo.getTag());  // title과 동일
		i.putExtra("title", tagInfo.getTag());
		startActivity(i);

		// 파라미터 전송
		AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("discover_popular_tag_pop_list", tagInfo.getTag());
	}

	/**
	 * Starts a fresh ad load; the current ad stays until the new one arrives.
	 */
	public void reloadAd(){
		loadAd();
	}

	/**
	 * The inflated view is cached in rootView and returned on later calls, so setup and loading
	 * run only on the first inflation. Then lastRegion is still null, so the region check passes
	 * and the loads start.
	 */
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// 기존 뷰 인스턴스를 그대로 사용함
		if (rootView == null){
			rootView = inflater.inflate(R.layout.fragment_new_home, container, false);

			// 기존에 세팅된 region과 혹시 변경된다면, 화면을 다시 셋팅함
			String nowRegion = AppPrefs.getLoginIdx(getLifecycleActivity());
			if (!nowRegion.equals(lastRegion)){
				tagList = new ArrayList<>();

				initViews();

				// Loads are deferred until the base class reports an available context, which
				// loadAd also needs.
				getAvailableActivity(new BaseAvailableFragment.AvailableActivityListener() {
					@Override
					public void onAvailable(Context context) {
						loadRanking("WEEK");
						loadPopularTags();

						loadAd();
					}
				});

				AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("visit_home");

				lastRegion = nowRegion;
			}
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		// Destroys the held native ad so it is released together with the fragment.
		if (nativeAd != null) {
			nativeAd.destroy();
			nativeAd = null;
		}
		super.onDestroy();
	}
}
