/*
 * Runs an avatar dress-up screen that lists item categories and items from the server, previews
 * the chosen items on a Spine skeleton drawn by libGDX, and buys or saves the outfit. Grid taps go
 * through addMyAvatar and removeMyAvatar, which edit myAvatarListData while
 * originalMyAvatarListData keeps the server's last worn state for reverting; updateMyAvatar then
 * re-applies every item's attachments to the skeleton. initGdxView builds the GL view only once
 * the downloaded Spine files match their saved lengths; otherwise DownloadCheckHandler polls
 * DownloadManager every second until a broadcast reports completion. create() and render() run on
 * the GL thread and post list edits and snapshot saving back to handler. Leaving the screen or
 * switching from closet to shop posts the worn list, which also flags a frame capture that is
 * composited and handed to MainActivity for upload.
 */
package com.britevia.amazer.ui.fragment.shop

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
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
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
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
import com.bumptech.glide.Glide
import com.britevia.amazer.common.AnalyticsHelper
import com.britevia.amazer.common.CoinTextFormatter
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.common.GridSpacingDecoration
import com.britevia.amazer.common.behavior.QuickHideBehavior
import com.britevia.amazer.data.AmazerDbManager
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.network.ApiClient
import com.britevia.amazer.ui.BuyDiaCoinActivity
import com.britevia.amazer.ui.MainActivity
import com.britevia.amazer.ui.fragment.home2.ApiRequestFragment
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadData
import com.britevia.amazer.ui.fragment.home2.data.SpineDownloadStatus
import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType
import com.britevia.amazer.ui.fragment.shop.data.AvatarShopCategoryInfo
import com.britevia.amazer.ui.fragment.shop.data.AvatarShopItemInfo
import com.britevia.amazer.ui.fragment.shop.data.PriceType
import com.britevia.amazer.ui.fragment.shop.data.ShopCategoryIdx
import com.britevia.amazer.ui.fragment.shop.data.ShopCategoryInfo
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo
import com.britevia.amazer.AppGlobals
import com.britevia.amazer.R
import com.britevia.amazer.ui.fragment.home2.ApiRequestFragment.ApiCallback
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import dialogs.InfoDialog
import app.feed2.FeedFragment
import app.feed2.FeedHomeFragment
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import java.util.HashMap
import java.util.Random
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import com.esotericsoftware.spine.AnimationState
import com.esotericsoftware.spine.AnimationStateData
import com.esotericsoftware.spine.Skeleton
import com.esotericsoftware.spine.SkeletonJson
import com.esotericsoftware.spine.SkeletonRenderer
import com.esotericsoftware.spine.SkeletonRendererDebug
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as its own libGDX ApplicationListener and InputProcessor, so the GL view made by
 * initializeForView drives create(), resize(), render() and dispose() here. It is also the
 * QuickHideBehavior listener that moves the buy bar with the bottom tab. The requestAPI,
 * getJsonData, mRestrulApiService, mAvailableContext, handler, initializeForView and progress
 * dialog members it uses are inherited.
 */
class ShopHomeFragment2 : ApiRequestFragment(), View.OnClickListener, ApplicationListener, InputProcessor, QuickHideBehavior.RestartAnimationListener {

    /**
     * SHOP loads items with getAvatarShopItems and shows the buy bar for unowned previews;
     * INVENTORY loads getAvatarCategoryInventory. The mode name is also the key for the stored
     * background color and image, so each mode keeps its own background.
     */
    enum class Mode {
        SHOP, INVENTORY
    }

    private var text_download: TextView? = null
    private var isDownloadSpineData: Boolean = false

    /**
     * Starts in SHOP and changes only through setMode; it picks the item endpoint in getItemList
     * and decides whether prices are recounted after an outfit change.
     */
    private var mode: Mode = Mode.SHOP
    /**
     * Category whose items are shown; -1 until getCategoryList selects the first category. setMode
     * reloads with this value, so a mode switch before categories arrive requests category -1.
     */
    private var selectedCategoryIdx = -1
    /**
     * categoryListData and itemListData are the same list objects held by the adapters, so they
     * are cleared and refilled in place and followed by a notify call rather than replaced.
     */
    private var categoryListData = ArrayList<ShopCategoryInfo>()
    private var itemListData = ArrayList<ShopItemInfo>()
    /**
     * Outfit currently previewed on the skeleton, mixing owned items with unowned ones picked in
     * SHOP mode. addMyAvatar drops the first earlier item of the same type before appending, and
     * item order decides which attachment wins a shared slot.
     */
    internal var myAvatarListData = ArrayList<ShopItemInfo>()

    /**
     * Worn list as last read from or saved to the server, every entry marked own. The cancel paths
     * copy items back from it to undo unpaid previews; only getAvatarWear and a successful
     * postAvatarWear replace it.
     */
    private var originalMyAvatarListData = ArrayList<ShopItemInfo>()

    /**
     * Running sum of the item grid's vertical scroll deltas, clamped at 0; any positive value
     * shows the shadow under the header. Reset to 0 when another category is chosen.
     */
    private var scrollY = 0
    /**
     * Assigned inside the getAvailableActivity block of onCreateView; any use before that block
     * runs throws UninitializedPropertyAccessException.
     */
    lateinit var dbManager: AmazerDbManager

    /**
     * Set by the download-complete broadcast; once true, DownloadCheckHandler stops polling at its
     * next message.
     */
    private var mSpineDownloadComplete: Boolean = false

    /**
     * Only one buy-bar slide runs at a time: each start cancels and replaces the previous
     * animator.
     */
    private var mAnimator: ObjectAnimator? = null

    /**
     * Set by postAvatarWear and read on the GL thread in render(); the first frame drawn after it
     * is set is read back and saved as the avatar snapshot.
     */
    private var needCapture = false

    /**
     * Created the first time initGdxView finds the Spine files missing or incomplete and reused
     * afterwards, so it keeps the download id it was built with.
     */
    private var downloadCheckHandler: DownloadCheckHandler? = null
    private var downloadManager: DownloadManager? = null

    /**
     * libGDX and Spine objects built in create() on the GL thread. They stay null until then, so
     * the ?. calls in render(), defaultAttachment() and loadAttachment() do nothing before
     * create() has run.
     */
    var batch: PolygonSpriteBatch? = null
    var atlas: TextureAtlas? = null
    var camera: OrthographicCamera? = null
    var renderer: SkeletonRenderer? = null
    var state: AnimationState? = null
    var skeleton: Skeleton? = null
    var debugRenderer: SkeletonRendererDebug? = null
    /**
     * Class name of the last fragment passed to replaceFragment, which is also that fragment's
     * tag.
     */
    var lastFragmentName: String? = null
    var needAvatarSnapshot = false
    /**
     * Called by libGDX on the GL thread once the view from initializeForView is ready. It reads
     * the atlas and skeleton JSON from the absolute paths in spineDownloadData, which initGdxView
     * fills and checks before building the view. It then fits the skeleton into a 219 by 250 dp
     * box, sets up crossfades between the idle animations and queues a random idle sequence.
     */
    override fun create() {
        camera = OrthographicCamera()
        batch = PolygonSpriteBatch()
        renderer = SkeletonRenderer()
        renderer?.setPremultipliedAlpha(true)
        debugRenderer = SkeletonRendererDebug()
        debugRenderer?.setBoundingBoxes(true)
        debugRenderer?.setRegionAttachments(false)

        // libGDX loads the atlas page images relative to the atlas file's folder.
        atlas = TextureAtlas(Gdx.files.getFileHandle(spineDownloadData?.atlasFilePath, Files.FileType.Absolute))

        val loader = SkeletonJson(atlas)

        // The skeleton's stated width and height are multiplied by this same scale below to get
        // the drawn size.
        loader.setScale(.6f)

        val skeletonData = loader.readSkeletonData(Gdx.files.getFileHandle(spineDownloadData?.jsonFilePath, Files.FileType.Absolute))

        val gdx_width = skeletonData.getWidth() * loader.getScale()
        val gdx_height = skeletonData.getHeight() * loader.getScale()

        // Target box in pixels; drawing coordinates are pixels because resize() sizes the camera
        // to the surface.
        val screen_width = CommonUtils.dpToPx(mAvailableContext, 219.0).toFloat()
        val screen_height = CommonUtils.dpToPx(mAvailableContext, 250.0).toFloat()

        // Fits the scaled skeleton inside the box keeping its aspect: the first branch reduces to
        // screen_width / gdx_width when the skeleton is relatively wider, the second to
        // screen_height / gdx_height. Example: a 400 by 200 skeleton in a 438 by 500 box compares
        // 2.0 with 0.876, takes the first branch and gives 200*438/400/200 = 1.095.
        var ratio = if (gdx_width / gdx_height > screen_width / screen_height) {
            gdx_height * screen_width / gdx_width / gdx_height
        } else {
            gdx_width * screen_height / gdx_height / gdx_width
        }
        // The factor stored in AppPrefs then scales the fitted size; a factor of 1 leaves the fit
        // unchanged.
        ratio *= AppGlobals.AppPrefs.getAvatarRatio(mAvailableContext)

        skeleton = Skeleton(skeletonData)
        skeleton?.setScale(ratio, ratio)
        // Puts the skeleton origin at the box's horizontal centre and 5% of its height above the
        // bottom, in the y-up coordinates that resize() sets.
        skeleton?.setPosition(screen_width / 2, screen_height * 0.05f)
        // Attachments set later by slot and name are looked up in this skin and then in the
        // default skin.
        skeleton?.setSkin("cham")

        val stateData = AnimationStateData(skeletonData)

        // Crossfades of 0.8 between each pair of the three idle animations. If one call throws,
        // the catch swallows it and the mixes after that call are not set.
        try {
            stateData.setMix("basic", "basic2", 0.8f)
            stateData.setMix("basic", "basic3", 0.8f)
            stateData.setMix("basic2", "basic3", 0.8f)
            stateData.setMix("basic3", "basic2", 0.8f)
            stateData.setMix("basic2", "basic", 0.8f)
            stateData.setMix("basic3", "basic", 0.8f)
        } catch (e: java.lang.Exception) {}

        state = AnimationState(stateData)
        // Slows every track to 0.8 of normal speed.
        state?.setTimeScale(0.8f)


        val rand = Random()
        // Track 0 starts looping "basic"; the entries queued below follow in order on the same
        // track.
        state?.setAnimation(0, "basic", true)

        val minRandom = 10
        val maxRandom = 20
        // nextInt(10) + 10 yields 10 to 19 rounds; each round queues one alternate idle and one
        // return to "basic".
        val randomCount = rand.nextInt(maxRandom - minRandom) + minRandom // 랜덤 회수
        for (index in 0 until randomCount) {
            // rand.nextInt(100) + 1 is 1 to 100, so "basic3" and "basic2" are each picked in 50 of
            // the 100 cases.
            val ani = if ((rand.nextInt(100) + 1) % 2 == 0) "basic3" else "basic2"
            // Each queued entry loops and gets a delay of 3, 4 or 5. The last entry queued is a
            // looping "basic", so once the queue is used up the avatar stays on "basic".
            state?.addAnimation(0, ani, true, (rand.nextInt(3) + 3).toFloat()) // 중간에 섞여들어갈 애니메이션
            state?.addAnimation(0, "basic", true, (rand.nextInt(3) + 3).toFloat())
        }

        // Sends the GL view's input to the InputProcessor methods below, which all return false
        // and so handle no event.
        Gdx.input.setInputProcessor(this)

        // The skeleton exists only from here on. Earlier updateMyAvatar calls still fix up the
        // worn list but skip the skeleton, so the worn items are first applied in the task posted
        // here, on the same thread as the item taps.
        handler.post { updateMyAvatar() }
    }



