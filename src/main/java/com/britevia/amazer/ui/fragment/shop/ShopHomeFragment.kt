/*
 * Runs an avatar shop and closet screen: it loads categories and items from the REST API, lets the
 * user try items on, shows the dressed avatar, and buys or saves the outfit. The worn set lives in
 * myAvatarListData, and originalMyAvatarListData holds the set the server last confirmed, so
 * unbought try-ons can be reverted. Grid taps go through addMyAvatar and removeMyAvatar, which
 * keep one item per slot and keep tbody, pants and onepiece consistent; updateMyAvatar then fills
 * missing base slots, splits multi-part images into layers and redraws. In SHOP mode, unowned worn
 * items add up into a buy bar; buying sends one request per item in turn and then posts the wear
 * list. onCreateView binds the views and calls startAlreadyFragment, which loads the worn set, the
 * categories (and through them the first item page) and the wallet.
 */
package com.britevia.amazer.ui.fragment.shop

import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.britevia.amazer.R
import com.britevia.amazer.common.AnalyticsHelper
import com.britevia.amazer.common.CoinTextFormatter
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.common.GridSpacingDecoration
import com.britevia.amazer.common.behavior.QuickHideBehavior
import com.britevia.amazer.data.AmazerDbManager
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.network.ApiClient
import com.britevia.amazer.AppGlobals.AppPrefs
import com.britevia.amazer.ui.BuyDiaCoinActivity
import com.britevia.amazer.ui.MainActivity
import com.britevia.amazer.ui.fragment.BaseApiFragment
import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType
import com.britevia.amazer.ui.fragment.shop.data.AvatarShopCategoryInfo
import com.britevia.amazer.ui.fragment.shop.data.AvatarShopItemInfo
import com.britevia.amazer.ui.fragment.shop.data.PriceType
import com.britevia.amazer.ui.fragment.shop.data.ShopCategoryIdx
import com.britevia.amazer.ui.fragment.shop.data.ShopCategoryInfo
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo
import com.google.gson.Gson
import com.google.gson.JsonObject
import dialogs.InfoDialog
import app.feed2.FeedFragment
import app.feed2.FeedHomeFragment
import java.net.HttpURLConnection
import java.util.Collections
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the click listener for every button bound in onCreateView and as the bottom-bar behavior
 * listener, so MainActivity can slide the buy bar in step with its bottom tab; onCreateView
 * registers that listener and onDestroyView removes it.
 */
