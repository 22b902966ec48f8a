/*
 * Drives the home tab: a list of server-provided feed items under a header that shows either the
 * signed-in user's profile with an animated Spine avatar drawn by libGDX, or a static guest
 * picture with sign-up buttons when no user is loaded. onCreateView wires the toolbar buttons and
 * hands setupContent to getAvailableActivity; setupContent builds the list and header, registers
 * the local broadcast receiver and starts the feed, badge and follow-count requests.
 * updateProfileView checks whether the Spine files on disk are complete. If they are, it embeds
 * the libGDX view, whose create and render callbacks load the skeleton, apply the worn items and
 * capture snapshots. If they are not, it shows a cover and polls DownloadManager once a second.
 * The fields avatarSignature, needAvatarSnapshot and canRefresh are shared between the API
 * callbacks and the render loop, which uploads a screenshot whenever the worn items differ from
 * the last uploaded set.
 */
package com.britevia.amazer.ui.fragment.home2

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.badlogic.gdx.ApplicationListener
import com.badlogic.gdx.Files
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.InputProcessor
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.graphics.GL20
import com.badlogic.gdx.graphics.OrthographicCamera
import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.graphics.PixmapIO
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch
import com.badlogic.gdx.graphics.g2d.TextureAtlas
import com.badlogic.gdx.utils.ScreenUtils
import com.britevia.amazer.R
import com.britevia.amazer.AppGlobals
import com.britevia.amazer.common.CommonUtils
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import com.britevia.amazer.common.behavior.QuickHideBehavior
import com.britevia.amazer.data.AmazerDbManager
import com.britevia.amazer.data.retrofit.ChatListInfo
import com.britevia.amazer.data.retrofit.ChatListParentInfo
import com.britevia.amazer.data.retrofit.IdolChannelInfo
import com.britevia.amazer.data.retrofit.NotificationInfo
import com.britevia.amazer.data.retrofit.NotificationParentInfo
import com.britevia.amazer.network.ApiClient
import com.britevia.amazer.network.request.UserInfoRequest
import com.britevia.amazer.ui.BuyDiaCoinActivity
import com.britevia.amazer.ui.ChatListActivity
import com.britevia.amazer.ui.EventActivity
import com.britevia.amazer.ui.GuestPopupActivity
import com.britevia.amazer.ui.IdolDetail2Activity
import com.britevia.amazer.ui.IdolMissionActivity
import com.britevia.amazer.ui.MainActivity
import com.britevia.amazer.ui.NotificationActivity
import com.britevia.amazer.ui.ProfilePopupActivity
import com.britevia.amazer.ui.SettingActivity
import com.britevia.amazer.ui.fragment.home2.data.LandingType
import com.britevia.amazer.ui.fragment.home2.data.MainInfo
import com.britevia.amazer.ui.fragment.home2.data.MainItemInfo
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadData
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadStatus
import com.britevia.amazer.ui.fragment.shop.AvatarView
import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo
import com.britevia.amazer.ui.welrara.MyTicketActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.Comparator
import java.util.LinkedHashMap
import java.util.Random

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody

import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonJson
import com.esotericsoftware.spine.SkeletonRenderer
import com.esotericsoftware.spine.SkeletonRendererDebug

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts at once as the fragment, the click listener for header and toolbar views, the bottom-bar
 * behavior listener, and the libGDX application and input handler, so the GL callbacks below read
 * and write the same fields as the UI code.
 */
