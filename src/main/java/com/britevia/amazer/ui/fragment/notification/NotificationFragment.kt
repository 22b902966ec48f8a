/*
 * Shows the signed-in user's notifications as a paged list. Each request asks for up to pageSize
 * items after the id of the last item already held. onCreateView wires pull-to-refresh, an
 * end-of-list scroll trigger and a follow-change receiver, then calls refresh, which clears the
 * list and asks for the first page. The adapter is built on the same list object, so
 * loadNotifications appends to it and then tells the adapter which rows changed. Taps on items go
 * through a listener that opens a profile, a video or a post reply screen.
 */
package com.britevia.amazer.ui.fragment.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.britevia.amazer.R
import com.britevia.amazer.common.LoadingDialog2
import com.britevia.amazer.data.BattleItemInfo
import com.britevia.amazer.data.retrofit.ContentDetailInfo
import com.britevia.amazer.data.retrofit.IdolChannelInfo
import com.britevia.amazer.data.retrofit.IdolPostInfo
import com.britevia.amazer.data.retrofit.NotificationInfo
import com.britevia.amazer.data.retrofit.NotificationParentInfo
import com.britevia.amazer.network.ApiClient
import com.britevia.amazer.AppGlobals.AppPrefs
import com.britevia.amazer.ui.IdolPostReplyActivity
import com.britevia.amazer.ui.MainActivity
import com.britevia.amazer.ui.ProfilePopupActivity
import com.britevia.amazer.ui.VideoPlayActivity2
import com.britevia.amazer.ui.fragment.BaseApiFragment
import com.google.gson.Gson
import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NotificationFragment : BaseApiFragment(), View.OnClickListener {
    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: NotificationAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * True while a page request is outstanding; the scroll listener starts no request while it is
     * set, and every response and failure path clears it.
     */
    private var loading = false
    /**
     * Counts pages asked for since the last reset; the request itself is keyed by the last item's
     * id, not by this number.
     */
    private var page = 0
    private var handler = Handler()
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var notifications = mutableListOf<NotificationInfo>()
    /**
     * Highest last-visible position that has already started a load; it is -1 after a reset or a
     * failed request so the same position can trigger again.
     */
    private var lastPosition = -1
    private val pageSize = 16

    /**
     * For every held notification whose sender idx equals the broadcast userIdx, sets isFollowed
     * to true when followyn is "Y" and to false for any other value, then redraws the whole list;
     * a broadcast with either extra missing or empty changes nothing.
     */
    private val followReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED" == intent.action) {
                val followyn = intent.getStringExtra("followyn")
                val userIdx = intent.getStringExtra("userIdx")
                if (TextUtils.isEmpty(followyn) || TextUtils.isEmpty(userIdx)) return
                for (info in notifications ?: return) {
                    if (info?.sender != null && userIdx == info.sender?.idx) {
                        info.isFollowed = "Y" == followyn
                    }
                }
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is kept and reused, but the listeners, receiver and adapter below are
        // set up again on every call.
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_notification, container, false)
        }
        swipeRefreshLayout = rootView?.findViewById<View>(R.id.swiperefreshlayout) as SwipeRefreshLayout
        swipeRefreshLayout?.setColorSchemeColors(Color.parseColor("#E84074"))
        swipeRefreshLayout?.setOnRefreshListener { resetAndReload() }
        recyclerView = rootView?.findViewById<View>(R.id.list) as RecyclerView
        recyclerView?.setHasFixedSize(true)
        layoutManager = LinearLayoutManager(lifecycleActivity)
        recyclerView?.setLayoutManager(layoutManager)
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // With 16 items held, seeing position 15 meets 15 >= 16 - 1 and asks for the next
                // page; a null layout manager yields 0, which starts nothing.
                val lastVisibleItem =
                    (layoutManager?.findLastVisibleItemPosition()) ?: 0
                if (lastVisibleItem > 0) {
                    val totalItemCount = (this@NotificationFragment.recyclerView?.adapter?.itemCount) ?: 0
                    if (lastVisibleItem >= totalItemCount - 1 && !loading) {
                        // After a page that adds nothing, the last visible position stays the same
                        // and is not above lastPosition, so scrolling again does not repeat the
                        // request.
                        if (lastVisibleItem > lastPosition) {
                            lastPosition = lastVisibleItem
                            loading = true
                            page++
                            val info = notifications[notifications.size - 1]
                            // The last held item's _id is the cursor for the next page.
                            loadNotifications(info?._id)
                        }
                    }
                }
            }
        })
        rootView?.findViewById<View>(R.id.btn_back)?.setOnClickListener(this)
        // Paired with the unregister in onDestroyView, so the receiver lives exactly as long as
        // the view.
        lifecycleActivity?.let {
            LocalBroadcastManager.getInstance(it).registerReceiver(followReceiver, IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"))
        }
        // A fresh list is made before setupAdapter so the adapter and this fragment share one list
        // object.
        this.notifications = mutableListOf()
        setupAdapter()
        refresh()
        return rootView
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onDestroyView() {
        lifecycleActivity?.let {
            LocalBroadcastManager.getInstance(it).unregisterReceiver(followReceiver)
        }
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * A null lastId asks for the first page; without user info it returns to MainActivity with
     * FLAG_ACTIVITY_CLEAR_TOP and sends no request.
     */
    fun loadNotifications(lastId: String?) {
        if (MainActivity.userInfo == null) {
            val intent = Intent(lifecycleActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            return
        }

        showProgressDialog()
        ApiClient.getInstance(lifecycleActivity).api.getNotificationActivities(lastId, pageSize).enqueue(object :
            Callback<NotificationParentInfo> {
            override fun onResponse(
                call: Call<NotificationParentInfo>,
                response: Response<NotificationParentInfo>
            ) {
                dismissProgressDialog()
                if (response.isSuccessful && response.code() == 200) {
                    val data = response.body()?.data
                    // Items are appended to the shared list; the adapter is told below which rows
                    // changed.
                    data?.let { notifications.addAll(it) }
                    // The empty layout is shown only when nothing is held after the append.
                    if (notifications.size == 0) {
                        rootView?.findViewById<View>(R.id.layout_empty)?.visibility = View.VISIBLE
                    } else {
                        try {
                            rootView?.findViewById<View>(R.id.layout_empty)?.visibility = View.GONE
                        } catch (e: Exception) {
                        }
                        
                        // Only on a first-page load, the first item's createdLong is stored as the
                        // activity marker and a read-all broadcast is sent.
                        if (lastId == null) {
                            AppPrefs.setActivityLastIdx(lifecycleActivity, notifications[0].createdLong)
                            mAvailableContext?.let {
                                LocalBroadcastManager.getInstance(it).sendBroadcast(Intent("com.britevia.amazer.ACTION_NOTIFICATION_READ_ALL"))
                            }
                        }
                    }
                    // A first page redraws everything. A later page notifies only its range: with
                    // 16 held and 16 more arriving, the size becomes 32 and the range starts at 16
                    // with a count of 16.
                    if (lastId == null) {
                        adapter?.notifyDataSetChanged()
                    } else {
                        if (data != null && data.size > 0) {
                            adapter?.notifyItemRangeInserted(notifications?.size!! - data.size, data.size)
                            adapter?.notifyItemRangeChanged(notifications?.size!! - data.size, data.size)
                        }
                    }
                    loading = false
                } else {
                    // On an unsuccessful response or a failure, lastPosition goes back to -1 so
                    // the next scroll to the end can retry.
                    lastPosition = -1
                    loading = false
                }
            }

            override fun onFailure(call: Call<NotificationParentInfo>, t: Throwable) {
                dismissProgressDialog()
                lastPosition = -1
                loading = false
            }
        })
    }

    /**
     * Runs only while an activity is attached; the listener keeps a fragment reference so item
     * taps can call openVideo and openPostReply.
     */
    private fun setupAdapter() {
        val context = this@NotificationFragment.getLifecycleActivity()
        if (context != null) {
            adapter = NotificationAdapter(context, notifications)
            recyclerView?.adapter = adapter
            adapter?.listener = NotificationItemListener(context, this)
        }
    }

    /**
     * Clears the list and loads the first page, keeping the adapter's base time.
     */
    fun refresh() {
        lastPosition = -1
        page = 0
        loading = true
        notifications.clear()
        adapter?.notifyDataSetChanged()
        loadNotifications(null)
    }

    /**
     * Like refresh, but also resets the adapter's base time and stops the swipe spinner at once,
     * because loadNotifications shows its own progress dialog.
     */
    private fun resetAndReload() {
        lastPosition = -1
        page = 0
        loading = true
        notifications.clear()
        adapter?.resetBaseTime()
        adapter?.notifyDataSetChanged()
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout!!.isRefreshing = false
        }
        loadNotifications(null)
    }

    /**
     * The dialog is handed to ContentDetailCallback, which dismisses it on both response and
     * failure.
     */
    private fun openVideo(user_content_idx: String) {
        val dialog = LoadingDialog2(lifecycleActivity)
        dialog.show()
        ApiClient.getInstance(lifecycleActivity).api.getContentDetail(user_content_idx).enqueue(ContentDetailCallback(dialog, this))
    }

    /**
     * Fetches the post by idx, parses it into IdolPostInfo and opens IdolPostReplyActivity with
     * the channel, post and file list in a bundle.
     */
    private fun openPostReply(post_idx: String) {
        showProgressDialog()
        requestAPI(mRestrulApiService.api.getArtistPost(post_idx), object : BaseApiFragment.ResponseCallback {
            override fun onResponseFail(responseCode: Int, name: String, message: String) {
                dismissProgressDialog()
            }

            override fun onResponseSuccess(response: JsonObject) {
                dismissProgressDialog()

                val jsonElement = getJsonData(response)
                if (jsonElement != null && jsonElement.isJsonObject) {
                    val gson = Gson()
                    val info = gson.fromJson(jsonElement, IdolPostInfo::class.java)
                    if (info != null) {
                        // The relative profile image path is turned into a full address by
                        // prefixing a fixed base, and each file's width and height are copied from
                        // its meta when meta is present.
                        info.profile_img = "https://cdn.media.example/up" + info.profile_img
                        if (info.fileList != null) {
                            for (fileInfo in info.fileList) {
                                if (fileInfo.meta != null) {
                                    fileInfo.width = fileInfo.meta!!.width
                                    fileInfo.height = fileInfo.meta!!.height
                                }
                            }
                        }

                        // Any exception while building or starting the intent is caught and
                        // ignored, so a tap then does nothing.
                        try {
                            val intent = Intent(
                                mAvailableContext,
                                IdolPostReplyActivity::class.java
                            )
                            val bundle = Bundle()
                            val artistInfo = IdolChannelInfo()
                            artistInfo.artist_idx = info.artist_idx
                            artistInfo.name = info.artist_name

                            bundle.putParcelable("idol_channel_info", artistInfo)

                            bundle.putParcelable("idol_post_info", info)
                            bundle.putParcelableArrayList("file_list", info.fileList)
                            intent.putExtra("bundle_data", bundle)

                            startActivity(intent)
                        } catch (e1: Exception) {
                        }
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    /**
     * Routes the adapter's item taps: a profile tap opens ProfilePopupActivity, and video and post
     * taps call back into the fragment.
     */
    private class NotificationItemListener(private val activity: FragmentActivity, private val fragment: NotificationFragment) : NotificationAdapter.OnNotificationClickListener {
        override fun onProfileClick(position: Int, info: NotificationInfo?) {
            if (info?.sender != null && !TextUtils.isEmpty(info.sender!!.idx)) {
                val intent = Intent(activity, ProfilePopupActivity::class.java)
                intent.putExtra("user_id", info.sender!!.idx)
                activity.startActivity(intent)
            }
        }

        override fun onVideoClick(position: Int, info: BattleItemInfo?) {
            if (info == null) {
                return
            }
            // A video with status "block" or "delete" shows a toast and sends no request.
            if ("block" == info.status || "delete" == info.status) {
                Toast.makeText(activity, R.string.activity_deleted_video, Toast.LENGTH_SHORT).show()
            } else {
                fragment.openVideo(info.user_content_idx)
            }
        }

        override fun onPostClick(position: Int, info: NotificationInfo?) {
            if (info == null) {
                return
            }
            fragment.openPostReply(info.post.idx)
        }
    }

    /**
     * Handles the content-detail reply for openVideo, turning media paths into full addresses and
     * opening VideoPlayActivity2.
     */
    private class ContentDetailCallback(
        private val dialog: LoadingDialog2,
        private val fragment: NotificationFragment
    ) : Callback<ContentDetailInfo> {
        override fun onFailure(call: Call<ContentDetailInfo>, t: Throwable) {
            dialog.dismiss()
        }

        override fun onResponse(
            call: Call<ContentDetailInfo>,
            response: Response<ContentDetailInfo>
        ) {
            dialog.dismiss()
            // The dialog is dismissed before this check, so it closes even when the response is
            // unsuccessful.
            if (response.isSuccessful && response.code() == 200) {
                val info = response.body()
                val battleInfo = info?.data

                // Each relative media path gets the same base prefix; when data is null the safe
                // calls leave battleInfo null and it is passed on as null.
                battleInfo?.video = "https://video.media.example/videos" + battleInfo?.video
                battleInfo?.stillcut = "https://video.media.example/videos" + battleInfo?.stillcut
                battleInfo?.thumbnail = "https://video.media.example/videos" + battleInfo?.thumbnail
                battleInfo?.hls = "https://video.media.example/videos" + battleInfo?.hls
                battleInfo?.mp3 = "https://video.media.example/videos" + battleInfo?.mp3
                battleInfo?.webp = "https://video.media.example/videos" + battleInfo?.webp
                battleInfo?.profile_img = "https://cdn.media.example/up" + battleInfo?.profile_img

                val intent = Intent(fragment.context, VideoPlayActivity2::class.java)
                intent.putExtra("battle_info", battleInfo)
                intent.putExtra("traking", "videopop_activity")
                intent.putExtra("from_screen", "activity")
                // Started through the fragment's activity, so nothing opens once the fragment is
                // detached.
                fragment.lifecycleActivity?.startActivity(intent)
            }
        }
    }

    /**
     * The back button finishes the hosting activity rather than popping the fragment.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> {
                val activity = this@NotificationFragment.lifecycleActivity ?: return
                activity.finish()
            }
        }
    }
}