    /**
     * setToOrtho(false) sizes the camera to the current surface width and height with y pointing
     * up and the origin at the bottom left, matching the pixel positions set in create().
     */
    override fun resize(width: Int, height: Int) {
        camera?.setToOrtho(false)
    }

    /**
     * Runs on the GL thread every frame: advances the animation by the frame time, clears to
     * transparent, poses and draws the skeleton, then takes the snapshot if one was requested.
     */
    override fun render() {
        val dT = Gdx.graphics.deltaTime

        state?.update(dT)

        Color.parseColor("#6306d9")
        // An alpha 0 clear, with the RGBA surface set up in initGdxView, lets the showroom
        // background behind the view show around the avatar.
        Gdx.gl.glClearColor(
            0.0f, 0.0f, 0.0f, 0.0f
        )
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT)
        // apply() poses the bones from the animation state and updateWorldTransform() then
        // computes their world positions; both must run before the batch draws the frame.
        state?.apply(skeleton)
        skeleton?.updateWorldTransform()
        camera?.update()
        batch?.projectionMatrix?.set(camera?.combined)

        batch?.begin()
        renderer?.draw(batch, skeleton)
        batch?.end()

        // The flag is cleared before the read, so each request yields one capture. Reading the
        // framebuffer needs the GL context, so it happens here and only the file work is posted to
        // handler.
        if (needCapture) {
            needCapture = false
            // Reads the whole surface, not only the 219 by 250 dp box; saveSpineImage disposes the
            // pixmap.
            val screenPixmap = ScreenUtils.getFrameBufferPixmap(0, 0, Gdx.graphics.width, Gdx.graphics.height)
            handler.post {
                saveSpineImage(screenPixmap)
            }
        }
    }

    /**
     * Runs on handler's thread with a pixmap read in render(). It writes the raw frame to a
     * temporary PNG, decodes it back, scales it with CommonUtils.scaleBitmap and draws it at the
     * top left of a 400 by 400 bitmap filled with a background color, then saves that second PNG
     * and passes its path to MainActivity.uploadAvatarImage.
     */
    private fun saveSpineImage(screenPixmap: Pixmap?) {
        try {
            val file = File(mAvailableContext.getExternalFilesDir(null), "screenshot_"+ System.currentTimeMillis() +".png")
            try {
                // Compression -1 is the default level; flipY true turns the bottom-up GL rows into
                // the top-down order of the image file.
                PixmapIO.writePNG(FileHandle(file), screenPixmap, -1, true)
            } finally {
                screenPixmap?.dispose()
            }

            // Uses the color stored for INVENTORY whichever mode is showing.
            val bgColor = AppGlobals.AppPrefs.getAvatarShopBgColor(mAvailableContext, Mode.INVENTORY.name)

            var lastImage = BitmapFactory.decodeFile(file.absolutePath)
            lastImage = CommonUtils.scaleBitmap(lastImage, 400)

            val finalbitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(finalbitmap)

            // Draw the background color
            canvas.drawColor(bgColor)

            val paint = Paint()
            // SRC_OVER keeps the color fill wherever the capture is transparent, which is
            // everywhere but the avatar because render() clears to alpha 0.
            paint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.SRC_OVER))
            canvas.drawBitmap(lastImage, Matrix(), paint)

            val file2 = File(mAvailableContext.getExternalFilesDir(null), "screenshotfinal_"+ System.currentTimeMillis() +".png")
            // Only a composite that was saved, in a MainActivity context, is uploaded.
            if (CommonUtils.saveBitmap(finalbitmap, file2.absolutePath)) {
                if (mAvailableContext != null && mAvailableContext is MainActivity) {
                    (mAvailableContext as MainActivity).uploadAvatarImage(file2.absolutePath, false)
                }
            }
            // The intermediate capture is deleted here. The composited file's path is handed to
            // MainActivity, which deletes it once the upload ends. Any exception in this method
            // abandons the snapshot silently.
            file.delete()
        } catch (e: Exception) {
        }
    }


    override fun pause() {

    }

    override fun resume() {

    }

    /**
     * Called by libGDX when the GL view is torn down; frees the atlas textures and the batch.
     */
    override fun dispose() {
        atlas?.dispose()
        batch?.dispose()
    }

    /**
     * Every InputProcessor callback returns false, so the GL view handles no key, touch, mouse or
     * scroll event.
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

    override fun touchDown(screenX: Int, screenY: Int, pointer: Int, button: Int): Boolean {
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

    /**
     * Registered in onCreateView and unregistered in onDestroyView on the app-local broadcast
     * manager. A cash refresh re-reads the wallet; a finished Spine download stops the polling
     * handler through mSpineDownloadComplete and retries building the GL view.
     */
    private val mReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if ("com.britevia.amazer.ACTION_CASH_REFRESH" == intent.action) {
                getMyCoin()
            } else if ("com.britevia.amazer.ACTION_SPINE_DOWNLOAD_COMPLETE" == intent.action) {
                mSpineDownloadComplete = true
                initGdxView()
            }
        }
    }

    /**
     * Inflated once and kept for the fragment's life, so the views found from it survive view
     * recreation.
     */
    private var mRootView: View? = null
    private var mFragmentManager: FragmentManager? = null

    // view
    private var imgBg: ImageView? = null
    private var layoutColorBg: ConstraintLayout? = null
    private var ivShadow: ImageView? = null
    private var layoutBuy: ConstraintLayout? = null
    private var categoryAdapter: ShopCategoryAdapter? = null
    private var itemAdapter: ShopItemAdapter? = null
    private var textCoin: TextView? = null
    private var textDia: TextView? = null
    private var buyTextDia: TextView? = null
    private var buyTextCoin: TextView? = null
    /**
     * Last wallet read by getMyCoin or returned by a purchase; while it is null the buy button
     * skips the balance checks.
     */
    private var myWalletInfo: UserWalletInfo? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated root is kept and reused when the view is recreated. Listeners, adapters and
        // the receiver below are set up again on each call; the item list's spacing and scroll
        // listener stay on the kept list, so they are added only to a new root.
        val newRoot = mRootView == null
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_shop_home2, container, false)
        }
        // Cleared so a DownloadCheckHandler running for this view keeps rescheduling itself.
        mExit = false
        // Child fragments added by replaceFragment and popped by popFragment and
        // startAlreadyFragment live in this manager.
        mFragmentManager = childFragmentManager

        // Each listed view sends its clicks to onClick; an id not found in the layout yields null
        // and gets no listener.
        for (id in listOf(
            R.id.button_top, R.id.button_init, R.id.button_shop_closet, R.id.button_buy_cancel,
            R.id.button_buy_close, R.id.button_bg_color_close, R.id.button_buy, R.id.layout_buy,
            R.id.layout_coin, R.id.layout_dia
        )) {
            mRootView?.findViewById<View>(id)?.setOnClickListener(this)
        }
        layoutBuy = mRootView?.findViewById(R.id.layout_buy)
        textCoin = mRootView?.findViewById(R.id.text_coin)
        textDia = mRootView?.findViewById(R.id.text_dia)
        buyTextCoin = mRootView?.findViewById(R.id.buy_text_coin)
        buyTextDia = mRootView?.findViewById(R.id.buy_text_dia)
        layoutColorBg = mRootView?.findViewById(R.id.layout_bg_color)
        // Unlike the other lookups this cast has no ?., so the layout must contain img_bg.
        imgBg = mRootView?.findViewById<View>(R.id.img_bg) as ImageView
        ivShadow = mRootView?.findViewById(R.id.iv_shadow)

        FragmentManager.enableDebugLogging(true)

        // Setup that uses mAvailableContext lives in this block, including dbManager, which the
        // item and wear code needs.
        getAvailableActivity {
            // Registers this fragment with MainActivity's bottom behavior so onRestartAnimation
            // runs as the bottom tab hides and shows; onDestroyView removes it again.
            addBehaviorListener(this)

            dbManager = AmazerDbManager.createInstnace(mAvailableContext)
            downloadManager = mAvailableContext?.getSystemService(Context.DOWNLOAD_SERVICE) as? DownloadManager

            // 배경색 셋팅
            val color = AppGlobals.AppPrefs.getAvatarShopBgColor(mAvailableContext, Mode.SHOP.name)
            // Applies the SHOP background here; setMode applies the stored background of whichever
            // mode it switches to.
            imgBg?.setBackgroundColor(color)

            // 배경이미지 url 세팅
            val bgImageUrl = AppGlobals.AppPrefs.getAvatarShopBgUrl(mAvailableContext, Mode.SHOP.name)
            if (!bgImageUrl.isNullOrEmpty()) {
                imgBg?.let { Glide.with(mAvailableContext).load(bgImageUrl).into(it) }
            }

            // 카테고리 리스트
            val recyclerViewCategory = mRootView?.findViewById<View>(R.id.list_tab) as RecyclerView
            recyclerViewCategory.setHasFixedSize(true)
            recyclerViewCategory.layoutManager = LinearLayoutManager(mAvailableContext, RecyclerView.HORIZONTAL, false)
            // The adapter holds categoryListData itself, so the clear and addAll in
            // getCategoryList appear after notifyDataSetChanged.
            categoryAdapter = ShopCategoryAdapter(mAvailableContext!!, categoryListData)
            categoryAdapter!!.setListener(object : ShopCategoryAdapter.OnCategoryClickListener {
                override fun onCategorySelected(position: Int, info: ShopCategoryInfo?) {
                    // Tapping the already selected category does nothing. Otherwise exactly one
                    // category is flagged by comparing idx, the scroll shadow is reset, the grid
                    // is reloaded for the new category and the bottom menu and buy bar return to
                    // their shown positions.
                    info?.let { selectedInfo ->
                        if (!selectedInfo.isSelected) {
                            categoryListData.forEach {
                                it.isSelected = (it.idx == selectedInfo.idx)
                            }

                            categoryAdapter?.notifyDataSetChanged()
                            scrollY = 0
                            ivShadow?.alpha = 0f

                            // getItemList also stores this idx in selectedCategoryIdx, which
                            // setMode reuses.
                            getItemList(selectedInfo.idx.idx())

                            mAvailableContext?.let { context ->
                                if (context is MainActivity) {
                                    context.resetBottomMenu()
                                    isBottomTabShow = true
                                    layoutBuy?.translationY = 0f
                                }
                            }
                        }
                    }
                }
            })
            recyclerViewCategory.adapter = categoryAdapter

            // 아이템 리스트
            val recyclerViewItem = mRootView?.findViewById<View>(R.id.list) as RecyclerView
            recyclerViewItem.setHasFixedSize(true)
            // Four columns; the spacing decoration is given the same column count.
            recyclerViewItem.layoutManager = GridLayoutManager(mAvailableContext, 4)
            val spacingInDp = 5
            val spacingInPixels: Int = CommonUtils.dpToPx(mAvailableContext, spacingInDp.toDouble())
            if (newRoot) recyclerViewItem.addItemDecoration(GridSpacingDecoration(spacingInPixels, 4))
            itemAdapter = ShopItemAdapter(mAvailableContext!!, itemListData)
            itemAdapter!!.setListener(object : ShopItemAdapter.OnItemClickListener {
                override fun onItemSelected(position: Int, item: ShopItemInfo?) {
                    // Null items are ignored, and an unavailable item only shows an info dialog
                    // and changes nothing.
                    if (item == null) {
                        return
                    }

                    if (!item.available) {
                        val infoDialog = InfoDialog().setContent(getString(R.string.app_name), getString(R.string.shop_not_available_item_desc), true)
                        infoDialog.show(childFragmentManager, "dialog_info")
                        return
                    }

                    // Types whose index() is above 1000 take this clear-slot path instead of being
                    // worn; its branches cover the nothing_* placeholders that getItemList puts
                    // first in some categories. The path ends with a redraw and, in SHOP, a price
                    // recount, and never marks the tapped entry selected.
                    if (item.type.index() > 1000) {
                        when (item.type) {
                            AvatarItemType.nothing_face_acc -> {
                                removeMyAvatar(AvatarItemType.face_acc)
                            }

                            AvatarItemType.nothing_onepiece -> {
                                // Choosing no one-piece wears the default tbody; addMyAvatar then
                                // removes the one-piece and adds the default pants if none are
                                // worn. pantsInfo holds that tbody item, and the !! throws if the
                                // db has no default tbody.
                                val pantsInfo = dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)
                                addMyAvatar(pantsInfo!!)
                            }

                            AvatarItemType.nothing_foot_acc -> {
                                removeMyAvatar(AvatarItemType.foot_acc)
                            }

                            // Clears hair, neck and ear accessories and the wing, then puts back
                            // the default cheek if the db has one, or removes the cheek too.
                            AvatarItemType.nothing_acc -> {
                                removeMyAvatar(AvatarItemType.hair_acc)
                                removeMyAvatar(AvatarItemType.neck_acc)
                                removeMyAvatar(AvatarItemType.ear_acc)
                                removeMyAvatar(AvatarItemType.wing)

                                // This addMyAvatar call has isUpdate true, so the avatar is
                                // redrawn here as well as after the when block.
                                val cheekInfo = dbManager.getAvatarShopItemDefault(AvatarItemType.cheek)
                                if (cheekInfo != null) {
                                    addMyAvatar(cheekInfo)
                                } else {
                                    removeMyAvatar(AvatarItemType.cheek)
                                }
                            }

                            AvatarItemType.nothing_rod -> {
                                removeMyAvatar(AvatarItemType.rod)
                            }

                            else -> { }
                        }

                        if (mode == Mode.SHOP) {
                            showBuyLayout();
                        }
                        updateMyAvatar()
                        return
                    }

                    // A tap on an item already selected changes nothing; a worn item is replaced
                    // by choosing another item of its type or a nothing entry.
                    if (!item.isSelected) {
                        item.isSelected = true
                        itemAdapter?.notifyItemChanged(position)

                        // addMyAvatar deselects the grid entry of whatever it replaces, adds this
                        // grid object itself to myAvatarListData and redraws.
                        addMyAvatar(item)
                    }
                }
            })
            recyclerViewItem.adapter = itemAdapter
            if (newRoot) recyclerViewItem.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // Example: scrolling down 120 px then up 200 px gives 120 and then -80, which
                    // is clamped to 0 and hides the shadow.
                    scrollY += dy
                    if (scrollY <= 0) {
                        scrollY = 0

                        ivShadow?.alpha = 0f
                    } else {
                        ivShadow?.alpha = 1f
                    }
                }
            })

            initBgColorList()

            // 쇼룸 높이를 화면 너비 비율(290/360)로 맞춤
            val layoutShowroom = mRootView?.findViewById<ConstraintLayout>(R.id.layout_showroom)
            val showroomParams = layoutShowroom?.layoutParams as ConstraintLayout.LayoutParams
            // Example: a 1080 px wide screen gives 1080 * 290 / 360 = 870 px; the multiply comes
            // first, so integer division loses little.
            showroomParams.height = CommonUtils.getScreenWidth(mAvailableContext) * 290 / 360
            layoutShowroom?.layoutParams = showroomParams

            // Listens for both actions mReceiver handles; registering on every onCreateView
            // matches the unregister in every onDestroyView.
            val filter = IntentFilter("com.britevia.amazer.ACTION_CASH_REFRESH")
            filter.addAction("com.britevia.amazer.ACTION_SPINE_DOWNLOAD_COMPLETE")
            LocalBroadcastManager.getInstance(mAvailableContext)
                .registerReceiver(mReceiver, filter)

            // first 모드셋팅
            startAlreadyFragment()
        }

        return mRootView
    }

    /**
     * Pops any child fragments, then starts three independent requests: the worn list, whose reply
     * calls initGdxView, the categories, whose reply loads the first category's items, and the
     * wallet. They finish in any order, so grid items are marked selected from whatever
     * myAvatarListData holds when the item reply arrives.
     */
    fun startAlreadyFragment() {
        if (mAvailableContext == null) {
            return
        }

        try {
            // POP_BACK_STACK_INCLUSIVE with a null name pops every entry; a failure here is
            // ignored so loading still goes ahead.
            if ((mFragmentManager?.backStackEntryCount ?: 0) > 0) {
                mFragmentManager?.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
        } catch (e: Exception) {
        }

        // getAvatarWear clears both worn lists before sending, so they stay empty until its reply.
        getAvatarWear()
        getCategoryList()
        getMyCoin()
    }

    /**
     * Returns true when it pops a child fragment; with one entry or none it pops nothing and
     * returns false, leaving back handling to the caller. When exactly two entries existed, one
     * remains after the pop and the bottom menu is reset.
     */
    fun popFragment(): Boolean {
        val fragmentManager = mFragmentManager ?: return false

        val count = fragmentManager.backStackEntryCount
        if (count > 1) {
            fragmentManager.popBackStack()
            if (count == 2 && getLifecycleActivity() is MainActivity) {
                (getLifecycleActivity() as MainActivity).resetBottomMenu()
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Shows fragment in layout_idol_home and pushes the change on the child back stack, tagged
     * with its class name. commitAllowingStateLoss lets this run even after the state has been
     * saved, at the cost of the change possibly being lost on restore.
     */
    @JvmOverloads
    fun replaceFragment(fragment: Fragment, animation: Boolean = true) {
        if (fragment is FeedHomeFragment || fragment is FeedFragment) {
        }

        lastFragmentName = fragment.javaClass.name
        val ft: FragmentTransaction? = mFragmentManager?.beginTransaction()
        ft?.replace(R.id.layout_idol_home, fragment, fragment.javaClass.name)
        ft?.addToBackStack(null)
        ft?.commitAllowingStateLoss()
    }

    /**
     * Orders items by ascending type.layerIndex(), with equal layers comparing as 0.
     */
    private val layerIndexComparator = Comparator<ShopItemInfo> { i1, i2 ->
        if (i1.type.layerIndex() > i2.type.layerIndex()) {
            1
        } else if (i1.type.layerIndex() == i2.type.layerIndex()) {
            0
        } else {
            -1
        }
    }

    /**
     * Does nothing when already in newMode. Otherwise it swaps the title and closet icon, loads
     * the new mode's saved background, hides the color picker, resets the bottom menu and reloads
     * the current category from the new mode's endpoint; that reload also re-marks the worn items
     * in the grid.
     */
    private fun setMode(newMode: Mode) {
        if (newMode == mode) {
            return
        }

        mode = newMode
        val titleView = mRootView?.findViewById<TextView>(R.id.text_title)
        val closetView = mRootView?.findViewById<AppCompatImageButton>(R.id.button_shop_closet)
        when (mode) {
            Mode.SHOP -> {
                titleView?.setText(R.string.shop_title)
                closetView?.setImageResource(R.drawable.icon_closet)
            }

            Mode.INVENTORY -> {
                titleView?.setText(R.string.inventory_title)
                closetView?.setImageResource(R.drawable.icon_shop)
            }
        }

        // 배경색 셋팅
        val color = AppGlobals.AppPrefs.getAvatarShopBgColor(mAvailableContext, mode.name)
        imgBg?.setBackgroundColor(color)
        // Clears the previous mode's image first, so a mode with no saved URL shows only its
        // color.
        imgBg?.setImageBitmap(null)

        // 배경이미지 url 세팅
        val bgImageUrl = AppGlobals.AppPrefs.getAvatarShopBgUrl(mAvailableContext, mode.name)
        if (!bgImageUrl.isNullOrEmpty()) {
            imgBg?.let { Glide.with(mAvailableContext).load(bgImageUrl).into(it) }
        }

        layoutColorBg?.visibility = View.GONE

        mAvailableContext?.let { context ->
            if (context is MainActivity) {
                context.resetBottomMenu()
                isBottomTabShow = true
            }
        }

        getItemList(selectedCategoryIdx)
    }

    private fun getCategoryList() {
        val call: Call<AvatarShopCategoryInfo> =
            ApiClient.getInstance(getLifecycleActivity()).api.getAvatarCategories()
        call.enqueue(object : Callback<AvatarShopCategoryInfo> {
            override fun onResponse(
                call: Call<AvatarShopCategoryInfo>,
                response: Response<AvatarShopCategoryInfo>
            ) {
                // Only a 200 reply with a data list replaces the categories; other replies and
                // failures leave the old list as it is.
                if (response.isSuccessful && response.code() == 200) {
                    response.body()?.data?.let {
                        categoryListData.clear()
                        categoryListData.addAll(it)

                        // With at least one category the first is selected and its items
                        // requested; an empty list leaves selectedCategoryIdx and the grid
                        // unchanged.
                        if (it.size > 0) {
                            categoryListData[0].isSelected = true
                            selectedCategoryIdx = categoryListData[0].idx.idx()
                            getItemList(selectedCategoryIdx)
                        }

                        categoryAdapter?.notifyDataSetChanged()
                    }
                }
            }

            override fun onFailure(call: Call<AvatarShopCategoryInfo>, t: Throwable) {}
        })
    }

    /**
     * Clears the grid at once and shows a progress dialog, which is dismissed on every reply,
     * successful or not, and on failure. idx is stored in selectedCategoryIdx first, so setMode
     * and later reloads use it.
     */
    private fun getItemList(idx: Int) {
        if (idx != selectedCategoryIdx) {
            selectedCategoryIdx = idx
        }

        itemListData.clear()
        itemAdapter?.notifyDataSetChanged()

        showProgressDialog()

        // The endpoint follows mode at call time; an earlier request still pending is not
        // cancelled, so each reply refills the grid as it arrives.
        val call = when (mode) {
            Mode.SHOP -> ApiClient.getInstance(getLifecycleActivity()).api.getAvatarShopItems(idx)
            else -> ApiClient.getInstance(getLifecycleActivity()).api.getAvatarCategoryInventory(idx)
        }
        call.enqueue(object : Callback<AvatarShopItemInfo> {
            override fun onResponse(
                call: Call<AvatarShopItemInfo>,
                response: Response<AvatarShopItemInfo>
            ) {
                if (response.isSuccessful && response.code() == 200) {
                    response.body()?.data?.let {

                        itemListData.clear()
                        itemListData.addAll(it)

                        // Checks each grid item whose idx matches a worn item, so the grid shows
                        // the current outfit; other items keep the isSelected value that came with
                        // the reply.
                        for (item in it) {
                            for (wornItem in myAvatarListData) {
                                // 현재 선택하고 있는거랑 구매한거랑 같음
                                if (item.idx == wornItem.idx) {
                                    item.isSelected = true
                                    break;
                                }
                            }
                        }

                        // Five categories get a placeholder at position 0 whose type is the
                        // matching nothing_* value, handled by the clear-slot path of the item
                        // listener. Each placeholder is a fresh ShopItemInfo with only type and
                        // thumbnail set.
                        if (idx == ShopCategoryIdx.face_acc.idx()) {
                            val infoNone = ShopItemInfo()
                            infoNone.type = AvatarItemType.nothing_face_acc
                            infoNone.thumbnail =
                                "https://cdn.shop.example/avatar/default/none.png"
                            itemListData.add(0, infoNone)
                        } else if (idx == ShopCategoryIdx.onepiece.idx()) {
                            val infoNone = ShopItemInfo()
                            infoNone.type = AvatarItemType.nothing_onepiece
                            infoNone.thumbnail =
                                "https://cdn.shop.example/avatar/default/none.png"
                            itemListData.add(0, infoNone)
                        } else if (idx == ShopCategoryIdx.foot_acc.idx()) {
                            val infoNone = ShopItemInfo()
                            infoNone.type = AvatarItemType.nothing_foot_acc
                            infoNone.thumbnail =
                                "https://cdn.shop.example/avatar/default/none.png"
                            itemListData.add(0, infoNone)
                        } else if (idx == ShopCategoryIdx.acc.idx()) {
                            val infoNone = ShopItemInfo()
                            infoNone.type = AvatarItemType.nothing_acc
                            infoNone.thumbnail =
                                "https://cdn.shop.example/avatar/default/none.png"
                            itemListData.add(0, infoNone)
                        } else if (idx == ShopCategoryIdx.rod.idx()) {
                            val infoNone = ShopItemInfo()
                            infoNone.type = AvatarItemType.nothing_rod
                            infoNone.thumbnail =
                                "https://cdn.shop.example/avatar/default/none.png"
                            itemListData.add(0, infoNone)
                        }

                        itemAdapter?.notifyDataSetChanged()
                    }
                }
                dismissProgressDialog()
            }

            // On failure the grid stays empty, as it was cleared before the call.
            override fun onFailure(call: Call<AvatarShopItemInfo>, t: Throwable) {
                dismissProgressDialog()
            }
        })
    }

    // 빠진 기본 파츠(몸, 눈, 머리, 상의, 하의, 발 악세사리)는 디폴트 아이템으로 채움
    private fun checkDefaultMyAvatar() {
        // Slots: 0 body, 1 eye, 2 hair, 3 tbody, 4 pants, 5 foot_acc. A one-piece counts for both
        // 3 and 4, so no default top or pants are added under it. Example: a list holding only a
        // one-piece and a hair item gains the default body, eye and foot_acc, in that order. A
        // type with no default in the db stays missing.
        val chks = BooleanArray(6) { false }

        myAvatarListData.forEach {
            when (it.type) {
                AvatarItemType.tbody -> chks[3] = true
                AvatarItemType.pants -> chks[4] = true
                AvatarItemType.onepiece -> {
                    chks[3] = true
                    chks[4] = true
                }
                AvatarItemType.body -> chks[0] = true
                AvatarItemType.eye -> chks[1] = true
                AvatarItemType.hair -> chks[2] = true
                AvatarItemType.foot_acc -> chks[5] = true
                else -> { }
            }
        }

        if (!chks[0]) {
            val body = dbManager.getAvatarShopItemDefault(AvatarItemType.body)
            body?.let { myAvatarListData.add(it) }
        }
        if (!chks[1]) {
            val eye = dbManager.getAvatarShopItemDefault(AvatarItemType.eye)
            eye?.let { myAvatarListData.add(it) }
        }
        if (!chks[2]) {
            val hair = dbManager.getAvatarShopItemDefault(AvatarItemType.hair)
            hair?.let { myAvatarListData.add(it) }
        }
        if (!chks[3]) {
            val tbody = dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)
            tbody?.let { myAvatarListData.add(it) }
        }
        if (!chks[4]) {
            val pants = dbManager.getAvatarShopItemDefault(AvatarItemType.pants)
            pants?.let { myAvatarListData.add(it) }
        }
        if (!chks[5]) {
            val foot_acc = dbManager.getAvatarShopItemDefault(AvatarItemType.foot_acc)
            foot_acc?.let { myAvatarListData.add(it) }
        }
    }

    /**
     * Rebuilds the skeleton's look: optional slots are emptied, missing base parts are filled with
     * defaults and every worn item's attachments are applied in list order, so an item later in
     * the list wins any slot it shares with an earlier one. Before create() has built the
     * skeleton, only the list repair takes effect.
     */
    private fun updateMyAvatar() {
        defaultAttachment()
        checkDefaultMyAvatar()

        myAvatarListData.forEach { item ->
            if (item?.type == AvatarItemType.onepiece) {
                loadAttachment("T body", null)
                loadAttachment("pants", null)
            }
            setSpineAttachment(item)
        }
    }

    /**
     * Empties the optional slots and puts back the plain "mouth" attachment, so items no longer
     * worn leave nothing behind; base-part slots are left for the items applied after this to
     * overwrite.
     */
    private fun defaultAttachment() {
        skeleton?.let {
            it.setAttachment("face acc", null)
            it.setAttachment("mouth", "mouth")
            it.setAttachment("T L arm", null)
            it.setAttachment("T R arm", null)
            it.setAttachment("neck acc", null)
            it.setAttachment("foot acc", null)
            it.setAttachment("hair acc", null)
            it.setAttachment("wing", null)
            it.setAttachment("ear acc", null)
            it.setAttachment("rod", null)
        }
    }

    private fun addMyAvatar(addInfo: ShopItemInfo) {
        addMyAvatar(addInfo, true)
    }

    /**
     * Wears addInfo in place of any item of the same type, first settling the top, pants and
     * one-piece conflict: a top or pants removes a worn one-piece and adds the missing other half
     * from the db defaults, while a one-piece removes the top and the pants. Each removed item is
     * also deselected in the grid. With isUpdate false the caller must recount prices and redraw
     * itself.
     */
    private fun addMyAvatar(addInfo: ShopItemInfo, isUpdate: Boolean) {
        when (addInfo.type) {
            AvatarItemType.tbody -> {
                var onepieceIdx = -1
                var pantsIdx = -1
                myAvatarListData.forEachIndexed { index, shopItemInfo ->
                    when (shopItemInfo.type) {
                        AvatarItemType.pants -> pantsIdx = index
                        AvatarItemType.onepiece -> onepieceIdx = index
                        else -> {}
                    }
                }

                // pantsIdx was found before this removal; only whether it is -1 is used
                // afterwards, so the index shift does not matter.
                if (onepieceIdx != -1) {
                    unSelectedItemList(myAvatarListData[onepieceIdx].idx) // ui유지해주기, 러프하긴한데
                    myAvatarListData.removeAt(onepieceIdx)
                }

                if (pantsIdx == -1) {
                    dbManager.getAvatarShopItemDefault(AvatarItemType.pants)?.let { myAvatarListData.add(it) }
                }
            }

            AvatarItemType.pants -> {
                var onepieceIdx = -1
                var tbodyIdx = -1
                myAvatarListData.forEachIndexed { index, shopItemInfo ->
                    when (shopItemInfo.type) {
                        AvatarItemType.tbody -> tbodyIdx = index
                        AvatarItemType.onepiece -> onepieceIdx = index
                        else -> {}
                    }
                }

                if (onepieceIdx != -1) {
                    unSelectedItemList(myAvatarListData[onepieceIdx].idx) // ui유지해주기, 러프하긴한데
                    myAvatarListData.removeAt(onepieceIdx)
                }

                if (tbodyIdx == -1) {
                    dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)?.let { myAvatarListData.add(it) }
                }
            }

            // Example: [body, tbody, pants] plus a one-piece becomes [body, pants], then [body],
            // and after the same-type step below [body, one-piece].
            AvatarItemType.onepiece -> {
                var tbodyIdx = -1
                var pantsIdx = -1
                for (i in 0 until myAvatarListData.size) {
                    if (myAvatarListData[i].type == AvatarItemType.tbody) {
                        tbodyIdx = i
                        break
                    }
                }
                if (tbodyIdx != -1) {
                    unSelectedItemList(myAvatarListData[tbodyIdx].idx)
                    myAvatarListData.removeAt(tbodyIdx)
                }

                for (i in 0 until myAvatarListData.size) {
                    if (myAvatarListData[i].type == AvatarItemType.pants) {
                        pantsIdx = i
                        break
                    }
                }
                if (pantsIdx != -1) {
                    unSelectedItemList(myAvatarListData[pantsIdx].idx)
                    myAvatarListData.removeAt(pantsIdx)
                }
            }

            else -> { }
        }

        // Only the first worn item of the same type is replaced.
        var addedIdx = -1
        for (i in 0 until myAvatarListData.size) {
            if (myAvatarListData[i].type == addInfo.type) {
                addedIdx = i
                break
            }
        }

        if (addedIdx != -1) {
            unSelectedItemList(myAvatarListData[addedIdx].idx)
            myAvatarListData.removeAt(addedIdx)
        }

        // setSpineAttachment needs spine_key to find slots, so an item without one takes it from
        // the db record with the same idx. This writes into addInfo itself, which may be the
        // object shown in the grid.
        if (TextUtils.isEmpty(addInfo.spine_key)) {
            addInfo.spine_key = dbManager.getAvatarShopItemInfo(addInfo.idx).spine_key
        }
        myAvatarListData.add(addInfo)

        if (isUpdate) {
            if (mode == Mode.SHOP) {
                showBuyLayout()
            }
            updateMyAvatar()
        }
    }

    /**
     * Removes only the first worn item of type and deselects its grid entry; with no match nothing
     * happens. The skeleton is not redrawn here, so callers follow with updateMyAvatar.
     */
    private fun removeMyAvatar(type: AvatarItemType) {
        var removeInfoIdx = -1
        for (index in 0 until myAvatarListData.size) {
            if (myAvatarListData[index].type == type) {
                removeInfoIdx = index
                break
            }
        }

        if (removeInfoIdx != -1) {
            unSelectedItemList(myAvatarListData[removeInfoIdx].idx)
            myAvatarListData.removeAt(removeInfoIdx)
        }
    }

    /**
     * Clears the check on the first grid entry with this idx that is selected and redraws only
     * that row. Items of other categories are not in itemListData, so nothing changes for them.
     */
    private fun unSelectedItemList(idx: Int) {
        for (index in 0 until itemListData.size) {
            val shopItemInfo = itemListData[index]
            if (shopItemInfo.idx == idx && shopItemInfo.isSelected) {
                shopItemInfo.isSelected = false
                itemAdapter?.notifyItemChanged(index)
                break
            }
        }
    }

    /**
     * spine_key is a comma-separated list of attachment names, and the text before each name's
     * first underscore is the slot it goes in. Example: "eye_02, mouth_05" puts "eye_02" in slot
     * "eye" and "mouth_05" in slot "mouth". Names without an underscore are skipped; a null item
     * or an empty key changes nothing.
     */
    private fun setSpineAttachment(info: ShopItemInfo?) {
        info?.let {
            val spineKey = it.spine_key
            if (!TextUtils.isEmpty(spineKey)) {
                // Only a comma followed by exactly one space is normalized; other spacing leaves
                // spaces inside the names.
                val repSpineKey = spineKey?.replace(", ", ",")
                val keys = repSpineKey?.split(",")

                keys?.let { list ->
                    list.forEach { key ->
                        var slotName: String? = null
                        val spaceIndex = key.indexOf("_")
                        if (spaceIndex != -1) {
                            slotName = key.substring(0, spaceIndex)
                        }
                        if (slotName != null) {
                            loadAttachment(slotName, key)
                        }
                    }

                    // 머리카락 탄력받음 슬롯 없이 구성된 경우 슬롯 초기화 해줌
                    if (it.type == AvatarItemType.hair && list.size == 1) {
                        loadAttachment("hair a", null)
                    }
                }
            }
        }
    }

    /**
     * Sets one slot, ignoring a null slot name and a missing skeleton. Spine's setAttachment
     * throws for an unknown slot or attachment name; the slot is then emptied instead, and if that
     * also throws because the slot does not exist, the call is dropped.
     */
    private fun loadAttachment(slotName: String?, attachmentName: String?) {
        if (slotName == null) return

        skeleton?.let {
            try {
                it.setAttachment(slotName, attachmentName)
            } catch (e: Exception) {
                try {
                    it.setAttachment(slotName, null)
                } catch (e: Exception) { }
            }
        }
    }

    /**
     * Reads the wallet only while the root view, context and both balance labels exist, then
     * animates the diamond and cash labels to the new values. The reply must hold an object under
     * wallet inside its data; any other shape, and any failure, leaves the labels as they are.
     */
    fun getMyCoin() {
        if (mRootView == null || mAvailableContext == null || textCoin == null || textDia == null)
            return

        requestAPI(mRestrulApiService!!.api.getWallet(0, 1), object : ApiCallback {
            override fun onResponseSuccess(json: JsonObject) {
                val jsonElement: JsonElement? = getJsonData(json)
                if (jsonElement == null || !jsonElement.isJsonObject) {
                    return
                }

                val jsonObject = jsonElement.asJsonObject
                if (jsonObject == null || !jsonObject.has("wallet") || !jsonObject.get("wallet").isJsonObject) {
                    return
                }

                val fs = Gson()
                myWalletInfo =
                    fs.fromJson(jsonObject.get("wallet"), UserWalletInfo::class.java)
                if (myWalletInfo == null) {
                    return
                }

                if (myWalletInfo != null) {
                    try {
                        val diamond = myWalletInfo!!.diamond
                        if (textDia != null) {
                            CoinTextFormatter.animatePrice(textDia!!, diamond)
                        }

                        val cash = myWalletInfo!!.cash
                        if (textCoin != null) {
                            CoinTextFormatter.animatePrice(textCoin!!, cash)
                        }
                    } catch (e: java.lang.Exception) {
                    }
                }
            }

            override fun onResponseFail(code: Int, name: String, msg: String) {}
        })
    }

    /**
     * Buys one item and sets finished to true in both callbacks, so the loop in the buy handler
     * that waits on it can move to the next item. On success the balance after purchase, read from
     * wallet.after, replaces myWalletInfo; an analytics event with the item idx is logged either
     * way.
     */
    fun buyAvatarItem(idx: Int, finished: AtomicBoolean) {
        requestAPI(mRestrulApiService!!.api.buyAvatar(idx), object : ApiCallback {
            override fun onResponseFail(code: Int, name: String?, msg: String?) {
                mAvailableContext?.let { context ->
                    val bundle = Bundle()
                    bundle.putString("avatar_item_idx", idx.toString())
                    bundle.putString("item_idx", idx.toString())
                    AnalyticsHelper.getInstance(context).trackEvent("amz_avatar_native_buy_fail", bundle)
                }
                finished.set(true)
            }

            override fun onResponseSuccess(json: JsonObject?) {
                val jsonElement: JsonElement? = getJsonData(json)
                if (jsonElement != null && jsonElement.isJsonObject) {
                    val jsonObject = jsonElement.asJsonObject
                    if (jsonObject != null && jsonObject.has("wallet") && jsonObject.get("wallet").isJsonObject) {
                        val walletObject = jsonObject.get("wallet").asJsonObject
                        // 구매 후 지갑 잔액
                        if (walletObject.has("after") && walletObject.get("after").isJsonObject) {
                            val walletInfo = Gson().fromJson(walletObject.get("after"), UserWalletInfo::class.java)
                            if (walletInfo != null) {
                                myWalletInfo = walletInfo
                            }
                        }
                    }
                }

                mAvailableContext?.let { context ->
                    val bundle = Bundle()
                    bundle.putString("avatar_item_idx", idx.toString())
                    bundle.putString("item_idx", idx.toString())
                    AnalyticsHelper.getInstance(context).trackEvent("amz_avatar_native_buy_success", bundle)
                }
                finished.set(true)
            }
        })
    }

    /**
     * Sends the idx of every worn item to the server and flags a snapshot of the next frame; a
     * null or empty list sends nothing and takes no snapshot. On success both worn lists are
     * rebuilt from the server's reply, not from what was sent, and the raw reply is saved in
     * prefs; failures are ignored. The skeleton is not redrawn with the reply.
     */
    private fun postAvatarWear(avatarList: ArrayList<ShopItemInfo>?) {
        if (!avatarList.isNullOrEmpty()) {
            // Set before the request, so the snapshot is taken and uploaded whether or not the
            // save succeeds.
            needCapture = true
            val itemIdxs = IntArray(avatarList.size)
            var i = 0
            avatarList.forEach {
                itemIdxs[i++] = it.idx
            }

            val params = HashMap<String, Any?>()
            // Sent as an int array under avatar_idxs, in myAvatarListData order.
            params["avatar_idxs"] = itemIdxs



            requestAPI(mRestrulApiService!!.api.updateAvatarWear(params), object : ApiCallback {
                override fun onResponseSuccess(json: JsonObject?) {
                    // data is read as an array of item ids; ids the local db does not know are
                    // skipped, so both lists can end up shorter than the reply.
                    if (json != null && json.has("data")) {
                        originalMyAvatarListData.clear()
                        myAvatarListData.clear()

                        val jsonArray = json.get("data").asJsonArray
                        val stringBuilder = StringBuilder()
                        stringBuilder.append(jsonArray.toString())

                        if (mAvailableContext != null) {
                            AppGlobals.AppPrefs.setLastPostAvatarWearData(
                                mAvailableContext,
                                stringBuilder.toString()
                            )
                        }

                        // 서버에 착용정보 그대로 저장
                        jsonArray.forEach {
                            val avatarInfo = dbManager.getAvatarShopItemInfo(
                                it.asInt
                            ) ?: return@forEach
                            avatarInfo.own = true
                            originalMyAvatarListData.add(avatarInfo)
                            myAvatarListData.add(avatarInfo)
                        }
                    }
                }

                override fun onResponseFail(code: Int, name: String?, msg: String?) {}
            })
        }
    }

    /**
     * Empties both worn lists, then fills them from the server's id array, resolving each id
     * through the db, skipping unknown ids and marking every entry own. Any successful reply, even
     * one without data, calls initGdxView; a failed request does not.
     */
    private fun getAvatarWear() {
        originalMyAvatarListData.clear()
        myAvatarListData.clear()
        requestAPI(mRestrulApiService!!.api.getAvatarWear(), object : ApiCallback {
            override fun onResponseSuccess(json: JsonObject?) {
                if (json != null && json.has("data") && json.get("data").isJsonArray) {
                    // 서버에 착용정보 그대로 저장
                    json.get("data").asJsonArray.forEach {
                        val avatarInfo = dbManager.getAvatarShopItemInfo(
                            it.asInt
                        ) ?: return@forEach
                        avatarInfo.own = true
                        originalMyAvatarListData.add(avatarInfo)
                        myAvatarListData.add(avatarInfo)
                    }
                }

                initGdxView();
            }

            override fun onResponseFail(code: Int, name: String?, msg: String?) {}
        })
    }

    /**
     * Handles back inside the screen: first closes the color picker, then asks to cancel a pending
     * purchase. Returns true when it used the press and false when neither is showing.
     */
    fun onBackPressed(): Boolean {
        // 배경색 레이아웃
        if (layoutColorBg?.visibility == View.VISIBLE) {
            layoutColorBg?.visibility = View.GONE
            return true
        }

        // 구매중인 중인 애버서리 취소..
        if (isShowBuyLayout()) {
            return true
        }

        return false;
    }

    private fun isShowBuyLayout(): Boolean {
        return isShowBuyLayout(null)
    }

    /**
     * Returns false and does nothing unless SHOP mode shows the buy bar. Otherwise it shows a
     * confirmation and returns true at once, before the user answers. On confirm, the unowned
     * types in the worn list are reverted from originalMyAvatarListData, and either the callback
     * runs or the grid and skeleton are refreshed.
     */
    fun isShowBuyLayout(callback: ConfirmCallback?): Boolean {
        // 구매중인거 있으면 취소 알럿 띄우기
        if (mode == Mode.SHOP && layoutBuy?.visibility == View.VISIBLE) {
            val infoDialog = InfoDialog().setConfirmMessage(getString(R.string.app_name), getString(R.string.shop_buy_cancel_confirm_desc), getString(R.string.dialog_ok), getString(R.string.dialog_cancel))
            infoDialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                override fun onConfirm() {
                    if (layoutBuy?.visibility == View.VISIBLE) {
                        layoutBuy?.visibility = View.GONE
                        buyTextCoin?.text = "0"
                        buyTextDia?.text = "0"

                        val removeList = ArrayList<AvatarItemType>()
                        myAvatarListData.forEach {
                            if (!it.own) {
                                when (it.type) {
                                    // Any unowned clothing piece queues all three clothing types,
                                    // so top, pants and one-piece are reverted as one group.
                                    AvatarItemType.tbody, AvatarItemType.pants, AvatarItemType.onepiece -> {
                                        removeList.add(AvatarItemType.tbody)
                                        removeList.add(AvatarItemType.pants)
                                        removeList.add(AvatarItemType.onepiece)
                                    }
                                    else -> {
                                        removeList.add(it.type)
                                    }
                                }
                            }
                        }

                        // Each server-worn item whose type is queued is put back as it.copy() with
                        // isUpdate false, and one occurrence of that type leaves the queue.
                        originalMyAvatarListData.forEach {
                            if (removeList.contains(it.type)) {
                                addMyAvatar(it.copy(), false)
                                removeList.remove(it.type)
                            }
                        }

                        // Every type still queued is then taken off the worn list.
                        removeList.forEach {
                            removeMyAvatar(it)
                        }

                        // A supplied callback takes over after the revert and the grid refresh and
                        // redraw below are skipped; without one, the grid checks are rebuilt from
                        // the worn list and the skeleton is redrawn.
                        if (callback != null) {
                            callback.onConfirm()
                        } else {
                            itemListData.forEach {
                                it.isSelected = false
                                for (wornItem in myAvatarListData) {
                                    if (it.idx == wornItem.idx) {
                                        it.isSelected = true
                                        break;
                                    }
                                }
                            }
                            itemAdapter?.notifyDataSetChanged()

                            updateMyAvatar()
                        }
                    }
                }

                override fun onCancel() {}
            })
            infoDialog.show(childFragmentManager, "dialog_info")
            return true
        }

        return false
    }

    /**
     * Polls the download once a second on the looper of the thread that created it, showing
     * progress and, through updateSpineDownloadView, restarting the download when no progress can
     * be read for over a minute.
     */
    inner class DownloadCheckHandler(private val downloadId: Long?) : Handler() {
        private var startTime = -1L

        fun start() {
            startTime = System.currentTimeMillis()
            updateSpineDownloadView(downloadId, startTime)

            // Drops any queued tick first, so calling start() again does not run two polling
            // chains.
            removeMessages(0)
            sendEmptyMessageDelayed(0, 1000)
        }

        override fun handleMessage(msg: Message) {
            // A finished download ends the chain; no further message is queued.
            if (mSpineDownloadComplete) {
                return
            }

            updateSpineDownloadView(downloadId, startTime)
            // startTime is reset only after updateSpineDownloadView has seen more than 60,000 ms
            // pass. Example: started at t = 0, the tick near t = 61 s can trigger one restart, and
            // the next chance comes about 60 s later.
            if (System.currentTimeMillis() - startTime > 1000 * 60 * 1) {
                startTime = System.currentTimeMillis()
            }

            // mExit, set in onDestroyView and cleared in onCreateView, stops rescheduling once the
            // view is gone.
            if (!mExit) {
                sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    /**
     * Paths, lengths, status and download id of the Spine files, parsed from prefs by initGdxView
     * and read by create().
     */
    var spineDownloadData: SpineDownloadData? = null
    /**
     * Builds the GL view only when the saved download data reports complete and the atlas, JSON
     * and png files on disk have exactly the recorded lengths. Otherwise it shows the cover and
     * starts polling; on a length mismatch it also clears the saved data and asks MainActivity to
     * load the master data again. It runs from the worn-list reply and from the download
     * broadcast, so it can be called more than once.
     */
    private fun initGdxView() {
        val context = mAvailableContext
        if (context == null) {
            return
        }

        isDownloadSpineData = false

        val strDownloadData = AppGlobals.AppPrefs.getSpineDownloadData(context)
        val fs = Gson()
        spineDownloadData = null
        try {
            // Unparsable JSON leaves the data null, which is treated like an unfinished download.
            spineDownloadData = fs.fromJson(strDownloadData, SpineDownloadData::class.java)
        } catch (e: Exception) { }

        if (spineDownloadData == null || spineDownloadData?.status != SpineDownloadStatus.complete) {
            isDownloadSpineData = true

            text_download?.visibility = View.VISIBLE
            mRootView?.findViewById<ViewGroup>(R.id.layout_gdx_cover)?.visibility = View.VISIBLE
            // The handler is built once with the download id known at that moment and reused on
            // later calls.
            if (downloadCheckHandler == null) {
                downloadCheckHandler = DownloadCheckHandler(spineDownloadData?.downloadId)
            }
            downloadCheckHandler?.start()
        } else {
            val infos = arrayOfNulls<Boolean>(3)
            for (i in 0..2) {
                infos[i] = false
            }

            // A null path makes File() throw and a missing file has length 0; both leave that
            // file's flag false.
            try {
                val atlasFile = File(spineDownloadData?.atlasFilePath)
                val atlasLength = atlasFile.length()
                if (spineDownloadData != null && atlasLength == spineDownloadData!!.atlasFileLength) {
                    infos[0] = true
                }
            } catch (e: Exception) {
            }
            try {
                val jsonFile = File(spineDownloadData?.jsonFilePath)
                val jsonLength = jsonFile.length()
                if (spineDownloadData != null && jsonLength == spineDownloadData!!.jsonFileLength) {
                    infos[1] = true
                }
            } catch (e: Exception) {
            }
            try {
                val pngFile = File(spineDownloadData?.pngFilePath)
                val pngLength = pngFile.length()
                if (spineDownloadData != null && pngLength == spineDownloadData!!.pngFileLength) {
                    infos[2] = true
                }
            } catch (e: Exception) {
            }

            // All three flags must be true to go on; one file of the wrong length sends the whole
            // set back to download.
            if (infos[0] != true || infos[1] != true || infos[2] != true) {
                // 파일이 온전하지 않으면 다운로드부터 다시 시작
                mAvailableContext?.let {
                    AppGlobals.AppPrefs.setLastModifiedAvatarMasterdata(it, -1L)
                    AppGlobals.AppPrefs.setSpineDownloadData(it, null)
                    if (it is MainActivity) {
                        it.loadAvatarMasterData()
                    }
                }

                isDownloadSpineData = true

                text_download?.visibility = View.VISIBLE
                mRootView?.findViewById<ViewGroup>(R.id.layout_gdx_cover)?.visibility = View.VISIBLE

                if (downloadCheckHandler == null) {
                    downloadCheckHandler = DownloadCheckHandler(spineDownloadData?.downloadId)
                }
                downloadCheckHandler?.start()
                return
            }

            // 8 bits per channel including alpha, so the surface can be transparent; a 16-bit
            // depth buffer and no stencil buffer are requested.
            val config = AndroidApplicationConfiguration()
            config.r = 8
            config.g = 8
            config.b = 8
            config.a = 8
            config.depth = 16
            config.stencil = 0
            var parent =
                mRootView?.findViewById<FrameLayout>(R.id.layout_gdx_content)
            // A GLSurfaceView already in the container means the view was built before; returning
            // here keeps a repeated call from adding a second one.
            if ((0 until (parent?.childCount ?: 0)).any { parent?.getChildAt(it) is GLSurfaceView }) {
                return
            }
            // initializeForView gets this fragment as the listener, so libGDX calls create() on
            // the GL thread once the view runs.
            val view = initializeForView(this, config)
            if (view is GLSurfaceView) {
                val glView = view as GLSurfaceView
                // Putting the surface on top with an RGBA_8888 format lets the transparent clear
                // in render() show the layout behind it.
                glView.setZOrderOnTop(true)
                glView.holder.setFormat(PixelFormat.RGBA_8888)
            }
            parent?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        }

    }

    /**
     * Shows the download percentage and restarts the download as described below; negative codes
     * from getDownloadProgress are never shown.
     */
    private fun updateSpineDownloadView(boxId: Long?, createTime: Long) {
        val percentage = getDownloadProgress(boxId)
        // -100 means there is no id or no cursor. If it persists for more than 60,000 ms after
        // start() or the handler's last reset, the saved data is cleared and the download restarts.
        if (percentage == -100 && System.currentTimeMillis() - createTime > 1000 * 60 * 1) { // 계속 오류나면 다운로드부터 다시 시작
            mAvailableContext?.let {
                AppGlobals.AppPrefs.setLastModifiedAvatarMasterdata(it, -1L)
                AppGlobals.AppPrefs.setSpineDownloadData(it, null)
                if (it is MainActivity) {
                    it.loadAvatarMasterData()
                }
            }
        }
        if(percentage >= 0)
            text_download?.text = "File download..\n$percentage%"
    }

    // 진행률 체크
    private fun getDownloadProgress(downloadId: Long?): Int {
        // Maps the DownloadManager row to a percentage or a negative code: -100 for no id or no
        // cursor, -1 for no row or a failed download, -2 pending, -3 paused, -4 any other status,
        // and 100 once successful. Each cursor that is opened is closed before returning.
        if (downloadId != null) {
            val id = downloadId.toLong()
            val query: DownloadManager.Query = DownloadManager.Query().setFilterById(id)

            val cursor: Cursor? = downloadManager?.query(query)
            if (cursor == null) {
                return -100
            } else if(!cursor.moveToFirst()) {
                cursor.close()
                return -1;
            } else {
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                var percentage: Double
                var progress: Int // 전체 범위에서 진행률 상태
                when (status) {
                    DownloadManager.STATUS_PAUSED -> {
                        progress = -3
                    }
                    DownloadManager.STATUS_PENDING -> {
                        progress = -2
                    }
                    DownloadManager.STATUS_RUNNING -> {
                        val bytes_so_far = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                        val max_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                        // Example: 3,000,000 of 12,000,000 bytes gives 25.0 and then 25; the
                        // fraction is cut off, not rounded. Both sizes are read with getInt.
                        percentage = bytes_so_far.toDouble() / max_total.toDouble() * 100.0
                        progress = percentage.toInt()
                    }
                    DownloadManager.STATUS_FAILED -> {
                        progress = -1
                    }
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        progress = 100
                    }
                    else -> {
                        progress = -4
                    }
                }
                cursor.close()

                return progress
            }
        }

        return -100
    }

    /**
     * A chosen color is saved under the current mode's name and applied at once; a null color is
     * ignored. The saved image URL is left as it is, so a background image drawn over the color
     * still covers it.
     */
    private fun initBgColorList() {
        val rlBgColorList = mRootView?.findViewById<View>(R.id.list_bg_color) as RecyclerView
        rlBgColorList.let {
            it.setHasFixedSize(true)
            it.layoutManager = LinearLayoutManager(mAvailableContext, LinearLayoutManager.HORIZONTAL, false)
            val backgroundColorAdapter = BackgroundColorAdapter(mAvailableContext!!)
            backgroundColorAdapter.itemClickListener = (object : BackgroundColorAdapter.ItemClickListener {
                override fun onItemClick(position: Int, color: Int?) {
                    color?.let { colorValue ->
                        mAvailableContext?.let { context ->
                            AppGlobals.AppPrefs.setAvatarShopBgColor(context, mode.name, colorValue)
                        }
                        imgBg?.setBackgroundColor(colorValue)
                    }
                }
            })
            it.adapter = backgroundColorAdapter
        }
    }

    /**
     * Called by the bottom behavior registered in onCreateView. A y of 0 means the bottom tab is
     * back in place and the buy bar slides to 0; any other y records the tab as hidden and slides
     * the bar down 53 dp. The flag is updated even while the bar is hidden, so showBuyLayout can
     * place the bar later.
     */
    override fun onRestartAnimation(v: View?, y: Float) {
        if (y == 0f) {
            isBottomTabShow = true
            startOriginalBuyLayoutAnimation()
        } else {
            isBottomTabShow = false
            startDownBuyLayoutAnimation()
        }
    }



    /**
     * Totals what unowned worn items cost per currency, then shows the bar with both sums when
     * anything is unowned, or hides it and zeroes both labels. Example: an unowned hair at 30
     * diamonds and an unowned top at 500 cash show 30 and 500. An item with another price_type
     * adds to neither sum but still keeps the bar open.
     */
    private fun showBuyLayout() {
        var needBuy = false
        var needDia = 0
        var needCoin = 0
        myAvatarListData.forEach {
            if (!it.own) {
                needBuy = true
                when (it.price_type) {
                    PriceType.diamond -> {
                        needDia += it.price
                    }
                    PriceType.cash -> {
                        needCoin += it.price
                    }
                    else -> {

                    }
                }
            }
        }

        if (needBuy) {
            buyTextDia?.let { CoinTextFormatter.animatePrice(it, needDia.toLong()) }
            buyTextCoin?.let { CoinTextFormatter.animatePrice(it, needCoin.toLong()) }

            // 가격 보여주고
            if (layoutBuy == null || layoutBuy?.visibility != View.VISIBLE) {
                // The bar is placed only as it becomes visible: at 0 when the bottom tab shows,
                // else 53 dp lower, the same positions the slide animations use. While already
                // visible its position is left alone.
                layoutBuy?.let { launch ->
                    launch.visibility = View.VISIBLE
                    if (isBottomTabShow) {
                        launch.translationY = 0f
                    } else {
                        launch.translationY = CommonUtils.dpToPx(mAvailableContext, 53.0).toFloat()
                    }
                }
            }
        } else {
            layoutBuy?.visibility = View.GONE
            buyTextDia?.text = "0"
            buyTextCoin?.text = "0"
        }
    }

    /**
     * Handles clicks for the views wired in onCreateView.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.layout_coin -> {
                val context = mAvailableContext ?: return
                val intent = Intent(context, BuyDiaCoinActivity::class.java)
                // type 0 opens the purchase screen from the coin area and type 1 from the diamond
                // area; the insufficient-balance dialogs below pass the same values.
                intent.putExtra("type", 0)
                startActivity(intent)
            }

            R.id.layout_dia -> {
                val context = mAvailableContext ?: return
                val intent = Intent(context, BuyDiaCoinActivity::class.java)
                intent.putExtra("type", 1)
                startActivity(intent)
            }

            R.id.button_top -> {
                layoutColorBg?.let {
                    it.visibility = View.VISIBLE
                }
            }

            R.id.button_bg_color_close -> {
                layoutColorBg?.let {
                    it.visibility = View.GONE
                }
            }

            // Both buttons go through the cancel confirmation, which does nothing when no purchase
            // is pending.
            R.id.button_buy_cancel, R.id.button_buy_close -> {
                isShowBuyLayout()
            }

            // After confirmation, resets the outfit: removes the face, foot and other accessories
            // and the rod, and wears the db default top, pants, hair and, when present, cheek. The
            // !! calls throw if the db lacks a default top, pants or hair. Only the cheek step
            // redraws by itself, so a final recount and redraw follow.
            R.id.button_init -> {
                val infoDialog = InfoDialog().setConfirmMessage(getString(R.string.app_name), getString(R.string.shop_avatar_init_confirm_desc), getString(R.string.dialog_ok), getString(R.string.dialog_cancel))
                infoDialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                    override fun onConfirm() {
                        removeMyAvatar(AvatarItemType.face_acc)
                        val pants1 = dbManager.getAvatarShopItemDefault(AvatarItemType.tbody)
                        addMyAvatar(pants1!!, false)
                        val pants = dbManager.getAvatarShopItemDefault(AvatarItemType.pants)
                        addMyAvatar(pants!!, false)
                        val hair = dbManager.getAvatarShopItemDefault(AvatarItemType.hair)
                        addMyAvatar(hair!!, false)
                        removeMyAvatar(AvatarItemType.foot_acc)
                        removeMyAvatar(AvatarItemType.hair_acc)
                        removeMyAvatar(AvatarItemType.neck_acc)
                        removeMyAvatar(AvatarItemType.ear_acc)
                        removeMyAvatar(AvatarItemType.wing)
                        val cheek = dbManager.getAvatarShopItemDefault(AvatarItemType.cheek)
                        if (cheek != null) {
                            addMyAvatar(cheek)
                        } else {
                            removeMyAvatar(AvatarItemType.cheek)
                        }
                        removeMyAvatar(AvatarItemType.rod)

                        if (mode == Mode.SHOP) {
                            showBuyLayout();
                        }
                        updateMyAvatar()
                    }

                    override fun onCancel() {}
                })
                infoDialog.show(childFragmentManager, "dialog_info")
            }

            // From INVENTORY, the worn list is saved, which also takes a snapshot, before
            // switching to SHOP. From SHOP with the buy bar showing, the switch needs confirmation
            // and then undoes unowned previews the same way isShowBuyLayout does; cancelling stays
            // in SHOP. Without a pending purchase it switches directly.
            R.id.button_shop_closet -> {
                if (mode == Mode.INVENTORY) {
                    postAvatarWear(myAvatarListData)
                    setMode(Mode.SHOP)
                } else if (mode == Mode.SHOP) {
                    // 구매창 띄워져있을때 장착화면으로 넘어가면
                    if (this.view?.findViewById<ConstraintLayout>(R.id.layout_buy)?.visibility == View.VISIBLE) {
                        val infoDialog = InfoDialog().setConfirmMessage(
                            getString(R.string.app_name),
                            getString(R.string.shop_buy_cancel_confirm_desc),
                            getString(R.string.dialog_ok),
                            getString(R.string.dialog_cancel)
                        )
                        infoDialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                            override fun onConfirm() {
                                // 장착 상점에서 index 변경
                                if (layoutBuy?.visibility == View.VISIBLE) {
                                    layoutBuy?.visibility = View.GONE
                                    buyTextCoin?.text = "0"
                                    buyTextDia?.text = "0"

                                    val removeList = ArrayList<AvatarItemType>()
                                    myAvatarListData.forEach {
                                        if (!it.own) {
                                            when (it.type) {
                                                AvatarItemType.tbody, AvatarItemType.pants, AvatarItemType.onepiece -> {
                                                    removeList.add(AvatarItemType.tbody)
                                                    removeList.add(AvatarItemType.pants)
                                                    removeList.add(AvatarItemType.onepiece)
                                                }
                                                else -> {
                                                    removeList.add(it.type)
                                                }
                                            }
                                        }
                                    }

                                    originalMyAvatarListData.forEach {
                                        if (removeList.contains(it.type)) {
                                            addMyAvatar(it.copy(), false)
                                            removeList.remove(it.type)
                                        }
                                    }

                                    removeList.forEach {
                                        removeMyAvatar(it)
                                    }

                                    // No grid refresh is needed here, as setMode reloads the grid
                                    // and re-marks the worn items.
                                    updateMyAvatar()
                                    setMode(Mode.INVENTORY)
                                }
                            }

                            override fun onCancel() {}
                        })
                        infoDialog.show(childFragmentManager, "dialog_info")
                        return
                    }
                    setMode(Mode.INVENTORY)
                }
            }

            // Totals unowned worn items by currency, checks them against the last known wallet,
            // then buys them one at a time and saves the resulting outfit. With myWalletInfo still
            // null the balance checks are skipped and buying goes ahead.
            R.id.button_buy -> {
                var needCash = 0
                var needJem = 0

                var isFailCashAmount = false
                var isFailJemAmount = false

                val buyList = ArrayList<ShopItemInfo>()
                myAvatarListData.forEach {
                    if (!it.own) {
                        buyList.add(it)

                        when (it.price_type) {
                            PriceType.diamond -> {
                                needJem += it.price
                            }
                            PriceType.cash -> {
                                needCash += it.price
                            }
                            else -> {

                            }
                        }
                    }
                }

                myWalletInfo?.let { walletInfo ->
                    if (walletInfo.cash < needCash) {
                        isFailCashAmount = true
                    }
                    if (walletInfo.diamond < needJem) {
                        isFailJemAmount = true
                    }

                    // Cash is checked first, so when both balances are short only the cash dialog
                    // shows.
                    if (isFailCashAmount) { // 코인 부족 -> 충전 유도
                        val infoDialog2 = InfoDialog().setTitleAndDescription(getString(R.string.idol_connect_not_enough_coin_title), getString(R.string.idol_connect_not_enough_coin_desc))
                        infoDialog2.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                            override fun onConfirm() {
                                val context = mAvailableContext
                                if (context != null) {
                                    val intent = Intent(context, BuyDiaCoinActivity::class.java)
                                    intent.putExtra("type", 0)
                                    context.startActivity(intent)
                                }
                            }

                            override fun onCancel() {}
                        })
                        infoDialog2.show(childFragmentManager, "dialog_infodialog")
                        return
                    }

                    if (isFailJemAmount) { // 다이아 부족 -> 충전 유도
                        val infoDialog2 = InfoDialog().setConfirmMessage(getString(R.string.idol_connect_not_enough_dia_title), getString(R.string.idol_connect_not_enough_dia_desc), getString(R.string.dialog_ok), getString(R.string.dialog_cancel))
                        infoDialog2.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                            override fun onConfirm() {
                                val context = mAvailableContext
                                if (context != null) {
                                    val intent = Intent(context, BuyDiaCoinActivity::class.java)
                                    intent.putExtra("type", 1)
                                    context.startActivity(intent)
                                }
                            }

                            override fun onCancel() {}
                        })
                        infoDialog2.show(childFragmentManager, "dialog_info")
                        return
                    }
                }

                showProgressDialog();
                // The outer coroutine runs on the main thread and the buying loop below on
                // Dispatchers.Default; join() resumes the main-thread part after the last item.
                GlobalScope.launch(Dispatchers.Main) {
                    // 아이템을 하나씩 구매하고 응답이 올 때까지 기다림
                    val job = launch(Dispatchers.Default) {
                        // Items are bought strictly in sequence: each buyAvatarItem call gets its
                        // own flag and the loop yields until a callback sets it. A failed purchase
                        // also sets the flag, so the loop moves on.
                        buyList.forEach { item ->
                            val finished = AtomicBoolean(false)
                            buyAvatarItem(item.idx, finished)
                            while (!finished.get()) {
                                yield()
                            }
                        }
                    }

                    job.join()

                    // If the fragment was detached while buying, nothing else runs, including the
                    // progress dismissal and the save.
                    if (isDetached) {
                        return@launch
                    }

                    // 지갑 정보 표시 갱신
                    myWalletInfo?.let {
                        // myWalletInfo here is the balance from the last purchase reply that
                        // carried one, or the earlier wallet if none did.
                        it.diamond?.let { it1 -> textDia?.let { it2 -> CoinTextFormatter.animatePrice(it2, it1) } }
                        it.cash?.let { it1 -> textCoin?.let { it2 -> CoinTextFormatter.animatePrice(it2, it1) } }
                    }

                    dismissProgressDialog()

                    var needNotify = false
                    // Grid entries with a bought idx become owned. Worn entries that are the same
                    // objects as grid entries, as items added by a tap are, become owned with
                    // them, which lets showBuyLayout hide the bar.
                    buyList.forEach { addInfo ->
                        for (item in itemListData) {
                            if (addInfo.idx == item.idx) {
                                item.own = true
                                needNotify = true
                                break
                            }
                        }
                    }

                    if (needNotify) {
                        itemAdapter?.notifyDataSetChanged()
                    }

                    // Recounts from the worn list; any worn item still not owned keeps the bar
                    // open.
                    showBuyLayout()

                    // 구매상태가 그대로 되었으니..
                    postAvatarWear(myAvatarListData)
                }

                return
            }
        }
    }

    /**
     * True while the bottom tab is shown; set by onRestartAnimation and by the category and mode
     * changes that reset the bottom menu.
     */
    private var isBottomTabShow = true
    /**
     * Slides a visible buy bar back to translationY 0 over 250 ms; a hidden bar is left alone.
     */
    private fun startOriginalBuyLayoutAnimation() {
        if (layoutBuy == null || layoutBuy?.visibility != View.VISIBLE) return

        if (mAnimator != null) {
            mAnimator?.cancel()
            mAnimator = null
        }

        mAnimator = ObjectAnimator.ofFloat(layoutBuy, View.TRANSLATION_Y, 0f).setDuration(250)

        mAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mAnimator?.start()
    }

    /**
     * Slides a visible buy bar 53 dp down over 250 ms, the offset showBuyLayout also uses while
     * the bottom tab is hidden.
     */
    private fun startDownBuyLayoutAnimation() {
        if (layoutBuy == null || layoutBuy?.visibility != View.VISIBLE) return

        if (mAnimator != null) {
            mAnimator?.cancel()
            mAnimator = null
        }

        mAnimator = ObjectAnimator.ofFloat(layoutBuy, View.TRANSLATION_Y, CommonUtils.dpToPx(getLifecycleActivity(), 53.0).toFloat()).setDuration(250)

        mAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        mAnimator?.start()
    }


    /**
     * Adds this fragment to MainActivity's bottom behavior listeners; in any other host nothing is
     * registered.
     */
    private fun addBehaviorListener(listener: QuickHideBehavior.RestartAnimationListener) {
        // behavior listener add
        val context = mAvailableContext
        if (context != null && context is MainActivity) {
            (context as MainActivity).addBottomBehaviorListener(listener)
        }
    }

    /**
     * Sets the same reaction as onRestartAnimation, as a lambda through setBottomBehaviorListener,
     * for MainActivity hosts only.
     */
    private fun setBehaviorListener() {
        var activity = getLifecycleActivity()
        if (activity != null && activity is MainActivity) {
            (activity as MainActivity).setBottomBehaviorListener { view, y ->
                if (y == 0f) {
                    isBottomTabShow = true
                    startOriginalBuyLayoutAnimation()
                } else {
                    isBottomTabShow = false
                    startDownBuyLayoutAnimation()
                }
            }
        }
    }

    /**
     * Counterpart of addBehaviorListener, called from onDestroyView.
     */
    private fun removeBehaviorListener(listener: QuickHideBehavior.RestartAnimationListener) {
        // behavior listener remove
        val context = mAvailableContext
        if (context != null && context is MainActivity) {
            (context as MainActivity).removeBottomBehaviorListener(listener)
        }
    }

    /**
     * True after onDestroyView until the next onCreateView; stops DownloadCheckHandler from
     * rescheduling.
     */
    private var mExit = false
    /**
     * Saves the worn list on leaving: always from INVENTORY, and from SHOP only when the buy bar
     * is not showing, so a pending unpaid preview is not saved. It then unregisters the behavior
     * listener and the receiver and marks the view as gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        if (mode == Mode.INVENTORY) {
            postAvatarWear(myAvatarListData)
        } else {
            if (layoutBuy == null || layoutBuy?.visibility != View.VISIBLE) {
                postAvatarWear(myAvatarListData)
            }
        }

        removeBehaviorListener(this)

        LocalBroadcastManager.getInstance(mAvailableContext).unregisterReceiver(mReceiver)

        mExit = true
    }

    /**
     * Lets a caller of isShowBuyLayout run its own step after a confirmed revert, in place of the
     * default grid refresh and redraw.
     */
    interface ConfirmCallback {
        fun onConfirm()
    }
}
