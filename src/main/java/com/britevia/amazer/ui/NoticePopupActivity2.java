/*
 * Shows a sorted queue of notices one at a time as web pages, skipping any whose per-notice show
 * rule is already used up. onCreate reads the list, sorts it and calls showNext. showNext checks
 * the counter stored in AppPrefs against the notice's "day" or "count" rule. showNotice stores the
 * new counter, reads the URL parts from the Firebase "notice/<key>" node and loads the page. Taps,
 * the checkbox and the "amazerEvent" JavaScript bridge either move to the next notice or leave for
 * another screen, using the shared currentIndex, noticeKey and landingUrl.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.AppGlobals.AppPrefs;
import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.NoticeInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;

public class NoticePopupActivity2 extends ApiBaseActivity {
	/**
	 * Created with the activity on the main thread, so the bridge methods below use it to post
	 * their work onto the UI thread.
	 */
	private Handler handler = new Handler();
	private ArrayList<NoticeInfo> notices;
	private WebView webView;
	private LinearLayout bottomMenu;
	private CheckBox checkBox;
	private String language;
	private String landingUrl;
	private String noticeKey;

	@Override
	protected void onPause() {
		if(webView != null) {
			// pauseTimers pauses JavaScript timers and layout for every WebView in the process, so
			// it is paired with resumeTimers in onResume.
			webView.pauseTimers();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if(webView != null) {
			webView.resumeTimers();
		}

		super.onResume();
	}

	private void showNext() {
		if(notices == null || notices.size() == 0) {
			finish();
			return;
		}

		// currentIndex starts at -1, so the first call shows index 0. Each skipped notice
		// recurses, so the stack can grow as deep as the list.
		currentIndex++;
		if(currentIndex >= notices.size()) {
			finish();
			return;
		}
		NoticeInfo info = notices.get(currentIndex);
		String type = AppPrefs.getNoticeShowType(this, info.getNotice_key());
		long value = AppPrefs.getNoticeShowValue(this, info.getNotice_key());
		String neverYmd = AppPrefs.getNoticeTodayNeverYmd(this, info.getNotice_key());

		String targetType = info.getShowType();
		// A stored type that differs from the notice's current type resets the counter to 0, so
		// the new rule starts fresh. For "day" a value of 0 passes the time check, and for "count"
		// it passes whenever showValue is positive.
		if(!(type.equals(targetType))) {
			//targetType이 바뀌면 체크 인덱스 초기화 & 체크
			value = 0;
		}
		if("day".equals(targetType)) {
			// Example: a showValue of 3 gives 3*86400000 = 259200000 ms. The notice is skipped
			// while it was last shown within that window; otherwise the current time becomes the
			// new value.
			long target = info.getShowValue() * 24L * 60 * 60 * 1000;
			if(value > System.currentTimeMillis() - target) {
				showNext();
				return;
			}

			value = System.currentTimeMillis();
		} else if("count".equals(targetType)) {
			// Example: with a showValue of 2, a stored value of 1 shows the notice and stores 2,
			// and a stored value of 2 skips it. The "not today" date is checked only for
			// count-type notices.
			if(value >= info.getShowValue() || neverYmd.equals(getTodayDate())) {
				showNext();
				return;
			}

			value++;
		}

		showNotice(info, value);
	}

	/**
	 * Index into the sorted notices of the notice on screen. It is advanced only by showNext.
	 */
	private int currentIndex = -1;
	private void showNotice(NoticeInfo noticeInfo, long value) {
		showProgressDialog();
		// The checkbox is cleared for the new notice. Its listener acts only on a checked state,
		// so clearing it does not advance. This runs before noticeKey changes.
		if(checkBox != null) checkBox.setChecked(false);
		noticeKey = noticeInfo.getNotice_key();
		AppPrefs.setNoticeShowType(this, noticeInfo.getNotice_key(), noticeInfo.getShowType());
		// The counter is saved before the page is fetched, so the notice counts as shown even if
		// the fetch fails or is cancelled.
		AppPrefs.setNoticeShowValue(this, noticeInfo.getNotice_key(), value);

		FirebaseDatabase.getInstance().getReference("notice").child(noticeInfo.getNotice_key()).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				String url = null, urlTail = null;
				String link = null;
				try {
					// A missing node only dismisses the dialog. No page is loaded and the index
					// does not move, so the user advances by tapping.
					if(dataSnapshot.getValue() == null) {
						dismissProgressDialog();
						return;
					}
					Map fireSnapshot = (Map) dataSnapshot.getValue(true);

					// Each field is read in its own try block, so a field of the wrong type stays
					// null without blocking the others.
					try {
						url = (String) fireSnapshot.get("url");
					} catch (Exception ignored) {
					}
					try {
						urlTail = (String) fireSnapshot.get("urlTail");
					} catch (Exception ignored) {
					}

					try {
						link = (String) fireSnapshot.get("link");
					} catch (Exception ignored) {
					}

					try {
						((Long) fireSnapshot.get("date")).longValue();
					} catch (Exception ignored) {
					}
				} catch (Exception e) {
					// the page is still shown, without url parts
				}

				if(noticeInfo.getCheckboxEnable() == 0) {
					// INVISIBLE rather than GONE keeps the checkbox's space in the layout.
					checkBox.setVisibility(View.INVISIBLE);
				} else {
					checkBox.setVisibility(View.VISIBLE);
				}
				AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_view_" + noticeKey, null);
				loadPage(url, urlTail, link);
				dismissProgressDialog();
			}

			@Override
			public void onCancelled(DatabaseError databaseError) {
				dismissProgressDialog();
			}
		});
	}

	private Comparator<NoticeInfo> sortComparator = new Comparator<NoticeInfo>() {
		@Override
		public int compare(NoticeInfo item1, NoticeInfo item2) {
			// Sorts in ascending order of getSort. Because Collections.sort is stable, notices
			// with equal values keep their original order.
			if(item1.getSort() < item2.getSort()) {
				return -1;
			} else if(item1.getSort() == item2.getSort()) {
				return 0;
			}

			return 1;
		}
	};

	private String getTodayDate() {
		// Gives a compact day string such as 20240131. It is compared by equality with the stored
		// "not today" date.
		return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getSupportActionBar();
		actionBar.hide();
		setContentView(R.layout.activity_notice_popup2);
		bottomMenu = findViewById(R.id.layout_bottom_menu);

		// A tap on the root area or the close button skips to the next notice, and past the last
		// one the activity finishes.
		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNext();
			}
		});
		findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNext();
			}
		});

		checkBox = findViewById(R.id.checkbox);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_nomoretoday_" + noticeKey, null);
					// Records today's date under the current notice's key, so showNext skips that
					// count-type notice until the date changes.
					AppPrefs.setNoticeTodayNeverYmd(NoticePopupActivity2.this, noticeKey, getTodayDate());
					showNext();
				}
			}
		});

		webView = findViewById(R.id.webview);
		webView.setWebViewClient(new NoticeWebViewClient());
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUseWideViewPort(true); //html meta tag viewport
		ws.setLoadWithOverviewMode(true); //fit to screen
		// The page calls the NoticeJsBridge methods through the JavaScript object named
		// "amazerEvent".
		webView.addJavascriptInterface(new NoticeJsBridge(), "amazerEvent");

		// check language
		String deviceLanguage = Locale.getDefault().getLanguage();
		for(int i = 0; i < AppGlobals.languageCodes.length; i++) {
			// Keeps the device language only if it appears in AppGlobals.languageCodes; otherwise
			// the page language falls back to "en".
			if(AppGlobals.languageCodes[i].equals(deviceLanguage)) {
				language = deviceLanguage;
			}
		}
		if(language == null) {
			language = "en";
		}

		Bundle bundle = getIntent().getBundleExtra("notice_data");
		notices = bundle.getParcelableArrayList("notice_list");
		if(notices != null) {
			// The list is sorted before the first showNext, because currentIndex walks it in that
			// order.
			Collections.sort(notices, sortComparator);
		}
		showNext();
	}

	private void loadPage(String base, String tail, String link) {
		// The link is saved here and used later by closeWeb2 when the page sends no "@@" data.
		landingUrl = link;
		findViewById(R.id.layout_main).setVisibility(View.VISIBLE);
		// The base, the language code and the tail are joined with no separator, so the page
		// chosen depends on the language.
		webView.loadUrl(base + this.language + tail);
		// The height wraps the content, so the popup grows to fit the page.
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	class NoticeWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// The bottom menu appears only after a page finishes loading.
			bottomMenu.setVisibility(View.VISIBLE);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.startsWith("intent://")) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					Intent existPackage = getPackageManager().getLaunchIntentForPackage(intent.getPackage());
					if (existPackage != null) {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					} else {
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(marketIntent);
					}
					return true;
				} catch (Exception e) {
				}
			} else if (url != null && url.startsWith("market://")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				} catch (Exception e) {
				}
			}

			// All other URLs, and any that failed above, stay inside this web view.
			view.loadUrl(url);
			return true;
		}
	}

	class NoticeJsBridge {
		@JavascriptInterface
		public void closeWeb(final String yymmdd) {
			// JavascriptInterface methods run on a WebView background thread, so each bridge call
			// posts its UI work to the handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_click_" + noticeKey, null);
					finish();
				}
			});
		}

		@JavascriptInterface
		public void closeWeb2(final String data) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_click_" + noticeKey, null);
					// Example: "home@@123" gives landing "home" and sub_data "123". "home@@"
					// splits to one element because trailing empty strings are dropped, so
					// sub_data stays null.
					if (!TextUtils.isEmpty(data) && data.contains("@@")) {
						String[] bannerData = data.split("@@");
						String landing = bannerData[0];
						String sub_data = null;
						if(bannerData.length > 1) {
							sub_data = bannerData[1];
						}

						Intent intent = new Intent(NoticePopupActivity2.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("landing", landing);
						intent.putExtra("sub_data", sub_data);
						startActivity(intent);
						finish();
					} else {
						// Without "@@" data, the saved link, if there is one, opens in
						// NoticePopupActivity as a post banner.
						if (!TextUtils.isEmpty(landingUrl)) {
							Intent intent = new Intent(NoticePopupActivity2.this, NoticePopupActivity.class);
							intent.putExtra("is_post_banner", true);
							intent.putExtra("url", landingUrl);
							startActivity(intent);
						}
						finish();
					}
				}
			});
		}

		@JavascriptInterface
		public void closeWeb3(final String hash) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_click_" + noticeKey, null);
					Intent intent = new Intent(NoticePopupActivity2.this, VoteActivity.class);
					intent.putExtra("vote_hash", hash);
					startActivity(intent);
					finish();
				}
			});
		}

		@JavascriptInterface
		public void goWeb(final String url) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_click_" + noticeKey, null);
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						// Unlike the other bridge calls, goWeb leaves the popup open.
						startActivity(intent);
					} catch (Exception e) {
						// no application can handle the URL
					}
				}
			});
		}

		@JavascriptInterface
		public void goForm(final String formKey) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_click_" + noticeKey, null);
					// When the guest popup is shown, the method returns before finishing, so the
					// notice stays on screen.
					if(CommonUtils.showGuestPopup(NoticePopupActivity2.this))
						return;
					Intent intent = new Intent(NoticePopupActivity2.this, VoteKconFormActivity.class);
					intent.putExtra("form_key", formKey);
					startActivity(intent);
					finish();
				}
			});
		}

		@JavascriptInterface
		public void seemore(final String type, final String param) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					AnalyticsHelper.getInstance(NoticePopupActivity2.this).trackEvent("amz_notice_popup_click_" + noticeKey, null);
					// Each branch opens its screen and then falls to finish(). The form branch is
					// the exception: it returns early when the guest popup shows. An empty type
					// only finishes.
					if("tag".equals(type)) {
						if(!TextUtils.isEmpty(param)) {
							Intent intent = new Intent(NoticePopupActivity2.this, SearchTagActivity.class);
							intent.putExtra("keyword", param);
							intent.putExtra("title", param);
							startActivity(intent);
						}
					} else if("external_link".equals(type)) {
						if(!TextUtils.isEmpty(param)) {
							Uri uri = Uri.parse(param);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (Exception e) {
								// no application can handle the URL
							}
						}
					} else if("vote".equals(type) || "vote_view".equals(type)) {
						Intent intent = new Intent(NoticePopupActivity2.this, VoteActivity.class);
						intent.putExtra("vote_hash", param);
						startActivity(intent);
					} else if("form".equals(type)) {
						if (CommonUtils.showGuestPopup(NoticePopupActivity2.this))
							return;
						Intent intent = new Intent(NoticePopupActivity2.this, VoteKconFormActivity.class);
						intent.putExtra("form_key", param);
						startActivity(intent);
					} else if(!TextUtils.isEmpty(type)) {
						// Any other non-empty type is passed to MainActivity as a landing key,
						// with param as its sub data.
						Intent intent = new Intent(NoticePopupActivity2.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("landing", type);
						intent.putExtra("sub_data", param);
						startActivity(intent);
					}
					finish();
				}
			});
		}
	}
}
