/*
 * Shows a titled web page in a WebView and localizes it by putting a language code into its
 * address. Types 1 and 2 take the address from two fields read once from the Firebase Realtime
 * Database under config, and a loading dialog stays up until that read ends. Any other type builds
 * the address from a fixed prefix plus the url extra. The language is the device language when
 * AppGlobals.languageCodes lists it, and English otherwise. The back and got-it buttons close the
 * activity, and so does a page load error.
 */
package com.britevia.amazer.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class InfoActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private WebView webView;
    /**
     * Comes from the "type" extra and defaults to 0. Values 1 and 2 select the database-driven
     * address.
     */
    private int type = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_info);

        type = getIntent().getIntExtra("type", 0);
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(title);

        String localLang = Locale.getDefault().getLanguage();
        String validLang = null;
        // The device language is used only when it appears in AppGlobals.languageCodes. A device
        // set to a language missing from the list falls back to "en" below and loads the English
        // page.
        for(int i = 0; i < AppGlobals.languageCodes.length; i++) {
            if(AppGlobals.languageCodes[i].equals(localLang)) {
                validLang = localLang;
            }
        }

        if(validLang == null) {
            validLang = "en";
        }

        // The url extra is appended right after the language code, so it must supply any path
        // separator itself.
        url = "https://web.example/contest/" + validLang + url;

        webView = findViewById(R.id.webview);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new InfoWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);


        if(type == 1 || type == 2) {
            final LoadingDialog2 dialog = new LoadingDialog2(this);
            dialog.show();

            // Type 1 reads config/luckybox-detail and type 2 reads config/luckybox-info.
            String path = type == 1 ? "luckybox-detail" : "luckybox-info";
            FirebaseDatabase.getInstance().getReference("config").child(path).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    String url = null;
                    String urlTail = null;
                    try {
                        // When no node exists at that path, the dialog is closed and no page is
                        // loaded.
                        if(dataSnapshot.getValue() == null) {
                            dialog.dismiss();
                            return;
                        }
                        // getValue(true) returns the node as a map. Only its "url" and "urlTail"
                        // entries are read, and the language code is placed between them.
                        Map<String, Object> value = (Map<String, Object>) dataSnapshot.getValue(true);
                        final Set<String> keys = value.keySet();

                        for(String key : keys) {
                            try {
                                url = (String) value.get("url");
                                urlTail = (String) value.get("urlTail");
                            }
                            catch(Exception e) {}
                        }
                    }
                    catch(Exception e) {}

                    String localLang = Locale.getDefault().getLanguage();
                    String validLang = null;
                    for(int i = 0; i < AppGlobals.languageCodes.length; i++) {
                        if(AppGlobals.languageCodes[i].equals(localLang)) {
                            validLang = localLang;
                        }
                    }

                    if(validLang == null) {
                        validLang = "en";
                    }

                    webView.loadUrl(url + validLang + urlTail);

                    dialog.dismiss();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    // A failed or cancelled read closes the dialog and leaves the WebView empty.
                    dialog.dismiss();
                }
            });
        }
        else {
            webView.loadUrl(url);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_gotit).setOnClickListener(this);
    }

    private class InfoWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load each followed link itself instead of handing
            // it to another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This overload reports load errors as a text description, which appears in a toast
            // before the activity closes.
            super.onReceivedError(view, errorCode, description, failingUrl);

            Toast.makeText(InfoActivity.this, description, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch(id) {
            case R.id.iv_back:
            case R.id.tv_gotit:
                finish();
                break;
        }
    }
}
