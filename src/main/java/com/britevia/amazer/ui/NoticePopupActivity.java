package com.britevia.amazer.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;

import java.util.Locale;

public class NoticePopupActivity extends TypeKitBaseActivity{

	private WebView webView;
	/**
	 * Created while the activity is constructed, so it posts to the main thread's looper.
	 */
	private Handler handler = new Handler();

	/**
	 * 다른페이지 이동시 사용할 url
	 */
	private String linkUrl;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().hide();
		setContentView(R.layout.activity_notice_popup);

		findViewById(R.id.layout_root).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		webView = findViewById(R.id.webview);
		webView.setWebViewClient(new PopupWebViewClient());

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		// Pages reach the methods of PopupJsInterface as window.amazerEvent.
		webView.addJavascriptInterface(new PopupJsInterface(), "amazerEvent");

		if(!getIntent().getBooleanExtra("is_post_banner", false)){
			String url = getIntent().getStringExtra("url");
			String server_last = getIntent().getStringExtra("url_tail");
			linkUrl = getIntent().getStringExtra("url_link");

			String locale = Locale.getDefault().getLanguage();
			String curLangCode = null;

			// Uses the device language only if it appears in AppGlobals.languageCodes, and
			// otherwise falls back to "en".
			for(int i=0; i<AppGlobals.languageCodes.length; i++){
				if(AppGlobals.languageCodes[i].equals(locale)){
					curLangCode = locale;
				}
			}

			if(curLangCode == null){
				curLangCode = "en";
			}

			// Plain concatenation with no separators added; for example, url ".../notice_", code
			// "en" and tail ".html" give ".../notice_en.html".
			webView.loadUrl(url + curLangCode + server_last);
		}else{
			//포스트 배너는 url만 사용하고
			//webview 크기를 화면전체로 한다.

			findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
			findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			LinearLayout layoutMain = findViewById(R.id.layout_main);
			// Assumes layout_main sits in a FrameLayout and the WebView in a LinearLayout;
			// otherwise these casts throw.
			FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutMain.getLayoutParams();

			frameParams.topMargin = 0;
			frameParams.bottomMargin = 0;
			frameParams.leftMargin = 0;
			frameParams.rightMargin = 0;

			layoutMain.setLayoutParams(frameParams);

			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) webView.getLayoutParams();

			layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
			webView.setLayoutParams(layoutParams);

