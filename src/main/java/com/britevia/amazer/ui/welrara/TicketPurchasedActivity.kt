/*
 * Shows a purchased ticket together with the user's avatar, built from the items the user wears.
 * onCreate binds the layout, reads the ticket from the launching intent, sizes three layout areas
 * from the screen width and then calls getAvatarWear. That request resolves the worn item ids
 * through the local database into myAvatarListData. updateMyAvatar then fills empty slots with
 * default items, splits multi-part items into separate layers, sorts them by layer index and hands
 * them to the avatar view. hasPermission is separate: it checks write and then read storage
 * access, and shows a toast or a settings dialog when access is refused.
 */
package com.britevia.amazer.ui.welrara

import android.Manifest.permission
import android.content.DialogInterface
import android.content.Intent
import android.content.Intent.CATEGORY_DEFAULT
import android.net.Uri
import android.os.Bundle
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil

import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.data.AmazerDbManager
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.MainActivity
import com.britevia.amazer.ui.TypeKitBaseActivity
import com.britevia.amazer.ui.fragment.shop.data.AvatarItemType
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

import app.welrara.binding.TicketPurchaseBinding

import java.util.ArrayList
import java.util.Collections
import java.util.Comparator

class TicketPurchasedActivity : ApiBaseActivity() {
    lateinit var binding: TicketPurchaseBinding
    /**
     * Holds the worn items and any default items added to them; updateMyAvatar reads it as the
     * source for the layers it builds.
     */
    private var myAvatarListData: ArrayList<ShopItemInfo> = ArrayList<ShopItemInfo>()
    /**
     * Set in onCreate before getAvatarWear runs, and checkDefaultMyAvatar relies on that.
     */
    private lateinit var dbManager: AmazerDbManager

    /**
     * Orders items by ascending type.layerIndex() and returns 0 on a tie, so Collections.sort,
     * which is stable, keeps items with the same layer in list order; an item whose type is null
     * throws here.
     */
    private val layerIndexComparator: Comparator<ShopItemInfo> = Comparator { lhs, rhs ->
        if (lhs!!.type!!.layerIndex() > rhs!!.type!!.layerIndex()) {
            1
        } else if (lhs.type!!.layerIndex() == rhs.type!!.layerIndex()) {
            0
        } else -1
    }

    /**
     * Marks which of six required slots are already covered, then appends the database default for
     * each uncovered slot, skipping any slot whose default is null; for example, a list holding
     * only hair and a onepiece gains defaults for body, eye and foot_acc.
     */
    private fun checkDefaultMyAvatar() {
        // Slots 0 to 5 are body, eye, hair, tbody, pants and foot_acc.
        val wornList = BooleanArray(6)
        for (i in myAvatarListData.indices) {
            when (myAvatarListData.get(i).type!!) {
                AvatarItemType.body -> wornList[0] = true
                AvatarItemType.eye -> wornList[1] = true
                AvatarItemType.hair -> wornList[2] = true
                AvatarItemType.tbody -> wornList[3] = true
                AvatarItemType.pants -> wornList[4] = true
                AvatarItemType.foot_acc -> wornList[5] = true
                // A onepiece fills both the top and the pants slots, so neither a default top nor
                // default pants is added next to it.
                AvatarItemType.onepiece -> {
                    wornList[3] = true
                    wornList[4] = true
                }
                else -> {
                }
            }
        }

        // Defaults are appended to myAvatarListData itself rather than to a temporary list.
        if (!wornList[0]) {
            dbManager!!.getAvatarShopItemDefault(AvatarItemType.body)?.let { itemInfo -> myAvatarListData.add(itemInfo) }
        }
        if (!wornList[1]) {
            dbManager!!.getAvatarShopItemDefault(AvatarItemType.eye)?.let { itemInfo ->
                myAvatarListData.add(itemInfo)
            }
        }
        if (!wornList[2]) {
            dbManager!!.getAvatarShopItemDefault(AvatarItemType.hair)?.let { itemInfo -> myAvatarListData.add(itemInfo) }
        }
        if (!wornList[3]) {
            dbManager!!.getAvatarShopItemDefault(AvatarItemType.tbody)?.let { itemInfo -> myAvatarListData.add(itemInfo) }
        }
        if (!wornList[4]) {
            dbManager!!.getAvatarShopItemDefault(AvatarItemType.pants)?.let { itemInfo -> myAvatarListData.add(itemInfo) }
        }
        if (!wornList[5]) {
            dbManager!!.getAvatarShopItemDefault(AvatarItemType.foot_acc)?.let { itemInfo -> myAvatarListData.add(itemInfo) }
        }
    }

