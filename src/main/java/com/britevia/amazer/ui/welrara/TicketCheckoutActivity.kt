/*
 * Checkout screen for one live-shop product, paid for from the user's wallet. onCreate reads the
 * product and wallet from the "bundle_data" extra, binds them with a TicketCheckoutHelper, and
 * registers a local receiver that re-fetches the wallet on a cash-refresh broadcast.
 * postBuyLiveProduct sends the purchase. On success it updates the wallet, parses the product and
 * ticket, logs analytics, then opens TicketPurchasedActivity or shows a confirmation dialog,
 * setting RESULT_OK and finishing either way. On failure it maps the server's error name to a
 * dialog. The receiver registered in onCreate is removed in onDestroy.
 */
package com.britevia.amazer.ui.welrara

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils

import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.welrara.binding.WelraRaCheckoutBinding

import com.britevia.amazer.R
import com.britevia.amazer.common.AnalyticsHelper
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.BuyDiaCoinActivity
import com.britevia.amazer.ui.fragment.shop.data.PriceType
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo
import com.google.gson.Gson
import com.google.gson.JsonObject

import dialogs.InfoDialog
import dialogs.MessageDialogFragment

class TicketCheckoutActivity : ApiBaseActivity() {
    lateinit var binding: WelraRaCheckoutBinding

    /**
     * Reacts only to the cash-refresh action, and only to broadcasts sent through
     * LocalBroadcastManager inside this app.
     */
    private val cashRefreshReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {

            if ("com.britevia.amazer.ACTION_CASH_REFRESH" == intent.action) {
                refreshWallet()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.hide()

        val helper= TicketCheckoutHelper(this)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_ticket_checkout) as WelraRaCheckoutBinding
        binding.setTicketViewModel(helper)

        val bundle = intent.getBundleExtra("bundle_data")
        // The cast is non-null, so the caller must supply the bundle with a "productInfo" entry or
        // this line throws. After it, bundle is smart-cast to non-null, which is why the next line
        // uses no safe call.
        val productInfo = bundle?.getSerializable("productInfo") as WelraRaProductInfo
        // walletInfo can be null if the entry is absent, and it is bound as is.
        val walletInfo = bundle.getParcelable<UserWalletInfo>("walletInfo")

        binding.setProductInfo(productInfo)
        binding.setWallet(walletInfo)

        val localBroadcastManager = LocalBroadcastManager.getInstance(this)
        // Paired with unregisterReceiver in onDestroy.
        localBroadcastManager.registerReceiver(cashRefreshReceiver, IntentFilter("com.britevia.amazer.ACTION_CASH_REFRESH"))
    }

    /**
     * Shows no progress dialog and ignores failures. The binding changes only when the data is an
     * object holding an object "wallet" that Gson maps to a non-null value.
     */
    fun refreshWallet() {
        requestAPI(mRestrulApiService.api.getWallet(0, 1), object : ApiBaseActivity.ApiResponseListener {
            override fun onResponseSuccess(json: JsonObject) {
                getJsonData(json)?.let {
                    if (it.isJsonObject == false) return@let

                    it.asJsonObject?.let {
                        if (it.has("wallet") && it.get("wallet").isJsonObject) {
                            val gson = Gson()
                            val userWalletInfo = gson.fromJson<UserWalletInfo>(it.get("wallet"), UserWalletInfo::class.java)
                            if (userWalletInfo != null) {
                                binding.setWallet(userWalletInfo)
                                // Forces the two wallet-dependent text views to redraw with the
                                // new values.
                                binding.coinText.invalidate()
                                binding.priceText.invalidate()
                            }
                        }
                    }
                }
            }

            override fun onResponseFail(
                code: Int,
                name: String,
                message: String
            ) {
            }
        })
    }

