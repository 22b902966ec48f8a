package com.britevia.amazer.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GuideSelectInfo;
import com.britevia.amazer.data.retrofit.GuideSelectParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.fragment.GuideSelectFragment;

import app.feed.GuideSelectAdapter2;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists guide curations. Tapping a curation, an artist or a search opens a GuideSelectFragment
 * over the list, and tapping a tag opens GuidePlayActivity. The screen closes itself when
 * GuidePlayActivity returns RESULT_OK, or when an audio file is picked, in which case the file
 * info is passed back.
 */
public class GuideSelectActivity2 extends TypeKitBaseActivity implements View.OnClickListener {

	private SwipeRefreshLayout swipeRefresh;
	private RecyclerView recyclerView;
	private GuideSelectAdapter2 adapter;
	private ArrayList<GuideSelectInfo> guideItems;

	private LinearLayoutManager layoutManager;

	private ImageView backButton;
	private View appbarShadow;
	private LoadingDialog2 loadingDialog;

	private View returnRoot;
	private View returnLayout;
	/**
	 * -1 means the header has not been measured yet. Header movement is skipped and the first load
	 * waits until a real height arrives.
	 */
	private int returnHeight = -1;
	/**
	 * Always kept within [-returnHeight, 0] and applied as the header root's translationY.
	 */
	private int scrollOffset = 0;

	private FragmentManager fragmentManager;
	private boolean subFragmentShown;

	/**
	 * Running sum of scroll deltas, clamped at 0. It is an estimate of how far the list is from
	 * the top and is reset to 0 on refresh.
	 */
	private long scrolledTotal;