    /**
     * Progress stays visible until either callback dismisses it; on failure myAvatarListData is
     * left as it was and no avatar layers are set.
     */
    private fun getAvatarWear() {
        showProgressDialog() //Progress Show
        requestAPI(
            mRestrulApiService.api.getAvatarWear(), object : ApiBaseActivity.ApiResponseListener {
                override fun onResponseFail(errorCode: Int, errorMsg: String?, messageTitle: String?) {
                    dismissProgressDialog()
                }

                override fun onResponseSuccess(responseJson: JsonObject?) {
                    // The "data" field is expected to be a JSON array of item ids; any other shape
                    // skips the avatar update, but the progress dialog is still dismissed.
                    if (responseJson != null && responseJson.has("data")) {
                        val jData: JsonElement? = responseJson.get("data")
                        if (jData!!.isJsonArray) {
                            var jArray: JsonArray? = jData.asJsonArray
                            var aDb: AmazerDbManager? = AmazerDbManager.createInstnace(this@TicketPurchasedActivity)
                            if (jArray != null) {
                                for (o: JsonElement in jArray) {
                                    // asInt throws on a non-numeric element; an id with no
                                    // matching database item is skipped.
                                    var item: ShopItemInfo? = aDb?.getAvatarShopItemInfo(o.asInt)
                                    if (item != null) {
                                        item.own = true
                                        myAvatarListData.add(item)
                                    }
                                }
                                // Runs only after every id has been resolved, so the layers are
                                // built from the complete worn list.
                                updateMyAvatar()
                            }
                        }
                    } //if rsp
                    dismissProgressDialog()
                }
            })
    }