class HomeFragment : ApiRequestFragment(), View.OnClickListener, QuickHideBehavior.RestartAnimationListener,
    ApplicationListener, InputProcessor {
    /**
     * Set in onPause and cleared in onResume; while true, setCoverVisibility(false) leaves the
     * cover showing, so a hideCover posted from render cannot remove it.
     */
    private var paused = false
    /**
     * True while updateProfileView has put up the download cover; setCoverVisibility(true) does
     * nothing while it is set, and updateProfileView clears it at the start of each call.
     */
    private var coverVisible = false
    /**
     * Starts true and is set by updateProfileView from whether MainActivity.userInfo is present;
     * setCoverVisibility never shows the cover in guest mode.
     */
    private var guestMode = true

    /**
     * Running sum of the list's vertical scroll deltas, clamped at 0, used only to switch the
     * toolbar shadow on or off.
     */
    private var scrollOffset = 0

    private var rootView: View? = null
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var layoutManager: LinearLayoutManager? = null
    private var childFragmentManager: FragmentManager? = null
    private var adapter: Home2ListAdapter? = null

    private var headerView: View? = null
    private var downloadText: TextView? = null
    private var shadowView: ImageView? = null
    private var gdxContainer: FrameLayout? = null
    /**
     * Created once by updateProfileView for the recorded download id and reused on later calls, so
     * a later call keeps polling the id captured the first time.
     */
    private var downloadPoller: CountdownHandler? = null
    /**
     * Set only by the spine-download-complete broadcast and stops the poller from re-arming; it is
     * a different variable from the local array of the same name in updateProfileView.
     */
    private var downloadComplete = false

    /**
     * JSON array text of the item indices last applied to the skeleton by AvatarDataCallback; it
     * is compared with new responses to skip unchanged data, and with the last uploaded text to
     * decide on a snapshot.
     */
    private var avatarSignature: String? = null
    /**
     * Parsed from preferences in updateProfileView; create() reads its atlas and JSON paths, so it
     * must be set before the libGDX view is initialized.
     */
    private var spineData: SpineDownloadData? = null
    private var downloadManager: DownloadManager? = null

    private var animationController: com.esotericsoftware.spine.AnimationState? = null
    private var character: Skeleton? = null
    /**
     * Set by AvatarDataCallback or fetchFollowCounts and consumed by render, which captures one
     * frame and clears it.
     */
    private var needAvatarSnapshot = false
    private var camera: OrthographicCamera? = null
    private var batch: PolygonSpriteBatch? = null
    private var skeletonRenderer: SkeletonRenderer? = null
    private var spineRenderer: SkeletonRendererDebug? = null
    private var atlas: TextureAtlas? = null
    /**
     * Recomputed from the skeleton's bounding-box attachments on every frame in render.
     */
    private var animationHelper: com.esotericsoftware.spine.SkeletonBounds = com.esotericsoftware.spine.SkeletonBounds()
    enum class TriState {
        INIT,
        FALSE,
        TRUE
    }

    /**
     * Holds only items whose open flag is true, shuffled or sorted; fetchMainItems refills this
     * same list instance, which is the one handed to Home2ListAdapter.
     */
    private var items: MutableList<MainItemInfo> = mutableListOf()
    /**
     * Gates the snapshot in render: updateProfileView sets it false for a signed-in user and
     * AvatarDataCallback sets it true on failure or once its attachments are applied, so no frame
     * is captured before the worn items are in place.
     */
    private var canRefresh = true
    /**
     * Set in onDestroyView and cleared in onCreateView; the download poller stops re-arming while
     * it is true.
     */
    private var viewDestroyed = false

    /**
     * Orders items by ascending sort_order for sortComparator; for 3 against 1 it returns 1, so
     * the item with 1 comes first. Equal values return 0, and Collections.sort keeps their server
     * order because it is stable.
     */
    private fun compareSortOrder(a: MainItemInfo, b: MainItemInfo): Int {
        return if (a.sort_order > b.sort_order) {
            1
        } else if (a.sort_order == b.sort_order) {
            0
        } else {
            -1
        }
    }

    /**
     * One receiver registered for six actions in setupContent and unregistered once in
     * onDestroyView; LocalBroadcastManager.unregisterReceiver drops every filter the receiver was
     * registered with.
     */
    private val updateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // Marks the download finished so the poller stops, then reruns updateProfileView,
            // which now finds the files complete and builds the libGDX view.
            if ("com.britevia.amazer.ACTION_SPINE_DOWNLOAD_COMPLETE" == intent.action) {
                downloadComplete = true
                updateProfileView()

            } else if ("com.britevia.amazer.ACTION_PROFILE_UPDATE" == intent.action) {
                // Sent after a snapshot upload reloads the user info; refreshes the welcome text
                // and the id and introduction line from MainActivity.userInfo, then reloads the
                // counts.
                val welcomeTextView = rootView?.findViewById<TextView>(R.id.text_welcome)
                val userInfo = MainActivity.userInfo
                val largeBoldTypeFace = ResourcesCompat.getFont(mAvailableContext!!, R.font.font_roboto_bold)!!
                if (welcomeTextView != null && userInfo.nickname != null) {
                    val welcomeText = "Welcome ${userInfo.nickname}"
                    welcomeTextView.text = welcomeText
                    // Only the nickname span is restyled white and bold without an underline; the
                    // rest of the welcome text keeps the view's own style.
                    val clickNickname = Link(userInfo.nickname)
                    clickNickname.setUnderlined(false)
                    clickNickname.setTextColor(Color.WHITE)
                    clickNickname.setTypeface(largeBoldTypeFace)
                    LinkBuilder.on(welcomeTextView).addLink(clickNickname).build()
                }

                var introduceTextView: TextView? = null
                if (headerView != null) introduceTextView = headerView!!.findViewById(R.id.text_introduce)
                if (introduceTextView != null) {
                    introduceTextView.visibility = View.VISIBLE
                    if (userInfo.id != null) {
                        // The first line is the id with an @ prefix and the second line is the
                        // description; only the @id span gets the link styling.
                        val userIdAndIntroduction = "@${userInfo.id}\n${userInfo.description}"
                        introduceTextView.text = userIdAndIntroduction
                        val atUserIdChar = "@${userInfo.id}"
                        val atUserId = Link(atUserIdChar)
                        atUserId.setUnderlined(false)
                        atUserId.setTextColor(Color.parseColor("#651df7"))
                        atUserId.setTypeface(largeBoldTypeFace)
                        LinkBuilder.on(introduceTextView).addLink(atUserId).build()
                    }
                }

                fetchFollowCounts()

            } else if ("com.britevia.amazer.ACTION_ACTIVITY_READ" == intent.action) {
                // Recomputes the notification dot from the server rather than hiding it outright.
                fetchNotificationBadge()

            } else if ("com.britevia.amazer.ACTION_NOTIFICATION_READ_ALL" == intent.action) {
                try {
                    // Hides the notification dot directly; any exception from the lookup is
                    // ignored.
                    val newImageView = rootView?.findViewById<View>(R.id.iv_notification_new)
                    if (newImageView != null) {
                        newImageView.visibility = View.GONE
                    }
                } catch (e: Exception) {
                }

            } else if ("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST" == intent.action) {
                fetchChatBadge()

            } else if ("com.britevia.amazer.ACTION_REFRESH_AVATAR" == intent.action) {
                // Passes false, so AvatarDataCallback skips the work when the worn array is
                // unchanged and resets to default items before applying a changed one.
                fetchAvatarData(false)
            }
        }
    }

    fun setAvatarSignature(signature: String?) {
        avatarSignature = signature
    }

    /**
     * Reads the last uploaded array text before the request, so the callback can tell whether the
     * current items still need a snapshot; requestAPI delivers the result to AvatarDataCallback.
     */
    private fun fetchAvatarData(refreshAll: Boolean) {
        val lastPosted: String? = AppGlobals.AppPrefs.getLastPostAvatarWearData(mAvailableContext)
        val call = mRestrulApiService.getApi().getAvatarWear()
        val apiCallback = AvatarDataCallback(this, refreshAll, lastPosted)
        requestAPI(call, apiCallback)
    }

    /**
     * previousSignature receives the array text last posted with a snapshot from fetchAvatarData. A
     * snapshot is flagged whenever the new array text differs from that value.
     */
    class AvatarDataCallback(
        private val fragment: HomeFragment,
        private val refreshAll: Boolean,
        private val previousSignature: String?
    ) : ApiRequestFragment.ApiCallback {
        /**
         * Expects a top-level data array of shop item indices; a response without it skips the
         * attachment work but still reopens canRefresh.
         */
        override fun onResponseSuccess(data: JsonObject?) {
            if (data != null && data.has("data") && data["data"].isJsonArray) {
                val avatarArray = data["data"].asJsonArray
                // With refreshAll false, array text equal to the current signature returns at
                // once, leaving the skeleton and canRefresh as they are; a different array first
                // resets every slot to its default so items no longer worn disappear.
                if (!refreshAll) {
                    if (fragment.getAvatarSignature() == avatarArray.toString()) return
                    fragment.defaultAttachment()
                }

                fragment.setAvatarSignature(avatarArray.toString())
                // Example: a last uploaded value of [3,7] and a new value of [3,9] flags a
                // snapshot; once [3,9] has been uploaded, the two match and no new frame is
                // captured.
                if (previousSignature != fragment.getAvatarSignature()) fragment.setNeedAvatarSnapshot(true)

                val dbManager = AmazerDbManager.createInstnace(fragment.mAvailableContext)
                // Each element is read as an int index into the local shop database; an index
                // missing there yields null, which setSpineAttachment ignores.
                for (shopIdx in avatarArray) {
                    val shopInfo = dbManager?.getAvatarShopItemInfo(shopIdx.asInt)
                    // A one-piece item clears the T body and pants slots before its own
                    // attachments are set, so the two do not show together.
                    if (shopInfo?.type == AvatarItemType.onepiece) {
                        fragment.loadAttachment("T body", null)
                        fragment.loadAttachment("pants", null)
                    }
                    fragment.setSpineAttachment(shopInfo)
                }
            }
            // Reopens snapshots only after all attachments from this response have been applied.
            fragment.canRefresh = true
        }

        override fun onResponseFail(code: Int, name: String?, msg: String?) {
            fragment.canRefresh = true
        }
    }

    /**
     * Shows the chat dot when the newest room on the first page was updated after the stored
     * last-seen time and its last sender is not the current user. An empty list or any exception
     * leaves the dot unchanged, and network failures are ignored.
     */
    private fun fetchChatBadge() {
        if (mAvailableContext == null) return
        if (MainActivity.userInfo == null) return
        mRestrulApiService.getApi().getChatList("https://api.service.example/chat/list", 1).enqueue(object : Callback<ChatListParentInfo?>{
            override fun onResponse(call: Call<ChatListParentInfo?>, response: Response<ChatListParentInfo?>) {
                if (response.isSuccessful && response.code() == 200 && response.body() != null && response.body()?.data != null) {
                    try {
                        val chatRooms: ArrayList<ChatListInfo>? = response.body()?.data
                        if (chatRooms != null && chatRooms.size > 0) {
                            val item = chatRooms[0]
                            // Example: with a stored time of 1000, a room updated at 1500 by
                            // another user shows the dot, while the same update sent by the user
                            // hides it.
                            if (item.updatedLong > AppGlobals.AppPrefs.getChatRoomLastTime(mAvailableContext) && item.sender.idx != MainActivity.userInfo.idx) {
                                rootView?.findViewById<View>(R.id.iv_chat_my_new)?.setVisibility(View.VISIBLE)
                            } else {
                                rootView?.findViewById<View>(R.id.iv_chat_my_new)?.setVisibility(View.GONE)
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onFailure(call: Call<ChatListParentInfo?>, t: Throwable) {}
        })
    }

    /**
     * Loads the counts for the header and records followers and followings as strings on
     * MainActivity.userInfo, which updateProfileView reads when it rebuilds the header.
     */
    private fun fetchFollowCounts() {
        val call = mRestrulApiService.getApi().getHomeUserInfo()
        val apiCallback = object : ApiRequestFragment.ApiCallback {
            override fun onResponseSuccess(data: JsonObject?) {
                val response: JsonElement? = getJsonData(data)
                if (response != null && response.isJsonObject) {
                    val responseObject = response.asJsonObject
                    // A missing field shows as 0; a followers or followings value that cannot be
                    // read as an int leaves 0 on screen and the userInfo field unchanged.
                    val contents = if (responseObject.has("contents")) responseObject["contents"].asInt else 0
                    var follower = 0
                    try {
                        if (responseObject.has("followers")) {
                            follower = responseObject["followers"].asInt
                            MainActivity.userInfo.follower = follower.toString()
                        }
                    } catch (e: Exception) {
                    }

                    var following = 0
                    try {
                        if (responseObject.has("followings")) {
                            following = responseObject["followings"].asInt
                            MainActivity.userInfo.following = following.toString()
                        }
                    } catch (e: Exception) {
                    }

                    // An avatar origin that is JSON null, empty or the literal text null requests
                    // a snapshot from render; an origin with any other value leaves the flag as it
                    // is.
                    if (responseObject.has("avatar")) {
                        val avatarObject = responseObject["avatar"].asJsonObject
                        if (avatarObject.has("origin")) {
                            if (avatarObject["origin"].isJsonNull) {
                                needAvatarSnapshot = true
                            } else {
                                val originSignature = avatarObject["origin"].asString
                                if (originSignature.isNullOrEmpty() || originSignature == "null") {
                                    needAvatarSnapshot = true
                                }
                            }
                        }
                    }

                    try {
                        headerView?.let {
                            it.findViewById<TextView>(R.id.text_contents)?.text = CommonUtils.formatWithCommas(contents.toString())
                            it.findViewById<TextView>(R.id.text_follower)?.text = CommonUtils.formatWithCommas(follower.toString())
                            it.findViewById<TextView>(R.id.text_follwing)?.text = CommonUtils.formatWithCommas(following.toString())
                        }
                    } catch (e: Exception) {
                    }
                }
            }

            override fun onResponseFail(code: Int, name: String?, msg: String?) {}
        }
        requestAPI(call, apiCallback)
    }

    /**
     * Shows the notification dot when the newest activity's creation time is later than the stored
     * value; an empty list leaves the dot unchanged, and failures are ignored.
     */
    private fun fetchNotificationBadge() {
        if (mAvailableContext == null) return
        if (MainActivity.userInfo == null) return
        mRestrulApiService.getApi().getNotificationActivities(null, 1).enqueue(object : Callback<NotificationParentInfo?> {
            override fun onResponse(call: Call<NotificationParentInfo?>, response: Response<NotificationParentInfo?>) {
                if (response.isSuccessful && response.code() == 200) {
                    val notifications: ArrayList<NotificationInfo>? = response.body()?.data
                    if (notifications != null && notifications.size > 0) {
                        val item = notifications[0]
                        try {
                            if (item.createdLong > AppGlobals.AppPrefs.getActivityLastIdx(mAvailableContext)) {
                                rootView?.findViewById<View>(R.id.iv_notification_new)?.setVisibility(View.VISIBLE)
                            } else {
                                rootView?.findViewById<View>(R.id.iv_notification_new)?.setVisibility(View.GONE)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            override fun onFailure(call: Call<NotificationParentInfo?>, t: Throwable) {}
        })
    }

    /**
     * Routes a tapped feed item by its landing type, reading the target from data.key; a null
     * item, a missing key or an unlisted type does nothing.
     */
    private fun handleLandingItem(it: MainItemInfo?) {
        if (it == null) return
        when (it.type) {
            LandingType.artist_room -> {
                val idolName = it.data?.key
                if (idolName == null) return
                openIdolChannel(idolName, null)
            }

            LandingType.event -> {
                val eventKey = it.data?.key
                if (!eventKey.isNullOrEmpty()) {
                    // `?: return` leaves the whole method when no context is available, so nothing
                    // starts.
                    val i = Intent(mAvailableContext ?: return, EventActivity::class.java)
                    i.putExtra("event_key", eventKey)
                    startActivity(i)
                }
            }

            LandingType.shop_avatar -> {
                val validContext = mAvailableContext ?: return
                // If showGuestPopup returns true, the method stops here; only MainActivity can
                // switch to the shop tab, so any other host context does nothing.
                if (CommonUtils.showGuestPopup(validContext)) return
                if (validContext is MainActivity) {
                    validContext.goToTab(MainActivity.HomeTab.AVATAR_SHOP)
                    validContext.resetBottomMenu()
                }
            }

            LandingType.shop_coin -> {
                val validContext = mAvailableContext ?: return
                if (CommonUtils.showGuestPopup(validContext)) return
                val intent = Intent(validContext, BuyDiaCoinActivity::class.java)
                // The type extra selects the purchase screen: 0 in the coin branch and 1 in the
                // diamond branch.
                intent.putExtra("type", 0)
                validContext.startActivity(intent)
            }

            LandingType.shop_diamond -> {
                val validContext = mAvailableContext ?: return
                if (CommonUtils.showGuestPopup(validContext)) return
                val intent = Intent(validContext, BuyDiaCoinActivity::class.java)
                intent.putExtra("type", 1)
                validContext.startActivity(intent)
            }

            LandingType.user -> {
                val userId = it.data?.key
                if (!TextUtils.isEmpty(userId)) {
                    val i = Intent(mAvailableContext ?: return, ProfilePopupActivity::class.java)
                    i.putExtra("user_id", userId)
                    startActivity(i)
                }
            }

            LandingType.link -> {
                val linkUrl = it.data?.key
                if (!TextUtils.isEmpty(linkUrl)) {
                    // Any non-empty key is parsed as a URI and handed to whatever activity handles
                    // ACTION_VIEW.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)))
                }
            }

            LandingType.product_live -> {
                // The key holds a product key and a live index joined by ||, so P1||42 opens
                // channel P1 at live 42. Without a second part nothing opens, and parts after the
                // second are ignored.
                val originKey = it.data?.key ?: return
                val keys = originKey.split("||")
                if (keys.size >= 2) {
                    val productKey = keys[0]
                    val liveIdx = keys[1]
                    openIdolChannel(productKey, liveIdx)
                }
            }
            else -> {}
        }
    }

    /**
     * Opens the current user's own profile popup, passing idx as user_id together with is_mypage
     * true; with no user loaded it does nothing.
     */
    private fun openMyPage() {
        if (MainActivity.userInfo != null) {
            val intent = Intent(lifecycleActivity, ProfilePopupActivity::class.java)
            intent.putExtra("is_mypage", true)
            intent.putExtra("user_id", MainActivity.userInfo.idx)
            startActivity(intent)
        }
    }

    /**
     * Fetches the channel first, so IdolDetail2Activity receives the parsed IdolChannelInfo; the
     * progress dialog is dismissed on success and on failure, and liveIdx is passed through even
     * when null.
     */
    private fun openIdolChannel(idolKey: String, liveIdx: String?) {
        showProgressDialog()
        requestAPI(mRestrulApiService.api.getArtistChannel(idolKey), object: ApiRequestFragment.ApiCallback {
            override fun onResponseSuccess(data: JsonObject?) {
                dismissProgressDialog()
                val response = getJsonData(data)
                if (response != null && response.isJsonObject) {
                    val idolInfo = Gson().fromJson(response, IdolChannelInfo::class.java)
                    if (idolInfo != null) {
                        try {
                            if (mAvailableContext != null) {
                                val intent = Intent(mAvailableContext, IdolDetail2Activity::class.java)
                                intent.putExtra("idol_channel_info", idolInfo)
                                intent.putExtra("live_idx", liveIdx)
                                startActivity(intent)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            override fun onResponseFail(code: Int, name: String?, msg: String?) {
                dismissProgressDialog()
            }
        })
    }

    fun setNeedAvatarSnapshot(needAvatarSnapshot: Boolean) {
        this.needAvatarSnapshot = needAvatarSnapshot
    }

    /**
     * Runs on the handler that render posts to, after the GL thread has read the pixels; it uses
     * the signature that is current when it runs.
     */
    private fun onFrameCaptured(pixmap: Pixmap) {
        saveScreenshotFile(pixmap, avatarSignature)
    }

    /**
     * Stops the swipe spinner at once instead of waiting for the reload, shows the cover if
     * setCoverVisibility's checks allow it, and reloads the feed.
     */
    private fun refreshHome() {
        swipeRefresh?.isRefreshing = false
        if (!isCoverVisible()) {
            setCoverVisibility(true)
        }
        fetchMainItems()
    }

    /**
     * Reads the config/test-live-shop entry once from Firebase Realtime Database and opens the
     * channel named by its value field, split on || as in the product_live landing. Any cast or
     * parse error is ignored. Returning true consumes the long press.
     */
    private fun onTicketLongClick(): Boolean {
        val database = FirebaseDatabase.getInstance()
        val configReference = database.getReference("config")
        val liveKeyReference = configReference.child("test-live-shop")
        liveKeyReference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                try {
                    if (snapshot.value != null) {
                        val shopKeyMap = snapshot.getValue(true) as Map<String?, Any?>
                        val liveKey = shopKeyMap["value"] as String
                        val keys = liveKey.split("||")
                        if (keys.size >= 2) {
                            val productKey = keys[0]
                            val liveIdx = keys[1]
                            openIdolChannel(productKey, liveIdx)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            override fun onCancelled(error: DatabaseError) {}
        })

        return true
    }

    /**
     * Runs once the host activity is available. addHeaderView needs the adapter to exist, so it
     * runs after the adapter is built and before the adapter is attached to the list.
     */
    private fun setupContent(context: Context) {
        addBehaviorListener(this)
        val list = rootView?.findViewById<View>(R.id.list) as RecyclerView
        list.setHasFixedSize(true)

        layoutManager = LinearLayoutManager(mAvailableContext)
        list.layoutManager = layoutManager
        adapter = Home2ListAdapter(mAvailableContext!!, items).apply {
            listener = (object : Home2ListAdapter.ItemClickListener {
                override fun onItemClick(pos: Int, it: MainItemInfo?) {
                    handleLandingItem(it)
                }

                override fun onButtonClick(pos: Int, it: MainItemInfo?) {
                    handleLandingItem(it)
                }
            })
        }
        addHeaderView(list)
        list.adapter = adapter
        list.addOnScrollListener(object: RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                // dy is added to the offset; scrolling back past the top clamps it to 0 and hides
                // the shadow, and any positive offset shows the shadow fully.
                scrollOffset += dy
                if (scrollOffset <= 0) {
                    scrollOffset = 0
                    shadowView?.alpha = 0f
                } else {
                    shadowView?.alpha = 1f
                }

                // Once the first visible position is 1 or more, the cover is shown over the
                // avatar, subject to the guest and download checks in setCoverVisibility.
                if ((layoutManager?.findFirstVisibleItemPosition() ?: 0) >= 1) {
                    if (!isCoverVisible()) {
                        setCoverVisibility(true)
                    }
                }
            }
        })

        // Each action gets its own filter on the same receiver.
        val localBroadcast = LocalBroadcastManager.getInstance(
            mAvailableContext!!
        )
        localBroadcast.registerReceiver(updateReceiver, IntentFilter("com.britevia.amazer.ACTION_SPINE_DOWNLOAD_COMPLETE"))
        localBroadcast.registerReceiver(updateReceiver, IntentFilter("com.britevia.amazer.ACTION_PROFILE_UPDATE"))
        localBroadcast.registerReceiver(updateReceiver, IntentFilter("com.britevia.amazer.ACTION_ACTIVITY_READ"))
        localBroadcast.registerReceiver(updateReceiver, IntentFilter("com.britevia.amazer.ACTION_NOTIFICATION_READ_ALL"))
        localBroadcast.registerReceiver(updateReceiver, IntentFilter("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"))
        localBroadcast.registerReceiver(updateReceiver, IntentFilter("com.britevia.amazer.ACTION_REFRESH_AVATAR"))

        // These four requests run independently, and their callbacks update separate views.
        fetchFollowCounts()
        fetchMainItems()
        fetchChatBadge()
        fetchNotificationBadge()
        startAlreadyFragment()
    }

    /**
     * Only a MainActivity context registers the bottom behavior listener, so any other context
     * skips it; removeBehaviorListener mirrors this check.
     */
    private fun addBehaviorListener(listener: QuickHideBehavior.RestartAnimationListener?) {
        val activity = mAvailableContext
        if (activity is MainActivity) {
            (activity as MainActivity).addBottomBehaviorListener(listener)
        }
    }

    private fun removeBehaviorListener(listener: QuickHideBehavior.RestartAnimationListener?) {
        val activity = mAvailableContext
        if (activity is MainActivity) {
            (activity as MainActivity).removeBottomBehaviorListener(listener)
        }
    }

    /**
     * Empties the accessory and arm slots, restores the default mouth, then applies the database
     * default item for top, pants, cheek, hair and eye. Every slot change goes through character,
     * so the changes have no effect until create() has built the skeleton.
     */
    private fun defaultAttachment() {
        character?.setAttachment("face acc", null)
        character?.setAttachment("mouth", "mouth")
        character?.setAttachment("T L arm", null)
        character?.setAttachment("T R arm", null)
        character?.setAttachment("neck acc", null)
        character?.setAttachment("foot acc", null)
        character?.setAttachment("hair acc", null)
        character?.setAttachment("wing", null)
        character?.setAttachment("ear acc", null)
        character?.setAttachment("rod", null)

        val mDbManager = AmazerDbManager.createInstnace(mAvailableContext)
        val types = arrayOf(
            AvatarItemType.tbody,
            AvatarItemType.pants,
            AvatarItemType.cheek,
            AvatarItemType.hair,
            AvatarItemType.eye
        )
        for (type in types) {
            val shopInfo = mDbManager.getAvatarShopItemDefault(type)
            setSpineAttachment(shopInfo)
        }
    }

    /**
     * Spine's Skeleton.setAttachment throws when the slot or attachment name is unknown; in that
     * case the slot is cleared instead, and if even that throws, the call is dropped. A null key
     * returns at once.
     */
    private fun loadAttachment(key: String?, attachment: String?) {
        if (key == null) return
        character?.apply {
            try {
                this.setAttachment(key, attachment)
            } catch (ex: Exception) {
                try {
                    this.setAttachment(key, null)
                } catch (ex2: Exception) {}
            }
        }
    }

    /**
     * spine_key is a comma list of attachment names, and each name's slot is the text before its
     * first underscore. For example, hair a_long, wing_b sets slot hair a to hair a_long and slot
     * wing to wing_b. A name with no underscore is skipped.
     */
    private fun setSpineAttachment(shopInfo: ShopItemInfo?) {
        if (shopInfo == null) return

        val shopItems = shopInfo.spine_key
        if (TextUtils.isEmpty(shopItems)) return

        val spines = shopItems!!.replace(", ", ",").split(",")
        for (item in spines) {
            val underbar = item.indexOf("_", 0)
            val slotname = if (underbar != -1) item.substring(0, underbar) else null
            if (slotname != null) {
                loadAttachment(slotname, item)
            }
        }
        // A hair item with exactly one entry also clears the hair a slot after that entry is
        // applied; with two or more entries the slot is left as set.
        if (shopInfo.type == AvatarItemType.hair && spines.size == 1) {
            loadAttachment("hair a", null)
        }
    }

    /**
     * Maps a DownloadManager entry to a percentage or a negative code: -100 when there is no id or
     * no query result, -1 for an unknown id, -2 while pending, -3 while paused, -4 for an unlisted
     * status, 100 on success, and the byte ratio while running. The manager is fetched from the
     * context on first use and cached.
     */
    private fun getDownloadProgress(downloadId: Long?): Int {
        var progress: Int = -100
        if (downloadId != null) {
            val q = DownloadManager.Query()
            q.setFilterById(downloadId)

            if (downloadManager == null) downloadManager = mAvailableContext?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager
            val cursor = downloadManager?.query(q)
            if (cursor != null) {
                if (!cursor.moveToFirst()) {
                    progress = -1 // 유효하지 않은 다운로드 ID
                } else {
                    progress = -1
                    val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    val reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))

                    when (status) {
                        DownloadManager.STATUS_SUCCESSFUL -> progress = 100
                        DownloadManager.STATUS_FAILED -> "Failed: $reason"
                        DownloadManager.STATUS_PAUSED -> {
                            val reasonText = "Paused: $reason"
                            progress = -3
                        }

                        DownloadManager.STATUS_PENDING -> progress = -2
                        DownloadManager.STATUS_RUNNING -> {
                            val bytesDownloaded = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                            val totalBytes = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                            // Example: 2,500,000 of 10,000,000 bytes gives 25.
                            progress = ((bytesDownloaded.toDouble() / totalBytes.toDouble()) * 100).toInt()
                        }

                        else -> progress = -4
                    }
                }
                cursor.close()
            }
        }
        return progress
    }

    /**
     * Only non-negative values change the text, so pending, paused and unknown states keep the
     * last percentage shown.
     */
    private fun updateSpineDownloadView(downloadId: Long?, downloadStartTime: Long) {
        val progress: Int = getDownloadProgress(downloadId)
        // After 60000 ms (one minute) of -100, the stored spine state is wiped and MainActivity
        // fetches master data again. startTime restarts on each startPolling and after each minute
        // of polling, so the wipe happens at most once a minute.
        if (progress == -100 && System.currentTimeMillis() - downloadStartTime > 60000) {
            val context: Context? = mAvailableContext
            if (context != null) {
                AppGlobals.AppPrefs.setLastModifiedAvatarMasterdata(context, -1)
                AppGlobals.AppPrefs.setSpineDownloadData(context, null)
                if (context is MainActivity) {
                    (context as MainActivity?)!!.loadAvatarMasterData()
                }
            }
        }

        if (progress >= 0 && downloadText != null) {
            downloadText!!.text = "File download..\n$progress%"
        }
    }

    /**
     * Polls the download with what=0 messages one second apart on the looper of the thread that
     * created the handler. It stops re-arming once the download-complete broadcast arrives or the
     * view is destroyed.
     */
    inner class CountdownHandler(private val downloadId: Long?) : Handler() {
        private var startTime: Long = -1L

        /**
         * Updates the text at once, then removes any queued message so that a second call restarts
         * a single chain instead of running two.
         */
        fun startPolling() {
            startTime = System.currentTimeMillis()
            updateSpineDownloadView(downloadId, startTime)

            removeMessages(0)
            sendEmptyMessageDelayed(0, 1000)
        }

        override fun handleMessage(msg: Message) {
            if (downloadComplete) return
            updateSpineDownloadView(downloadId, startTime)
            // The -100 check in updateSpineDownloadView runs before this reset, so it sees the
            // full elapsed time of the current window.
            if (System.currentTimeMillis() - startTime > 60000) startTime = System.currentTimeMillis()
            if (!viewDestroyed) sendEmptyMessageDelayed(0, 1000)
        }
    }

    /**
     * Reads the actual visibility of the cover view rather than coverVisible; with no header yet
     * it returns false.
     */
    fun isCoverVisible(): Boolean {
        val cover = headerView?.findViewById<ConstraintLayout>(R.id.layout_gdx_cover)
        return cover != null && cover.visibility == View.VISIBLE
    }

    /**
     * Rebuilds the header for the current MainActivity.userInfo. For a signed-in user it checks
     * the recorded Spine files and either embeds the libGDX view or shows the download cover and
     * starts polling. For a guest it shows the guest picture and buttons. It runs from
     * addHeaderView and again on the download-complete broadcast.
     */
    fun updateProfileView() {
        coverVisible = false
        downloadText?.visibility = View.GONE
        val welcomeTextView = headerView?.findViewById<TextView>(R.id.text_welcome)
        val largeBoldTypeFace = ResourcesCompat.getFont(mAvailableContext!!, R.font.font_roboto_bold)!!
        val user = MainActivity.userInfo
        if (user != null) {
            guestMode = false
            // Blocks snapshots until AvatarDataCallback, started from create(), has applied the
            // worn items.
            canRefresh = false
            if (welcomeTextView != null && user.nickname != null) {
                val welcomeText = "Welcome ${user.nickname}"
                welcomeTextView.text = welcomeText
                val clickNickname = Link(user.nickname)
                clickNickname.setUnderlined(false)
                clickNickname.setTextColor(Color.WHITE)
                clickNickname.setTypeface(largeBoldTypeFace)
                LinkBuilder.on(welcomeTextView).addLink(clickNickname).build()
            }

            val spine = AppGlobals.AppPrefs.getSpineDownloadData(mAvailableContext)
            // Missing or malformed stored JSON becomes null, which takes the not-downloaded branch
            // below.
            spineData = try {
                Gson().fromJson(spine, SpineDownloadData::class.java)
            } catch (e: Exception) {
                null
            }

            // One flag per file, in the order atlas, JSON, PNG; each is set only when the on-disk
            // length equals the recorded length, and a null path or any error leaves it false.
            val downloadComplete = BooleanArray(3)
            // The status is compared by identity, which for an enum constant gives the same result
            // as equality.
            if (spineData != null && spineData?.status === SpineDownloadStatus.complete) {
                try {
                    val localSize = File(spineData?.atlasFilePath).length()
                    if (spineData != null && localSize == spineData!!.atlasFileLength) {
                        downloadComplete[0] = true
                    }
                } catch (e: Exception) {
                }
                try {
                    val localSize = File(spineData?.jsonFilePath).length()
                    if (spineData != null && localSize == spineData!!.jsonFileLength) {
                        downloadComplete[1] = true
                    }
                } catch (e: Exception) {
                }
                try {
                    val localSize = File(spineData?.pngFilePath).length()
                    if (spineData != null && localSize == spineData!!.pngFileLength) {
                        downloadComplete[2] = true
                    }
                } catch (e: Exception) {
                }

                // Any size mismatch discards the recorded download and requests it again. The
                // user-info layout and its click listeners below are still set up.
                if (!downloadComplete[0] || !downloadComplete[1] || !downloadComplete[2]) {
                    val context: Context? = mAvailableContext
                    if (context != null) {
                        AppGlobals.AppPrefs.setLastModifiedAvatarMasterdata(context, -1)
                        AppGlobals.AppPrefs.setSpineDownloadData(context, null)
                        if (context is MainActivity) {
                            (context as MainActivity?)!!.loadAvatarMasterData()
                        }
                    }

                    // local files do not match the downloaded sizes
                    coverVisible = true
                    downloadText?.visibility = View.VISIBLE
                    headerView?.findViewById<View>(R.id.layout_gdx_cover)?.visibility = View.VISIBLE
                    if (downloadPoller == null) {
                        downloadPoller = CountdownHandler(spineData?.downloadId)
                    }
                    // startPolling restarts the one-minute window and shows the current percentage
                    // at once.
                    downloadPoller?.startPolling()
                } else {
                    // download complete
                    val config: AndroidApplicationConfiguration = AndroidApplicationConfiguration().apply {
                        r = 8
                        g = 8
                        b = 8
                        a = 8
                        depth = 16
                        stencil = 0
                    }

                    gdxContainer = headerView?.findViewById(R.id.layout_gdx_content)
                    // initializeForView connects this fragment's create, render and other libGDX
                    // callbacks to the new view; the view fills the header container, and a click
                    // on it opens the user's page.
                    val gameView = initializeForView(this)
                    if (gameView is GLSurfaceView) {
                        gameView.setBackgroundColor(Color.parseColor("#006306d9"))
                    }
                    gameView.setOnClickListener { onGdxClick() }
                    gdxContainer?.addView(gameView, FrameLayout.LayoutParams(-1, -1))
                }
            } else {
                // spine files are not downloaded yet
                coverVisible = true
                downloadText?.visibility = View.VISIBLE
                headerView?.findViewById<View>(R.id.layout_gdx_cover)?.visibility = View.VISIBLE
                if (downloadPoller == null) {
                    downloadPoller = CountdownHandler(spineData?.downloadId)
                }
                downloadPoller?.startPolling()
            }

            headerView?.findViewById<View>(R.id.layout_guest)?.visibility = View.GONE
            headerView?.findViewById<View>(R.id.layout_user_info)?.visibility = View.VISIBLE
            headerView?.findViewById<View>(R.id.layout_contents_count)
                ?.setOnClickListener(this@HomeFragment)
            headerView?.findViewById<View>(R.id.layout_follower_count)
                ?.setOnClickListener(this@HomeFragment)
            headerView?.findViewById<View>(R.id.layout_following_count)
                ?.setOnClickListener(this@HomeFragment)

            val introduceTextView = headerView?.findViewById<TextView>(R.id.text_introduce)
            if (introduceTextView != null) {
                introduceTextView.visibility = View.VISIBLE
                if (user.id != null) {
                    val userIdAndIntroduction = "@${user.id}\n${user.description}"
                    introduceTextView.text = userIdAndIntroduction
                    val atUserIdChar = "@${user.id}"
                    val atUserId = Link(atUserIdChar)
                    atUserId.setUnderlined(false)
                    atUserId.setTextColor(Color.parseColor("#651df7"))
                    atUserId.setTypeface(largeBoldTypeFace)
                    LinkBuilder.on(introduceTextView).addLink(atUserId).build()
                }
            }

            val follower = headerView?.findViewById<TextView>(R.id.text_follower)
            // Shows the counts already stored on userInfo; fetchFollowCounts overwrites these
            // labels when its response arrives.
            follower?.text = CommonUtils.formatWithCommas(user.follower)

            val following = headerView?.findViewById<TextView>(R.id.text_follwing)
            following?.text = CommonUtils.formatWithCommas(user.following)
        } else {
            // Guest path: shows the static guest picture in the avatar container, hides the cover
            // and the introduction, and wires the sign-up and login buttons; canRefresh and the
            // poller are left untouched.
            guestMode = true
            if (welcomeTextView != null) {
                val welcomeText = "Welcome GUEST"
                welcomeTextView.text = welcomeText
                val clickNickname = Link("GUEST")
                clickNickname.setUnderlined(false)
                clickNickname.setTextColor(Color.WHITE)
                clickNickname.setTypeface(largeBoldTypeFace)
                LinkBuilder.on(welcomeTextView).addLink(clickNickname).build()
            }

            gdxContainer = headerView?.findViewById(R.id.layout_gdx_content)
            val character = ImageView(mAvailableContext)
            character.scaleType = ImageView.ScaleType.FIT_CENTER
            character.setImageResource(R.drawable.guest_character)
            gdxContainer?.addView(character, FrameLayout.LayoutParams(-1, -1))
            headerView?.findViewById<View>(R.id.layout_gdx_cover)?.visibility = View.GONE
            val introduce = headerView?.findViewById<TextView>(R.id.text_introduce)
            introduce?.visibility = View.GONE
            headerView?.findViewById<View>(R.id.layout_guest)?.visibility = View.VISIBLE
            headerView?.findViewById<View>(R.id.layout_user_info)?.visibility = View.GONE
            headerView?.findViewById<View>(R.id.button_guest_signup)
                ?.setOnClickListener(this@HomeFragment)
            headerView?.findViewById<View>(R.id.button_guest_login)
                ?.setOnClickListener(this@HomeFragment)
        }
    }

    /**
     * Inflates the header with no parent, fills it through updateProfileView, then hands it to the
     * adapter with the footer disabled. Tapping the introduction text opens the user's page.
     */
    fun addHeaderView(list: RecyclerView) {
        val inflater = LayoutInflater.from(mAvailableContext)
        headerView = inflater.inflate(R.layout.row_home2_header, null)
        if (headerView != null) {
            val previewImageView = headerView!!.findViewById<AvatarView>(R.id.avatarView)
        }

        val guestLayout = headerView?.findViewById<ConstraintLayout>(R.id.layout_guest)
        val profileLayout = headerView?.findViewById<ConstraintLayout>(R.id.layout_user_info)

        downloadText = headerView?.findViewById(R.id.text_download)
        headerView?.findViewById<TextView>(R.id.text_introduce)?.setOnClickListener(this@HomeFragment)
        updateProfileView()
        adapter?.setFooterEnabled(false)
        adapter?.setHeaderView(headerView, list)
    }

    /**
     * Showing the cover needs a signed-in user and no download cover already up; hiding is skipped
     * while paused. Example: after onPause shows the cover, a hideCover posted earlier by render
     * finds paused true and leaves the cover visible.
     */
    fun setCoverVisibility(visible: Boolean) {
        val cover = headerView?.findViewById<View>(R.id.layout_gdx_cover)
        if (visible) {
            if (!guestMode && !coverVisible) cover?.visibility = View.VISIBLE
        } else {
            if (!paused) cover?.visibility = View.GONE
        }
    }

    /**
     * Loads the feed through ApiClient rather than mRestrulApiService. On a 200 with items, it
     * keeps only open items, shuffles them when the response's random flag is true and otherwise
     * sorts them by sort_order, then redraws the whole list. Any other response leaves the old
     * items in place, and the progress dialog is dismissed either way.
     */
    fun fetchMainItems() {
        showProgressDialog()
        ApiClient.getInstance(lifecycleActivity).api.getHomeFeeds().enqueue(object : Callback<MainInfo?> {
            override fun onResponse(call: Call<MainInfo?>, response: Response<MainInfo?>) {
                if (response.isSuccessful && response.code() == 200) {
                    val result = response.body()
                    if (result != null && result.items != null) {
                        items.clear()
                        for (it in result.items!!) {
                            if (it.open) items.add(it)
                        }

                        if (response.body()?.random == true) {
                            Collections.shuffle(items)
                        } else {
                            Collections.sort(items, sortComparator)
                        }
                        adapter?.notifyDataSetChanged()
                    }
                }
                dismissProgressDialog()
            }

            override fun onFailure(call: Call<MainInfo?>, t: Throwable) {
                dismissProgressDialog()
            }
        })
    }

    /**
     * Before setupContent has built the list, only the superclass runs; onResume(true) is called
     * only when the first visible position is 0, or -1 when nothing is shown.
     */
    override fun onResume() {
        paused = false
        if (layoutManager == null) {
            super.onResume()
            return
        }

        if (layoutManager!!.findFirstVisibleItemPosition() <= 0) {
            onResume(true)
        }
        super.onResume()
    }

    override fun onPause() {
        // paused is set before setCoverVisibility(true), so a pending hideCover cannot hide the
        // cover shown here.
        paused = true
        if (layoutManager == null) {
            super.onPause()
            return
        }

        if (layoutManager!!.findFirstVisibleItemPosition() <= 0) {
            setCoverVisibility(true)
            onPause(true)
        }
        super.onPause()
    }

    /**
     * Wraps compareSortOrder for the Collections.sort call in fetchMainItems.
     */
    private val sortComparator = Comparator<MainItemInfo> { a, b -> compareSortOrder(a, b) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is inflated only once and kept across view recreation, so later calls
        // reuse the same views and header.
        if (rootView == null) rootView = inflater.inflate(R.layout.fragment_home2, container, false)

        // Cleared here so that a download poller running after recreation keeps re-arming.
        viewDestroyed = false
        childFragmentManager = getChildFragmentManager()

        swipeRefresh = rootView?.findViewById(R.id.swiperefreshlayout)
        swipeRefresh?.setColorSchemeColors(Color.parseColor("#E84074"))
        swipeRefresh?.setOnRefreshListener { refreshHome() }
        setCoverVisibility(true)

        rootView?.findViewById<View>(R.id.button_setting)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_mission)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_dm)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_notification)?.setOnClickListener(this)
        rootView?.findViewById<View>(R.id.button_ticket)?.setOnClickListener(this)

        val info = MainActivity.userInfo
        // The long-press listener on the ticket button is attached only for users with role 1.
        if (info != null && info.role == 1) {
            rootView?.findViewById<View>(R.id.button_ticket)?.setOnLongClickListener { onTicketLongClick() }
        }

        shadowView = rootView?.findViewById(R.id.iv_shadow)
        FragmentManager.enableDebugLogging(true)

        // setupContent is handed to getAvailableActivity as a callback rather than called
        // directly.
        getAvailableActivity { context -> setupContent(context) }
        return rootView
    }

    /**
     * Pops every entry of the child fragment back stack at once, including the first; with an
     * empty stack or no context it does nothing, and errors are ignored.
     */
    fun startAlreadyFragment() {
        if (mAvailableContext == null) return

        try {
            val currentCount = childFragmentManager?.backStackEntryCount ?: 0
            if (currentCount > 0) {
                childFragmentManager?.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Unregisters the receiver for all six actions and sets viewDestroyed so the poller stops
     * re-arming; rootView and the header are kept.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        removeBehaviorListener(this)
        LocalBroadcastManager.getInstance(mAvailableContext!!).unregisterReceiver(updateReceiver)
        viewDestroyed = true
    }

    override fun onRestartAnimation(view: View?, translationY: Float) {
    }

    private fun onGdxClick() {
        openMyPage()
    }

    /* LIBGDX  *
     *
     *
     *
     */
    override fun create() {
        // Runs on the libGDX thread once the GL view exists. It loads the atlas and skeleton JSON
        // from the absolute paths in spineData, fits the skeleton into the avatar area, applies
        // the default items, queues a random idle sequence and finally requests the worn items
        // with refreshAll true.
        camera = OrthographicCamera()
        batch = PolygonSpriteBatch()
        skeletonRenderer = SkeletonRenderer()
        skeletonRenderer?.setPremultipliedAlpha(true)

        spineRenderer = SkeletonRendererDebug()
        spineRenderer?.setBoundingBoxes(true)
        spineRenderer?.setRegionAttachments(false)

        // Both paths must point to complete files; updateProfileView builds this view only after
        // their lengths match.
        atlas = TextureAtlas(Gdx.files.getFileHandle(spineData?.atlasFilePath, Files.FileType.Absolute))
        val loader = SkeletonJson(atlas)
        // The JSON is read at 0.6 scale, so the skeleton width and height below are multiplied by
        // 0.6 to get the loaded size.
        loader.setScale(0.6f)
        val skeletonData: com.esotericsoftware.spine.SkeletonData = loader.readSkeletonData(Gdx.files.getFileHandle(spineData?.jsonFilePath, Files.FileType.Absolute))
        var scaleWidth: Float = skeletonData.getWidth() * loader.getScale()
        var scaleHeight: Float = skeletonData.getHeight() * loader.getScale()
        val viewWidth: Float = CommonUtils.dpToPx(mAvailableContext, 126.0).toFloat()
        val viewHeight: Float = CommonUtils.dpToPx(mAvailableContext, 138.0).toFloat()

        // Fits the skeleton by the tighter axis; each branch reduces to viewWidth/scaleWidth or
        // viewHeight/scaleHeight. Example: a 240 by 480 loaded size in a 378 by 414 px view gives
        // a ratio of 0.5 against about 0.91, so height limits the fit and scale is 414/480, about
        // 0.86.
        var scale = if (scaleWidth / scaleHeight > viewWidth / viewHeight) {
            (viewWidth * scaleHeight) / (scaleWidth * scaleHeight)
        } else {
            (viewHeight * scaleWidth) / (scaleHeight * scaleWidth)
        }

        // The stored home ratio then scales that fit up or down.
        scale *= AppGlobals.AppPrefs.getAvatarHomeRatio(mAvailableContext)

        // Attachment names set later are looked up in skin cham and then in the default skin; a
        // name found in neither makes loadAttachment clear the slot.
        character = Skeleton(skeletonData)
        character?.setScale(scale, scale)
        // x is half the view width and y is 5 percent of the view height, both in the same pixel
        // units as the camera sized in resize.
        character?.setPosition(viewWidth / 2, viewHeight * 0.05f)
        character?.setSkin("cham")

        // Default items are applied before the worn ones arrive; fetchAvatarData(true) at the end
        // layers the worn items on top without resetting again.
        defaultAttachment()

        val mixer = com.esotericsoftware.spine.AnimationStateData(skeletonData)
        try {
            // Each ordered pair of the three idle animations crossfades over 0.8 seconds; a
            // missing animation name throws, and the remaining mixes are then skipped.
            mixer.setMix("basic", "basic2", 0.8f)
            mixer.setMix("basic", "basic3", 0.8f)
            mixer.setMix("basic2", "basic3", 0.8f)
            mixer.setMix("basic3", "basic2", 0.8f)
            mixer.setMix("basic2", "basic", 0.8f)
            mixer.setMix("basic3", "basic", 0.8f)
        } catch (e: Exception) {}

        animationController = com.esotericsoftware.spine.AnimationState(mixer)
        // Plays every animation at 0.8 times its speed.
        animationController?.setTimeScale(0.8f)

        // One generator supplies the round count, the choice between basic2 and basic3, and every
        // delay.
        val random = Random()
        // Queues 10 to 19 rounds, so the `rounds > 0` check always holds. Each round adds basic2 or
        // basic3, then basic again.
        val rounds: Int = 10 + random.nextInt(10)
        // Track 0 starts by looping basic; each queued entry then loops until the next entry's
        // delay has passed.
        animationController?.setAnimation(0, "basic", true)
        if (rounds > 0) {
            var index = 0
            do {
                index++

                var animationName = "basic2"
                // Even values from 1 to 100 pick basic3, so each animation is chosen half the
                // time.
                if ((random.nextInt(100) + 1) % 2 == 0) {
                    animationName = "basic3"
                }

                // Each queued entry gets a delay of 3, 4 or 5 seconds of track time after the
                // entry before it.
                animationController?.addAnimation(0, animationName, true, (3 + random.nextInt(3)).toFloat())
                animationController?.addAnimation(0, "basic", true, (3 + random.nextInt(3)).toFloat())
            } while (index < rounds)
        }
        // Routes touches on the GL view to touchDown below.
        Gdx.input.inputProcessor = this
        fetchAvatarData(true)
    }

    override fun resize(width: Int, height: Int) {
        // setToOrtho(false) sizes the camera to the current Gdx.graphics width and height, with y
        // pointing up.
        camera?.setToOrtho(false)
    }

    /**
     * Called by libGDX every frame on the GL thread. It advances and applies the animation, draws
     * the skeleton on a cleared transparent background, updates the bounds, then handles any
     * pending snapshot and the cover.
     */
    override fun render() {
        animationController?.update(Gdx.graphics.deltaTime)
        val bg = Color.parseColor("#6306d9")
        // The background color's channels are scaled from 0 to 255 down to 0 to 1 for OpenGL, with
        // alpha 0.
        Gdx.gl.glClearColor(
            Color.red(bg) / 255f,
            Color.green(bg) / 255f,
            Color.blue(bg) / 255f,
            0F
        )
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)

        animationController?.apply(character)
        character?.updateWorldTransform()
        camera?.update()
        batch?.projectionMatrix?.set(camera?.combined)
        batch?.begin()
        skeletonRenderer?.draw(batch, character)
        batch?.end()

        animationHelper.update(character, true)

        // The frame is read here on the GL thread, right after drawing; writing and uploading are
        // posted to the UI handler, which takes over the pixmap and disposes it.
        if (needAvatarSnapshot && canRefresh) {
            needAvatarSnapshot = false

            val w = Gdx.graphics.width
            val h = Gdx.graphics.height
            val pixmap = ScreenUtils.getFrameBufferPixmap(0, 0, w, h)
            handler.post { onFrameCaptured(pixmap) }
        }

        // While the cover is visible, every frame posts another hide 300 ms later; the first hide
        // to run removes the cover unless the fragment is paused, and the later ones find it
        // already gone.
        if (isCoverVisible()) {
            handler.postDelayed({ hideCover() }, 300)
        }
    }

    private fun hideCover() {
        setCoverVisibility(false)
    }

    fun getAvatarSignature(): String? {
        return avatarSignature
    }

    /**
     * Writes the frame to a timestamped PNG in the app's external files directory at compression
     * -1, the default level, with flipY true because the GL framebuffer is stored bottom-up, then
     * uploads it. The pixmap is disposed in finally whether or not the write succeeds.
     */
    private fun saveScreenshotFile(pixmap: Pixmap, signature: String?) {
        try {
            val filename = "screenshot_" + System.currentTimeMillis() + ".png"
            val file = File(mAvailableContext!!.getExternalFilesDir(null), filename)

            val fileHandle = FileHandle(file)
            PixmapIO.writePNG(fileHandle, pixmap, -1, true)

            uploadProfileImage(file.absolutePath, signature, true)
        } catch (e: Exception) {
        } finally {
            pixmap.dispose()
        }
    }

    /**
     * Sends the file as the multipart part origin; the quote and filename text embedded in the key
     * make Retrofit's part map write the file name into the part header. On a 200 it stores
     * signature as the last uploaded array, reloads the user info and broadcasts the profile
     * update. The local file is deleted after any response or failure.
     */
    private fun uploadProfileImage(imagePath: String, signature: String?, showLoading: Boolean) {
        val map: MutableMap<String, RequestBody> = LinkedHashMap()

        // 업로드할 파일 추가
        val file = File(imagePath)
        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
        map["origin\"; filename=\"" + file.name] = requestBody
        if (showLoading) {
            showProgressDialog()
        }
        mRestrulApiService.getApi().uploadAvatarSnapshot(map).enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful && response.code() == 200) {
                    val ctx: Context? = mAvailableContext
                    if (ctx != null) {
                        if (signature != null) {
                            // fetchAvatarData later passes this stored value to
                            // AvatarDataCallback, so the same item set is not uploaded twice.
                            AppGlobals.AppPrefs.setLastPostAvatarWearData(ctx, signature)
                        }

                        val loginIdx = AppGlobals.AppPrefs.getLoginIdx(ctx)
                        // The reloaded user replaces MainActivity.userInfo before the broadcast,
                        // which updateReceiver handles by redrawing the header text and reloading
                        // the counts; errors are ignored.
                        UserInfoRequest(ctx, loginIdx)
                            .setSuccessListener { request, userInfo ->
                                MainActivity.userInfo = userInfo
                                LocalBroadcastManager.getInstance(ctx)
                                    .sendBroadcast(Intent("com.britevia.amazer.ACTION_PROFILE_UPDATE"))
                            }
                            .setErrorListener { request, error ->
                            }
                            .execute(ctx)
                    }
                }
                file.delete()
                if (showLoading) {
                    dismissProgressDialog()
                }
            }

            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                file.delete()
                if (showLoading) {
                    dismissProgressDialog()
                }
            }
        })
    }

    override fun pause() {}

    override fun resume() {}

    override fun dispose() {
        // The atlas, the sprite batch and the debug renderer are released here.
        if (atlas != null) atlas!!.dispose()
        batch?.dispose()
        spineRenderer?.shapeRenderer?.dispose()
    }

    /**
     * The guest buttons open GuestPopupActivity, with go_login set for the login button, and the
     * count views and introduction open the user's page. Each remaining button stops when
     * showGuestPopup returns true and otherwise opens its screen.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_guest_signup -> {
                startActivity(Intent(mAvailableContext, GuestPopupActivity::class.java))
            }

            R.id.button_guest_login -> {
                val guest = Intent(mAvailableContext, GuestPopupActivity::class.java)
                guest.putExtra("go_login", true)
                startActivity(guest)
            }

            R.id.layout_contents_count, R.id.layout_follower_count, R.id.layout_following_count, R.id.text_introduce -> openMyPage()
            R.id.button_dm -> {
                if (CommonUtils.showGuestPopup(mAvailableContext)) return
                startActivity(Intent(lifecycleActivity, ChatListActivity::class.java))
            }
            R.id.button_notification -> {
                if (CommonUtils.showGuestPopup(mAvailableContext)) return
                startActivity(Intent(lifecycleActivity, NotificationActivity::class.java))
            }
            R.id.button_ticket -> {
                if (CommonUtils.showGuestPopup(mAvailableContext)) return
                startActivity(Intent(lifecycleActivity, MyTicketActivity::class.java))
            }
            R.id.button_mission -> {
                if (CommonUtils.showGuestPopup(mAvailableContext)) return
                startActivity(Intent(mAvailableContext, IdolMissionActivity::class.java))
            }
            R.id.button_setting -> {
                if (CommonUtils.showGuestPopup(mAvailableContext)) return
                startActivity(Intent(lifecycleActivity, SettingActivity::class.java))
            }
        }
    }

    /**
     * Keyboard, drag, mouse and scroll input is not handled; each of these methods returns false.
     */
    override fun keyDown(keycode: Int): Boolean {
        return false
    }

    override fun keyUp(keycode: Int): Boolean {
        return false
    }

    override fun keyTyped(character: Char): Boolean {
        return false
    }

    /**
     * Any touch on the GL view opens the user's page; returning false leaves the event unconsumed.
     */
    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        openMyPage()
        return false
    }

    override fun touchUp(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
        return false
    }

    override fun touchDragged(screenX: Int, screenY: Int, pointer: Int): Boolean {
        return false
    }

    override fun mouseMoved(screenX: Int, screenY: Int): Boolean {
        return false
    }

    override fun scrolled(amountX: Float, amountY: Float): Boolean {
        return false
    }
}
