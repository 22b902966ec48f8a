/*
 * Loads one live's info for the index passed in the intent, binds it to the layout and builds the
 * detail images and FAQ page from it. The first load in onCreate, a swipe-to-refresh and results
 * for request codes 17 and 66 all go through loadLiveInfo. loadLiveInfo stops the refresh spinner
 * on both success and failure. A WelraRaInfoHelper is bound as the handler.
 */
package com.britevia.amazer.ui.welrara

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.databinding.DataBindingUtil
import app.welrara.binding.WelraRaDetailBinding
import com.bumptech.glide.Glide
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.welrara.data.WelraRaInfo
import com.google.gson.Gson
import com.google.gson.JsonObject

/**
 * The ticket product page of one live ("live_idx"): its poster, sale dates, details and FAQ tabs,
 * the way to get a ticket (TicketChooseActivity) and, with a ticket, to watch the live.
 */
class WelraRaDetailActivity : ApiBaseActivity() {
    lateinit var binding: WelraRaDetailBinding
    private var liveIdx: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        liveIdx = intent.getStringExtra("live_idx")
        binding = DataBindingUtil.setContentView(this, R.layout.activity_welrara_detail) as WelraRaDetailBinding
        binding.setHandler(WelraRaInfoHelper(this))
        binding.swipeRefresh.setOnRefreshListener { loadLiveInfo() }

        loadLiveInfo()
    }

    private fun loadLiveInfo() {
        // Without a live index no request is made.
        val idx = liveIdx ?: return
        requestAPI(mRestrulApiService.api.getLiveInfo(idx), object : ApiBaseActivity.ApiResponseListener {
            override fun onResponseSuccess(json: JsonObject) {
                binding.swipeRefresh.isRefreshing = false
                val data = getJsonData(json)
                // Data that is not an object, or that Gson maps to null, leaves the previously
                // bound info and details in place.
                if (data == null || !data.isJsonObject) return
                val info = Gson().fromJson(data, WelraRaInfo::class.java) ?: return
                binding.setWelraRaInfo(info)
                showDetails(info)
            }

            override fun onResponseFail(code: Int, name: String, message: String) {
                binding.swipeRefresh.isRefreshing = false
            }
        })
    }

    private fun showDetails(info: WelraRaInfo) {
        val details = binding.layoutTab
        // Cleared first, so each reload rebuilds the images instead of adding to them.
        details.removeAllViews()
        val width = CommonUtils.getScreenWidth(this)
        info.detail_image?.forEach {
            val image = ImageView(this)
            image.scaleType = ImageView.ScaleType.FIT_XY
            // Each image spans the screen width, and its height keeps the given aspect ratio. For
            // example, w 1080 and h 2160 on a 720 px screen give 720*2160/1080 = 1440 px. A width
            // of 0 or less falls back to wrap-content.
            details.addView(image, LinearLayout.LayoutParams(width, if (it.w > 0) width * it.h / it.w else LinearLayout.LayoutParams.WRAP_CONTENT))
            Glide.with(this).load(it.url).into(image)
        }
        // The FAQ page loads only when a link is present, and the step is skipped if the layout
        // has no such web view.
        if (!TextUtils.isEmpty(info.faq_link)) findViewById<WebView>(R.id.webview_faq)?.loadUrl(info.faq_link!!)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results for codes 17 and 66 reload the info whatever the result code.
        if (requestCode == 17 || requestCode == 66) loadLiveInfo()
    }
}
