/*
 * Shows a user profile screen in one of two modes: the signed-in user's own page or another user's
 * page, chosen by the "is_mypage" argument. onCreateView reads the arguments and wires the top-bar
 * buttons for the chosen mode, then waits for a usable context and calls refreshProfile.
 * refreshProfile either draws from userInfo or fetches it first; drawing runs bindProfile, which
 * fills the header, follow or wallet area and tab labels, and then setupViewPager, which builds
 * the three-page TabPagerAdapter and the scroll handling. A scroll listener ties header parallax,
 * top-bar fading and inner-list scrolling together. A single local broadcast receiver, registered
 * in onCreateView and removed in onDestroyView, refreshes parts of the screen when other screens
 * report changes.
 */
package com.britevia.amazer.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.JudgeNestedScrollView;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.data.retrofit.BlockParentInfo;
import com.britevia.amazer.data.retrofit.ChatListInfo;
import com.britevia.amazer.data.retrofit.ChatListParentInfo;
import com.britevia.amazer.data.retrofit.NotificationInfo;
import com.britevia.amazer.data.retrofit.NotificationParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.BadgeListRequest;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.UnfollowRequest;
import com.britevia.amazer.network.request.UserInfoRequest;
import com.britevia.amazer.network.request.UserUpdateRequest;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.ui.AdminBlockUserActivity;
import com.britevia.amazer.ui.BadgeListActivity;
import com.britevia.amazer.ui.BuyDiaCoinActivity;
import com.britevia.amazer.ui.ChatActivity;
import com.britevia.amazer.ui.ChatListActivity;
import com.britevia.amazer.ui.FollowListActivity;
import com.britevia.amazer.ui.GiftActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.NotificationActivity;
import com.britevia.amazer.ui.ProfileCameraActivity;
import com.britevia.amazer.ui.SettingActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sithagi.countrycodepicker.CountryFinder;

import app.feed.BadgeAdapter2;
import app.model.Challenge;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import com.klinker.android.link_builder.Link;
import com.klinker.android.link_builder.LinkBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 마이페이지-다른사람페이지
 */
public class MyPageFragment extends BaseApiFragment implements View.OnClickListener {
	/**
	 * Inflated only when null, so the same view tree and its state carry over when onCreateView
	 * runs again for this fragment; every listener below is simply set again on it.
	 */
	private View rootView;

	/**
	 * Both are created in setupViewPager, which runs on every refreshProfile pass that has a
	 * userInfo, so each such pass installs a fresh adapter on the same pager.
	 */
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;

	/**
	 * Stays -1 until bindProfile computes it from the screen width; the scroll listener skips the
	 * parallax step while it is -1.
	 */
	private int profileImgHeight = -1;
	private ConstraintLayout layout_profile_img;

	private TextView nicknameText;
	/**
	 * The underline view's layout params object is kept and mutated in place, then reassigned with
	 * setLayoutParams, by setupTabs, onPageScrolled and onPageSelected.
	 */
	private Button btnTab1, btnTab2, btnTab3;
	private View line_tab_tobbom;
	private ConstraintLayout.LayoutParams lp_line_tab_tobbom;

	/**
	 * tabWidth stays -1 until setupViewPager measures it, and onPageScrolled ignores drag events
	 * until then; q_margin is the underline's left offset inside a tab while a page drag is in
	 * progress.
	 */
	private int tabWidth = -1;
	private int q_margin;


	private TextView diaText;
	private TextView coinText;

	private JudgeNestedScrollView scrollView;
	/**
	 * pagerHeight is -1 until the global layout listener sizes the pager; scrollThreshold is the
	 * on-screen Y the tab row must reach before the tabs count as pinned at the top.
	 */
	private int pagerHeight = -1;
	private float scrollThreshold;

	private FragmentManager childFragmentManager;

	/**
	 * isMyPage comes from the "is_mypage" argument; userIdx is the signed-in index from AppPrefs
	 * on my page and the "user_idx" argument otherwise.
	 */
	private boolean isMyPage;
	private boolean isChatting;
	private String userIdx;
	private UserInfo userInfo;

	/**
	 * followerCount is parsed from the server value in bindProfile and then changed locally on
	 * follow or unfollow, so the label can update before any refetch arrives.
	 */
	private int followerCount;
	private boolean isFollowing = false;
	/**
	 * Set by the chat-block check started in onCreateView; bindProfile reads it when deciding
	 * whether the DM button is shown.
	 */
	private boolean isBlocked; // 차단상태인지

	private CircleImageView profileAvatar;
	private AppCompatImageButton backButton;
	private LinearLayout topBar;

	private LoadingDialog2 loadingDialog;

	/**
	 * Cleared in onCreateView and set in onDestroyView, so setupTabs can ignore calls that arrive
	 * after the view has been torn down.
	 */
	private boolean isViewDestroyed;


