/*
 * Turns a list of NotificationInfo entries into rows of one layout, choosing per notification type
 * an avatar, a right-hand thumbnail or follow button, and a description string built from string
 * resources. Each description gets colored spans for the sender mention, the signed-in user's
 * nickname and the relative time. Relative times are measured against baseTime, which is fixed
 * when the adapter is built and moved only by resetBaseTime. Thumbnail, post and profile taps go
 * to the optional listener. A follow tap sends a FollowRequest, marks the item followed, checks a
 * mission reward and sends a local broadcast.
 */
package com.britevia.amazer.ui.fragment.notification

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.britevia.amazer.R
import com.britevia.amazer.common.AnalyticsHelper
import de.hdodenhof.circleimageview.CircleImageView
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.common.MissionManager
import com.britevia.amazer.common.RoundedImageView
import com.britevia.amazer.data.BattleItemInfo
import com.britevia.amazer.data.retrofit.NotificationInfo
import com.britevia.amazer.network.request.FollowRequest
import com.britevia.amazer.ui.MainActivity
import app.model.Challenge
import com.klinker.android.link_builder.Link
import com.klinker.android.link_builder.LinkBuilder
import java.util.regex.Pattern

class NotificationAdapter(
    val activity: Activity,
    private var mItems: List<NotificationInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Pattern links, styled once in init with a color, no underline and zero highlight alpha.
     */
    private val mentionHighligher = Link(Pattern.compile("@\\w{1,15}"))
    private val likeHighligher = Link(Pattern.compile("\\w{1,15}m"))

    /**
     * Fixed reference instant for relative times, so every row bound before the next resetBaseTime
     * measures age from the same moment rather than from its own bind time.
     */
    private var baseTime = 0L
    /**
     * Read once from MainActivity.userInfo at construction and stays null if no user was set then.
     */
    private var nickname: String? = null

    /**
     * While null, thumbnail, post and profile taps do nothing beyond the follow handling, which
     * does not use the listener.
     */
    var listener: OnNotificationClickListener? = null

    init {
        mentionHighligher.setTextColor(Color.parseColor("#2bb4b1"))
        mentionHighligher.setUnderlined(false)   //해당스팬에 밑줄이 있는지 여부를 설정한다.
        mentionHighligher.setHighlightAlpha(0f)
        likeHighligher.setTextColor(Color.parseColor("#aaaaaa"))
        likeHighligher.setUnderlined(false)   //해당스팬에 밑줄이 있는지 여부를 설정한다.
        likeHighligher.setHighlightAlpha(0f)

        baseTime = System.currentTimeMillis()
        if (MainActivity.userInfo != null) {
            nickname = MainActivity.userInfo!!.nickname
        }
    }


    override fun getItemCount(): Int {
        return mItems.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    /**
     * Every holder is cast to NotificationViewHolder, because onCreateViewHolder creates only that
     * class.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder) {
            else -> bindViewHolder(viewHolder as NotificationViewHolder, position)
        }
    }

    /**
     * The same row layout is inflated for every view type.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.row_noti_new, parent, false)
        return NotificationViewHolder(v, viewType)
    }

    /**
     * Rows are recycled, so the type branches below reset the visibility and click listeners they
     * own before setting them again. Otherwise a row would keep the thumbnail, follow icon or
     * click target of the item it showed before.
     */
    private fun bindViewHolder(aHolder: NotificationViewHolder, position: Int) {
        // A null entry leaves the row as it was last bound.
        val item = mItems[position] ?: return

        // Non-follow types first hide the follow icon and show the thumbnail; the type branches
        // below may then hide the thumbnail again.
        if (item.type != NotificationInfo.NotificationType.FOLLOW_USER) {
            aHolder.followIcon.visibility = View.GONE
            aHolder.contentImage.visibility = View.VISIBLE
        }

        // Avatar priority: the featured icon for featured content, then the sender's image, then a
        // fixed remote default when the sender has no image, and the launcher icon when there is
        // no sender. Remote images are resized to 100 by 100 pixels.
        if (item.type == NotificationInfo.NotificationType.FEATURED_USER_CONTENT) {
            aHolder.profileImage.setImageResource(R.drawable.icon_noti_featured)

        } else if (item.sender != null && !TextUtils.isEmpty(item.sender.profile_img)) {
            Glide.with(activity)
                .load(item.sender.profile_img)
                .apply(RequestOptions().override(100, 100))
                .into(
                    aHolder.profileImage
                )

        } else if (item.sender != null) {
            Glide.with(activity)
                .load("https://cdn.app.example/up/default.png")
                .apply(RequestOptions().override(100, 100))
                .into(
                    aHolder.profileImage
                )
        } else {
            aHolder.profileImage.setImageResource(R.drawable.ic_launcher)
        }


        // Kept as a plain reference so the click lambdas below can pass the adapter to the
        // handlers.
        val adapter = this@NotificationAdapter
        when (item.type) {
            NotificationInfo.NotificationType.LIKE_USER_CONTENT,
            NotificationInfo.NotificationType.COMMENT_USER_CONTENT,
            NotificationInfo.NotificationType.RECOMMENT_USER_CONTENT,
            NotificationInfo.NotificationType.FEATURED_USER_CONTENT -> {
                // The thumbnail goes INVISIBLE rather than GONE, so it still takes its space when
                // no still cut exists.
                aHolder.followIcon.visibility = View.GONE
                aHolder.contentImage.visibility = View.INVISIBLE
                aHolder.rightLayout.setOnClickListener(null)
                aHolder.contentText.setOnClickListener(null)

                // Only a non-empty still cut makes the thumbnail visible and the right side and
                // text clickable. Without one, the row shows an empty slot and ignores taps there.
                if (item.content != null && !TextUtils.isEmpty(item.content.stillcut)) {
                    aHolder.contentImage.visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(item.content.stillcut)
                        .into(aHolder.contentImage)

                    aHolder.rightLayout.setOnClickListener { v -> handleContentClick(item, adapter, position, v) }
                    // A tap on the text replays a tap on the right side, so text and thumbnail
                    // lead to the same video action.
                    aHolder.contentText.setOnClickListener { v -> forwardRightClickFromContent(aHolder, v) }
                }
            }
            NotificationInfo.NotificationType.COMMENT_POST,
            NotificationInfo.NotificationType.LIKE_POST,
            NotificationInfo.NotificationType.LIKE_POST_COMMENT,
            NotificationInfo.NotificationType.TAG_POST_COMMENT -> {
                aHolder.followIcon.visibility = View.GONE
                aHolder.contentImage.visibility = View.INVISIBLE
                aHolder.rightLayout.setOnClickListener(null)
                aHolder.contentText.setOnClickListener(null)

                // Same pattern as content notifications, keyed on the post's main image instead of
                // the still cut.
                if (item.post != null && !TextUtils.isEmpty(item.post.post_main_image)) {
                    aHolder.contentImage.visibility = View.VISIBLE
                    Glide.with(activity)
                        .load(item.post.post_main_image)
                        .into(aHolder.contentImage)
                    aHolder.rightLayout.setOnClickListener { v -> handlePostClick(item, adapter, position, v) }
                    aHolder.contentText.setOnClickListener { v -> forwardRightClickFromPost(aHolder, v) }
                }
            }
            NotificationInfo.NotificationType.FOLLOW_USER -> {
                aHolder.contentImage.visibility = View.GONE
                // Already followed: the follow icon keeps its space but is hidden, and the right
                // side gets no listener.
                if (item.isFollowed) {  //이미 팔로우 상태면
                    aHolder.followIcon.visibility = View.INVISIBLE
                    aHolder.rightLayout.setOnClickListener(null)

                } else {   //팔은 안한 상태면
                    aHolder.followIcon.visibility = View.VISIBLE
                    aHolder.followIcon.setImageResource(R.drawable.icon_today_follow_off)
                    aHolder.rightLayout.setOnClickListener(object :
                        View.OnClickListener {
                        // A fresh listener is created on every bind, so this debounce state starts
                        // over each time the row is rebound.
                        private var lastClickTime: Long = -1

                        override fun onClick(v: View) {
                            // Guests get the popup and nothing else happens.
                            if (CommonUtils.showGuestPopup(activity)) {
                                return
                            }

                            // Taps within 1000 ms of the last accepted tap are dropped. With an
                            // accepted tap at 5000 ms, a tap at 5600 ms is ignored, because 5000
                            // >= 4600.
                            if (lastClickTime >= System.currentTimeMillis() - 1000) {
                                return
                            }
                            lastClickTime = System.currentTimeMillis()

                            // The item is marked followed right after the request is started,
                            // without waiting for its result. A later tap on the same row
                            // therefore skips the request, the icon change and the reward check.
                            if (!item.isFollowed) {
                                FollowRequest(
                                    activity,
                                    item.sender.idx ?: ""
                                ).execute(activity)
                                item.isFollowed = true
                                CommonUtils.fadeOutView(
                                    aHolder.followIcon,
                                    R.drawable.icon_today_follow_ing,
                                    View.INVISIBLE
                                )

                                // Asks MissionManager about reward 6. The completion screen shows
                                // only when the check reports completion with challenge info; a
                                // failure is ignored.
                                MissionManager.getInstance(activity).checkReward(6, object : MissionManager.MissionRewardCallback {
                                    override fun onSuccess(isComplete: Boolean, info: Challenge?) {
                                        if (isComplete && info != null) {
                                            CommonUtils.startMissionComplete(activity, info.title, info.success_message)
                                        }
                                    }

                                    override fun onFail() {}
                                })
                            }

                            // Sent on every accepted tap, including repeat taps after the first
                            // follow. followyn then reads "Y" from the updated item.
                            val intent =
                                Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED")
                            intent.putExtra(
                                "followyn",
                                if (item.isFollowed) "Y" else "N"
                            )
                            intent.putExtra("userIdx", item.sender.idx)
                            LocalBroadcastManager.getInstance(activity).sendBroadcast(intent)

                            AnalyticsHelper.getInstance(activity)
                                .logEvent("notificaation_follow_click")
                        }
                    })
                }
            }
        }

        // Age of the notification measured from baseTime, not from the current time.
        val relativeTime = CommonUtils.getRelativeTimeOrDate(activity, baseTime, item.createdLong)
        // With a comment such as nice, commentStr becomes the comment in double quotes, a space,
        // then the relative time. With no comment it is just the relative time.
        val commentStr = if (item.data?.comment == null) relativeTime else "\"${item.data?.comment}\" ${relativeTime}"
        // Used as an expression over the enum, so a new NotificationType needs a branch here
        // before this compiles. Featured and follow texts take only the relative time. Two pairs
        // of types share a string: LIKE_USER_CONTENT with LIKE_POST, and COMMENT_POST with
        // TAG_POST_COMMENT.
        val desc = when (item.type) {
            NotificationInfo.NotificationType.LIKE_USER_CONTENT -> {
                activity.getString(R.string.noti_new_desc_like, "@${item.getSender().username}", commentStr)
            }
            NotificationInfo.NotificationType.COMMENT_USER_CONTENT -> {
                activity.getString(R.string.noti_new_desc_mention, "@${item.getSender().username}", commentStr)
            }
            NotificationInfo.NotificationType.RECOMMENT_USER_CONTENT -> {
                activity.getString(R.string.noti_new_desc_mention_comment, "@${item.getSender().username}", commentStr)
            }
            NotificationInfo.NotificationType.FEATURED_USER_CONTENT -> {
                activity.getString(R.string.noti_new_desc_featured, relativeTime)
            }
            NotificationInfo.NotificationType.COMMENT_POST -> {
                activity.getString(R.string.noti_new_desc_comment, "@${item.getSender().username}", commentStr)
            }
            NotificationInfo.NotificationType.LIKE_POST -> {
                activity.getString(R.string.noti_new_desc_like, "@${item.getSender().username}", commentStr)
            }
            NotificationInfo.NotificationType.LIKE_POST_COMMENT -> {
                activity.getString(R.string.noti_new_desc_like_comment, "@${item.getSender().username}", commentStr)
            }
            NotificationInfo.NotificationType.TAG_POST_COMMENT -> {
                activity.getString(R.string.noti_new_desc_comment, "@${item.getSender().username}", commentStr)
            }

            NotificationInfo.NotificationType.FOLLOW_USER -> {
                activity.getString(R.string.noti_new_desc_follow, "@${item.getSender().username}", relativeTime)
            }
        }

        if (!TextUtils.isEmpty(desc)) {
            aHolder.contentText.text = desc
            // Each Link matches its literal text inside contentText, and LinkBuilder colors the
            // matches when build runs.
            val hightlighters = mutableListOf<Link>()

            // The sender mention is colored only if the chosen string actually contains it; for
            // example, the featured text has no sender name.
            if (item.getSender() != null && desc?.contains("@" + item.getSender()!!.username) == true) {
                val mention = Link("@" + item.getSender()!!.username)
                mention.setTextColor(Color.parseColor("#2bb4b1"))
                mention.setUnderlined(false)   //해당스팬에 밑줄이 있는지 여부를 설정한다.
                mention.setHighlightAlpha(0f)
                hightlighters.add(mention)
            }

            // Colors the signed-in user's own handle when the description mentions it.
            if (desc?.contains("@$nickname") == true) {
                val mention = Link("@$nickname")
                mention.setTextColor(Color.parseColor("#2bb4b1"))
                mention.setUnderlined(false)   //해당스팬에 밑줄이 있는지 여부를 설정한다.
                mention.setHighlightAlpha(0f)
                hightlighters.add(mention)
            }

            // The relative time is always added, since every description string above receives it.
            val timeSpan = Link(relativeTime)
            timeSpan.setTextColor(Color.parseColor("#aaaaaa"))
            timeSpan.setUnderlined(false)   //해당스팬에 밑줄이 있는지 여부를 설정한다.
            timeSpan.setHighlightAlpha(0f)
            hightlighters.add(timeSpan)

            LinkBuilder.on(aHolder.contentText).addLinks(hightlighters).build()

        } else {
            aHolder.contentText.text = ""
        }

        // Position and item are the ones captured at bind time.
        aHolder.profileLayout.setOnClickListener { v -> handleProfileClick(adapter, position, item, v) }

        //패딩
        val padding = CommonUtils.dpToPx(activity, 9.0)
        // The 9 dp value is converted to pixels. The first row gets it on top and the last row at
        // the bottom, so a one-item list gets both.
        val topPadding = if (position == 0) padding else 0   //첫번째 아이템 일때만 위에 패딩 추가
        if (position == mItems.size - 1) {   //마지막 아이템일 때만 아래 패딩 추가
            aHolder.rootLayout.setPadding(0, topPadding, 0, padding)
        } else {
            aHolder.rootLayout.setPadding(0, topPadding, 0, 0)
        }
    }

    /**
     * Does nothing unless the content has both a video and an idx. If the content belongs to
     * item.user, the user fields come from item.user with followed_yn "N". Otherwise they come
     * from the sender, with follow state from isFollowed. With neither, only the content fields
     * are filled.
     */
    private fun handleContentClick(item: NotificationInfo, adapter: NotificationAdapter, position: Int, v: View) {
        if (item.content != null
            && !TextUtils.isEmpty(item.content.video)
            && !TextUtils.isEmpty(item.content.idx)
        ) {
            val battleItem = BattleItemInfo()
            if (item.content.user_idx == item.user.idx) {   //내 동영상에 반응이 달린 경우
                battleItem.user = item.user.idx
                battleItem.user_idx = item.user.idx
                battleItem.nickname = item.user.fullname
                battleItem.profile_img = item.user.profile_img
                battleItem.id = item.user.username
                battleItem.followed_yn = "N"
                battleItem.country = item.user.country

            } else if (item.sender != null) {
                battleItem.user = item.sender.idx
                battleItem.user_idx = item.sender.idx
                battleItem.nickname = item.sender.fullname
                battleItem.profile_img = item.sender.profile_img
                battleItem.id = item.sender.username
                battleItem.followed_yn = if (item.isFollowed) "Y" else "N"
                battleItem.country = item.sender.country
            }

            battleItem.user_content_idx = item.content.idx
            battleItem.video = item.content.video
            battleItem.stillcut = item.content.stillcut
            battleItem.status = item.content.status
            adapter.listener?.onVideoClick(position, battleItem)
        }
    }

    private fun forwardRightClickFromContent(aHolder: NotificationViewHolder, v: View) {
        aHolder.rightLayout.performClick()
    }

    private fun handlePostClick(item: NotificationInfo, adapter: NotificationAdapter, position: Int, v: View) {
        // Forwards only notifications whose post has a non-empty idx.
        if (item.post != null && !TextUtils.isEmpty(item.post.idx)) {
            adapter.listener?.onPostClick(position, item)
        }
    }

    private fun forwardRightClickFromPost(aHolder: NotificationViewHolder, v: View) {
        aHolder.rightLayout.performClick()
    }

    private fun handleProfileClick(adapter: NotificationAdapter, position: Int, item: NotificationInfo, v: View) {
        adapter.listener?.onProfileClick(position, item)
    }

    /**
     * Existing rows keep their old labels until they are rebound; nothing here asks the list to
     * refresh.
     */
    fun resetBaseTime() {
        baseTime = System.currentTimeMillis()
    }

    /**
     * Implemented by the host screen to open videos, posts and profiles for the tapped row.
     */
    interface OnNotificationClickListener {
        fun onVideoClick(position: Int, item: BattleItemInfo?)
        fun onPostClick(position: Int, item: NotificationInfo?)
        fun onProfileClick(position: Int, item: NotificationInfo?)
    }

    /**
     * Looks up each row view once per holder; the casts throw if the layout's views are of other
     * types.
     */
    inner class NotificationViewHolder(v: View, viewType: Int) : RecyclerView.ViewHolder(v) {
        val profileImage: CircleImageView = v.findViewById<View>(R.id.img_profile) as CircleImageView
        val contentImage: RoundedImageView = v.findViewById<View>(R.id.img_content) as RoundedImageView
        val followIcon: ImageView = v.findViewById<View>(R.id.iv_follow) as ImageView
        val contentText: TextView = v.findViewById<View>(R.id.text_contents) as TextView
        val profileLayout: ConstraintLayout = v.findViewById<View>(R.id.layout_profile) as ConstraintLayout
        val rightLayout: ConstraintLayout = v.findViewById<View>(R.id.layout_right) as ConstraintLayout
        val rootLayout: ConstraintLayout = v.findViewById<View>(R.id.layout_root) as ConstraintLayout
    }
}
