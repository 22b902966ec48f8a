/*
 * Hosts four WebViews that each load the same spine page, and lets that page's script drive app
 * navigation. setupWebView gives every view its own UrlLoadingClient and its own JsBridge under
 * the name amazerEvent. It then records the view in webViews so that onPause and onResume can
 * pause and resume WebView timers. Android calls bridge methods off the UI thread, so each one
 * posts its work through handler to the main thread before it starts activities or finishes.
 * UrlLoadingClient keeps spine-host pages inside the tapped view and hands every other URL to
 * other apps.
 */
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

import androidx.annotation.Nullable;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;

import java.util.ArrayList;

public class TestSpineActivity2 extends TypeKitBaseActivity {

    /**
     * Serves both as the first page of every view and as the reference host that isSpineHost
     * compares against.
     */
    private static final String SPINE_URL = "https://static.example/v1/web.spine/index.html";

    private Handler handler = new Handler();
    /**
     * Filled only by setupWebView, in the order of the onCreate calls, and read only by the timer
     * loops in onPause and onResume.
     */
    private ArrayList<WebView> webViews = new ArrayList<>();

    /**
     * True only for an https URL whose host equals SPINE_URL's host, ignoring case. For example,
     * HTTPS with the same host passes, while http with that host, or https with any other host,
     * fails. A URL with no host gives null, and equalsIgnoreCase then returns false.
     */
    private boolean isSpineHost(String url) {
        Uri uri = Uri.parse(url);
        String host = Uri.parse(SPINE_URL).getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && host != null && host.equalsIgnoreCase(uri.getHost());
    }

    /**
     * The client and bridge are attached before loadUrl so that the first page already sees
     * amazerEvent and its link taps are routed through UrlLoadingClient.
     */
    private void setupWebView(WebView webView, String url) {
        webView.setWebViewClient(new UrlLoadingClient());
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // The bridge methods can only be reached from page script, so JavaScript has to be on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webView.addJavascriptInterface(new JsBridge(), "amazerEvent");
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
        webViews.add(webView);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_test_spine);

        // All four views get the same URL, but each has its own bridge and client instance.
        setupWebView(findViewById(R.id.webview1), SPINE_URL);
        setupWebView(findViewById(R.id.webview2), SPINE_URL);
        setupWebView(findViewById(R.id.webview3), SPINE_URL);
        setupWebView(findViewById(R.id.webview4), SPINE_URL);
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause. WebView timers are shared by the whole process, so this stops
        // script timers for every WebView in the app.
        for (WebView webView : webViews) {
            webView.pauseTimers();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        for (WebView webView : webViews) {
            webView.resumeTimers();
        }
        super.onResume();
    }

    /**
     * Each method only posts a Runnable and returns at once, so the script call never waits for
     * the navigation to happen.
     */
    class JsBridge {
        @JavascriptInterface
        public void closeWeb(String msg) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void closeWeb2(final String landingData) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(landingData) && landingData.contains("@@")) {
                        // format: landing@@sub_data
                        String[] dataArry = landingData.split("@@");
                        // split drops trailing empty strings. So home@@42 gives landing home and
                        // sub_data 42; home@@ gives a one-element array, leaving sub_data null;
                        // @@42 gives an empty landing.
                        String landing = dataArry[0];
                        String sub_data = null;
                        if (dataArry.length > 1) {
                            sub_data = dataArry[1];
                        }
                        Intent intent = new Intent(TestSpineActivity2.this, MainActivity.class);
                        // If MainActivity is already in the task, CLEAR_TOP brings it forward and
                        // removes the activities stacked above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("landing", landing);
                        intent.putExtra("sub_data", sub_data);
                        startActivity(intent);
                        finish();
                    }
                }
            });
        }

        @JavascriptInterface
        public void closeWeb3(final String vote_hash) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(TestSpineActivity2.this, VoteActivity.class);
                    intent.putExtra("vote_hash", vote_hash);
                    startActivity(intent);
                    finish();
                }
            });
        }

        @JavascriptInterface
        public void goForm(final String formUrl) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // When showGuestPopup returns true, the method stops before navigating or
                    // finishing, so the spine screen is left open.
                    if (CommonUtils.showGuestPopup(TestSpineActivity2.this)) {
                        return;
                    }
                    Intent intent = new Intent(TestSpineActivity2.this, VoteKconFormActivity.class);
                    intent.putExtra("form_key", formUrl);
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

        @JavascriptInterface
        public void seemore(final String landing, final String data) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if ("tag".equals(landing)) { // 태그 검색
                        if (!TextUtils.isEmpty(data)) {
                            Intent intent = new Intent(TestSpineActivity2.this, SearchTagActivity.class);
                            //해시태그 검색이면서 해당 태크가 있을때
                            intent.putExtra("keyword", data);
                            // The tag text serves as both the search keyword and the screen title.
                            intent.putExtra("title", data);
                            startActivity(intent);
                        }
                    } else if ("external_link".equals(landing)) { // 외부링크(웹브라우저)
                        if (!TextUtils.isEmpty(data)) {
                            Uri uri = Uri.parse(data);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            try {
                                startActivity(intent);
                            } catch (Exception e) {
                                // no application can handle the URL
                            }
                        }
                    } else if ("vote".equals(landing) || "vote_view".equals(landing)) {
                        // vote and vote_view share one target, and data is passed even when it is
                        // empty.
                        Intent intent = new Intent(TestSpineActivity2.this, VoteActivity.class);
                        intent.putExtra("vote_hash", data);
                        startActivity(intent);
                    } else if ("form".equals(landing)) {
                        if (CommonUtils.showGuestPopup(TestSpineActivity2.this)) {
                            return;
                        }
                        Intent intent = new Intent(TestSpineActivity2.this, VoteKconFormActivity.class);
                        intent.putExtra("form_key", data);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(landing)) {
                        Intent intent = new Intent(TestSpineActivity2.this, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("landing", landing);
                        intent.putExtra("sub_data", data);
                        startActivity(intent);
                    }
                    finish();
                }
            });
        }
    }

    /**
     * Returns true on every path, so the WebView never loads a URL by itself. A page stays in the
     * view only through the explicit loadUrl for spine-host URLs.
     */
    class UrlLoadingClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && url.startsWith("intent://")) {
                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    if (getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
                        // Adding BROWSABLE and clearing the component and selector limit the start
                        // to activities that accept browsable intents, instead of any explicit
                        // component named in the link.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        startActivity(intent);
                    } else {
                        Intent shopItem = new Intent("android.intent.action.VIEW");
                        shopItem.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        startActivity(shopItem);
                    }
                    return true;
                } catch (Exception e) {
                    // fall back to loading the URL in the WebView
                }
            } else if (url != null && url.startsWith("market://")) {
                try {
                    Intent shopItem = new Intent("android.intent.action.VIEW");
                    shopItem.setData(Uri.parse(url));
                    startActivity(shopItem);
                    return true;
                } catch (Exception e) {
                    // fall back to loading the URL in the WebView
                }
            }

            if (url != null && isSpineHost(url)) {
                // Loading explicitly and returning true keeps spine navigation inside the same
                // WebView that was tapped.
                view.loadUrl(url);
                return true;
            }

            if (url != null) {
                try {
                    // Any other URL, for example an http link or another host, goes to whichever
                    // app handles it. A failure is swallowed and the current page stays as it is.
                    Intent external = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    external.addCategory(Intent.CATEGORY_BROWSABLE);
                    startActivity(external);
                } catch (Exception e) {
                    // no application can handle the URL
                }
            }
            return true;
        }
    }
}