    /**
     * Builds the layer list for the avatar view: body, hair, onepiece and tbody items are split
     * into one copy per comma-separated piece of split_image, and every other type is passed
     * through as the same object.
     */
    private fun updateMyAvatar() {

        //파츠 셋팅
        checkDefaultMyAvatar()
        var tempArray: ArrayList<ShopItemInfo> = ArrayList<ShopItemInfo>()

        //관련부트셋 기본 구성
        for (i in 0..myAvatarListData.size - 1) {
            when (myAvatarListData.get(i).type!!) {
                AvatarItemType.body -> {
                    //몸통은 4가닥의 셋으로 나옴.
                    var splitArray: List<String> = myAvatarListData.get(i).split_image?.split(",") ?: continue
                    var index: Int = 0
                    for (bodys in splitArray) {
                        var shopItem: ShopItemInfo = myAvatarListData.get(i).copy()
                        // Pieces map by position: 0 face, 1 body, 2 left hand, 3 right hand, and
                        // any fifth or later piece becomes none; "a,b,c,d" therefore gives four
                        // layers.
                        when (index) {
                            0 -> shopItem.type = AvatarItemType.face
                            1 -> shopItem.type = AvatarItemType.body
                            2 -> shopItem.type = AvatarItemType.left_hand
                            3 -> shopItem.type = AvatarItemType.right_hand
                            else -> shopItem.type = AvatarItemType.none
                        }

                        // Only the piece typed as body keeps the item's thumbnail; the face and
                        // hand pieces get null.
                        shopItem.thumbnail = if (shopItem.type == AvatarItemType.body) myAvatarListData.get(i).thumbnail else null
                        shopItem.split_image = bodys
                        tempArray.add(shopItem)
                        index++
                    }
                }
                AvatarItemType.hair -> {
                    var array: List<String> = myAvatarListData.get(i).split_image?.split(",") ?: continue
                    var index: Int = 0
                    for (hair in array) {
                        var shopItem: ShopItemInfo = myAvatarListData.get(i).copy()

                        // The first hair piece keeps the hair type and the thumbnail, and a second
                        // piece becomes hair_a.
                        when (index) {
                            0 -> shopItem.type = AvatarItemType.hair
                            1 -> shopItem.type = AvatarItemType.hair_a
                            else -> shopItem.type = AvatarItemType.none
                        }
                        shopItem.thumbnail = if (index == 0) myAvatarListData.get(i).thumbnail else null
                        shopItem.split_image = hair
                        tempArray.add(shopItem)
                        index++
                    }
                }

                AvatarItemType.onepiece,
                AvatarItemType.tbody
                -> {
                    var array: List<String> = myAvatarListData.get(i).split_image?.split(",") ?: continue
                    var index: Int = 0
                    for (nClothes in array) {
                        var shopItem: ShopItemInfo = myAvatarListData.get(i).copy()
                        // Piece 0 keeps the source type, onepiece or tbody, and pieces 1 and 2
                        // become the left and right arm layers.
                        shopItem.type = when (index) {
                            0 -> myAvatarListData.get(i).type!!
                            1 -> AvatarItemType.T_L_arm
                            2 -> AvatarItemType.T_R_arm
                            else -> AvatarItemType.none
                        }

                        shopItem.thumbnail = if (index == 0) myAvatarListData.get(i).thumbnail else null
                        shopItem.split_image = nClothes
                        tempArray.add(shopItem)
                        index++
                    }
                }
                else -> {
                    // Added without copying, so this entry is the same object held in
                    // myAvatarListData.
                    tempArray.add(myAvatarListData.get(i))
                }
            }
        }

        //sort
        Collections.sort(tempArray, layerIndexComparator)
        tempArray?.apply {
            // updateLayer receives the layers in ascending layerIndex order.
            binding.avatarView.updateLayer(this)
        }
    }