	/**
	 * 리사이클러뷰 스크롤 이벤트 리스너. 상단 레이아웃 이동과 앱바 그림자 처리
	 */
	private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);

			boolean needHideToolbar = true;

			// Until the global layout listener has stored a height there is no range to clamp
			// against, so only the shadow is updated.
			if (returnLayout == null || returnHeight == -1) {
				needHideToolbar = false;
			}

			if (needHideToolbar) {
				// Example with returnHeight 120: dy +50 moves the header to -50, then dy +100
				// clamps it at -120 (fully hidden), then dy -30 brings it back to -90.
				scrollOffset -= dy;
				if (scrollOffset < -returnHeight) scrollOffset = -returnHeight;
				if (scrollOffset > 0) scrollOffset = 0;
				returnRoot.setTranslationY(scrollOffset);
			}

			// Any net downward scroll shows the shadow. Over-scrolling upward is clamped, so
			// returning to the top hides it again.
			scrolledTotal += dy;
			if (scrolledTotal < 0) scrolledTotal = 0;
			if (scrolledTotal > 0)
				appbarShadow.setAlpha(0.8f);
			else
				appbarShadow.setAlpha(0f);

		}
	};

	private boolean isLoading;

	/**
	 * Returns true only when an overlay was open, so back handling stops there. Only the container
	 * is hidden: the fragment stays attached until the next showSubFragment replaces it.
	 */
	private boolean closeSubFragment() {
		if (subFragmentShown) {
			subFragmentShown = false;
			findViewById(R.id.layout_container_guide).setVisibility(View.GONE);
			findViewById(R.id.layout_my_music).setVisibility(isCamera ? View.VISIBLE : View.INVISIBLE);
			backButton.setImageResource(R.drawable.icon_search_tag_x);
			return true;
		}
		return false;
	}

	private void showSubFragment(Fragment f) {
		findViewById(R.id.layout_container_guide).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_my_music).setVisibility(View.INVISIBLE);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.layout_container_guide, f);
		// Does not throw if state was already saved, but then the transaction may not survive a
		// state restore.
		transaction.commitAllowingStateLoss();
		// Applies the replace immediately, so the fragment is attached before the back icon and
		// flag change.
		fragmentManager.executePendingTransactions();
		backButton.setImageResource(R.drawable.left_arrow);
		subFragmentShown = true;
	}

	/**
	 * Set once the first header height is known. This makes the first load run after the adapter's
	 * top padding is set, and only once.
	 */
	private boolean initialLoadDone;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().hide();
		setContentView(R.layout.activity_guide_select2);
		fragmentManager = getSupportFragmentManager();

		// These extras are not used here. They are forwarded unchanged to GuidePlayActivity.
		contestIdx = getIntent().getStringExtra("contest_idx");
		contestName = getIntent().getStringExtra("contest_name");
		keyword = getIntent().getStringExtra("keyword");
		isCamera = getIntent().getBooleanExtra("is_camera", false);

		swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
		swipeRefresh.setColorSchemeColors(Color.parseColor("#E84074"));
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				selectedIndex = -1;
				isLoading = true;
				scrolledTotal = 0;
				// guideItems is the list handed to the adapter. It is only ever mutated in place
				// and then notified, never reassigned.
				guideItems.clear();
				if (adapter != null) adapter.notifyDataSetChanged();
				loadGuideList();
			}
		});

		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setHasFixedSize(true);
		layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		/**
		 * 리사이클러뷰 스크롤 이벤트 등록
		 */
		recyclerView.addOnScrollListener(scrollListener);

		guideItems = new ArrayList<>();
		adapter = new GuideSelectAdapter2(this, guideItems);
		adapter.setListener(new GuideSelectAdapter2.OnGuideClickListener() {
			@Override
			public void onPageClick(View v, int itemIndex) {
				// Artist curations ignore page taps. Their cells open through onArtistClick
				// instead.
				String type = guideItems.get(itemIndex).getType();
				if ("artist".equals(type)) return;

				Fragment fragment = new GuideSelectFragment();
				Bundle args = new Bundle();
				args.putString("curation_idx", guideItems.get(itemIndex).getCuration_idx());
				args.putString("title", guideItems.get(itemIndex).getTitle());
				args.putString("type", guideItems.get(itemIndex).getType());
				fragment.setArguments(args);
				showSubFragment(fragment);
			}

			@Override
			public void onArtistClick(View v, int itemIndex, BattleItemInfo info) {
				Fragment fragment = new GuideSelectFragment();
				Bundle args = new Bundle();
				args.putString("artist_idx", info.getArtist_idx());
				args.putString("title", info.getArtist_name());
				args.putString("type", "artist");
				fragment.setArguments(args);
				showSubFragment(fragment);
			}

			@Override
			public void onTagClick(View v, int itemIndex, int battleItemIndex) {
				// The battle list travels through ObjectCache under "battle_list", not in the
				// Intent. "position" indexes into that list.
				ObjectCache.getInstance().put("battle_list", guideItems.get(itemIndex).getItems());

				Intent intent = new Intent(GuideSelectActivity2.this, GuidePlayActivity.class);
				intent.putExtra("position", battleItemIndex);
				intent.putExtra("contest_idx", contestIdx);
				intent.putExtra("contest_name", contestName);
				intent.putExtra("keyword", keyword);
				intent.putExtra("is_camera", isCamera);
				startActivityForResult(intent, 29);
			}
		});
		recyclerView.setAdapter(adapter);

		backButton = (ImageView) findViewById(R.id.iv_back);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The my-music entry works only in camera mode. Otherwise it is hidden and has no click
		// listener.
		if (isCamera) {
			findViewById(R.id.layout_my_music).setOnClickListener(this);
		}
		else findViewById(R.id.layout_my_music).setVisibility(View.INVISIBLE);

		appbarShadow = findViewById(R.id.iv_appbar_shadow);
		returnRoot = findViewById(R.id.layout_return_root);
		returnLayout = findViewById(R.id.layout_return);
		//return 버튼을 제외한 나머지 레이아웃의 marginTop을 띄우기 위해 높이값이 필요함.
		returnLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				final int height = returnLayout.getHeight();
				if (returnHeight != height) {
					returnHeight = height;
					// Both the list and the empty view are padded by the header height so their
					// content starts below the overlaid header.
					if (adapter != null) adapter.setTopPadding(returnHeight);
					findViewById(R.id.layout_empty).setPadding(0, returnHeight, 0, 0);
					if (!initialLoadDone) {
						loadGuideList();
						initialLoadDone = true;
					}
				}
			}
		});

		searchInput = (EditText) findViewById(R.id.et_search);
		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// This local keyword shadows the contest keyword field. Only the typed text
					// goes to the fragment.
					String keyword = searchInput.getText().toString();
					if (!TextUtils.isEmpty(keyword)) {
						searchInput.setText("");
						((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

						Fragment fragment = new GuideSelectFragment();
						Bundle args = new Bundle();
						args.putString("search", keyword);
						args.putString("title", "\"" + keyword + "\" search result");
						args.putString("type", "search");
						fragment.setArguments(args);
						showSubFragment(fragment);
					}
				}

				// Consumes every editor action, including an empty search.
				return true;
			}
		});


		// Shown until the first load responds or fails. That load itself waits for the header
		// measurement.
		loadingDialog = new LoadingDialog2(this, true);
		loadingDialog.show();
	}

	private EditText searchInput;

	private String contestIdx;
	private String contestName;
	private String keyword;
	private boolean isCamera;

	private void loadGuideList() {

		ApiClient.getInstance(this).getApi().getGuides().enqueue(new Callback<GuideSelectParentInfo>() {
			@Override
			public void onResponse(Call<GuideSelectParentInfo> call, Response<GuideSelectParentInfo> response) {
				if (loadingDialog != null) loadingDialog.dismiss();
				if (response.isSuccessful()) {
					// Only a 200 replaces the list. On any other status or a failure the list
					// keeps what it held, which is empty after a pull-to-refresh because onRefresh
					// cleared it.
					if (response.code() == 200) {
						guideItems.clear();
						if (response.body().getData() != null && response.body().getData().size() > 0) {
									for (GuideSelectInfo item : response.body().getData()) {
										// Curations without items skip the rewrite below but are
										// still added by addAll.
										if (item.getItems() == null || item.getItems().size() <= 0) continue;
										for (BattleItemInfo info : item.getItems()) {
											// Server paths are prefixed with the media base: a
											// path "/a.mp4" becomes the base followed by "/a.mp4".
											// A null path yields the base followed by "null",
											// since string concatenation renders null that way.
											info.setVideo("https://video.host.example/videos" + info.getVideo());
											info.setStillcut("https://video.host.example/videos" + info.getStillcut());
											info.setThumbnail("https://video.host.example/videos" + info.getThumbnail());
											info.setHls("https://video.host.example/videos" + info.getHls());
											info.setMp3("https://video.host.example/videos" + info.getMp3());
											info.setWebp("https://video.host.example/videos" + info.getWebp());
											info.setProfile_img("https://cdn.host.example/up" + info.getProfile_img());
										}
									}

								guideItems.addAll(response.body().getData());
							}
						adapter.notifyDataSetChanged();
					}
				}
				// Runs for every response, so the refresh spinner always stops.
				isLoading = false;
				swipeRefresh.setRefreshing(false);
			}

			@Override
			public void onFailure(Call<GuideSelectParentInfo> call, Throwable t) {
				if (loadingDialog != null) loadingDialog.dismiss();
				isLoading = false;
				swipeRefresh.setRefreshing(false);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 29 is GuidePlayActivity, and request 30 is AudioPickActivity.
		if (requestCode == 29) {
			if (resultCode == RESULT_OK) {
				finish();
			}
		}
		// Result from AudioPickActivity
		else if (requestCode == 30) {
			if (resultCode == RESULT_OK) {
				// Load audio file info (duration, path)
				long duration = data.getLongExtra("duration", 0);
				String filePath = data.getStringExtra("file_path");
				String coverPath = data.getStringExtra("cover_path");

				// Pass audio file info back to the calling activity
				Intent resultIntent = getIntent();
				resultIntent.putExtra("duration", duration);
				resultIntent.putExtra("file_path", filePath);
				resultIntent.putExtra("cover_path", coverPath);
				setResult(RESULT_OK, resultIntent);

				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// An open overlay is closed before the activity is allowed to finish.
		if (!closeSubFragment()) super.onBackPressed();
	}

	/**
	 * Unlike onTagClick, this does not refresh the "battle_list" entry in ObjectCache.
	 */
	public void openGuidePlay(int position) {
		Intent intent = new Intent(this, GuidePlayActivity.class);
		intent.putExtra("position", position);
		intent.putExtra("contest_idx", contestIdx);
		intent.putExtra("contest_name", contestName);
		intent.putExtra("keyword", keyword);
		intent.putExtra("is_camera", isCamera);
		startActivityForResult(intent, 29);
	}

	private int selectedIndex;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				if (closeSubFragment()) return;
				finish();
				break;
			case R.id.layout_my_music:
				Intent intent = new Intent(GuideSelectActivity2.this, AudioPickActivity.class);
				startActivityForResult(intent, 30);
				break;
		}
	}
}