    fun postBuyLiveProduct(live_idx: String, product_idx: String, priceType: PriceType, count: Int, memo: String?) {
        showProgressDialog()

        // memo is put even when null, so the map can carry a null value.
        val params = HashMap<String, Any?>().apply {
            put("count", count)
            put("memo", memo)
        }

        requestAPI(mRestrulApiService.api.addLiveProduct(live_idx, product_idx, params), object: ApiBaseActivity.ApiResponseListener {
            override fun onResponseSuccess(json: JsonObject) {
                getJsonData(json)?.let {
                    if (it.isJsonObject == false) return@let

                    val gson = Gson()

                    it.asJsonObject.let {
                        //spend coin
                        if (it.has("wallet") && !it.get("wallet").isJsonNull && it.get("wallet").isJsonObject) {
                            val jsonObject = it.get("wallet").asJsonObject

                            if (jsonObject.has("after") && !jsonObject.get("after").isJsonNull && jsonObject.get("after").isJsonObject) {
                                gson.fromJson<UserWalletInfo>(jsonObject.get("after").asJsonObject, UserWalletInfo::class.java)?.let { wallet ->
                                    binding.setWallet(wallet)
                                    binding.invalidateAll()
                                }
                            }
                        }

                        // buy product info
                        val productInfo = if (it.has("product") && !it.get("product").isJsonNull && it.get("product").isJsonObject) {
                            gson.fromJson<WelraRaProductInfo>(it.get("product").asJsonObject, WelraRaProductInfo::class.java)
                        } else null

                        // The ticket can stay null and is still passed to the result screen that
                        // way.
                        val purchaseTicketInfo = if (it.has("ticket") && !it.get("ticket").isJsonNull && it.get("ticket").isJsonObject) {
                            gson.fromJson<PurchaseTicketInfo>(it.get("ticket").asJsonObject, PurchaseTicketInfo::class.java)
                        } else null

                        // Sends two events per purchase, one per index. For example, product idx 7
                        // in live 3 gives "amz_liveshop_buy_item_7" and "amz_liveshop_buy_live_3".
                        productInfo?.let {
                            AnalyticsHelper.getInstance(this@TicketCheckoutActivity).trackEvent("amz_liveshop_buy_item_" + productInfo.idx, null)
                            AnalyticsHelper.getInstance(this@TicketCheckoutActivity).trackEvent("amz_liveshop_buy_live_" + productInfo.live_idx, null)
                        }

                        // A missing product or a false result_page_open both fall through to the
                        // confirmation dialog.
                        if (productInfo?.result_page_open == true) {
                            dismissProgressDialog()
                            val intent = Intent(this@TicketCheckoutActivity, TicketPurchasedActivity::class.java).apply {
                                val bundle = Bundle()
                                bundle.putSerializable("ticketInfo", purchaseTicketInfo)
                                putExtra("bundle_data", bundle)
                            }
                            startActivity(intent)

                            setResult(Activity.RESULT_OK)
                            finish()
                            // This return leaves onResponseSuccess before the dismiss at its end,
                            // which is why the dialog is dismissed before starting the next
                            // screen.
                            return
                        }

                        val dialogFragment = MessageDialogFragment().setContents(getString(R.string.welrara_purchase_complete), String.format(
                            getString(
                            R.string.welrara_checkout_success_dialog_desc), productInfo?.title))
                        // Setting the result and finishing wait for the user to confirm, so the
                        // checkout stays open behind the dialog.
                        dialogFragment.setOnConfirmListener {
                            setResult(Activity.RESULT_OK)
                            finish()
                        }

                        dialogFragment.show(supportFragmentManager, "dialog_info_new")
                    }
                }

                // Reached after the dialog is shown, or when the data is null or not an object, so
                // the progress dialog is closed on every path that does not return early.
                dismissProgressDialog()
            }

            override fun onResponseFail(
                code: Int,
                name: String,
                message: String
            ) {
                dismissProgressDialog()
                // name is the server's error code. message is read only for SOLDOUT.
                when (name) {
                    "INSUFFICIENT_BALANCE" -> {
                        val infoDialog = InfoDialog().setTitleAndDescription(
                            getString(if (priceType == PriceType.diamond) R.string.idol_connect_not_enough_dia_title else R.string.idol_connect_not_enough_coin_title),
                            getString(if (priceType == PriceType.diamond) R.string.idol_connect_not_enough_dia_desc else R.string.idol_connect_not_enough_coin_desc))
                        infoDialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                            override fun onConfirm() {
                                val intent = Intent(this@TicketCheckoutActivity, BuyDiaCoinActivity::class.java)
                                // Passes 1 for diamond and 0 for any other price type.
                                intent.putExtra("type", if (priceType == PriceType.diamond) 1 else 0)
                                startActivity(intent)
                            }

                            override fun onCancel() {
                            }
                        })
                        infoDialog.show(supportFragmentManager, "dialog_infodialog")
                    }
                    "SOLDOUT" -> {
                        // TextUtils.isDigitsOnly returns true for an empty string, so the
                        // emptiness check must come first. A message such as "3" is formatted into
                        // the count version of the text.
                        if (!TextUtils.isEmpty(message) && TextUtils.isDigitsOnly(message)) {
                            showInfoDialog(String.format(getString(R.string.welrara_checkout_error_have_no_item_with_count), message.toInt()))
                        } else {
                            showInfoDialog(getString(R.string.welrara_checkout_error_have_no_item))
                        }
                    }
                    "NOT_AVAILABLE" -> showInfoDialog(getString(R.string.welrara_checkout_error_cannot_buy))
                    "USER_OVER_PURCHASE" -> showInfoDialog(getString(R.string.welrara_checkout_error_user_qty_over))
                    "NOT_PERIOD" -> showInfoDialog(getString(R.string.welrara_checkout_error_cannot_buy))
                    "REQUIRED_MEMO" -> showInfoDialog(getString(R.string.welrara_checkout_error_nomemo))
                    "INVALID_PARAMETERS" -> showInfoDialog(getString(R.string.welrara_checkout_error_cannot_buy))
                    "NOTFOUND_PRODUCT" -> showInfoDialog(getString(R.string.welrara_checkout_error_cannot_buy))
                    "NOTFOUND_LIVE" -> showInfoDialog(getString(R.string.welrara_checkout_error_cannot_buy))
                    else -> showInfoDialog(getString(R.string.system_error))
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // After this, cash-refresh broadcasts no longer reach the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cashRefreshReceiver)
    }
}