    /**
     * Returns true only when both the write and the read checks pass. It checks write first and
     * returns false without checking read if write is refused. When write access is later granted,
     * the callback runs this method again so that it goes on to check read. The read callback does
     * nothing when access is granted, so the caller has to ask again.
     */
    fun hasPermission(): Boolean {
        if (!checkAmazerPermission(permission.WRITE_EXTERNAL_STORAGE, false, object : TypeKitBaseActivity.PermissionListener {
                override fun onPermissionGranted() {
                    hasPermission()
                }

                override fun onPermissionRationale() {
                    Toast.makeText(this@TicketPurchasedActivity, R.string.myticket_save_need_permission, Toast.LENGTH_LONG).show()
                }

                // Shown when the permission can no longer be requested: OK opens this app's system
                // details page, and Cancel or dismissing the dialog does nothing.
                override fun onPermissionDeniedPermanently() {
                    //Setting dialog is displayed if permission request is rejected.
                    var builder: AlertDialog.Builder = AlertDialog.Builder(this@TicketPurchasedActivity)
                    builder.setMessage(R.string.myticket_save_need_permission_never)
                    builder.setPositiveButton(R.string.dialog_ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            // Go to settings
                            var intent: Intent = Intent()
                            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.addCategory(CATEGORY_DEFAULT)
                            // The "package:" URI makes the settings screen open on this app's own
                            // detail page.
                            intent.setData(Uri.parse("package:" + getPackageName()))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            // The settings screen returns with request code 32.
                            startActivityForResult(intent, 32)
                        }
                    })

                    builder.setNegativeButton(R.string.dialog_cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            //nothing
                        }

                    })
                    builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            //nothing
                        }
                    })

                    builder.show()
                }
            }))
            // Returning here leaves the read permission unchecked until write access is granted.
            return false

        //extenal permission
        if (!checkAmazerPermission(permission.READ_EXTERNAL_STORAGE, false, object : TypeKitBaseActivity.PermissionListener {
                override fun onPermissionGranted() {

                }

                override fun onPermissionRationale() {
                    Toast.makeText(this@TicketPurchasedActivity, R.string.myticket_save_need_permission, Toast.LENGTH_LONG).show()
                }

                override fun onPermissionDeniedPermanently() {
                    //Setting dialog is displayed if permission request is rejected.
                    var builder: AlertDialog.Builder = AlertDialog.Builder(this@TicketPurchasedActivity)
                    builder.setMessage(R.string.myticket_save_need_permission_never)
                    builder.setPositiveButton(R.string.dialog_ok, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {

                            // Go to settings
                            var intent: Intent = Intent()
                            intent.setAction(ACTION_APPLICATION_DETAILS_SETTINGS)
                            intent.addCategory(CATEGORY_DEFAULT)
                            intent.setData(Uri.parse("package:" + getPackageName()))
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
                            startActivityForResult(intent, 32)

                        }
                    })

                    builder.setNegativeButton(R.string.dialog_cancel, object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            //nothing
                        }

                    })
                    builder.setOnCancelListener(object : DialogInterface.OnCancelListener {
                        override fun onCancel(dialog: DialogInterface?) {
                            //nothing
                        }
                    })

                    builder.show()

                }
            }))
            return false
        else
            return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        dbManager = AmazerDbManager.createInstnace(this@TicketPurchasedActivity)
        var eventHandler: TicketPurchaseListener = TicketPurchaseListener(this)
        // The binding has to exist before the setters below and before getAvatarWear, because
        // updateMyAvatar draws through binding.avatarView.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ticket_purchased)
        binding.setPurchaseListener(eventHandler)
        binding.setUserInfo(MainActivity.userInfo)
        // The launching intent must carry "ticketInfo" inside the "bundle_data" bundle, as
        // WelraRaHandler.openTicket puts it. If either is missing, the cast throws.
        var ticketInfo: PurchaseTicketInfo = intent?.getBundleExtra("bundle_data")?.getSerializable("ticketInfo") as PurchaseTicketInfo
        binding.setTicketInfo(ticketInfo)

        // Set up before getAvatarWear is called, so the view is initialised before updateMyAvatar
        // passes it the layers.
        binding.avatarView.initLayer(22)
        var marginParam: ConstraintLayout.LayoutParams = binding.layout11.layoutParams as ConstraintLayout.LayoutParams
        // Makes the avatar area as tall as the screen is wide.
        marginParam.height = CommonUtils.getScreenWidth(this)
        binding.layout11.layoutParams = marginParam

        //배경
        var bgParams: ConstraintLayout.LayoutParams = binding.ivImgBg.layoutParams as ConstraintLayout.LayoutParams
        // Scales the width minus 20dp by 2016/3398; multiplying before dividing keeps precision in
        // integer math. For example, width 1080 px and 20dp = 60 px gives 1020 × 2016 / 3398 =
        // 605.
        bgParams.height =
            (CommonUtils.getScreenWidth(this) - CommonUtils.dpToPx(this, 20.0)) * 2016 / 3398
        binding.ivImgBg.layoutParams = bgParams

        //하단 버튼
        var marginParams: ConstraintLayout.LayoutParams = binding.layoutBottom.layoutParams as ConstraintLayout.LayoutParams
        // The bottom area starts half the background height plus 20dp down, and its top padding is
        // half that height plus 22dp; with a height of 605 and 20dp = 60 px, the margin is 302 +
        // 60 = 362.
        var offset: Int = (bgParams.height / 2) + CommonUtils.dpToPx(this, 20.0)
        marginParams.topMargin = offset
        binding.layoutBottom.layoutParams = marginParams
        binding.layoutBottom.setPadding(
            0,
            (bgParams.height / 2) + CommonUtils.dpToPx(this, 22.0),
            0,
            CommonUtils.dpToPx(this, 30.0))
        getAvatarWear()
    }
}
