/*
 * Shows the terms-of-use and privacy-policy pages in two WebViews, each with its own agreement
 * checkbox, plus an all-agree checkbox. Once both required boxes are checked, it returns RESULT_OK
 * to the activity that started it. The checkbox listeners keep all-agree in step with the
 * individual boxes, and the licence section is hidden on entry. Page URLs are built from the
 * device language: Korean is kept and every other language is mapped to English. Tapping next with
 * a required box unchecked shows a toast and keeps the screen open.
 */
package com.britevia.amazer.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.britevia.amazer.R;
import com.yancy.gallerypick.activity.BaseActivity;

import java.util.Locale;

/**
 * 전체 약관 동의하기
 * 주의: 동의 후 이 화면을 나가면서 SignupAgreeActivity도 finish
 * */

public class SignupAgree2Activity extends BaseActivity implements View.OnClickListener {
    private CheckBox allAgreeCheck, termsCheck, privacyCheck, licenceCheck;
    private WebView termsWebView, privacyWebView, licenceWebView;

    /**
     * Sets the shared display settings for a terms WebView. Wide viewport with overview mode fits
     * the page to the screen width, and text zoom 50 with default font size 10 shrinks the text.
     * No-cache mode together with clearCache(true) makes each visit fetch the page from the
     * network rather than a stored copy.
     */
    private void setupWebView(WebView webView) {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setDefaultFontSize(10);
        webView.getSettings().setTextZoom(50);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.clearCache(true);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_signup_agree2);

        findViewById(R.id.layout_licence).setVisibility(View.GONE);

        allAgreeCheck = findViewById(R.id.cb_allow_all);
        allAgreeCheck.setButtonDrawable(R.drawable.signup_agree_term_checkbox_btn);
        allAgreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking all-agree ticks both required boxes; the licence box is left as it is.
                if (isChecked) {
                    termsCheck.setChecked(true);
                    privacyCheck.setChecked(true);
                }
                else {
                    // Both boxes are cleared only when both are still checked, which means the
                    // user unchecked all-agree directly. When a single box is unchecked, its
                    // listener unchecks all-agree, and this branch then runs with one box already
                    // off, so the other box keeps its state. Without this test, unchecking privacy
                    // would also wipe terms.
                    if (termsCheck.isChecked() && privacyCheck.isChecked()) {
                        termsCheck.setChecked(false);
                        privacyCheck.setChecked(false);
                    }
                }
            }
        });

        privacyCheck = findViewById(R.id.cb_allow_privacy);
        privacyCheck.setButtonDrawable(R.drawable.signup_agree_term_checkbox_btn);
        privacyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any single box turning off also turns off all-agree, whose listener then leaves
                // the remaining box alone.
                if (!isChecked) {
                    allAgreeCheck.setChecked(false);
                }
            }
        });

        termsCheck = findViewById(R.id.cb_allow_terms);
        termsCheck.setButtonDrawable(R.drawable.signup_agree_term_checkbox_btn);
        termsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    allAgreeCheck.setChecked(false);
                }
            }
        });

        licenceCheck = findViewById(R.id.cb_allow_licence);
        licenceCheck.setButtonDrawable(R.drawable.signup_agree_term_checkbox_btn);
        licenceCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    allAgreeCheck.setChecked(false);
                }
            }
        });

        termsWebView = findViewById(R.id.webview_terms);
        privacyWebView = findViewById(R.id.webview_privacy);
        licenceWebView = findViewById(R.id.webview_licence);

        setupWebView(termsWebView);
        setupWebView(privacyWebView);

        // 언어
        String language = Locale.getDefault().getLanguage();
        // Any language other than Korean falls back to English, so a Japanese locale loads the en
        // pages. The code becomes a path segment: ko gives termsofuse/ko/termofuse.html.
        if (!"ko".equals(language)) {
            language = "en";
        }

        String termsUrl = String.format("http://service.example/termsofuse/%s/termofuse.html", language);
        String privacyUrl = String.format("http://service.example/privacypolicy/%s/privatepolicy.html", language);

        termsWebView.loadUrl(termsUrl);
        privacyWebView.loadUrl(privacyUrl);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.button_next:
                // Terms and privacy must both be checked; the licence box is not required. Each
                // missing box shows the same error toast and returns without setting a result.
                if (!termsCheck.isChecked()) {
                    Toast.makeText(this, R.string.signup_agree_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!privacyCheck.isChecked()) {
                    Toast.makeText(this, R.string.signup_agree_error, Toast.LENGTH_SHORT).show();
                    return;
                }

                // RESULT_OK tells the caller that the required terms were accepted. Leaving
                // through back finishes with no result set.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }
}