	/**
	 * One receiver instance serves every registered action; it branches on the action string, and
	 * actions without a branch fall through with no effect.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.britevia.amazer.ACTION_PROFILE_UPDATE".equals(intent.getAction())) {
				// The profile-update action carries no payload; the receiver copies the shared
				// MainActivity.userInfo and redraws from it.
				userInfo = MainActivity.userInfo;
				refreshProfile();
			} else if ("com.britevia.amazer.ACTION_VIDEO_UPLOAD".equals(intent.getAction())) {
			} else if ("com.britevia.amazer.ACTION_ACTIVITY_READ".equals(intent.getAction())) {
				refreshNotificationBadge();
			} else if ("com.britevia.amazer.ACTION_NOTIFICATION_READ_ALL".equals(intent.getAction())) {
				try {
					rootView.findViewById(R.id.iv_notification_new).setVisibility(View.GONE);
				} catch (Exception e) {
				}
			} else if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
				// A follow change anywhere refetches this page's user so follower counts and the
				// followed flag match the server; nothing happens without a userIdx or an attached
				// activity.
				if (userIdx == null) {
					return;
				}
				if (getLifecycleActivity() == null) {
					return;
				}
				new UserInfoRequest(getLifecycleActivity(), userIdx)
						.setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
							@Override
							public void onSuccess(ApiRequest<?> request, UserInfo result) {
								// On my page the fresh record also becomes MainActivity.userInfo,
								// and ApiClient is re-initialised after that swap.
								if (isMyPage) {
									MainActivity.userInfo = result;
									ApiClient.getInstance(getLifecycleActivity()).init();
								}
								userInfo = result;
								// Only bindProfile runs here, not refreshProfile, so the pager and
								// its child fragments are kept rather than rebuilt.
								bindProfile();
							}
						})
						.setErrorListener(new ApiResponse.ErrorListener() {
							@Override
							public void onError(ApiRequest<?> request, HttpError error) {
							}
						})
						.execute(getLifecycleActivity());
			} else if ("com.britevia.amazer.ACTION_CASH_REFRESH".equals(intent.getAction())) {
				// The wallet belongs to the signed-in user, so a cash refresh is acted on only on
				// my page; getMyCoin also returns early until the wallet labels exist.
				if (isMyPage) {
					getMyCoin();
				}
			} else if ("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST".equals(intent.getAction())) {
				//채팅업데이트
				refreshChatBadge();
			}
		}
	};

	/**
	 * 내 채팅방이 업데이트 됐는지 확인한다.
	 */
	private void refreshChatBadge() {
		// Without an available context there is nothing to inflate into or request with, so the
		// chat badge is left as it is.
		if (mAvailableContext == null) {
			return;
		}
		// Requests page 1 of the chat room list; only its first entry is examined below.
		Call<ChatListParentInfo> chatRooms = ApiClient.getInstance(getLifecycleActivity()).getApi().getChatList("https://app.videoapp.example/chat/list", 1);
		chatRooms.enqueue(new Callback<ChatListParentInfo>() {
			@Override
			public void onResponse(Call<ChatListParentInfo> call, Response<ChatListParentInfo> response) {
				// Any non-200 reply or a missing body or data list leaves the badge unchanged.
				if (!response.isSuccessful() || response.code() != 200 || response.body() == null || response.body().getData() == null) { // ok
					return;
				}

				try {
					ArrayList<ChatListInfo> chatList = response.body().getData();
					if (chatList == null || chatList.size() <= 0) {
						return;
					}
					// The first room is treated as the most recently updated one. The new mark
					// appears only when its update time is later than the stored chat-room time
					// and its last sender is not this page's user; for example an update at 5000
					// against a stored 4000 shows it, while 3000 hides it. Any exception, such as
					// a missing sender, leaves the mark as it was.
					ChatListInfo info = chatList.get(0);
					long lastUpdate = info.getUpdatedLong();
					if (lastUpdate > AppPrefs.getChatRoomLastTime(getLifecycleActivity()) && !info.getSender().getIdx().equals(userIdx)) {
						// 최신 채팅방이 로컬타임보다 최신이면 NEW로 표시
						rootView.findViewById(R.id.iv_chat_my_new).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.iv_chat_my_new).setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Call<ChatListParentInfo> call, Throwable t) {
			}
		});
	}

	/**
	 * 새 알림이 있는지 확인한다.
	 */
	private void refreshNotificationBadge() {
		if (mAvailableContext == null) {
			return;
		}
		// Requests page 1 of the notification activities; only the first entry decides the badge.
		Call<NotificationParentInfo> notificationInfo = ApiClient.getInstance(mAvailableContext).getApi().getNotificationActivities(null, 1);
		notificationInfo.enqueue(new Callback<NotificationParentInfo>() {
			@Override
			public void onResponse(Call<NotificationParentInfo> call, Response<NotificationParentInfo> response) {
				// Only a successful 200 reply goes on to the badge check.
				if (!response.isSuccessful() || response.code() != 200) { // ok
					return;
				}

				NotificationParentInfo info = response.body();
				ArrayList<NotificationInfo> notiList = info.getData();
				if (notiList == null || notiList.size() <= 0) {
					return;
				}
				NotificationInfo notification = notiList.get(0);
				try {
					// The first notification's creation time is compared with the value
					// AppPrefs.getActivityLastIdx stores: a later time shows the new mark, and an
					// equal or earlier one hides it.
					long lastUpdate = notification.getCreatedLong();
					if (lastUpdate > AppPrefs.getActivityLastIdx(mAvailableContext)) {
						// 최신 알림이 로컬타임보다 최신이면 NEW로 표시
						rootView.findViewById(R.id.iv_notification_new).setVisibility(View.VISIBLE);
					} else {
						rootView.findViewById(R.id.iv_notification_new).setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}

			@Override
			public void onFailure(Call<NotificationParentInfo> call, Throwable t) {
			}
		});
	}

	/**
	 * 프로필을 그리고, 정보가 없으면 서버에서 불러온다.
	 */
	private void reloadProfile() {
		// Delegates to refreshProfile, which draws at once when userInfo is set and fetches it
		// first when it is not.
		refreshProfile();
	}

	/**
	 * 뒤로 가기
	 */
	private void onBackClicked(View view) {
		// Finishes the whole host activity instead of popping this fragment, so the back button
		// leaves the screen that hosts this page.
		getLifecycleActivity().finish();
	}

	
	/**
	 * Builds a LinkBuilder style for a word to highlight in the popup description: a fixed text
	 * color, no underline and no bold.
	 */
	private Link createPopupItem(String text) {
		Link item = new Link(text);
		item.setTextColor(Color.parseColor("#ff0e58"));
		item.setUnderlined(false);
		item.setBold(false);
		return item;
	}

	/**
	 * 팝업을 닫고, 아이디/닉네임 또는 프로필 사진이 입력되지 않았으면 5분이 지난 뒤 다시 보여준다.
	 */
	private void hidePopup() {
		// popupType is cleared first, so the setting and camera buttons stop stamping popup times
		// once nothing is shown. The popup is then re-checked: if the user id or nickname is still
		// missing and slot 0's stored time is more than 300000 ms (5 minutes) old, it reappears.
		// For example, a stamp at 1,000,000 ms reappears only when now is past 1,300,000. The
		// buttons stamp the current time before calling this, so a popup they dismiss does not
		// come straight back.
		popupType = -1;
		rootView.findViewById(R.id.layout_popup).setVisibility(View.GONE);
		if (MainActivity.userInfo == null) {
			return;
		}
		if ("N".equals(MainActivity.userInfo.getId_input_yn()) || "N".equals(MainActivity.userInfo.getNick_input_yn())) {
			long mypagePopupTime = AppPrefs.getMypagePopupCheckTime(getLifecycleActivity(), 0);
			if (mypagePopupTime + 5 * 60 * 1000 < System.currentTimeMillis()) {
				// 5분이 지났으면 추가로 다시 보여준다.
				showPopup(POPUP_TYPE_NEED_USERID);
				// Returning here keeps to one popup at a time, and the user-id popup takes
				// priority over the profile-picture popup.
				return;
			}
		}
		if ("N".equals(MainActivity.userInfo.getProfile_input_yn())) {
			// 프로필이 등록되지 않았다.
			long mypagePopupTime = AppPrefs.getMypagePopupCheckTime(getLifecycleActivity(), 1);
			if (mypagePopupTime + 5 * 60 * 1000 < System.currentTimeMillis()) {
				// 5분이 지났으면 추가로 다시 보여준다.
				showPopup(POPUP_TYPE_NEED_PROFILE);
			}
		}
	}

	/**
	 * badges is replaced by setBadges; popupType holds -1 when no popup is shown, otherwise
	 * POPUP_TYPE_NEED_USERID or POPUP_TYPE_NEED_PROFILE.
	 */
	private ArrayList<BadgeInfo> badges;
	private RecyclerView badgeList;
	private int popupType = -1;

	private static final int POPUP_TYPE_NEED_USERID = 0;
	private static final int POPUP_TYPE_NEED_PROFILE = 1;

	/**
	 * 프로필 업적 뷰 셋팅
	 */
	private void setupBadgeList() {
		// Called from both setBadges and bindProfile, whose results can arrive in either order;
		// the list is built only once both the view and a non-empty badge list exist. An empty or
		// null list leaves the achievements section as the layout declares it.
		if (rootView == null) {
			return;
		}
		if (badges == null || badges.size() == 0) {
			return;
		}
		try {
			// The touch listener is added only while the list has no adapter, so repeated calls do
			// not stack listeners. On a move event it asks the parent not to intercept, which
			// keeps horizontal swipes inside the badge row instead of the surrounding scroll view
			// or pager, and it returns false so the list still handles the touch.
			badgeList = (RecyclerView) rootView.findViewById(R.id.list_badge);
			// recyclerview안에서 스크롤이 먹도록 하기 위함
			if (badgeList.getAdapter() == null) badgeList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
				@Override
				public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_MOVE) {
						rv.getParent().requestDisallowInterceptTouchEvent(true);
					}
					return false;
				}

				@Override
				public void onTouchEvent(RecyclerView rv, MotionEvent e) {
				}

				@Override
				public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
				}
			});
			// The achievements section is made visible on every successful call, including calls
			// after the adapter already exists.
			rootView.findViewById(R.id.layout_achievements).setVisibility(View.VISIBLE);
			// The adapter is created once with the list present at that time; later setBadges
			// calls change the field but leave the existing adapter in place. The click handler
			// reads the field when clicked, so the badge list screen receives the current list.
			if (badgeList.getAdapter() == null) {
				badgeList.setLayoutManager(new LinearLayoutManager(mAvailableContext, LinearLayoutManager.HORIZONTAL, false));
				badgeList.setHasFixedSize(true);
				BadgeAdapter2 adapter = new BadgeAdapter2(mAvailableContext, badges);
				badgeList.setAdapter(adapter);
				adapter.setClickListener(new BadgeAdapter2.BadgeClickListener() {
					@Override
					public void onBadgeClick(View view, int position, BadgeInfo info) {
						Intent intent = new Intent(mAvailableContext, BadgeListActivity.class);
						intent.putExtra("badge_list", badges);
						mAvailableContext.startActivity(intent);
					}
				});
			}
		} catch (Exception ignored) {
		}
	}

	private void setupViewPager() {
		// Runs on every refreshProfile pass that has a userInfo. Measuring and tab-width
		// computation happen only while pagerHeight is still -1, while the scroll listener, page
		// listener and adapter are set up again each time.
		if (mAvailableContext == null) {
			return;
		}
		childFragmentManager = getChildFragmentManager();
		ConstraintLayout tabLayout = (ConstraintLayout) rootView.findViewById(R.id.layout_tab);
		scrollView = rootView.findViewById(R.id.scrollview);
		if (pagerHeight == -1) {
			//하단 탭 전체 높이를 위해 뷰 트리 옵저버 붙임
			scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if (mAvailableContext == null) {
						return;
					}
					try {
						// Makes the pager fill the scroll view's height minus the top tab height,
						// so a pinned tab row plus one full page fits exactly; for example 1800 px
						// minus 150 px gives a 1650 px pager.
						int newHeight = scrollView.getHeight() - getResources().getDimensionPixelSize(R.dimen.home_top_tab_height);
						// Layout passes before measuring yield a height of 0 or less, and these as
						// well as unchanged heights are skipped; the listener removes itself only
						// after it has sized the pager once.
						if (newHeight > 0 && newHeight != pagerHeight) {
							pagerHeight = newHeight;
							ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
							lp.height = newHeight;
							viewPager.setLayoutParams(lp);

							// The scroll view's Y plus the status bar height gives the screen Y
							// that the tab row reaches when it sits at the top of the scroll view,
							// because getLocationOnScreen in the scroll listener includes the
							// status bar.
							scrollThreshold = scrollView.getY() + CommonUtils.getStatusBarHeight(mAvailableContext);

							scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
					} catch (Exception ignore) {
						// On any failure the listener also removes itself, so the failing work is
						// not retried on every later layout pass.
						try {
							scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						} catch (Exception ignored) {
						}
					}
				}
			});

			// 탭 하나의 너비
			tabWidth = (CommonUtils.getScreenWidth(getLifecycleActivity()) - CommonUtils.dpToPx(getLifecycleActivity(), 80.0)) / 3;
			// Three tabs share the screen width minus 80 dp; the underline margin centres a 15.4
			// dp-wide gap inside a tab. For example, a 1080 px screen at density 3 gives (1080 -
			// 240) / 3 = 280 px per tab, and if 15.4 dp converts to 46 px then q_margin = (280 -
			// 46) / 2 = 117.
			q_margin = (tabWidth - CommonUtils.dpToPx(getLifecycleActivity(), 15.4)) / 2;  // line 위치
		}
		// setOnScrollChangeListener keeps a single listener, so each setupViewPager call replaces
		// the previous one instead of adding another.
		scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				//탭 Y값얻기
				int[] locations = new int[2];
				// The tab row's position is read in screen coordinates so it can be compared
				// directly with scrollThreshold.
				tabLayout.getLocationOnScreen(locations);
				int posY = locations[1];

				//듀얼 헤더 높이 구하기
				int topBarHeight = 0;
				try {
					topBarHeight = topBar.getHeight();
				} catch (Exception ignore) {
				}

				//탭의 Y값이랑 듀얼 헤더 밑면 Y 값이랑 비교해서 둘의 차이가 없으면
				//스크롤할 수 있음
				if (posY <= scrollThreshold) {
					// scrollView.setNeedScroll receives false once the tab row's screen Y is at or
					// above scrollThreshold, and true while the row is still lower on screen.
					scrollView.setNeedScroll(false);
				} else {
					scrollView.setNeedScroll(true);
				}

				//프로필 헤더 패럴랙스 스크롤
				if (layout_profile_img != null && profileImgHeight != -1) {
					// Parallax: the header moves up by half the scroll distance, so scrollY 200
					// gives a translation of -100. Past profileImgHeight the translation is no
					// longer updated and keeps its last value.
					if (scrollY <= 0) {
						//최상단일 때
						layout_profile_img.setTranslationY(0);
					} else if (scrollY > 0 && scrollY <= profileImgHeight) {
						layout_profile_img.setTranslationY(-scrollY / 2.0f);
					}
				}

				//프로필 헤더 듀얼탑바가 타고 들어오는거 처리
				if (profileAvatar != null) {
					// The top bar starts fading in when scrollY passes the avatar's Y minus the
					// bar height, and is fully opaque one bar height later. With the avatar at 600
					// and a 150 px bar, scrollY 450 gives alpha 0, 525 gives 0.5, and 600 or more
					// is capped at 1. The back icon switches at alpha 0.6, here at scrollY 540.
					if (scrollY > profileAvatar.getY() - topBarHeight) {
						float alpha = (scrollY - profileAvatar.getY() + topBarHeight) / (float) topBarHeight;
						if (alpha > 1.0f) {
							alpha = 1.0f;
						}
						topBar.setAlpha(alpha);
						if (alpha >= 0.6f) {
							backButton.setImageResource(R.drawable.icon_myvideos_x);
						} else {
							backButton.setImageResource(R.drawable.icon_myvideos_x2);
						}
					} else {
						topBar.setAlpha(0.0f);
					}
				}

				//탭레이아웃이 TopBar와 겹칠경우 ViewPager의 스크롤을 막음
				if (scrollY >= tabLayout.getY()) {
					// Reached when scrollY is at or past the tab row's Y, meaning the row has hit
					// the top of the scroll content; true is then passed to every instantiated
					// child list through propagateScrollState, and false while the header is still
					// partly visible.
					if (pagerAdapter != null) {
						pagerAdapter.propagateScrollState(true);
					}
				} else {
					if (pagerAdapter != null) {
						pagerAdapter.propagateScrollState(false);
					}
				}
			}
		});

		viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Drag events before setupViewPager has measured the tab width are ignored,
				// because the underline margin cannot be computed yet.
				if (tabWidth == -1) {
					return;
				}

				// position is the page on the left of the drag; it is mapped to the id of the tab
				// button the underline is anchored to.
				int startIdx = 0;
				if (position == 0) {
					startIdx = R.id.btn_tab1;
				} else if (position == 1) {
					startIdx = R.id.btn_tab2;
				} else if (position == 2) {
					startIdx = R.id.btn_tab3;
				} else {
					startIdx = R.id.btn_tab4;
				}

				// At rest the underline is constrained at both ends to that button, which centres
				// it with no margin. During a drag only the start constraint is kept and the left
				// margin slides: with q_margin 117, tabWidth 280 and an offset of 0.5 it becomes
				// 117 + 140 = 257 px.
				if (positionOffset == 0) {
					lp_line_tab_tobbom.startToStart = startIdx;
					lp_line_tab_tobbom.endToEnd = startIdx;
					lp_line_tab_tobbom.leftMargin = 0;
				} else {
					lp_line_tab_tobbom.startToStart = startIdx;
					lp_line_tab_tobbom.endToEnd = -1;
					lp_line_tab_tobbom.leftMargin = q_margin + (int) (positionOffset * tabWidth);
				}
				line_tab_tobbom.setLayoutParams(lp_line_tab_tobbom);
			}

			@Override
			public void onPageSelected(int position) {
				// Keeps currentTab equal to the page actually showing, so tab clicks and setupTabs
				// compare against it. The selected tab gets one text color and the other two a
				// shared second color, the underline snaps to the selected button, and the adapter
				// then resumes or pauses the child fragments.
				int currentidx = 0;
				if (position == 0) {
					currentidx = R.id.btn_tab1;
					currentTab = 0;
					btnTab1.setTextColor(Color.parseColor("#041947"));
					btnTab2.setTextColor(Color.parseColor("#a7a7b3"));
					btnTab3.setTextColor(Color.parseColor("#a7a7b3"));

				} else if (position == 1) {
					currentidx = R.id.btn_tab2;
					currentTab = 1;
					btnTab1.setTextColor(Color.parseColor("#a7a7b3"));
					btnTab2.setTextColor(Color.parseColor("#041947"));
					btnTab3.setTextColor(Color.parseColor("#a7a7b3"));
				} else {
					currentidx = R.id.btn_tab3;
					currentTab = 2;
					btnTab1.setTextColor(Color.parseColor("#a7a7b3"));
					btnTab2.setTextColor(Color.parseColor("#a7a7b3"));
					btnTab3.setTextColor(Color.parseColor("#041947"));
				}

				if (currentidx != 0) {
					lp_line_tab_tobbom.startToStart = currentidx;
					lp_line_tab_tobbom.endToEnd = currentidx;
					lp_line_tab_tobbom.leftMargin = 0;
					line_tab_tobbom.setLayoutParams(lp_line_tab_tobbom);
				}
				if (pagerAdapter != null) {
					pagerAdapter.notifyPageSelected(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// TabPagerAdapter's constructor reads childFragmentManager, so that field must be
		// assigned, as it is at the top of this method, before this line. An offscreen limit of 4
		// is above the three pages, so every page stays instantiated once created and remains in
		// the fragments map.
		pagerAdapter = new TabPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(4);
	}

	private void setupAdminButton() {
		// The admin tools appear only when the global user's role is 1: a block button, and a
		// label with this page's idx and grade whose long press opens a grade picker. Any
		// exception, such as a missing view, leaves the tools hidden.
		try {
			// 관리자면 버튼 추가(유저 차단)
			if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
				rootView.findViewById(R.id.button_admin_block).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.button_admin_block).setOnClickListener(this);
				// 등급변경
				final TextView adminIdText = rootView.findViewById(R.id.tv_admin_user_idx);
				adminIdText.setText(userIdx + "\ngrade : " + userInfo.getAmazer_grade());
				adminIdText.setVisibility(View.VISIBLE);
				adminIdText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						final String currentGrade = userInfo.getAmazer_grade();
						// The picker offers grades "0" to "5"; a current grade outside that set
						// leaves position at -1, which opens the dialog with nothing checked.
						final String grades[] = {"0", "1", "2", "3", "4", "5"};
						int position = -1;
						for (int i = 0; i < grades.length; i++) {
							if (grades[i].equals(currentGrade)) {
								position = i;
								break;
							}
						}

						// A one-element list shared by both dialog listeners holds the latest
						// choice, since the anonymous listeners can only capture effectively final
						// locals.
						final List<Integer> selected = new ArrayList<>();
						selected.add(position);

						AlertDialog.Builder builder = new AlertDialog.Builder(mAvailableContext);
						builder.setTitle("[Admin] Change Grade");
						builder.setSingleChoiceItems(grades, position, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int index) {
								selected.clear();
								selected.add(index);
							}
						});
						builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 선택된 등급이 없으면 아무것도 하지 않는다.
								if (selected.get(0) < 0) {
									return;
								}
								// A stored -1 means nothing was picked and the grade is unknown,
								// and that case returned just above; picking the current grade
								// sends no request.
								final String newGrade = grades[selected.get(0)];
								if (!newGrade.equals(currentGrade)) {
									final LoadingDialog2 loading = new LoadingDialog2(mAvailableContext);
									loading.show();
									// On success the local userInfo takes the new grade and the
									// label is redrawn; on failure a toast is shown, and in both
									// cases the loading dialog is closed first.
									new UserUpdateRequest(mAvailableContext, userInfo, true, newGrade)
											.setSuccessListener(new ApiResponse.SuccessListener<String>() {
												@Override
												public void onSuccess(ApiRequest<?> request, String result) {
													if (loading != null && loading.isShowing()) {
														loading.dismiss();
													}

													userInfo.setAmazer_grade(newGrade);
													adminIdText.setText(userIdx + "\ngrade : " + userInfo.getAmazer_grade());
												}
											})
											.setErrorListener(new ApiResponse.ErrorListener() {
												@Override
												public void onError(ApiRequest<?> request, HttpError error) {
													if (loading != null && loading.isShowing()) {
														loading.dismiss();
													}
													Toast.makeText(mAvailableContext, "change amazer grade fail!!!!", Toast.LENGTH_SHORT).show();
												}
											}	)
											.execute(mAvailableContext);
								}
							}
						});
						builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
						return false;
					}
				});
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Records the popup type and restyles one shared popup layout for it: the user-id popup sits
	 * 39 dp down and leads to SettingActivity, and the profile popup sits 93 dp down and leads to
	 * ProfileCameraActivity. Each button stamps the current time in that popup's slot (0 or 1)
	 * before calling hidePopup, so the 5-minute check there does not reopen it at once.
	 */
	private void showPopup(int popupType) {
		this.popupType = popupType;

		LinearLayout layout = rootView.findViewById(R.id.layout_popup);
		layout.setVisibility(View.VISIBLE);
		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layout.getLayoutParams();

		ImageView ivIcon = rootView.findViewById(R.id.iv_popup_icon);
		TextView tvDesc = rootView.findViewById(R.id.tv_popup_desc);
		TextView tvLater = rootView.findViewById(R.id.tv_popup_later);
		// ORs in the underline flag so any paint flags already set on the text are kept.
		tvLater.setPaintFlags(tvLater.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		TextView tvOk = rootView.findViewById(R.id.tv_popup_ok);
		List<Link> clickableTermLinks = new ArrayList<>();
		if (popupType == POPUP_TYPE_NEED_USERID) {
			lp.topMargin = CommonUtils.dpToPx(getLifecycleActivity(), 39.0);
			layout.setBackgroundResource(R.drawable.bg_username);
			ivIcon.setImageResource(R.drawable.gears_icon_blue);
			tvDesc.setText(R.string.mypage_popup_desc1);

			tvLater.setText(R.string.mypage_popup_later1);
			tvLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppPrefs.setMypagePopupCheckTime(getLifecycleActivity(), 0, System.currentTimeMillis());
					hidePopup();
				}
			});
			tvOk.setText(R.string.mypage_popup_ok1);
			tvOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppPrefs.setMypagePopupCheckTime(getLifecycleActivity(), 0, System.currentTimeMillis());
					hidePopup();
					Intent intent = new Intent(getLifecycleActivity(), SettingActivity.class);
					startActivity(intent);
				}
			});
			// The lower-cased setting labels are highlighted wherever LinkBuilder finds them in
			// the description text.
			clickableTermLinks.add(createPopupItem(getString(R.string.setting_user_name).toLowerCase()));
			clickableTermLinks.add(createPopupItem(getString(R.string.setting_nickname).toLowerCase()));
			clickableTermLinks.add(createPopupItem(getString(R.string.signup_country).toLowerCase()));
		} else {
			lp.topMargin = CommonUtils.dpToPx(getLifecycleActivity(), 93.0);
			layout.setBackgroundResource(R.drawable.bg_username);
			ivIcon.setImageResource(R.drawable.icn_camera_blue);
			tvDesc.setText(R.string.mypage_popup_desc2);

			tvLater.setText(R.string.mypage_popup_later2);
			tvLater.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppPrefs.setMypagePopupCheckTime(getLifecycleActivity(), 1, System.currentTimeMillis());
					hidePopup();
				}
			});
			tvOk.setText(R.string.mypage_popup_ok2);
			tvOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					AppPrefs.setMypagePopupCheckTime(getLifecycleActivity(), 1, System.currentTimeMillis());
					hidePopup();

					Intent intent = new Intent(getLifecycleActivity(), ProfileCameraActivity.class);
					intent.putExtra("isMyPage", true);
					startActivity(intent);
				}
			});
			// The profile popup highlights both listed terms, whichever of them the description
			// text contains.
			clickableTermLinks.add(createPopupItem("picture"));
			clickableTermLinks.add(createPopupItem("프로필 사진"));
		}
		int padding = CommonUtils.dpToPx(getLifecycleActivity(), 17.0);
		layout.setPadding(padding, padding, padding, padding);
		// LinkBuilder styles the listed words in tvDesc; a word not found in the text gets no
		// styling.
		LinkBuilder.on(tvDesc)
				.addLinks(clickableTermLinks)
				.build();
	}


	/**
	 * Starts on the first tab; onPageSelected and the tab buttons keep it current, and setupTabs
	 * restores the tab colors and underline from it.
	 */
	private int currentTab = TabPagerAdapter.TAB_INDEX_LIST1;

	/**
	 * Reads the pager itself rather than currentTab, and falls back to the first tab before the
	 * pager has been built.
	 */
	public int getCurrentTab() {
		if (viewPager != null) {
			return viewPager.getCurrentItem();
		}
		return TabPagerAdapter.TAB_INDEX_LIST1;
	}

	/**
	 * Called with loadBadges' result; the badge row is built here or later from bindProfile,
	 * whichever finds both the view and the list ready.
	 */
	public void setBadges(ArrayList<BadgeInfo> badges) {
		this.badges = badges;
		setupBadgeList();
	}
	/**
	 * 하단 탭 셋팅
	 */
	public void setupTabs() {
		// Called at the end of bindProfile; a call after onDestroyView, or before the view exists,
		// does nothing.
		if (isViewDestroyed) {
			return;
		}

		if (rootView == null) return;
		// defaultTabID always ends up as one of the three button ids, so the underline is always
		// snapped to the tab named by currentTab.
		int defaultTabID = R.id.btn_tab1;
		btnTab1 = (Button) rootView.findViewById(R.id.btn_tab1);
		btnTab2 = (Button) rootView.findViewById(R.id.btn_tab2);
		btnTab3 = (Button) rootView.findViewById(R.id.btn_tab3);
		line_tab_tobbom = rootView.findViewById(R.id.view_line_tab_tobbom);
		lp_line_tab_tobbom = (ConstraintLayout.LayoutParams) line_tab_tobbom.getLayoutParams();

		if (currentTab == 0) {
			btnTab1.setTextColor(Color.parseColor("#041947"));
			btnTab2.setTextColor(Color.parseColor("#a7a7b3"));
			btnTab3.setTextColor(Color.parseColor("#a7a7b3"));
		} else if (currentTab == 1) {
			defaultTabID = R.id.btn_tab2;
			btnTab1.setTextColor(Color.parseColor("#a7a7b3"));
			btnTab2.setTextColor(Color.parseColor("#041947"));
			btnTab3.setTextColor(Color.parseColor("#a7a7b3"));
		} else {
			defaultTabID = R.id.btn_tab3;
			btnTab1.setTextColor(Color.parseColor("#a7a7b3"));
			btnTab2.setTextColor(Color.parseColor("#a7a7b3"));
			btnTab3.setTextColor(Color.parseColor("#041947"));
		}

		if (defaultTabID != 0) {
			lp_line_tab_tobbom.startToStart = defaultTabID;
			lp_line_tab_tobbom.endToEnd = defaultTabID;
			lp_line_tab_tobbom.leftMargin = 0;
			line_tab_tobbom.setLayoutParams(lp_line_tab_tobbom);
		}

		btnTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Tapping another tab changes currentTab and moves the pager, whose onPageSelected
				// then recolors the tabs; tapping the tab already shown asks that page to scroll
				// back to the top instead.
				if (currentTab != TabPagerAdapter.TAB_INDEX_LIST1) {
					currentTab = TabPagerAdapter.TAB_INDEX_LIST1;
					if (viewPager != null) {
						viewPager.setCurrentItem(currentTab);
					}
				} else {
					if (pagerAdapter != null) {
						pagerAdapter.notifyTabReselected(currentTab);
					}
				}
			}
		});

		btnTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentTab != TabPagerAdapter.TAB_INDEX_LIST2) {
					currentTab = TabPagerAdapter.TAB_INDEX_LIST2;
					if (viewPager != null) {
						viewPager.setCurrentItem(currentTab);
					}
				} else {
					if (pagerAdapter != null) {
						pagerAdapter.notifyTabReselected(currentTab);
					}
				}
			}
		});

		btnTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (currentTab != TabPagerAdapter.TAB_INDEX_LIST3) {
					// The visit event for the third tab is logged only on my page.
					if (isMyPage) {
						AnalyticsHelper.getInstance(mAvailableContext).logEvent("visit_mypage_mybattle");
					}
					currentTab = TabPagerAdapter.TAB_INDEX_LIST3;
					if (viewPager != null) {
						viewPager.setCurrentItem(currentTab);
					}
				} else {
					if (pagerAdapter != null) {
						pagerAdapter.notifyTabReselected(currentTab);
					}
				}
			}
		});

		// On the first drawing pass the pager does not exist yet, because refreshProfile runs
		// bindProfile before setupViewPager, so this step only acts on later passes.
		if (viewPager != null) {
			viewPager.setCurrentItem(currentTab);
		}
	}



	/**
	 * userInfo 변수를 기준으로 프로필을 그린다.
	 */
	public void bindProfile() {
		// Nothing is drawn without an attached activity and a userInfo. The order is badges and
		// admin tools, header sizing, images, texts, the follow or wallet area, the DM button and
		// finally the tabs.
		if (getLifecycleActivity() == null) {
			return;
		}
		if (userInfo == null) {
			return;
		}

		setupBadgeList();
		setupAdminButton();
		//프로필 이미지 사이즈 초기화
		layout_profile_img = rootView.findViewById(R.id.layout_profile_img);
		// The header keeps a 260:360 height-to-width ratio: a 1080 px wide screen gives 780 px.
		profileImgHeight = CommonUtils.getScreenWidth(getLifecycleActivity()) * 260 / 360;
		ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) layout_profile_img.getLayoutParams();
		lp.height = profileImgHeight;
		layout_profile_img.setLayoutParams(lp);

		ImageView profileImg = (ImageView) rootView.findViewById(R.id.iv_profile_img);

		View view_empty_img = rootView.findViewById(R.id.view_empty_img);
		ConstraintLayout.LayoutParams lp_dism = (ConstraintLayout.LayoutParams) view_empty_img.getLayoutParams();

		// The blank spacer is 48 dp shorter than the header, which leaves a 48 dp overlap below
		// it.
		lp_dism.height = profileImgHeight - CommonUtils.dpToPx(mAvailableContext, 48.0);
		view_empty_img.setLayoutParams(lp_dism);

		profileImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The user's cover image is loaded when set, otherwise a fixed default cover; both show
		// the loading drawable as a thumbnail until ready.
		if (!TextUtils.isEmpty(userInfo.getCover_img())) {
			Glide.with(mAvailableContext)
					.load(userInfo.getCover_img())
					.thumbnail(Glide.with(mAvailableContext)
							.load(R.drawable.bg_loading_image)
							.apply(new RequestOptions().centerCrop()))
					.into(profileImg);
		} else {
			Glide.with(mAvailableContext)
					.load("https://cdn.videoapp.example/up/default_profile_cover.png")
					.thumbnail(Glide.with(mAvailableContext)
							.load(R.drawable.bg_loading_image)
							.apply(new RequestOptions().centerCrop()))
					.into(profileImg);
		}

		profileAvatar = rootView.findViewById(R.id.iv_profile_img2);
		// The avatar falls back in order: the avatar URL if it is neither empty nor the literal
		// "null", then profile_img if not empty, then a fixed default image.
		if (!TextUtils.isEmpty(userInfo.getAvatar()) && !"null".equals(userInfo.getAvatar())) {
			Glide.with(mAvailableContext)
					.load(userInfo.getAvatar())
					.thumbnail(Glide.with(mAvailableContext)
							.load(R.drawable.bg_loading_image)
							.apply(new RequestOptions().centerCrop()))
					.into(profileAvatar);
		} else if (!TextUtils.isEmpty(userInfo.getProfile_img())) {
			Glide.with(mAvailableContext)
					.load(userInfo.getProfile_img())
					.thumbnail(Glide.with(mAvailableContext)
							.load(R.drawable.bg_loading_image)
							.apply(new RequestOptions().centerCrop()))
					.into(profileAvatar);
		} else {
			Glide.with(mAvailableContext)
					.load("https://cdn.videoapp.example/up/default.png")
					.thumbnail(Glide.with(mAvailableContext)
							.load(R.drawable.bg_loading_image)
							.apply(new RequestOptions().centerCrop()))
					.into(profileAvatar);
		}

		TextView profileName = (TextView) rootView.findViewById(R.id.tv_profile_name);
		profileName.setText("@" + userInfo.getId());
		profileName.setOnClickListener(this);
		TextView profileCountry = (TextView) rootView.findViewById(R.id.tv_profile_country);
		// The stored country code is turned into a display name and a flag by CountryFinder.
		profileCountry.setText(CountryFinder.findCodeToName(mAvailableContext, userInfo.getCountry()));
		ImageView profileFlag = (ImageView) rootView.findViewById(R.id.iv_profile_country);
		profileFlag.setImageDrawable(CountryFinder.getFlagDrawable(mAvailableContext, userInfo.getCountry()));
		TextView profileDesc = (TextView) rootView.findViewById(R.id.tv_profile_desc);
		profileDesc.setText(userInfo.getDescription());
		profileDesc.setOnClickListener(this);
		// The Facebook icon is always hidden here; the SNS button appears only when the Instagram
		// value is neither empty nor the literal "null", and onClick opens that profile.
		rootView.findViewById(R.id.iv_facebook).setVisibility(View.GONE);
		if (!TextUtils.isEmpty(userInfo.getInstagram()) && !userInfo.getInstagram().equals("null")) {
			rootView.findViewById(R.id.button_sns).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.button_sns).setOnClickListener(this);
		} else {
			rootView.findViewById(R.id.button_sns).setVisibility(View.GONE);
		}
		// Both count areas log an analytics event and open FollowListActivity for this page's
		// user; isFollower picks the followers list (true) or the following list (false).
		rootView.findViewById(R.id.layout_follower).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("main", userIdx);
				bundle.putString("action", "followers");
				FirebaseAnalytics.getInstance(mAvailableContext).logEvent("mypage", bundle);

				if(isMyPage) {
					AnalyticsHelper.getInstance(mAvailableContext).logEvent("visit_mypage_myfollower");
				}

				Intent intent = new Intent(mAvailableContext, FollowListActivity.class);
				intent.putExtra("UserIdx", userIdx);
				intent.putExtra("isFollower", true);
				mAvailableContext.startActivity(intent);
			}
		});

		rootView.findViewById(R.id.layout_following).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle bundle = new Bundle();
				bundle.putString("main", userIdx);
				bundle.putString("action", "following");
				FirebaseAnalytics.getInstance(mAvailableContext).logEvent("mypage", bundle);

				if(isMyPage) {
					AnalyticsHelper.getInstance(mAvailableContext).logEvent("visit_mypage_myfollowing");
				}

				Intent intent = new Intent(mAvailableContext, FollowListActivity.class);
				intent.putExtra("UserIdx", userIdx);
				intent.putExtra("isFollower", false);
				mAvailableContext.startActivity(intent);
			}
		});


		TextView followerText = (TextView) rootView.findViewById(R.id.tv_follower);
		TextView followingText = (TextView) rootView.findViewById(R.id.tv_following);
		// On another user's page the wallet area and gift icon are hidden and the follow button is
		// shown; its look and isFollowing come from followed_yn, where "Y" means already
		// following.
		if (!isMyPage) {
			rootView.findViewById(R.id.layout_coindia).setVisibility(View.GONE);
			rootView.findViewById(R.id.iv_gift).setVisibility(View.GONE);
			rootView.findViewById(R.id.iv_gift).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mAvailableContext, GiftActivity.class);
					intent.putExtra("send_user", true);
					intent.putExtra("user_idx", userIdx);
					intent.putExtra("user_hash", userInfo.getUser_hash());
					intent.putExtra("user_id", userInfo.getId());
					mAvailableContext.startActivity(intent);
				}
			});
			rootView.findViewById(R.id.button_follow).setVisibility(View.VISIBLE);

			final Button followButton = (Button) rootView.findViewById(R.id.button_follow);
			try {
				// If the follower value does not parse, followerCount keeps its previous value,
				// which is 0 on the first pass.
				followerCount = Integer.parseInt(userInfo.getFollower());
			} catch (Exception ignored) {
			}
			if ("Y".equals(userInfo.getFollowed_yn())) {
				followButton.setBackgroundResource(R.drawable.me_button_bg);
				followButton.setTextColor(Color.BLACK);
				followButton.setText("Following");
				isFollowing = true;
			} else {
				followButton.setBackgroundResource(R.drawable.me_button_selected_bg);
				followButton.setTextColor(Color.WHITE);
				followButton.setText("Follow");
				isFollowing = false;
			}
			followButton.setOnClickListener(new View.OnClickListener() {
				// lastClickTime belongs to this listener instance; clicks within 1000 ms of the
				// last accepted click are dropped, after the guest check has run.
				long lastClickTime = -1;
				@Override
				public void onClick(View view) {
					if (CommonUtils.showGuestPopup(mAvailableContext)) {
						return;
					}
					//연타 방지
					if (lastClickTime >= (System.currentTimeMillis() - 1000)) {
						return;
					}
					// For example, a click accepted at t = 10,000 ms blocks a click at 10,800 ms
					// and allows one at 11,200 ms.
					lastClickTime = System.currentTimeMillis();
					// Following is optimistic: the count, button and isFollowing change at once,
					// and FollowRequest is sent with no listener, so the server's answer is not
					// reflected here. Unfollowing instead waits for a confirmation dialog.
					if (!isFollowing) {
						// Follow
						followerCount++;
						followerText.setText(CommonUtils.formatCompactCount(followerCount + ""));
						new FollowRequest(mAvailableContext, userIdx + "")
								.execute(mAvailableContext);
						userInfo.setFollow(1);
						followButton.setBackgroundResource(R.drawable.me_button_bg);
						followButton.setTextColor(Color.BLACK);
						followButton.setText("Following");
						isFollowing = true;

						//미션 완료 체크
						MissionManager.getInstance(mAvailableContext).checkReward(6, new MissionManager.MissionRewardCallback() {
							@Override
							public void onSuccess(boolean isSuccess, Challenge challenge) {
								// MissionManager.checkReward is asked about mission 6 after a
								// follow; the completion screen opens only when it reports
								// success.
								if (isSuccess) {
									CommonUtils.startMissionCompleteIfActivity(mAvailableContext, challenge.getTitle(), challenge.getSuccess_message());
								}
							}

							@Override
							public void onFail() {

							}
						});


						//intent 팔로우변경
						Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
						// The ACTION_FOLLOW_CHANGED broadcast also reaches this fragment's own
						// receiver, which listens for it on every page and refetches the user, so
						// the optimistic count is then replaced by the server's.
						intent.putExtra("followyn", "Y");
						intent.putExtra("userIdx", userIdx);
						LocalBroadcastManager.getInstance(mAvailableContext).sendBroadcast(intent);
					} else {
						// The confirmation text is formatted with the user's nickname; only the
						// positive button unfollows.
						AlertDialog.Builder builder = new AlertDialog.Builder(mAvailableContext);
						builder.setMessage(String.format(mAvailableContext.getString(R.string.unfollow_confirm_desc), userInfo.getNickname()));
						builder.setPositiveButton(R.string.unfollow_dialog_btn, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The locally lowered count is clamped so it never shows a value
								// below 0.
								followerCount--;
								if (followerCount < 0) {
									followerCount = 0;
								}
								followerText.setText(CommonUtils.formatCompactCount(followerCount + ""));
								new UnfollowRequest(mAvailableContext, userIdx + "")
										.execute(mAvailableContext);
								userInfo.setFollow(0);

								followButton.setBackgroundResource(R.drawable.me_button_selected_bg);
								followButton.setTextColor(Color.WHITE);
								followButton.setText("Follow");
								isFollowing = false;

								//intent 팔로우 변경
								Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
								// Sends the same broadcast as following, with "N", so other
								// screens and this page's receiver refresh.
								intent.putExtra("followyn", "N");
								intent.putExtra("userIdx", userIdx);
								LocalBroadcastManager.getInstance(mAvailableContext).sendBroadcast(intent);
							}
						});
						builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
						builder.show();
					}
				}
			});
		} else {
			// On my page the wallet area replaces the follow button; tapping diamonds opens the
			// purchase screen with type 1, and tapping coins with type 0.
			rootView.findViewById(R.id.layout_coindia).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.button_follow).setVisibility(View.GONE);

			rootView.findViewById(R.id.layout_dia);
			diaText = (TextView) rootView.findViewById(R.id.tv_dia);

			rootView.findViewById(R.id.layout_dia).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mAvailableContext, BuyDiaCoinActivity.class);
					intent.putExtra("type", 1);
					mAvailableContext.startActivity(intent);
				}
			});

			coinText = rootView.findViewById(R.id.tv_coin);
			rootView.findViewById(R.id.layout_coin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mAvailableContext, BuyDiaCoinActivity.class);
					intent.putExtra("type", 0);
					mAvailableContext.startActivity(intent);
				}
			});

			// getMyCoin must run after diaText and coinText are assigned, because it returns early
			// while either is null.
			getMyCoin();
		}
		// The counts shown are the server's strings in compact form, which overwrite any locally
		// adjusted follower number from earlier taps.
		followerText.setText(CommonUtils.formatCompactCount(userInfo.getFollower()));
		followingText.setText(CommonUtils.formatCompactCount(userInfo.getFollowing()));

		try {
			// On another user's page the DM button is made INVISIBLE, keeping its space, when
			// chat_yn is "N" or a block was already detected; the block check can also change it
			// later when its reply arrives.
			if (!isMyPage) {
				// 채팅을 차단하지 않았을경우와, 서로 차단하지 않았을경우에만 채팅방 버튼 생성
				if("N".equals(userInfo.getChat_yn()) || isBlocked) {
					rootView.findViewById(R.id.button_dm).setVisibility(View.INVISIBLE);
				} else {
					rootView.findViewById(R.id.button_dm).setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception ignored) {
		}
		// Tabs are set up last so their colors and underline reflect currentTab once the header is
		// drawn.
		setupTabs();
	}

	/**
	 * 다이아 코인을 가져옴
	 */
	public void getMyCoin() {
		// The wallet labels exist only after bindProfile has run on my page, so earlier calls,
		// including those from ACTION_CASH_REFRESH, do nothing.
		if (diaText == null || coinText == null) {
			return;
		}
		requestAPI(mRestrulApiService.getApi()
						.getWallet(0, 1),
				new ResponseCallback() {
					@Override
					public void onResponseSuccess(JsonObject in) {
						// Expects a data object with a "wallet" object; Gson maps it into
						// UserWalletInfo, and diamonds and cash are shown with thousands
						// separators. Any other shape, and a failed request, leave the labels
						// unchanged.
						JsonElement el = getJsonData(in);
						if (el != null && el.isJsonObject()) {
							JsonObject jo = el.getAsJsonObject();
							if (jo != null && jo.has("wallet")) {
								if (jo.get("wallet").isJsonObject()) {
									UserWalletInfo wallet = new Gson().fromJson(jo.get("wallet"), UserWalletInfo.class);
									if (wallet != null) {
										try {
											if(diaText != null) {
												diaText.setText(CommonUtils.formatWithCommas("" + wallet.getDiamond()));
											}
											if(coinText != null) {
												coinText.setText(CommonUtils.formatWithCommas("" + wallet.getCash()));
											}
										}catch(Exception ignore){
										}
									}
								}
							}
						}
					}

					@Override
					public void onResponseFail(int responseCode, String name, String message) {
					}
				}
		);
	}

	/**
	 * Only moves the pager; onPageSelected then updates currentTab, the tab colors and the
	 * underline. Before the pager exists the call does nothing.
	 */
	public void setCurrentTab(int currentTab) {
		if (viewPager != null) {
			viewPager.setCurrentItem(currentTab);
		}
	}

	/**
	 * 프로필을 그리고, 정보가 없으면 서버에서 불러온다.
	 */
	public void refreshProfile() {
		// With a userInfo it draws directly: the title gets 20 dp of left padding on my page, both
		// nickname labels are set, then bindProfile and setupViewPager run. Without one it shows a
		// reused loading dialog and fetches the user by userIdx.
		if (userInfo != null) {
			TextView title = rootView.findViewById(R.id.tv_title);
			title.setPadding(isMyPage ? CommonUtils.dpToPx(getLifecycleActivity(), 20.0) : 0, 0, 0, 0);
			title.setText(userInfo.getNickname());
			nicknameText.setText(userInfo.getNickname());
			bindProfile();
			setupViewPager();
		} else {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog2(getLifecycleActivity());
			}
			loadingDialog.show();
			new UserInfoRequest(getLifecycleActivity(), userIdx)
					.setSuccessListener(new ApiResponse.SuccessListener<UserInfo>() {
						@Override
						public void onSuccess(ApiRequest<?> request, UserInfo result) {
							try {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							} catch (Exception ignore) {
							}

							// On my page the fetched user also replaces MainActivity.userInfo,
							// and ApiClient is re-initialised after the swap.
							if (isMyPage) {
								// On my page the fetched user also becomes MainActivity.userInfo,
								// and ApiClient is re-initialised after that swap; failures there
								// are ignored.
								MainActivity.userInfo = result;
								try {
									ApiClient.getInstance(getLifecycleActivity()).init();
								} catch (Exception ignore) {
								}
							}
							// Once userInfo is set, the recursive call takes the drawing branch,
							// so it recurses only once; it is skipped when no context is available
							// any more.
							userInfo = result;
							if (mAvailableContext != null) {
								refreshProfile();
							}
						}
					})
					.setErrorListener(new ApiResponse.ErrorListener() {
						@Override
						public void onError(ApiRequest<?> request, HttpError error) {
							// On error only the loading dialog is closed; nothing is drawn and
							// there is no retry.
							try {
								if (loadingDialog != null && loadingDialog.isShowing()) {
									loadingDialog.dismiss();
								}
							} catch (Exception ignore) {
							}
						}
					})
					.execute(getLifecycleActivity());
		}
	}

	@Override
	public void onClick(View v) {
		// Shared handler for views whose listener is this fragment, set in bindProfile and
		// setupAdminButton; ids without a case do nothing.
		switch (v.getId()) {
			case R.id.button_sns:
			case R.id.iv_instagram:
				Bundle bundle = new Bundle();
				bundle.putString("main", userIdx);
				bundle.putString("action", "instagram");
				FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("mypage", bundle);

				CommonUtils.openInstagramProfile(getLifecycleActivity(), userInfo.getInstagram());
				break;
			case R.id.iv_facebook:
				Bundle bundle2 = new Bundle();
				bundle2.putString("main", userIdx);
				bundle2.putString("action", "facebook");
				FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("mypage", bundle2);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(CommonUtils.buildFacebookUrl(getLifecycleActivity(), userInfo.getFacebook())));
				startActivity(intent);
				break;
			case R.id.iv_profile_img:
				Intent changeIntent = new Intent(getLifecycleActivity(), ProfileCameraActivity.class);
				changeIntent.putExtra("isMyPage", true);
				startActivity(changeIntent);
				break;
			case R.id.button_admin_block:
				Intent userBlockedIntent = new Intent(getLifecycleActivity(), AdminBlockUserActivity.class);
				userBlockedIntent.putExtra("user_idx", userIdx);
				startActivity(userBlockedIntent);
				break;
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Arguments must be present, since getArguments is read below without a null check.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_main_mypage3, container, false);
		}
		isViewDestroyed = false;

		isMyPage = getArguments().getBoolean("is_mypage", false);
		if (isMyPage) {
			userInfo = MainActivity.userInfo;
			// My page starts from the shared MainActivity.userInfo; if that is null,
			// refreshProfile fetches it.
			userIdx = AppPrefs.getLoginIdx(getLifecycleActivity());
		} else {
			userIdx = getArguments().getString("user_idx");
			isChatting = getArguments().getBoolean("is_chatting", false);
		}

		topBar = (LinearLayout) rootView.findViewById(R.id.layout_topbar);
		nicknameText = (TextView) rootView.findViewById(R.id.text_nickname);
		backButton = rootView.findViewById(R.id.button_back);
		// The back button closes the host activity through onBackClicked.
		backButton.setOnClickListener(this::onBackClicked);
		if (isMyPage) {
			rootView.findViewById(R.id.button_notification).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getLifecycleActivity(), NotificationActivity.class);
					startActivity(intent);
				}
			});
			rootView.findViewById(R.id.button_chat_my).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(getLifecycleActivity(), ChatListActivity.class);
					startActivity(intent);
				}
			});

			rootView.findViewById(R.id.button_setting).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("main", AppPrefs.getLoginIdx(getLifecycleActivity()));
					bundle.putString("action", "settings");
					FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("mypage", bundle);

					// Opening settings also counts as answering the user-id popup: the time is
					// stamped in slot 0 and the popup is hidden.
					if (popupType == POPUP_TYPE_NEED_USERID) {
						AppPrefs.setMypagePopupCheckTime(getLifecycleActivity(), POPUP_TYPE_NEED_USERID, System.currentTimeMillis());
						hidePopup();
					}
					Intent intent = new Intent(getLifecycleActivity(), SettingActivity.class);
					startActivity(intent);
				}
			});

			rootView.findViewById(R.id.button_camera).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle bundle = new Bundle();
					bundle.putString("main", AppPrefs.getLoginIdx(getLifecycleActivity()));
					bundle.putString("action", "profileimage");
					FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("mypage", bundle);

					Bundle bundle2 = new Bundle();
					bundle2.putString("main", AppPrefs.getLoginIdx(getLifecycleActivity()));
					bundle2.putString("profileimage", "album");
					FirebaseAnalytics.getInstance(getLifecycleActivity()).logEvent("mypage", bundle2);

					// Opening the camera also answers the profile popup: the time is stamped in
					// slot 1 and it is hidden.
					if (popupType == POPUP_TYPE_NEED_PROFILE) {
						AppPrefs.setMypagePopupCheckTime(getLifecycleActivity(), POPUP_TYPE_NEED_PROFILE, System.currentTimeMillis());
						hidePopup();
					}

					Intent intent = new Intent(getLifecycleActivity(), ProfileCameraActivity.class);
					intent.putExtra("isMyPage", true);
					startActivity(intent);
				}
			});

			// My page never shows the follow or DM buttons; another user's page hides
			// notifications, chat, settings and camera instead.
			rootView.findViewById(R.id.button_follow).setVisibility(View.GONE);
			rootView.findViewById(R.id.button_dm).setVisibility(View.GONE);
		} else {
			rootView.findViewById(R.id.layout_notification).setVisibility(View.GONE);
			rootView.findViewById(R.id.layout_chat_my).setVisibility(View.GONE);
			rootView.findViewById(R.id.button_setting).setVisibility(View.GONE);
			rootView.findViewById(R.id.button_camera).setVisibility(View.GONE);
			rootView.findViewById(R.id.button_follow).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.button_dm).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.button_dm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Guests are stopped by the guest popup before any chat navigation.
					if (CommonUtils.showGuestPopup(mAvailableContext)) {
						return;
					}

					// 자신이면 채팅 리스트 화면으로 넘어간다.
					if (AppPrefs.getLoginIdx(mAvailableContext).equals(userIdx)) {
						// If this page belongs to the signed-in user, the DM button leads to the
						// chat list instead of a room.
						Intent intent = new Intent(mAvailableContext, ChatListActivity.class);
						startActivity(intent);
					} else {
						AnalyticsHelper.getInstance(mAvailableContext).logEvent("chat_from_other_profile");
						// 채팅에서 넘어온거면 그냥 화면 종료
						if (isChatting) {
							// When this page was opened from a chat, finishing returns to that
							// chat instead of opening a second one.
							getLifecycleActivity().finish();
						} else {
							if (userInfo == null) {
								return;
							}
							// 채팅방으로 이동한다.(user_idx, profile_img, profile_name)
							Intent chatIntent = new Intent(mAvailableContext, ChatActivity.class);
							// A chat room needs the userInfo for its extras; without it the tap
							// does nothing.
							chatIntent.putExtra("profile_image", userInfo.getProfile_img());
							chatIntent.putExtra("profile_name", userInfo.getNickname());
							chatIntent.putExtra("user_idx", userIdx);
							// The room id puts the smaller numeric idx first, so both users get
							// the same id: me 42 with target 7 gives "7x42". If either idx is not
							// numeric, the parse fails and the room id stays the empty string.
							String roomId = "";
							try {
								int myidx = Integer.parseInt(AppPrefs.getLoginIdx(mAvailableContext));
								int target = Integer.parseInt(userIdx);

								if (myidx < target) {
									roomId = myidx + "x" + target;
								} else {
									roomId = target + "x" + myidx;
								}
							} catch (Exception ignored) {
							}

							if (roomId == null) {
								return;
							}
							chatIntent.putExtra("room_id", roomId);
							startActivity(chatIntent);
						}
					}
				}
			});

			// 차단 상태인지 체크
			ApiClient.getInstance(getLifecycleActivity()).getApi()
					.getChatBlock(userIdx).enqueue(new Callback<BlockParentInfo>() {
				@Override
				public void onResponse(Call<BlockParentInfo> call, Response<BlockParentInfo> response) {
					if (!response.isSuccessful() || response.code() != 200 || response.body() == null || response.body().getData() == null) {
						return;
					}
					// The chat-block check hides the DM button and sets isBlocked when either side
					// has blocked the other, and shows it otherwise; a failed request leaves both
					// as they are.
					String targetBlockYn = response.body().getData().getTarget_block_yn();
					String userBlockYn = response.body().getData().getUser_block_yn();
					if ("Y".equals(targetBlockYn) || "Y".equals(userBlockYn)) {
						isBlocked = true;
						try {
							rootView.findViewById(R.id.button_dm).setVisibility(View.INVISIBLE);
					 	} catch (Exception ignored){
						}
					} else {
						try {
							rootView.findViewById(R.id.button_dm).setVisibility(View.VISIBLE);
						} catch (Exception ignored){
						}
					}
				}

				@Override
				public void onFailure(Call<BlockParentInfo> call, Throwable t) {
				}
			});
		}

		// reloadProfile is deferred until the base fragment reports an available context, because
		// the profile drawing uses mAvailableContext and the activity.
		getAvailableActivity(new BaseAvailableFragment.AvailableActivityListener() {
			@Override
			public void onAvailable(Context context) {
				reloadProfile();
			}
		});

		// Profile, upload, cash, notification and chat updates concern only my page. Follow
		// changes are listened for on every page.
		if (isMyPage) {
			// These six actions concern only the signed-in user's data, so they are registered on
			// my page alone; every filter shares one receiver, which onDestroyView unregisters in
			// a single call.
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_ACTIVITY_READ"));
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_NOTIFICATION_READ_ALL"));
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_PROFILE_UPDATE"));
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_VIDEO_UPLOAD"));
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_CASH_REFRESH"));
		}

		// Like and follow changes are registered on every page; the receiver has no branch for the
		// like action, so only follow changes have an effect.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(actionReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));

		// 업적 로딩
		loadBadges();

		AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("visit_mypage");
		return rootView;
	}

	/**
	 * 업적 (뱃지) 가져오기
	 */
	private void loadBadges() {
		// Badges load on every onCreateView; only a success listener is attached, so a failed
		// request leaves the achievements section unchanged.
		new BadgeListRequest(getLifecycleActivity(), userIdx)
				.setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BadgeInfo>>() {
					@Override
					public void onSuccess(ApiRequest<?> request, ArrayList<BadgeInfo> result) {
						setBadges(result);
					}
				})
				.execute(getLifecycleActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// The flag is set before super so a setupTabs call arriving during teardown returns early;
		// the receiver is then unregistered for every action it was registered for.
		isViewDestroyed = true;
		super.onDestroyView();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(actionReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Serves three pages from the child fragment manager and records each instantiated page in the
	 * outer fragments map by position, which the notify and propagate methods walk.
	 */
	public class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter() {
			// Reads the outer childFragmentManager field, so setupViewPager must assign it before
			// constructing the adapter.
			super(childFragmentManager);
		}

		/**
		 * Calls onResume directly on the selected page's fragment and onPause on every other
		 * recorded page, so only the visible list runs as active.
		 */
		public void notifyPageSelected(int position) {
			for (int i = 0; i < fragments.size(); ++i) {
				int key = fragments.keyAt(i);
				Fragment fragment = fragments.get(key);
				if (key == position) {
					fragment.onResume();
				} else {
					fragment.onPause();
				}
			}
		}

		/**
		 * Looks the page up in the recorded map; a page not yet instantiated, or one that is not a
		 * RecyclerListFragment, is left alone.
		 */
		public void notifyTabReselected(int position) {
			Fragment fragment = fragments.get(position);
			if (fragment instanceof RecyclerListFragment) {
				((RecyclerListFragment) fragment).scrollToTop();
			}
		}

		/**
		 * Passes the outer scroll state to every recorded list page through setScrollEnabled.
		 */
		public void propagateScrollState(boolean toTop) {
			for (int i = 0; i < fragments.size(); ++i) {
				int key = fragments.keyAt(i);
				Fragment fragment = fragments.get(key);
				if (fragment instanceof RecyclerListFragment) {
					((RecyclerListFragment) fragment).setScrollEnabled(toTop);
				}
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		/**
		 * 각 page에 해당하는 fragment instance 만듬
		 */
		@Override
		public Fragment getItem(int position) {
			// A fragment already recorded for the position is returned instead of creating a
			// second one.
			try {
				if (fragments.get(position) != null) {
					return fragments.get(position);
				}
			} catch (Exception ignored) {
			}

			RecyclerListFragment fragment = null;
			// Pages 0 and 2 are MyPageChildFragment with span counts 0 and 2, and page 1 is
			// IdolPostListFragment with span count 1.
			if (position == TabPagerAdapter.TAB_INDEX_LIST1) {
				fragment = new MyPageChildFragment();
				fragment.setSpanCount(0);
			} else if (position == TabPagerAdapter.TAB_INDEX_LIST2) {
				fragment = new IdolPostListFragment();
				fragment.setSpanCount(1);
			} else if (position == TabPagerAdapter.TAB_INDEX_LIST3) {
				fragment = new MyPageChildFragment();
				fragment.setSpanCount(2);
			}
			// Each page gets this fragment as listener, isMyPage through setHasMore, userIdx as
			// its key, its position, and a "type" argument equal to that position.
			fragment.setListener(MyPageFragment.this);
			fragment.setHasMore(isMyPage);
			fragment.setKey(userIdx);
			fragment.setCurrentPosition(position);

			Bundle args = new Bundle();
			args.putInt("type", position);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may hand back a fragment the manager already holds, and recording
			// whatever it returns keeps the map in step with the pages actually shown. The map is
			// a field of the outer fragment, so adapters built on later passes overwrite its
			// entries by position.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		@Override
		public int getCount() {
			// The count of 3 must match the three tab buttons and the TAB_INDEX constants.
			return 3;
		}

		/**
		 * Page indices shared by getItem, the tab click handlers and currentTab's initial value.
		 */
		private static final int TAB_INDEX_LIST1 = 0;
		private static final int TAB_INDEX_LIST2 = 1;
		private static final int TAB_INDEX_LIST3 = 2;
	}

	/**
	 * 기존 각 Fragment instance는 모두 fragments 변수에 들어가게 된다.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<>();

}