class ShopHomeFragment : BaseApiFragment(), View.OnClickListener,
    QuickHideBehavior.RestartAnimationListener {

    /**
     * Records whether MainActivity's bottom tab is on screen, so showBuyLayout can place a newly
     * shown buy bar at translation 0 or 53dp below it. The behavior callbacks set it, and a
     * category change or setMode resets it to true.
     */
    private var isBottomTabShow = true

    /**
     * Registered with LocalBroadcastManager in onCreateView and unregistered in onDestroyView, so
     * it only hears in-process broadcasts; the cash-refresh action reloads the wallet so the coin
     * and diamond counters stay current.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.britevia.amazer.ACTION_CASH_REFRESH" == intent.action) {
                getMyCoin()
            }
        }
    }

    /**
     * SHOP lists purchasable items and can show the buy bar; INVENTORY lists owned items. Each
     * constant's name is also the key for the per-mode background color and image preferences.
     */
    enum class Mode {
        SHOP, INVENTORY
    }

    /**
     * Changed only through setMode, which also switches the title, the icon, the background and
     * the item endpoint.
     */
    private var mode = Mode.SHOP
    /**
     * Set to false whenever the view is created and to true in onDestroyView.
     */
    private var mExit = false

    /**
     * Survives view destruction, so a second onCreateView reuses the same inflated tree and its
     * lists.
     */
    private var mRootView: View? = null

    /**
     * The child fragment manager that hosts layout_idol_home; it is null until the first
     * onCreateView, and popFragment and replaceFragment depend on it.
     */
    private var mFragmentManager: FragmentManager? = null

    /**
     * Holds the class name of the last fragment passed to replaceFragment, recorded even when the
     * transaction is skipped because the manager is null.
     */
    var lastFragmentName: String? = null

    /**
     * Passed to isShowBuyLayout; when given, it runs after a confirmed discard of the try-ons
     * instead of the grid resync and avatar redraw.
     */
    interface OnConfirmListener {
        fun onConfirm()
    }

    /**
     * Returns false when no manager exists or the stack holds one entry or fewer, so the bottom
     * entry is never popped. A true result means the back press was handled.
     */
    fun popFragment(): Boolean {
        if (mFragmentManager == null) {
            return false
        }

        val stackCount = mFragmentManager!!.backStackEntryCount
        if (stackCount <= 1) {
            return false
        }

        mFragmentManager!!.popBackStack()
        // With two entries before the pop, one is left afterward, so the host's bottom menu is
        // reset to its default state.
        if (stackCount == 2) {
            if (lifecycleActivity is MainActivity) {
                (lifecycleActivity as MainActivity?)?.resetBottomMenu()
            }

        }

        return true
    }

    @JvmOverloads
    fun replaceFragment(fragment: Fragment, startedTourney: Boolean = true) {
        if (fragment !is FeedHomeFragment) {
            fragment is FeedFragment
        }

        lastFragmentName = fragment::class.java.name
        val transaction = mFragmentManager?.beginTransaction()
        transaction?.replace(R.id.layout_idol_home, fragment, fragment.javaClass.name)
        transaction?.addToBackStack(null)
        // commitAllowingStateLoss does not throw when the host has already saved its state, but a
        // transaction committed then can be lost on restore.
        transaction?.commitAllowingStateLoss()

    }

    /**
     * Returns at once when no context is available; otherwise it clears the child back stack and
     * then starts three independent asynchronous loads.
     */
    fun startAlreadyFragment() {
        if (mAvailableContext == null) return

        try {
            var backStackCount = 0
            if (mFragmentManager != null)
                backStackCount = mFragmentManager!!.backStackEntryCount
            if (backStackCount > 0) {
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry; any exception from
                // the pop is swallowed, so the reloads below still run.
                mFragmentManager!!.popBackStackImmediate(
                    null,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        } catch (e: Exception) {
        }

        // getAvatarWear empties both worn lists before its request goes out, so the avatar is
        // empty until the response arrives.
        getAvatarWear()
        getCategoryList()
        getMyCoin()
    }

    /**
     * Only a MainActivity host carries the bottom-bar behavior; with any other context the
     * listener is not added.
     */
    private fun addBehaviorListener(listener: QuickHideBehavior.RestartAnimationListener) {
        if (mAvailableContext != null && mAvailableContext is MainActivity) {
            (mAvailableContext as MainActivity).addBottomBehaviorListener(listener)
        }
    }

    /**
     * Mirrors addBehaviorListener and is called from onDestroyView, so the host stops calling this
     * fragment after its view is gone.
     */
    private fun removeBehaviorListener(listener: QuickHideBehavior.RestartAnimationListener) {
        if (mAvailableContext != null && mAvailableContext is MainActivity) {
            (mAvailableContext as MainActivity).removeBottomBehaviorListener(listener)
        }
    }

    /**
     * Installs a lambda on the host with the same rule as onRestartAnimation: an offset of exactly
     * 0 means the tab is fully shown, and any other offset means it is moving away.
     */
    private fun setBehaviorListener() {
        lifecycleActivity?.also { activity ->
            if (activity is MainActivity) {
                activity.setBottomBehaviorListener { view, offset ->
                    if (offset == 0f) {
                        isBottomTabShow = true
                        startOriginalBuyLayoutAnimation()
                    } else {
                        isBottomTabShow = false
                        startDownBuyLayoutAnimation()
                    }
                }
            }
        }
    }

    /**
     * Called by the host's bottom-bar behavior. For example, an offset of 12.5 sets
     * isBottomTabShow to false and slides a visible buy bar down by 53dp, while an offset of 0
     * slides it back to 0.
     */
    override fun onRestartAnimation(target: View?, offset: Float) {
        if (offset == 0f) {
            isBottomTabShow = true
            startOriginalBuyLayoutAnimation()
        } else {
            isBottomTabShow = false
            startDownBuyLayoutAnimation()
        }
    }

    /**
     * Stays -1 until the categories arrive; afterward it holds the Int index of the category on
     * screen, which setMode uses to reload the same page in the other mode.
     */
    private var selectedCategoryIdx = -1
    /**
     * Shared by reference with categoryAdapter, so changing the list and then calling notify
     * updates the tabs.
     */
    private val categoryListData = ArrayList<ShopCategoryInfo>()
    /**
     * Shared with itemAdapter. getItemList refills it for the current category and mode, and item
     * isSelected flags mirror which entries are in the worn list.
     */
    private val itemListData = ArrayList<ShopItemInfo>()
    /**
     * The worn set on screen, unbought try-ons included. Each slot type appears at most once,
     * except where checkDefaultMyAvatar adds a default for a slot.
     */
    internal val myAvatarListData = ArrayList<ShopItemInfo>()
    /**
     * The worn set last loaded from or confirmed by the server; cancelling a purchase restores
     * copies of its items. getAvatarWear and postAvatarWear add the same instances here and to
     * myAvatarListData.
     */
    private val originalMyAvatarListData = ArrayList<ShopItemInfo>()
    /**
     * Null until getMyCoin or a successful purchase fills it; while it is null, the buy button
     * skips the balance checks.
     */
    private var myWalletInfo: UserWalletInfo? = null

    private var layoutColorBg: ConstraintLayout? = null
    private var imgBg: ImageView? = null
    private var avatarView: AvatarView? = null
    /**
     * Sums the grid's vertical scroll deltas, clamped at 0, to decide whether the header shadow
     * shows; a category change resets it.
     */
    private var scrollY = 0
    private var ivShadow: ImageView? = null
    private var layoutBuy: ConstraintLayout? = null
    private var textCoin: TextView? = null
    private var textDia: TextView? = null
    private var buyTextCoin: TextView? = null
    private var buyTextDia: TextView? = null

    private var categoryAdapter: ShopCategoryAdapter? = null
    private var itemAdapter: ShopItemAdapter? = null

    /**
     * At most one animator moves the buy bar; each new animation cancels the previous one first,
     * so two animators never fight over translationY.
     */
    private var mAnimator: ObjectAnimator? = null

    /**
     * Sorts layers in ascending order of their type's layerIndex.
     */
    private val layerIndexComparator: Comparator<ShopItemInfo> = Comparator((::compareLayerIndex))

    /**
     * Assigned inside the getAvailableActivity block of onCreateView. Item taps, the reset button,
     * addMyAvatar and the wear loads read it, and reading it before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dbManager: AmazerDbManager

    /**
     * Binds the views on every call, then, once an activity is available, sets up the lists, the
     * background and the receiver, and starts the loads through startAlreadyFragment.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view is kept across view recreation. Only the listeners and view references are
        // rebound; the item list's spacing and scroll listener stay on the kept list, so they are
        // added only to a new root.
        val newRoot = mRootView == null
        // Inflates only on the first call; later calls return the kept root, which still holds the
        // earlier list state.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_shop_home, container, false)
        }

        // Each view creation resets the exit flag and picks up the child fragment manager again.
        mExit = false
        mFragmentManager = childFragmentManager
        mRootView?.also {
            it.findViewById<View>(R.id.button_top)?.setOnClickListener(this)
            it.findViewById<View>(R.id.button_init)?.setOnClickListener(this)
            it.findViewById<View>(R.id.button_shop_closet)?.setOnClickListener(this)
            it.findViewById<View>(R.id.button_buy_cancel)?.setOnClickListener(this)
            it.findViewById<View>(R.id.button_buy_close)?.setOnClickListener(this)
            it.findViewById<View>(R.id.button_bg_color_close)?.setOnClickListener(this)
            it.findViewById<View>(R.id.button_buy)?.setOnClickListener(this)
            it.findViewById<View>(R.id.layout_buy)?.setOnClickListener(this)
            // View fields are reassigned on every call, which is harmless because the kept root
            // returns the same views.
            layoutBuy = it.findViewById<ConstraintLayout>(R.id.layout_buy)
            textCoin = it.findViewById<TextView>(R.id.text_coin)
            textDia = it.findViewById<TextView>(R.id.text_dia)
            buyTextCoin = it.findViewById<TextView>(R.id.buy_text_coin)
            buyTextDia = it.findViewById<TextView>(R.id.buy_text_dia)
            layoutColorBg = it.findViewById<ConstraintLayout>(R.id.layout_bg_color)
            avatarView = it.findViewById<AvatarView>(R.id.avatarView)
            // Layer setup is repeated on every call, even when the root and its AvatarView are
            // reused.
            avatarView?.initLayer(22)
            imgBg = it.findViewById<View>(R.id.img_bg) as ImageView
            ivShadow = it.findViewById<ImageView>(R.id.iv_shadow)
        }

        FragmentManager.enableDebugLogging(true)

        // The block below calls mAvailableContext with !!, so it depends on that context being set
        // when BaseApiFragment runs the block.
        getAvailableActivity {
            addBehaviorListener(this)
            // The database manager must exist before startAlreadyFragment, because the wear
            // response looks up items through it.
            dbManager = AmazerDbManager.createInstnace(mAvailableContext)

            // The initial background comes from the SHOP preferences; setMode later loads the
            // background for whichever mode is chosen.
            var bgColor = AppPrefs.getAvatarShopBgColor(mAvailableContext, Mode.SHOP.name)
            imgBg?.setBackgroundColor(bgColor)
            var bgUrl = AppPrefs.getAvatarShopBgUrl(mAvailableContext, Mode.SHOP.name)
            // The == true test treats a null URL the same as an empty one, so only a non-empty URL
            // is loaded into the image view through Glide.
            if (bgUrl?.isNotEmpty() == true) {
                imgBg?.also {
                    Glide.with(mAvailableContext).load(bgUrl).into(it)
                }
            }

            mRootView?.also { view->
                view.findViewById<RecyclerView>(R.id.list_tab).apply {
                    setHasFixedSize(true)
                    layoutManager = LinearLayoutManager(mAvailableContext, RecyclerView.HORIZONTAL, false)
                    // The adapter is rebuilt on every view creation around the same
                    // categoryListData list, so any selection already set is kept.
                    categoryAdapter  = ShopCategoryAdapter(mAvailableContext!!, categoryListData)
                    categoryAdapter!!.setListener(object : ShopCategoryAdapter.OnCategoryClickListener {
                        // A tap on the tab that is already selected does nothing. Any other tap
                        // marks only the tapped category as selected, resets the scroll and
                        // shadow, loads that category's items in the current mode, and puts the
                        // bottom tab and buy bar back at rest.
                        override fun onCategorySelected(position: Int, info: ShopCategoryInfo?) {
                            info?.also {
                                if (!it.isSelected) {
                                    categoryListData.apply {
                                        forEach {
                                            it.isSelected = it.idx == info.idx
                                        }
                                    }
                                    categoryAdapter?.notifyDataSetChanged()
                                    this@ShopHomeFragment.scrollY = 0
                                    ivShadow?.alpha = 0f
                                    info.idx.idx().also { idx->
                                        getItemList(idx)
                                    }
                                    (mAvailableContext as? MainActivity)?.apply {
                                        resetBottomMenu()
                                        this@ShopHomeFragment.isBottomTabShow = true
                                        this@ShopHomeFragment.layoutBuy?.translationY = 0f
                                    }
                                }
                            }
                        }
                    })
                    this@apply.adapter = categoryAdapter
                }

                view.findViewById<RecyclerView>(R.id.list).apply {
                    setHasFixedSize(true)
                    // A four-column grid with 5dp spacing, converted to pixels for the decoration.
                    layoutManager = GridLayoutManager(mAvailableContext, 4)
                    val spacing =  CommonUtils.dpToPx(mAvailableContext, 5.0)
                    // Adding the decoration only to a new root stops spacing from stacking each
                    // time the kept list is rebound.
                    if (newRoot) addItemDecoration(GridSpacingDecoration(spacing, 4))
                    itemAdapter = ShopItemAdapter(mAvailableContext!!, itemListData)
                    itemAdapter!!.setListener(object : ShopItemAdapter.OnItemClickListener {
                        // Unavailable items only show an info dialog. Placeholder items change
                        // slots directly and are never marked selected. Tapping an item that is
                        // already selected does nothing, so the grid cannot take an item off.
                        override fun onItemSelected(position: Int, info: ShopItemInfo?) {
                            info?.also {
                                if (!it.available) {
                                    InfoDialog().setContent(getString(R.string.app_name), getString(R.string.shop_not_available_item_desc), true).show(childFragmentManager, "dialog_info")
                                    return
                                }
                                // Types above 1000 are the "nothing" placeholders that clear a slot
                                if (info.type.index() > 1000) {
                                    // Each placeholder empties its slot. Slots that must never be
                                    // empty, such as clothing and cheek, get their default item
                                    // instead.
                                    when (info.type) {
                                        AvatarItemType.nothing_face_acc -> {
                                            removeMyAvatar(AvatarItemType.face_acc)
                                        }
                                        AvatarItemType.nothing_onepiece -> {
                                            // Adding the default tbody runs addMyAvatar's tbody
                                            // branch, which takes off any onepiece and adds
                                            // default pants when none are worn. The !! throws if
                                            // the database has no default tbody.
                                            addMyAvatar(dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)!!)

                                        }
                                        AvatarItemType.nothing_foot_acc -> {
                                            removeMyAvatar(AvatarItemType.foot_acc)
                                        }
                                        AvatarItemType.nothing_acc -> {
                                            removeMyAvatar(AvatarItemType.hair_acc)
                                            removeMyAvatar(AvatarItemType.neck_acc)
                                            removeMyAvatar(AvatarItemType.ear_acc)
                                            removeMyAvatar(AvatarItemType.wing)
                                            // Cheek falls back to its default when one exists;
                                            // otherwise the cheek slot is emptied.
                                            dbManager.getAvatarShopItemDefault(AvatarItemType.cheek)?.also { info->
                                                addMyAvatar(info)
                                            } ?: run {
                                                removeMyAvatar(AvatarItemType.cheek)
                                            }
                                        }
                                        AvatarItemType.nothing_rod -> {
                                            removeMyAvatar(AvatarItemType.rod)
                                        }
                                        else -> {}
                                    }
                                    // removeMyAvatar does not refresh anything, so the buy bar and
                                    // the avatar are recomputed here once all the slot changes are
                                    // done.
                                    if (mode == Mode.SHOP) {
                                        showBuyLayout()
                                    }
                                    updateMyAvatar()
                                    return
                                }
                                // Selecting marks only the tapped cell; addMyAvatar then clears
                                // the flag on whatever it replaces in the same slot.
                                if (!it.isSelected) {
                                    it.isSelected = true
                                    itemAdapter?.notifyItemChanged(position)
                                    addMyAvatar(it)
                                }
                            }
                        }
                    })
                    this@apply.adapter = itemAdapter
                    // Example: scrolling down 30 and then up 40 gives -10, which is clamped to 0
                    // and hides the shadow; any positive total shows it.
                    if (newRoot) addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                            super.onScrolled(recyclerView, dx, dy)
                            this@ShopHomeFragment.scrollY += dy
                            if (this@ShopHomeFragment.scrollY <= 0) {
                                this@ShopHomeFragment.scrollY = 0
                                ivShadow?.alpha = 0f
                            } else {
                                ivShadow?.alpha = 1f
                            }
                        }
                    })
                }

                // The color picker lives in a panel that starts hidden; button_top opens it.
                initBgColorList()
                view.findViewById<ConstraintLayout>(R.id.layout_showroom).also {
                    (it.layoutParams as ConstraintLayout.LayoutParams).apply {
                        // Integer math that multiplies before dividing: a screen 1080 px wide
                        // gives 1080 * 290 / 360 = 870 px. Dividing first would truncate 290 / 360
                        // to 0.
                        height = CommonUtils.getScreenWidth(mAvailableContext) * 290 / 360
                        it.layoutParams = this
                    }
                }

                // Registration happens only when the activity block runs, yet onDestroyView always
                // unregisters.
                LocalBroadcastManager.getInstance(mAvailableContext)
                    .registerReceiver(mReceiver, IntentFilter("com.britevia.amazer.ACTION_CASH_REFRESH"))
            }

            // Runs after the adapters exist, so the category and item responses have adapters to
            // notify.
            startAlreadyFragment()
        }
        return mRootView
    }

    /**
     * The as-cast throws if the root or the list is missing. A picked color is saved under the
     * current mode's key and applied at once; a null color is ignored.
     */
    private fun initBgColorList() {
        (mRootView?.findViewById<View>(R.id.list_bg_color) as RecyclerView).also { view->
            view.setHasFixedSize(true)
            view.layoutManager = LinearLayoutManager(mAvailableContext, RecyclerView.HORIZONTAL, false)
            val adapter = BackgroundColorAdapter(mAvailableContext!!)
            adapter.itemClickListener = (object : BackgroundColorAdapter.ItemClickListener {
                override fun onItemClick(position: Int, color: Int?) {
                    color?.also { col ->
                        mAvailableContext?.also { context ->
                            AppPrefs.setAvatarShopBgColor(context, mode.name, col)
                        }
                        imgBg?.setBackgroundColor(col)
                    }
                }
            })
            view.adapter = adapter
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // In INVENTORY this saves the worn set and returns to SHOP. In SHOP with pending
            // try-ons, a confirmed discard reverts them before switching to INVENTORY; with
            // nothing pending, it switches directly.
            R.id.button_shop_closet -> {
                if (mode == Mode.INVENTORY) {
                    postAvatarWear(myAvatarListData)
                    setMode(Mode.SHOP)
                } else if (mode == Mode.SHOP) {
                    var layoutBg = view?.findViewById<ConstraintLayout>(R.id.layout_buy)
                    if (layoutBg?.visibility == View.VISIBLE) {
                        InfoDialog().setConfirmMessage(getString(R.string.app_name),
                                getString(R.string.shop_buy_cancel_confirm_desc),
                                getString(R.string.dialog_ok),
                                getString(R.string.dialog_cancel))
                            .also { dialog->
                                dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                                    override fun onConfirm() {
                                        // Visibility is checked again because the bar may already
                                        // have closed by the time the dialog is confirmed.
                                        if (layoutBuy?.visibility == View.VISIBLE) {
                                            layoutBuy?.visibility = View.GONE
                                            buyTextCoin?.text = "0"
                                            buyTextDia?.text = "0"
                                            // Collects the slot types of unowned items. Any
                                            // clothing piece adds all three clothing types, so
                                            // top, bottom and onepiece revert together.
                                            val tempMyAvatarList = mutableListOf<AvatarItemType>()
                                            for (info in myAvatarListData) {
                                                if (!info.own) {
                                                    when (info.type) {
                                                        AvatarItemType.tbody,
                                                        AvatarItemType.pants,
                                                        AvatarItemType.onepiece -> {
                                                            tempMyAvatarList.add(AvatarItemType.tbody)
                                                            tempMyAvatarList.add(AvatarItemType.pants)
                                                            tempMyAvatarList.add(AvatarItemType.onepiece)
                                                        }
                                                        else -> {
                                                            tempMyAvatarList.add(info.type)
                                                        }
                                                    }
                                                }
                                            }
                                            // Example: an unowned onepiece is worn and the
                                            // original set had tbody and pants. Re-adding the
                                            // copied tbody takes off the onepiece and adds default
                                            // pants, and the copied pants then replace those; the
                                            // leftover onepiece type is already gone. Copies keep
                                            // the stored originals from being changed.
                                            for (info in originalMyAvatarListData) {
                                                if (tempMyAvatarList.contains(info.type)) {
                                                    addMyAvatar(info.copy(), false)
                                                    tempMyAvatarList.remove(info.type)
                                                }
                                            }
                                            for (info in tempMyAvatarList) {
                                                removeMyAvatar(info)
                                            }
                                            // Flags were cleared as items were replaced, but the
                                            // avatar is redrawn only once here, because every
                                            // restore above passed updateUI as false.
                                            updateMyAvatar()
                                            setMode(Mode.INVENTORY)
                                        }
                                    }

                                    override fun onCancel() {

                                    }
                                })
                                dialog.show(childFragmentManager, "dialog_info")
                            }
                    } else {
                        setMode(Mode.INVENTORY)
                    }
                }
            }
            R.id.button_init -> {
                // After confirmation, resets the avatar to default tbody, pants and hair, clears
                // the accessory slots and resets cheek. Each !! throws if the database lacks a
                // default. Tbody goes first, so its branch takes off any onepiece before the
                // default pants replace whatever pants are worn.
                InfoDialog().setConfirmMessage(getString(R.string.app_name), getString(R.string.shop_avatar_init_confirm_desc), getString(R.string.dialog_ok), getString(R.string.dialog_cancel)).also { dialog->
                    dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                        override fun onConfirm() {
                            removeMyAvatar(AvatarItemType.face_acc)
                            addMyAvatar((dbManager.getAvatarShopItemDefault(AvatarItemType.tbody))!!, false)
                            addMyAvatar((dbManager.getAvatarShopItemDefault(AvatarItemType.pants))!!, false)
                            addMyAvatar((dbManager.getAvatarShopItemDefault(AvatarItemType.hair))!!, false)
                            removeMyAvatar(AvatarItemType.foot_acc)
                            removeMyAvatar(AvatarItemType.hair_acc)
                            removeMyAvatar(AvatarItemType.neck_acc)
                            removeMyAvatar(AvatarItemType.ear_acc)
                            removeMyAvatar(AvatarItemType.wing)
                            dbManager.getAvatarShopItemDefault(AvatarItemType.cheek)?.also { info->
                                addMyAvatar(info)
                            } ?: run {
                                removeMyAvatar(AvatarItemType.cheek)
                            }
                            removeMyAvatar(AvatarItemType.rod)
                            if (mode == Mode.SHOP) {
                                showBuyLayout()
                            }
                            updateMyAvatar()

                        }

                        override fun onCancel() {

                        }
                    })
                    dialog.show(childFragmentManager, "dialog_info")
                }
            }
            R.id.button_top -> {
                // Shows the background color panel; button_bg_color_close, onBackPressed and
                // setMode hide it.
                layoutColorBg?.visibility = View.VISIBLE
            }
            R.id.button_bg_color_close -> {
                layoutColorBg?.visibility = View.GONE
            }
            // Both buttons go through the discard confirmation rather than closing the bar
            // directly, so the try-ons are reverted when the bar closes.
            R.id.button_buy_cancel,
            R.id.button_buy_close -> {
                isShowBuyLayout()
            }
            // Totals the unowned worn items by currency. Example: cash items priced 100 and 50
            // plus a diamond item priced 30 give coinSum 150 and diaSum 30. Items with another
            // price type are bought but not counted in either total.
            R.id.button_buy -> {
                var diaSum = 0
                var coinSum = 0
                var buyList = ArrayList<ShopItemInfo>()
                for (info in myAvatarListData) {
                    if (!info.own) {
                        when (info.price_type) {
                            PriceType.cash -> coinSum += info.price
                            PriceType.diamond -> diaSum += info.price
                            else -> {}
                        }
                        buyList.add(info)
                    }
                }
                // Cash is checked before diamonds, so only one shortage dialog appears; its
                // confirm button opens BuyDiaCoinActivity with type 0 for coins or 1 for diamonds.
                myWalletInfo?.also {
                    if (it.cash < coinSum) {
                        InfoDialog().setTitleAndDescription(getString(R.string.idol_connect_not_enough_coin_title), getString(R.string.idol_connect_not_enough_coin_desc)).also { dialog->
                            dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    mAvailableContext?.also {
                                        var intent = Intent(it, BuyDiaCoinActivity::class.java)
                                        intent.putExtra("type", 0)
                                        it.startActivity(intent)
                                    }
                                }

                                override fun onCancel() {

                                }
                            })
                            dialog.show(childFragmentManager, "dialog_infodialog")
                        }
                        return
                    } else if (it.diamond < diaSum) {
                        InfoDialog().setConfirmMessage(getString(R.string.idol_connect_not_enough_dia_title), getString(R.string.idol_connect_not_enough_dia_desc),  getString(R.string.dialog_ok), getString(R.string.dialog_cancel)).also { dialog->
                            dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                                override fun onConfirm() {
                                    mAvailableContext?.also {
                                        var intent = Intent(it, BuyDiaCoinActivity::class.java)
                                        intent.putExtra("type", 1)
                                        it.startActivity(intent)
                                    }
                                }

                                override fun onCancel() {

                                }
                            })
                            dialog.show(childFragmentManager, "dialog_info")
                        }
                        return
                    }
                }

                // The progress dialog covers the whole purchase run, from the first request to the
                // last.
                showProgressDialog()

                // The outer coroutine runs on Main for the UI work. The inner job runs on Default
                // and buys the items one at a time, yielding until each request's callback sets
                // its flag.
                GlobalScope.launch(Dispatchers.Main) {
                    val job = launch(Dispatchers.Default) {
                        // Buy the items one after another, each waiting for its response
                        for (info in buyList) {
                            // The callback sets the flag on success and on failure alike, so a
                            // failed purchase does not stop the loop. AtomicBoolean makes a flag
                            // set on the callback's thread visible to the loop.
                            val done = AtomicBoolean(false)
                            buyAvatarItem(info.idx, done)
                            while (!done.get()) {
                                yield()
                            }
                        }
                    }
                    job.join()
                    // Once every request has answered, the UI updates below run only while the
                    // fragment is still attached.
                    if (isDetached) return@launch

                    // Each successful purchase overwrote myWalletInfo with the wallet after that
                    // purchase, so the counters show the balance after the last success.
                    myWalletInfo?.also {
                        textDia?.also { view ->
                            CoinTextFormatter.animatePrice(view,it.diamond)
                        }
                        textCoin?.also { view ->
                            CoinTextFormatter.animatePrice(view,it.cash)
                        }
                    }

                    dismissProgressDialog()

                    // Matches by idx and marks the first matching grid entry for each bought item
                    // as owned, then redraws the grid only if something changed.
                    var isUpdate = false
                    for (info1 in buyList) {
                        for (info2 in itemListData) {
                            if (info1.idx == info2.idx) {
                                info2.own = true
                                isUpdate = true
                                break
                            }
                        }
                    }
                    if (isUpdate)
                        itemAdapter?.notifyDataSetChanged()

                    // The buy bar is recomputed before the wear list is posted; the post's success
                    // response then replaces both worn lists with server data marked as owned.
                    showBuyLayout()
                    postAvatarWear(myAvatarListData)
                }
            }
        }
    }

    /**
     * Saves the worn set when leaving INVENTORY, or leaving SHOP with the buy bar hidden; with the
     * bar visible, unbought try-ons are not posted.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (mode == Mode.INVENTORY) {
            postAvatarWear(myAvatarListData)
        } else if (layoutBuy?.visibility != View.VISIBLE) {
            postAvatarWear(myAvatarListData)
        }
        removeBehaviorListener(this)

        LocalBroadcastManager.getInstance(mAvailableContext).unregisterReceiver(mReceiver)

        mExit = true
    }

    /**
     * Setting the mode already in use does nothing. Otherwise this updates the title and the
     * toggle icon, loads that mode's background, hides the color panel, resets the bottom menu and
     * reloads the current category from that mode's endpoint.
     */
    private fun setMode(mode: Mode) {
        if (mode == this.mode) {
            return
        }

        this.mode = mode
        val title = mRootView?.findViewById<TextView>(R.id.text_title)
        val button = mRootView?.findViewById<AppCompatImageButton>(R.id.button_shop_closet)
        when (mode) {
            Mode.INVENTORY -> {
                title?.setText(R.string.inventory_title)
                button?.setImageResource(R.drawable.icon_shop)
            }
            Mode.SHOP -> {
                title?.setText(R.string.shop_title)
                button?.setImageResource(R.drawable.icon_closet)
            }
        }

        var bgColor = AppPrefs.getAvatarShopBgColor(mAvailableContext, mode.name)
        imgBg?.setBackgroundColor(bgColor)
        // Clears the previous mode's image first, so a mode with no saved URL shows only its
        // color.
        imgBg?.setImageBitmap(null)
        var bgUrl = AppPrefs.getAvatarShopBgUrl(mAvailableContext, mode.name)
        if (bgUrl?.isNotEmpty() == true) {
            imgBg?.also {
                Glide.with(mAvailableContext).load(bgUrl).into(it)
            }
        }
        layoutColorBg?.visibility = View.GONE

        (mAvailableContext as? MainActivity)?.apply {
            resetBottomMenu()
            this@ShopHomeFragment.isBottomTabShow = true
        }

        // If the categories have not loaded yet, this requests category -1.
        getItemList(selectedCategoryIdx)
    }

    /**
     * Accepts only a successful 200 response with non-null data. It replaces the tabs, selects the
     * first one and loads its items. An empty list only clears the tabs, and failures are ignored.
     */
    private fun getCategoryList() {
        ApiClient.getInstance(lifecycleActivity).api.getAvatarCategories().enqueue(object : Callback<AvatarShopCategoryInfo> {
            override fun onResponse(call: Call<AvatarShopCategoryInfo>, response: Response<AvatarShopCategoryInfo>) {
                if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {
                    response.body()?.also { body->
                        body.data?.also {
                            categoryListData.apply {
                                clear()
                                addAll(it)
                                if (categoryListData.size > 0) {
                                    get(0).isSelected = true
                                    selectedCategoryIdx = get(0).idx.idx()
                                    getItemList(selectedCategoryIdx)
                                }
                            }
                            categoryAdapter?.notifyDataSetChanged()
                        }
                    }
                }
            }

            override fun onFailure(call: Call<AvatarShopCategoryInfo>, t: Throwable) {
            }
        })
    }

    /**
     * Clears the grid and shows progress before the request, so a stale page never stays on
     * screen. The endpoint depends on the mode at call time. The progress dialog is dismissed on
     * every response, successful or not, and on failure.
     */
    private fun getItemList(categoryIdx: Int) {
        if (categoryIdx != selectedCategoryIdx) {
            selectedCategoryIdx = categoryIdx
        }
        itemListData.clear()
        itemAdapter?.notifyDataSetChanged()
        showProgressDialog()
        var call: Call<AvatarShopItemInfo>? = when (mode) {
            Mode.SHOP -> {
                ApiClient.getInstance(lifecycleActivity).api.getAvatarShopItems(categoryIdx)
            }
            else -> {
                ApiClient.getInstance(lifecycleActivity).api.getAvatarCategoryInventory(categoryIdx)
            }
        }

        call?.enqueue(object : Callback<AvatarShopItemInfo> {
            override fun onResponse(call: Call<AvatarShopItemInfo>, response: Response<AvatarShopItemInfo>) {
                if (response.isSuccessful && response.code() == HttpURLConnection.HTTP_OK) {
                    response.body()?.also { body->
                        body.data?.also {
                            // Overlapping requests each clear and refill the list, so whichever
                            // response arrives last decides the grid.
                            itemListData.apply {
                                clear()
                                addAll(it)
                                // Items already worn, matched by idx, start out selected, so the
                                // grid reflects the avatar.
                                for (info1 in it) {
                                    for (info2 in myAvatarListData) {
                                        if (info1.idx == info2.idx) {
                                            info1.isSelected = true
                                            break
                                        }
                                    }
                                }
                                // Five categories get a placeholder at position 0. It is a default
                                // ShopItemInfo with only its type and thumbnail set, and tapping
                                // it empties the slot.
                                when (categoryIdx) {
                                    ShopCategoryIdx.face_acc.idx() -> {
                                        var nothing = ShopItemInfo().also { info->
                                            info.type = AvatarItemType.nothing_face_acc
                                            info.thumbnail = "https://contents.example/avatar/default/none.png"
                                        }
                                        add(0, nothing)
                                    }
                                    ShopCategoryIdx.onepiece.idx() -> {
                                        var nothing = ShopItemInfo().also { info->
                                            info.type = AvatarItemType.nothing_onepiece
                                            info.thumbnail = "https://contents.example/avatar/default/none.png"
                                        }
                                        add(0, nothing)
                                    }
                                    ShopCategoryIdx.foot_acc.idx() -> {
                                        var nothing = ShopItemInfo().also { info->
                                            info.type = AvatarItemType.nothing_foot_acc
                                            info.thumbnail = "https://contents.example/avatar/default/none.png"
                                        }
                                        add(0, nothing)
                                    }
                                    ShopCategoryIdx.acc.idx() -> {
                                        var nothing = ShopItemInfo().also { info->
                                            info.type = AvatarItemType.nothing_acc
                                            info.thumbnail = "https://contents.example/avatar/default/none.png"
                                        }
                                        add(0, nothing)
                                    }
                                    ShopCategoryIdx.rod.idx() -> {
                                        var nothing = ShopItemInfo().also { info->
                                            info.type = AvatarItemType.nothing_rod
                                            info.thumbnail = "https://contents.example/avatar/default/none.png"
                                        }
                                        add(0, nothing)
                                    }
                                }
                            }
                            itemAdapter?.notifyDataSetChanged()
                        }
                    }
                }
                dismissProgressDialog()
            }

            override fun onFailure(call: Call<AvatarShopItemInfo>, t: Throwable) {
                dismissProgressDialog()
            }
        })

    }

    /**
     * Refreshes the buy bar and the avatar after the change.
     */
    private fun addMyAvatar(addInfo: ShopItemInfo) {
        addMyAvatar(addInfo, true)
    }

    /**
     * Keeps the clothing rules: tbody and pants go together, and a onepiece excludes both. Adding
     * tbody or pants takes off any onepiece and adds the other piece's default when it is missing;
     * adding a onepiece takes off both. Any item of the same type is then replaced, and updateUI
     * decides whether the bar and avatar are refreshed.
     */
    private fun addMyAvatar(addInfo: ShopItemInfo, updateUI: Boolean) {
        when (addInfo.type) {
            AvatarItemType.tbody -> {
                var idx = -1
                var idxpants = -1
                myAvatarListData.forEachIndexed { index, info ->
                    if (info.type == AvatarItemType.pants) {
                        idxpants = index
                    }
                    if (info.type == AvatarItemType.onepiece) {
                        idx = index
                    }
                }
                // Only one removal happens in this branch, so the index found during the scan is
                // still valid.
                if (idx != -1) {
                    unSelectedItemList(myAvatarListData.get(idx).idx)
                    myAvatarListData.removeAt(idx)
                }
                if (idxpants == -1) {
                    // The default pants are appended before the new item, so the list stays
                    // wearable even when the default comes from the database rather than the grid.
                    dbManager.getAvatarShopItemDefault(AvatarItemType.pants)?.also {
                        myAvatarListData.add(it)
                    }
                }

            }
            AvatarItemType.pants -> {
                var idx = -1
                var idxfemale = -1
                myAvatarListData.forEachIndexed { index, info ->
                    if (info.type == AvatarItemType.tbody) {
                        idxfemale = index
                    }
                    if (info.type == AvatarItemType.onepiece) {
                        idx = index
                    }
                }
                if (idx != -1) {
                    unSelectedItemList(myAvatarListData.get(idx).idx)
                    myAvatarListData.removeAt(idx)
                }
                if (idxfemale == -1) {
                    dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)?.also {
                        myAvatarListData.add(it)
                    }
                }

            }
            AvatarItemType.onepiece -> {
                val idxMale = myAvatarListData.indexOfFirst { it.type == AvatarItemType.tbody }
                if (idxMale != -1) {
                    unSelectedItemList(myAvatarListData.get(idxMale).idx)
                    myAvatarListData.removeAt(idxMale)
                }
                // Searched again after the tbody removal, because removeAt shifts the indices of
                // later items.
                val idxfemale = myAvatarListData.indexOfFirst { it.type == AvatarItemType.pants }
                if (idxfemale != -1) {
                    unSelectedItemList(myAvatarListData.get(idxfemale).idx)
                    myAvatarListData.removeAt(idxfemale)
                }
            }
            else -> {}
        }
        // Only one item per slot type is worn, so the current one is replaced
        val idx = myAvatarListData.indexOfFirst { it.type == addInfo.type }
        // The replaced item's grid cell is deselected before it is removed, so only worn items
        // show as selected.
        if (idx != -1) {
            unSelectedItemList(myAvatarListData.get(idx).idx)
            myAvatarListData.removeAt(idx)
        }
        // New items go at the end; drawing order comes from the layer sort in updateMyAvatar, but
        // this order is the order of the indices sent by postAvatarWear.
        myAvatarListData.add(addInfo)
        if (updateUI) {
            if (mode == Mode.SHOP) {
                showBuyLayout()
            }
            updateMyAvatar()
        }
    }

    /**
     * Removes only the first item of the type and clears its grid flag. It refreshes neither the
     * bar nor the avatar, so callers must call updateMyAvatar.
     */
    private fun removeMyAvatar(type: AvatarItemType) {
        val idx = myAvatarListData.indexOfFirst { it.type == type }
        if (idx != -1) {
            unSelectedItemList(myAvatarListData.get(idx).idx)
            myAvatarListData.removeAt(idx)
        }
    }

    /**
     * Clears only the first selected entry with the idx; forEachIndexed is inline, so the return
     * leaves this function at that match.
     */
    private fun unSelectedItemList(itemIdx: Int) {
        itemListData.forEachIndexed { index, info->
            if (info.idx == itemIdx && info.isSelected) {
                info.isSelected = false
                itemAdapter?.notifyItemChanged(index)
                return
            }
        }
    }

    /**
     * Both lists are emptied before the request. Each index in the data array is looked up in the
     * local database; ids it does not know are skipped. Found items are marked owned and put into
     * both lists as the same instance. Failures leave the avatar empty.
     */
    private fun getAvatarWear() {
        originalMyAvatarListData.clear()
        myAvatarListData.clear()
        requestAPI(mRestrulApiService.api.getAvatarWear(), object : ResponseCallback {
            override fun onResponseSuccess(jsonObject: JsonObject?) {
                jsonObject?.also { root->
                    if (root.has("data") && root.get("data").isJsonArray) {
                        val data = root.get("data").asJsonArray
                        for (e in data) {
                            dbManager.getAvatarShopItemInfo(e.asInt)?.also {
                                it.own = true
                                originalMyAvatarListData.add(it)
                                myAvatarListData.add(it)
                            }
                        }
                        updateMyAvatar()
                    }
                }
            }

            override fun onResponseFail(responseCode: Int, name: String?, message: String?) {

            }
        })
    }

    // Adds the default item for every basic slot the avatar is missing
    private fun checkDefaultMyAvatar() {
        // Slots: 0 body, 1 eye, 2 hair, 3 top, 4 bottom, 5 foot_acc. A onepiece fills both 3 and
        // 4, so no default tbody or pants joins it. Example: a list with only a onepiece and hair
        // gains default body, eye and foot_acc.
        var isAvailable = BooleanArray(6)
        myAvatarListData.forEach {
            when (it.type) {
                AvatarItemType.body  -> {
                    isAvailable[0] = true
                }
                AvatarItemType.eye  -> {
                    isAvailable[1] = true
                }
                AvatarItemType.hair  -> {
                    isAvailable[2] = true
                }
                AvatarItemType.pants  -> {
                    isAvailable[4] = true
                }
                AvatarItemType.onepiece  -> {
                    isAvailable[3] = true
                    isAvailable[4] = true
                }
                AvatarItemType.foot_acc  -> {
                    isAvailable[5] = true
                }
                AvatarItemType.tbody -> {
                    isAvailable[3] = true
                }
                else -> {}
            }
        }
        // Defaults are appended directly, not through addMyAvatar, so no grid cell changes and no
        // slot rules run.
        if (!isAvailable[0]) {
            dbManager.getAvatarShopItemDefault(AvatarItemType.body)?.also {
                myAvatarListData.add(it)
            }
        }
        if (!isAvailable[1]) {
            dbManager.getAvatarShopItemDefault(AvatarItemType.eye)?.also {
                myAvatarListData.add(it)
            }
        }
        if (!isAvailable[2]) {
            dbManager.getAvatarShopItemDefault(AvatarItemType.hair)?.also {
                myAvatarListData.add(it)
            }
        }
        if (!isAvailable[3]) {
            dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)?.also {
                myAvatarListData.add(it)
            }
        }
        if (!isAvailable[4]) {
            dbManager.getAvatarShopItemDefault(AvatarItemType.pants)?.also {
                myAvatarListData.add(it)
            }
        }
        if (!isAvailable[5]) {
            dbManager.getAvatarShopItemDefault(AvatarItemType.foot_acc)?.also {
                myAvatarListData.add(it)
            }
        }
    }

    /**
     * Fills missing base slots, then expands composite items: a comma-separated split_image
     * becomes one layer per part. Example: hair with "a,b" yields hair and hair_a, and only the
     * first part keeps the thumbnail. A hair, tbody, onepiece or body item with a null split_image
     * adds no layer.
     */
    private fun updateMyAvatar() {
        checkDefaultMyAvatar()
        var splitAvatarList = ArrayList<ShopItemInfo>()
        var info: ShopItemInfo
        for (item in myAvatarListData) {
            when (item.type) {
                AvatarItemType.hair  -> {
                    item.split_image?.also { split_image->
                        val split = split_image.split(",")
                        split.forEachIndexed { index, s ->
                            info = item.copy()
                            info.type = when (index) {
                                0 -> AvatarItemType.hair
                                1 -> AvatarItemType.hair_a
                                else -> AvatarItemType.none
                            }
                            info.thumbnail = if (index == 0) item.thumbnail else null
                            info.split_image = s
                            splitAvatarList.add(info)
                        }
                    }
                }
                AvatarItemType.tbody,
                AvatarItemType.onepiece -> {
                    item.split_image?.also { split_image->
                        val split = split_image.split(",")
                        split.forEachIndexed { index, s ->
                            info = item.copy()
                            // Part 0 keeps the item's own type, parts 1 and 2 become the arm
                            // layers, and any further part is typed none.
                            info.type = when (index) {
                                0 -> item.type
                                1 -> AvatarItemType.T_L_arm
                                2 -> AvatarItemType.T_R_arm
                                else -> AvatarItemType.none
                            }
                            info.thumbnail = if (index == 0) item.thumbnail else null
                            info.split_image = s
                            splitAvatarList.add(info)
                        }
                    }
                }
                AvatarItemType.body  -> {
                    item.split_image?.also { split_image->
                        val split = split_image.split(",")
                        split.forEachIndexed { index, s ->
                            info = item.copy()
                            // Body parts come in the order face, body, left hand, right hand; the
                            // thumbnail stays only on the body part.
                            info.type = when (index) {
                                0 -> AvatarItemType.face
                                1 -> AvatarItemType.body
                                2 -> AvatarItemType.left_hand
                                3 -> AvatarItemType.right_hand
                                else -> AvatarItemType.none
                            }
                            info.thumbnail = if (info.type == AvatarItemType.body) item.thumbnail else null
                            info.split_image = s
                            splitAvatarList.add(info)
                        }
                    }
                }
                else -> {
                    splitAvatarList.add(item)
                }
            }
        }
        // Collections.sort is stable, so layers with equal layerIndex keep their list order.
        Collections.sort(splitAvatarList, layerIndexComparator)
        avatarView?.updateLayer(splitAvatarList)

    }

    /**
     * Returns 1, 0 or -1 by comparing layerIndex values, which gives ascending order.
     */
    private fun compareLayerIndex(data1: ShopItemInfo, data2: ShopItemInfo): Int {
        return when {
            data1.type.layerIndex()  > data2.type.layerIndex()  -> 1
            data1.type.layerIndex()  == data2.type.layerIndex()  -> 0
            else -> -1
        }
    }

    /**
     * Sums unowned worn items by currency. With none, it hides the bar and zeroes its texts.
     * Otherwise it animates the totals and, if the bar was hidden, shows it at translation 0 or at
     * 53dp when the bottom tab is hidden. An already visible bar keeps its position.
     */
    private fun showBuyLayout() {
        var diaSum = 0
        var coinSum = 0
        var check = false
        for (info in myAvatarListData) {
            if (!info.own) {
                when (info.price_type) {
                    PriceType.cash -> coinSum += info.price
                    PriceType.diamond -> diaSum += info.price
                    else -> {}
                }
                check = true
            }
        }
        if (!check) {
            layoutBuy?.visibility = View.GONE
            buyTextDia?.text = "0"
            buyTextCoin?.text = "0"
            return
        } else {
            buyTextDia?.also {
                CoinTextFormatter.animatePrice(it, diaSum.toLong())
            }
            buyTextCoin?.also {
                CoinTextFormatter.animatePrice(it, coinSum.toLong())
            }
        }

        if (layoutBuy?.visibility == View.VISIBLE) {
            return
        }
        layoutBuy?.visibility = View.VISIBLE
        if (isBottomTabShow) {
            layoutBuy?.translationY = 0f
        } else {
            layoutBuy?.translationY = CommonUtils.dpToPx(mAvailableContext, 53.0).toFloat()
        }
    }

    /**
     * On success, a wallet.after object, when present, becomes myWalletInfo. Both outcomes log an
     * analytics event with the item idx under two keys and then set done, which the purchase loop
     * waits on.
     */
    internal fun buyAvatarItem(itemIdx: Int, done: AtomicBoolean) {
        requestAPI(mRestrulApiService.api.buyAvatar(itemIdx), object : ResponseCallback {
            override fun onResponseSuccess(jsonObject: JsonObject?) {
                getJsonData(jsonObject)?.also { data->
                    if (data.isJsonObject) {
                        val dataObject: JsonObject?  = data.asJsonObject
                        if (dataObject != null && dataObject.has("wallet") && dataObject.get("wallet").isJsonObject) {
                           dataObject.get("wallet").asJsonObject.also {
                               if (it.has("after") && it.get("after").isJsonObject) {
                                   var info = Gson().fromJson(it.get("after"), UserWalletInfo::class.java)
                                   info?.also {buy->
                                       myWalletInfo = buy
                                   }
                               }
                           }
                        }
                     }
                }
                mAvailableContext?.also { context ->
                    val bundle = Bundle().apply {
                        putString("avatar_item_idx", itemIdx.toString())
                        putString("item_idx", itemIdx.toString())
                    }
                    AnalyticsHelper.getInstance(context).trackEvent("amz_avatar_native_buy_success", bundle)
                }
                done.set(true)
            }

            override fun onResponseFail(responseCode: Int, name: String?, message: String?) {
                mAvailableContext?.also { context ->
                    val bundle = Bundle().apply {
                        putString("avatar_item_idx", itemIdx.toString())
                        putString("item_idx", itemIdx.toString())
                    }
                    AnalyticsHelper.getInstance(context).trackEvent("amz_avatar_native_buy_fail", bundle)
                }
                done.set(true)
            }
        })
    }

    /**
     * A hidden bar is not animated. The bar moves 53dp down over 250 ms, replacing any running
     * animation.
     */
    private fun startDownBuyLayoutAnimation() {
        if (layoutBuy?.visibility != View.VISIBLE) {
            return
        }

        mAnimator?.cancel()
        mAnimator = null
        mAnimator = ObjectAnimator.ofFloat(layoutBuy, View.TRANSLATION_Y, CommonUtils.dpToPx(lifecycleActivity, 53.0).toFloat()).setDuration(250)
        mAnimator?.addListener(object: AnimatorListenerAdapter() {})
        mAnimator?.start()
    }

    /**
     * Returns a visible bar to translation 0 over 250 ms, cancelling any animation still running.
     */
    private fun startOriginalBuyLayoutAnimation() {
        if (layoutBuy?.visibility != View.VISIBLE) {
            return
        }

        mAnimator?.cancel()
        mAnimator = null
        mAnimator = ObjectAnimator.ofFloat(layoutBuy, View.TRANSLATION_Y, 0f).setDuration(250)
        mAnimator?.addListener(object: AnimatorListenerAdapter() {})
        mAnimator?.start()
    }

    /**
     * An empty or null list sends nothing. The index array is built before the request, so
     * clearing the lists in the callback does not affect what is sent. On success, both lists are
     * replaced with the server's set marked owned, without a redraw.
     */
    private fun postAvatarWear(molist: ArrayList<ShopItemInfo>?) {
        if (molist.isNullOrEmpty()) {
            return
        }

        val idxs = IntArray(molist.size)
        molist.forEachIndexed { index, info ->
            idxs[index] = info.idx
        }
        val map: MutableMap<String, Any?> = HashMap()
        map.put("avatar_idxs", idxs)

        requestAPI(mRestrulApiService.api.updateAvatarWear(map), object : ResponseCallback {
            override fun onResponseSuccess(jsonObject: JsonObject?) {
                jsonObject?.also { data ->
                    if (data.has("data")) {
                        originalMyAvatarListData.clear()
                        myAvatarListData.clear()
                        val dataArr = data.get("data").asJsonArray
                        for (e in dataArr) {
                            dbManager.getAvatarShopItemInfo(e.asInt)?.also {
                                it.own = true
                                originalMyAvatarListData.add(it)
                                myAvatarListData.add(it)
                            }
                        }
                    }
                }
            }

            override fun onResponseFail(responseCode: Int, name: String?, message: String?) {
            }
        })

        // The avatar image is saved with the INVENTORY background color and uploaded through
        // MainActivity right away, from the view as it is now, without waiting for the wear
        // response.
        mAvailableContext?.also {
            val imgPath = avatarView?.saveBitmapAvatar(AppPrefs.getAvatarShopBgColor(it, Mode.INVENTORY.name))
            imgPath?.also { path->
                val activity = mAvailableContext
                if (activity is MainActivity) {
                    activity.uploadAvatarImage(path, false)
                }
            }
        }
    }

    fun getMyCoin() {
        // Skips the request until the root, the context and both counters exist, so a broadcast
        // that arrives early does nothing.
        if (mRootView == null || mAvailableContext == null || textCoin == null || textDia == null) {
            return
        }

        requestAPI(mRestrulApiService.api.getWallet(0, 1), object : ResponseCallback {
            override fun onResponseSuccess(
                jsonObject: JsonObject
            ) {
                val data = getJsonData(jsonObject)
                if (data != null && data.isJsonObject) {
                    val dataObject: JsonObject? = data.asJsonObject
                    if (dataObject != null && dataObject.has("wallet") && dataObject.get("wallet").isJsonObject) {
                        val gson = Gson()
                        // The whole wallet object becomes myWalletInfo; the counters animate to
                        // its diamond and cash values, and any exception while updating them is
                        // swallowed.
                        myWalletInfo = gson.fromJson(dataObject.get("wallet"), UserWalletInfo::class.java)
                        if (myWalletInfo != null) {
                            try {
                                myWalletInfo?.also {
                                    val dia = it.diamond
                                    textDia?.also { view ->
                                        CoinTextFormatter.animatePrice(view,dia)
                                    }
                                }
                                myWalletInfo?.also {
                                    val coin = it.cash
                                    textCoin?.also { view ->
                                        CoinTextFormatter.animatePrice(view,coin)
                                    }
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }
            }

            override fun onResponseFail(responseCode: Int, name: String, message: String) {
            }
        })
    }

    /**
     * Returns true when it consumed the back press: it first closes the color panel, and otherwise
     * asks isShowBuyLayout.
     */
    fun onBackPressed(): Boolean {
        if (layoutColorBg?.visibility == View.VISIBLE) {
            layoutColorBg?.visibility = View.GONE
            return true
        }
        return isShowBuyLayout()
    }

    /**
     * Acts only in SHOP with the buy bar visible. It shows the discard dialog and returns true at
     * once, before the user chooses. In every other case it returns false.
     */
    fun isShowBuyLayout(listener: OnConfirmListener? = null): Boolean {
        if (mode == Mode.SHOP) {
            if (layoutBuy?.visibility == View.VISIBLE) {
                InfoDialog().setConfirmMessage(getString(R.string.app_name),
                    getString(R.string.shop_buy_cancel_confirm_desc),
                    getString(R.string.dialog_ok),
                    getString(R.string.dialog_cancel)).also { iD->
                    iD.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                        override fun onConfirm() {
                            if (layoutBuy?.visibility == View.VISIBLE) {
                                layoutBuy?.visibility = View.GONE
                                buyTextCoin?.text = "0"
                                buyTextDia?.text = "0"
                                // Builds the same slot-type revert as the closet button, so an
                                // unowned clothing piece restores the original top, bottom and
                                // onepiece group.
                                val tempMyAvatarList = mutableListOf<AvatarItemType>()
                                for (info in myAvatarListData) {
                                    if (!info.own) {
                                        when (info.type) {
                                            AvatarItemType.tbody,
                                            AvatarItemType.pants,
                                            AvatarItemType.onepiece -> {
                                                tempMyAvatarList.add(AvatarItemType.tbody)
                                                tempMyAvatarList.add(AvatarItemType.pants)
                                                tempMyAvatarList.add(AvatarItemType.onepiece)
                                            }
                                            else -> {
                                                tempMyAvatarList.add(info.type)
                                            }
                                        }
                                    }
                                }
                                for (info in originalMyAvatarListData) {
                                    if (tempMyAvatarList.contains(info.type)) {
                                        addMyAvatar(info.copy(), false)
                                        tempMyAvatarList.remove(info.type)
                                    }
                                }
                                for (info in tempMyAvatarList) {
                                    removeMyAvatar(info)
                                }
                                if (listener != null) {
                                    listener.onConfirm()
                                } else {
                                    // Without a listener, every grid cell's flag is rebuilt from
                                    // the reverted worn list by idx, the grid is redrawn and the
                                    // avatar is refreshed.
                                    for (info1 in itemListData) {
                                        info1.isSelected = false
                                        for (info2 in myAvatarListData) {
                                            if (info1.idx == info2.idx) {
                                                info1.isSelected = true
                                                break
                                            }
                                        }
                                    }
                                    itemAdapter?.notifyDataSetChanged()
                                    updateMyAvatar()
                                }
                            }
                        }

                        override fun onCancel() {

                        }
                    })
                    iD.show(childFragmentManager, "dialog_info")
                }
                return true
            }
            return false
        }
        return false
    }
}
