/*
 * Shows either the terms of use or the privacy policy in a full-screen WebView, chosen by the type
 * extra, and sets a matching title. The page is in Korean for a Korean locale and in English
 * otherwise. Any load error reported to the WebView client shows its description in a toast and
 * closes the screen.
 */
package com.britevia.amazer.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.britevia.amazer.R;

import java.util.Locale;

public class TermsActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private WebView webView;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_term);

        // Type 1, which is also the default when the extra is missing, loads the terms; every
        // other value loads the privacy policy.
        int type = getIntent().getIntExtra("type", 1);

        TextView titleTextView = findViewById(R.id.tv_title);

        // 언어
        String language = Locale.getDefault().getLanguage();
        if (!"ko".equals(language)) {
            language = "en";
        }

        String url = null;
        if (type == 1) {
            url = String.format("http://service.example/termsofuse/%s/termofuse.html", language);
            titleTextView.setText(R.string.setting_terms);
        } else {
            url = String.format("http://service.example/privacypolicy/%s/privatepolicy.html", language);
            titleTextView.setText(R.string.setting_privacy);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);

        webView = findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new TermsWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // No-cache mode plus clearing the cache makes each opening fetch the current page from the
        // network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
        webView.loadUrl(url);
    }

    /**
     * Keeps navigation inside this WebView and ends the activity on load errors; the start and
     * finish callbacks only call the parent.
     */
    private class TermsWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        // 링크는 웹뷰 안에서 연다
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);
        }

        /**
         * Shows the WebView's error text and then closes, instead of leaving the user on the
         * failed page.
         */
        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            super.onReceivedError(webView, errorCode, description, failingUrl);

            Toast.makeText(TermsActivity.this, description, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