			String url = getIntent().getStringExtra("url");
			webView.loadUrl(url);
		}
	}

	@Override
	protected void onPause() {
		if(webView != null){
			// pauseTimers affects every WebView in the process, so onResume must resume them
			// again.
			webView.pauseTimers();
		}

		super.onPause();
	}

	@Override
	protected void onResume() {
		if(webView != null){
			webView.resumeTimers();
		}

		super.onResume();
	}

	class PopupWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if(url != null && url.startsWith("intent://")) {
				try {
					Intent intent = Intent.parseUri(url,Intent.URI_INTENT_SCHEME);
					if(getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						intent.setComponent(null);
						intent.setSelector(null);
						startActivity(intent);
					}else{
						Intent marketIntent = new Intent(Intent.ACTION_VIEW);
						marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
						startActivity(marketIntent);
					}
					return true;
				}catch(Exception e) {
					// 실패하면 아래에서 webview로 그대로 로드
				}
			}else if(url != null && url.startsWith("market://")) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
					return true;
				}catch(Exception e) {
					// 실패하면 아래에서 webview로 그대로 로드
				}
			}

			// All other links, and any failed hand-off, stay inside this WebView; returning true
			// stops the default handling.
			view.loadUrl(url);
			return true;
		}
	}

	class PopupJsInterface{
		/**
		 * close popup
		 */
		@JavascriptInterface
		public void closeWeb(String name){
			// The argument is ignored; the call only closes the popup.
			handler.post(new Runnable() {
				@Override
				public void run() {
					finish();
				}
			});
		}

		/**
		 * popup 연동해 이동하게 됨.
		 * @param name "landing@@sub_data" 형식
		 */
		@JavascriptInterface
		public void closeWeb2(final String name){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// For example, "home@@123" opens MainActivity with landing "home" and sub_data
					// "123". For "home@@", split drops the trailing empty string, so sub_data is
					// null.
					if(!TextUtils.isEmpty(name) && name.contains("@@")){
						String splits[] = name.split("@@");

						String landingParam = splits[0];
						String subDataParam = null;
						if(splits.length > 1){
							subDataParam = splits[1];
						}

						Intent intent = new Intent(NoticePopupActivity.this, MainActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("landing", landingParam);
						intent.putExtra("sub_data", subDataParam);
						startActivity(intent);
						finish();

					}else{
						// linkUrl is only set in notice mode, so in banner mode this branch just
						// closes the popup. In notice mode it reopens this screen as a banner
						// showing linkUrl.
						if(!TextUtils.isEmpty(linkUrl)){
							Intent intent = new Intent(NoticePopupActivity.this, NoticePopupActivity.class);//링크 url로 배너 팝업을 다시 보여줌
							intent.putExtra("is_post_banner", true);
							intent.putExtra("url", linkUrl);
							startActivity(intent);
						}
						finish();
					}

				}
			});
		}

		/**
		 * close popup.
		 * 바로 투표 상세보기로 넘길때 사용
		 */
		@JavascriptInterface
		public void closeWeb3(final String hashKey){
			handler.post(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(NoticePopupActivity.this, VoteActivity.class);
					intent.putExtra("vote_hash", hashKey);
					startActivity(intent);

					finish();
				}
			});
		}

		/**
		 * 폼 화면을 열어줌
		 */
		@JavascriptInterface
		public void goForm(final String formKey){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// When the guest popup is shown, the method returns before finish(), so this
					// popup stays open.
					if(CommonUtils.showGuestPopup(NoticePopupActivity.this))
						return;

					Intent intent = new Intent(NoticePopupActivity.this, VoteKconFormActivity.class);
					intent.putExtra("form_key", formKey);
					startActivity(intent);
					finish();
				}
			});
		}

		/**
		 * 외부 링크열기
		 */
		@JavascriptInterface
		public void goWeb(final String url){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Unlike the other calls, this one leaves the popup open.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
						// no application can handle the URL
					}
				}
			});
		}

		/**
		 * 해당 태그 리스트, 외부 link, 투표 상세보기, 폼, 메인 화면 랜딩으로 이동함
		 * @param type 종류
		 * @param value 태그, 링크, 투표 해시, form key 또는 랜딩 sub_data
		 */
		@JavascriptInterface
		public void seemore(final String type, final String value){
			handler.post(new Runnable() {
				@Override
				public void run() {
					// A known type opens its screen. Any other non-empty type is passed to
					// MainActivity as a landing name, and an empty type only closes the popup.
					// Every path ends in finish() except a form call that shows the guest popup.
					if("tag".equals(type)){
						//해시태그!
						if(!TextUtils.isEmpty(value)){
							Intent intent = new Intent(NoticePopupActivity.this, SearchTagActivity.class);
							intent.putExtra("keyword", value);
							intent.putExtra("title", value);
							startActivity(intent);
						}
					} else if("external_link".equals(type)){
						//외부 링크
						if(!TextUtils.isEmpty(value)){
							Uri uri = Uri.parse(value);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							try {
								startActivity(intent);
							} catch (Exception e) {
								// no application can handle the URL
							}
						}
					} else if("vote".equals(type) || "vote_view".equals(type))
					{
						Intent i = new Intent(NoticePopupActivity.this, VoteActivity.class);
						i.putExtra("vote_hash", value);
						startActivity(i);

					} else if("form".equals(type))
					{
						if(CommonUtils.showGuestPopup(NoticePopupActivity.this))
							return;

						Intent intent = new Intent(NoticePopupActivity.this, VoteKconFormActivity.class);
						intent.putExtra("form_key", value);
						startActivity(intent);

					} else{
						if(!TextUtils.isEmpty(type)){
							//메인 화면 랜딩
							Intent intent = new Intent(NoticePopupActivity.this, MainActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("landing", type);
							intent.putExtra("sub_data", value);
							startActivity(intent);
						}
					}

					finish();
				}
			});
		}
	}
}
