/*
 * Shows four WebViews that each first load a fixed spine page, then reads the config/test-spine
 * node once from the Firebase Realtime Database to set the input hints and send some views to
 * other URLs. setupWebView configures a view, attaches SpineWebViewClient for navigation and the
 * JsBridge interface, and records each loaded view in webViews. The OK button escapes both text
 * fields with jsString and runs them as an avatarSetItem call in every recorded view. onPause and
 * onResume pause and resume timers across that same list.
 */
package com.britevia.amazer.ui

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.InputType
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import com.britevia.amazer.R
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class TestSpineActivity : ApiBaseActivity(), View.OnClickListener {

    private var inputParam1: TextInputEditText? = null
    private var inputParam2: TextInputEditText? = null

    /**
     * Handler() binds to the looper of the thread that builds the activity, the main thread, so
     * work posted here runs on the UI thread.
     */
    private val handler = Handler()

    inner class JsBridge {
        @JavascriptInterface
        fun goWeb(url : String?){
            handler.post {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    this@TestSpineActivity.startActivity(intent)
                } catch (e: Exception) {
                    Log.e("app.spine", "goWeb failed", e)
                }
            }
        }
    }

    /**
     * Loaded into all four views in onCreate, and also compared against the Firebase URLs so that
     * a view is not reloaded with the same page.
     */
    private val spineUrl : String = "https://cdn.example/v1/web.spine/index.html"

    inner class SpineWebViewClient : WebViewClient() {

        /**
         * Returning true means this method handled the navigation, and false lets the WebView load
         * it. A URL without a host, such as about:blank, returns false before any scheme check.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.e("app.spine", "shouldOverrideUrlLoading url = " + url)
            var host: String? = null
            if (Uri.parse(url).host != null) {
                host = Uri.parse(url).host
                if (host != null && host.length == 0) {
                    return false
                }
            } else {
                return false
            }

            // The installed check uses the intent's package, so a URL without one throws on the !!
            // and ends in the catch. Clearing the component and selector before launch leaves only
            // the package and the browsable category to pick the target. If the package has no
            // launcher, the store's details page for that package is opened instead.
            if (url.startsWith("intent://")) {
                try {
                    val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                    val existPackage = packageManager.getLaunchIntentForPackage(intent.getPackage()!!)
                    if (existPackage != null) {
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        intent.setComponent(null)
                        intent.setSelector(null)
                        startActivity(intent)
                    } else {
                        val marketIntent = Intent(Intent.ACTION_VIEW)
                        marketIntent.data = Uri.parse("market://details?id=" + intent.getPackage())
                        startActivity(marketIntent)
                    }
                    return true
                } catch (e: Exception) {
                    Log.e("app.spine", "intent launch failed", e)
                    return true
                }

            } else if (url.startsWith("market://")) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    startActivity(intent)
                    return true
                } catch (e: Exception) {
                    Log.e("app.spine", "market launch failed", e)
                    return true
                }

            }


            // Any other http-style URL is loaded back into the same view and reported as handled,
            // so links never leave the app's WebView.
            view.loadUrl(url)
            return true
        }

        /**
         * The framework's default for this overload delegates to the String version above, so
         * calling super keeps that routing on API levels that use request objects.
         */
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            return super.shouldOverrideUrlLoading(view, request)
        }

        /**
         * Calling super keeps the default handling, which cancels the load. The error is only
         * logged.
         */
        override fun onReceivedSslError(
            view: WebView?,
            handler: SslErrorHandler?,
            error: SslError?
        ) {
            super.onReceivedSslError(view, handler, error)
            Log.e("app.ee", "onReceivedSslError")
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            Log.e("app.ee", "onPageStarted " + url)
        }

        override fun onReceivedError(
            view: WebView?,
            request: WebResourceRequest?,
            error: WebResourceError?
        ) {
            super.onReceivedError(view, request, error)
            Log.e("app.ee", "onReceivedError")
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            Log.e("app.ee", "onPageFinished " + url)

        }
    }

    /**
     * The !! throws if the view is null. The bridge is added before loadUrl so the page being
     * loaded can see it. An empty url hides the view and leaves it out of webViews. A second call
     * for the same view, as the Firebase callback makes, reconfigures it and loads the new URL.
     */
    private fun setupWebView(webView: WebView?, url: String?) {
        val webSettings = webView!!.settings
        webSettings.javaScriptEnabled = true
        webSettings.useWideViewPort = true
        webSettings.loadsImagesAutomatically = true
        webSettings.domStorageEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE

        webSettings.builtInZoomControls = false
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(true)

        // Pages that read the user agent see only this string in place of the WebView default.
        webSettings.userAgentString = "Android"

        /**
         * Android 4.1 (API level 16) 이상에서만 setAllowUniversalAccessFromFileURLs는 작동함
         * Android 5(API Level 21)부터는 setMixedContentMode 메서드를 통해 모든 컨텐츠를 load 할 수 있도록 설정 함
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.allowFileAccessFromFileURLs = true
            webSettings.allowUniversalAccessFromFileURLs = true
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        }

        webView.webChromeClient = WebChromeClient()
        webView.webViewClient = SpineWebViewClient()
        webView.isVerticalScrollBarEnabled = false
        webView.isHorizontalScrollBarEnabled = false

        // Page script reaches JsBridge as window.amazerEvent, for example amazerEvent.goWeb(url).
        webView.addJavascriptInterface(JsBridge(), "amazerEvent")

        if (!TextUtils.isEmpty(url)) {

            Log.e("app.ee", "load url=" + url)
            webView.visibility = View.VISIBLE
            if (url != null) webView!!.loadUrl(url)
            // resumeTimers acts on every WebView in the process, not just this one.
            webView!!.resumeTimers()

            // The contains check stops a view from being listed twice when setupWebView runs on it
            // again.
            if (!webViews.contains(webView)) webViews.add(webView)
        } else {
            Log.e("app.ee", "webview.visibility")
            webView.visibility = View.INVISIBLE
        }
    }

    /**
     * Holds only views that received a non-empty URL. Those are the targets of avatarSetItem and
     * the timer pause and resume.
     */
    private val webViews = mutableListOf<WebView>()

    private fun jsString(value: String): String {
        val sb = StringBuilder("'")
        for (c in value) {
            if (c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9') sb.append(c)
            else sb.append("\\u").append(String.format("%04x", c - '\u0000'))
        }
        return sb.append("'").toString()
    }

    /**
     * Inputs x and y give javascript:avatarSetItem('x','y'), run in each listed view. The page
     * itself must define avatarSetItem.
     */
    private fun setAvatarItem(param1 : String, param2 : String){
        webViews.forEach {

            val url = "javascript:avatarSetItem(" + jsString(param1) + "," + jsString(param2) + ")"
            Log.e("app.spine", "loadUrl "+url)
           it.loadUrl(url)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id){
            R.id.button_ok->{

                var param1 = inputParam1?.text.toString()
                var param2 = inputParam2?.text.toString()
                // Each empty field shows a toast asking for that field and returns before any
                // script is sent, so both values must be non-empty.
                if (param1.isEmpty()){
                    Toast.makeText(this, "param1" +"을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return
                }

                if (param2.isEmpty()){
                    Toast.makeText(this, "param2" +"을 입력해 주세요.", Toast.LENGTH_SHORT).show()
                    return
                }

                setAvatarItem(param1, param2)

            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        setContentView(R.layout.activity_test_spine)

        inputParam1 = findViewById(R.id.input_param1)
        inputParam2 = findViewById(R.id.input_param2)

        // Both fields use the text class with the email-address variation, which affects only the
        // keyboard.
        inputParam1?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        inputParam2?.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)

        val database = FirebaseDatabase.getInstance()
        // A single-value listener reads the node once and gets no later changes. Cancellation is
        // ignored.
        database.getReference("config").child("test-spine").addListenerForSingleValueEvent(object :
            ValueEventListener {
            override fun onCancelled(databaseError: DatabaseError) {
            }
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    if (snapshot.value == null) return

                    // A node that is not a map makes this cast throw, and the empty catch below
                    // swallows it. Missing keys and non-string values become null through the as?
                    // casts.
                    var item = snapshot?.getValue(true) as Map<String, Any?>?

                    if (item != null) {

                        var hint1  = item["hint1"] as? String
                        var hint2  = item["hint2"] as? String
                        var url1 = item["url1"] as? String
                        var url2 = item["url2"] as? String
                        var url3 = item["url3"] as? String
                        var url4 = item["url4"] as? String

                        if (hint1!=null){
                            inputParam1?.setHint(hint1)
                        }
                        if (hint2!=null){
                            inputParam2?.setHint(hint2)
                        }

                        Log.e("app.ee", "url1=" + url1)
                        Log.e("app.ee", "url2=" + url2)
                        Log.e("app.ee", "url3=" + url3)
                        Log.e("app.ee", "url4=" + url4)

                        // The views are looked up again because this listener is a separate object
                        // without onCreate's locals.
                        val webview1 = findViewById<View>(R.id.webview1) as WebView
                        val webview2 = findViewById<View>(R.id.webview2) as WebView
                        val webview3 = findViewById<View>(R.id.webview3) as WebView
                        val webview4 = findViewById<View>(R.id.webview4) as WebView


                        // If a URL is null or equals spineUrl, that view keeps the spine page.
                        // Otherwise setupWebView loads the new URL into it. The four views are
                        // handled the same way, each on its own.
                        if (url1 != null && url1!=spineUrl) setupWebView(
                            webview1,
                            url1
                        )
                        if (url2 != null && url2!=spineUrl) setupWebView(
                            webview2,
                            url2
                        )
                        if (url3 != null && url3!=spineUrl) setupWebView(
                            webview3,
                            url3
                        )
                        if (url4 != null && url4!=spineUrl) setupWebView(
                            webview4,
                            url4
                        )

                    }
                }catch (e :Exception){}
            }
        })


        val webview1 = findViewById<View>(R.id.webview1) as WebView
        val webview2 = findViewById<View>(R.id.webview2) as WebView
        val webview3 = findViewById<View>(R.id.webview3) as WebView
        val webview4 = findViewById<View>(R.id.webview4) as WebView

        // These loads run during onCreate. Firebase delivers onDataChange later on the main
        // thread, so its URLs replace these pages.
        setupWebView(webview1, spineUrl)
        setupWebView(webview2, spineUrl)
        setupWebView(webview3, spineUrl)
        setupWebView(webview4, spineUrl)

    }



    /**
     * pauseTimers is process-wide, so pausing any listed view stops JavaScript timers in all
     * WebViews while the activity is paused.
     */
    override fun onPause() {
        webViews.forEach {
            if (it==null) return@forEach
            it.pauseTimers()
        }
        super.onPause()
    }

    /**
     * Resuming undoes the process-wide pause from onPause before the activity returns to the
     * foreground.
     */
    override fun onResume() {
        webViews.forEach {
            if (it==null) return@forEach
            it.resumeTimers()
        }
        super.onResume()
    }

}
