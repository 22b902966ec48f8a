/*
 * Validates and submits a ticket purchase, and drives the quantity stepper and the privacy-consent
 * toggle on the checkout screen. The host activity passes in its views and the product and wallet
 * data on each call, so the only state kept here is privacyAgreed, which toggleAgree sets and
 * checkout reads. checkout runs its checks in a fixed order (memo, consent, balance) and stops at
 * the first one that fails. Only when all pass and the host is a TicketCheckoutActivity is the
 * order handed to postBuyLiveProduct. The number shown in textQty is the one record of the chosen
 * amount, and checkout and both stepper methods read it from there.
 */
package com.britevia.amazer.ui.welrara

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.BuyDiaCoinActivity
import com.britevia.amazer.ui.fragment.shop.data.PriceType
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo
import dialogs.InfoDialog

class TicketCheckoutHelper(val activity : ApiBaseActivity) {
    /**
     * Starts false, so a product with privacy_policy_open cannot be checked out until toggleAgree
     * has switched this flag on for this helper instance.
     */
    private var privacyAgreed = false

    fun checkout(etMemo : EditText, ivRadio : ImageView, textQty : TextView, productInfo : WelraRaProductInfo, walletInfo: UserWalletInfo) {
        val message = etMemo.text.toString()
        if (productInfo.memo_open && TextUtils.isEmpty(message)) {
            Toast.makeText(activity, R.string.welrara_checkout_error_nomemo, Toast.LENGTH_SHORT).show()
            return
        }

        if (productInfo.privacy_policy_open && !privacyAgreed) {
            Toast.makeText(activity, R.string.welrara_checkout_error_term_agree, Toast.LENGTH_SHORT).show()
            return
        }

        // The quantity is parsed back from the label that increaseQty and decreaseQty write, so
        // that label must hold a plain integer.
        val qty = textQty.text.toString().toInt()

        if (productInfo.price_type == PriceType.diamond) {
            // Total cost is unit price times quantity. For example, price 300 and qty 3 need at
            // least 900 diamonds. A shortfall offers the diamond purchase screen and stops the
            // purchase.
            if (walletInfo.diamond < productInfo.price * qty) {
                val dialog = InfoDialog()
                    .setTitleAndDescription(activity.getString(R.string.idol_connect_not_enough_dia_title), activity.getString(R.string.idol_connect_not_enough_dia_desc))
                dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                        override fun onConfirm() {
                            val intent = Intent(activity, BuyDiaCoinActivity::class.java)
                            // Type 1 is the same value openBuyDiamond sends.
                            intent.putExtra("type", 1)
                            activity.startActivity(intent)
                        }

                        override fun onCancel() {

                        }
                    })
                dialog.show(activity.supportFragmentManager, "dialog_infodialog")
                return
            }
        } else if (productInfo.price_type == PriceType.cash) {
            if (walletInfo.cash < productInfo.price * qty) {
                val dialog = InfoDialog()
                    .setTitleAndDescription(activity.getString(R.string.idol_connect_not_enough_coin_title), activity.getString(R.string.idol_connect_not_enough_coin_desc))
                dialog.setConfirmCallback(object : InfoDialog.ConfirmCallback {
                        override fun onConfirm() {
                            val intent = Intent(activity, BuyDiaCoinActivity::class.java)
                            // Type 0 is the same value openBuyCoin sends, because for cash prices
                            // the balance checked is walletInfo.cash.
                            intent.putExtra("type", 0)
                            activity.startActivity(intent)
                        }

                        override fun onCancel() {

                        }
                    })
                dialog.show(activity.supportFragmentManager, "dialog_infodialog")
                return
            }
        }

        // The purchase is posted only from a TicketCheckoutActivity, and only when both live_idx
        // and idx are non-null. Otherwise the call ends with no message.
        if (activity is TicketCheckoutActivity) {
            productInfo.live_idx?.let {  live_idx ->
                productInfo.idx?.let { product_idx ->
                    activity.postBuyLiveProduct(live_idx, product_idx, productInfo.price_type, qty, message)
                }
            }
        }

    }

    fun close() {
        activity.finish()
    }

    fun openBuyCoin() {
        val intent = Intent(activity, BuyDiaCoinActivity::class.java)
        intent.putExtra("type", 0)
        activity.startActivity(intent)
    }

    fun openBuyDiamond() {
        val intent = Intent(activity, BuyDiaCoinActivity::class.java)
        intent.putExtra("type", 1)
        activity.startActivity(intent)
    }

    fun decreaseQty(buttonQtyMinus : AppCompatImageButton, buttonQtyPlus : AppCompatImageButton, textQty : TextView, textResultPrice : TextView, productInfo: WelraRaProductInfo) {
        val qty = textQty.text.toString().toInt()
        val newQty = qty - 1
        // A step that would reach 0 is ignored, so this method never lowers the quantity below 1.
        if (newQty > 0) {
            textQty.text = "" + newQty
            textResultPrice.text = CommonUtils.formatWithCommas((productInfo.price * newQty).toString())

            // At 1 the minus icon is greyed, for example when going from 2 to 1. The plus icon is
            // re-enabled after any decrease, since one more unit is now free.
            if (newQty == 1) {
                buttonQtyMinus.setImageResource(R.drawable.activity_ticketchoose_minus_gray)
            }

            buttonQtyPlus.setImageResource(R.drawable.activity_ticketchoose_plus)
        }
    }

    fun increaseQty(buttonQtyMinus : AppCompatImageButton, buttonQtyPlus : AppCompatImageButton, textQty : TextView, textResultPrice : TextView, productInfo: WelraRaProductInfo) {
        val qty = textQty.text.toString().toInt()
        val newQty = qty + 1

        // Stock left is max_qty minus total_qty, so 10 and 7 leave 3. over_sale lifts that cap.
        if (newQty <= productInfo.max_qty - productInfo.total_qty || productInfo.over_sale) {
            // A user_qty of 0 means no per-user limit. Otherwise the new quantity must not exceed
            // user_qty.
            if (productInfo.user_qty == 0 || productInfo.user_qty != 0 && newQty <= productInfo.user_qty) {
                textQty.text = "" + newQty
                textResultPrice.text = CommonUtils.formatWithCommas((productInfo.price * newQty).toString())
                // The plus icon greys once the new quantity equals the remaining stock or the
                // per-user limit, for example a step from 2 to 3 when 3 are left.
                if (newQty == productInfo.max_qty - productInfo.total_qty || newQty == productInfo.user_qty) {
                    buttonQtyPlus.setImageResource(R.drawable.activity_ticketchoose_plus_gray)
                }

                buttonQtyMinus.setImageResource(R.drawable.activity_ticketchoose_minus)
            }
        }
    }

    fun hideKeyboard(etMemo: EditText) {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(etMemo.windowToken, 0)
    }

    fun openPrivacyPolicy(productInfo: WelraRaProductInfo) {
        val url = productInfo.privacy_policy
        // With no privacy_policy URL the tap does nothing.
        if (url != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            activity.startActivity(intent)
        }
    }

    /**
     * Flips the consent flag that checkout checks and keeps the radio icon in step with it.
     */
    fun toggleAgree(ivRadio: ImageView, productInfo: WelraRaProductInfo) {
        if (privacyAgreed) {
            ivRadio.setImageResource(R.drawable.ic_radio_btn_off)
            privacyAgreed = false
        } else {
            ivRadio.setImageResource(R.drawable.ic_radio_btn)
            privacyAgreed = true
        }
    }
}
