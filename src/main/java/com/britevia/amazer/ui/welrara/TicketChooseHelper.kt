/*
 * Tracks which ticket the user has picked on the choose screen and opens checkout for it.
 * selectTicket keeps at most one item checked by storing its index in lastSelectPosition. It
 * clears the previous item when a new one is chosen and refuses sold-out or unavailable items.
 * openCheckout then sends that item and the wallet to TicketCheckoutActivity. Both need the host
 * to be a TicketChooseActivity and do nothing otherwise.
 */
package com.britevia.amazer.ui.welrara

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.britevia.amazer.R
import com.britevia.amazer.data.UserWalletInfo
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.BuyDiaCoinActivity
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo

class TicketChooseHelper(private val activity : ApiBaseActivity) {
    /**
     * Index of the checked ticket in the adapter's item list, or -1 when none is checked.
     */
    private var lastSelectPosition = -1

    fun openCheckout(walletInfo : UserWalletInfo) {
        if (activity is TicketChooseActivity && lastSelectPosition != -1) {
            // Without a selection nothing happens. The chosen product goes as a Serializable and
            // the wallet as a Parcelable inside one bundle.
            val productInfo = activity.ticketChooseAdapter.getItems()[lastSelectPosition]
            val intent = Intent(activity, TicketCheckoutActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("productInfo", productInfo)
            bundle.putParcelable("walletInfo", walletInfo)
            intent.putExtra("bundle_data", bundle)
            activity.startActivityForResult(intent, 18)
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

    fun selectTicket(info : WelraRaProductInfo, position : Int) {
        if (activity is TicketChooseActivity) {
            // Already Selected
            if (activity.ticketChooseAdapter.getItems()[position].checked) {
                activity.ticketChooseAdapter.getItems()[position].checked = false
                // Adapter rows are refreshed one past the item index, so item 0 is refreshed as
                // row 1.
                activity.ticketChooseAdapter.notifyItemChanged(position + 1)
                lastSelectPosition = -1
                activity.binding.confirmButton.setBackgroundResource(R.drawable.activity_ticketchoose_checkout_button_bg)
                return
            }

            // Check Validation
            val productInfo = activity.ticketChooseAdapter.getItems()[position]
            // Validation runs before the previous selection is cleared, so a rejected tap leaves
            // the earlier choice checked.
            if (productInfo.isSoldOut()) {
                Toast.makeText(activity, R.string.welrara_checkout_error_soldout, Toast.LENGTH_SHORT).show()
                return
            }

            if (!productInfo.available) {
                Toast.makeText(activity, R.string.welrara_checkout_error_cannot_buy, Toast.LENGTH_SHORT).show()
                return
            }

            // Unselect Previous Selected (if exists)
            if (lastSelectPosition != -1) {
                activity.ticketChooseAdapter.getItems()[lastSelectPosition].checked = false
                activity.ticketChooseAdapter.notifyItemChanged(lastSelectPosition + 1)
            }

            // Select Current
            productInfo.checked = true
            activity.ticketChooseAdapter.notifyItemChanged(position + 1)
            lastSelectPosition = position

            // Active Purchase Button
            activity.binding.confirmButton.setBackgroundResource(R.drawable.activity_ticketchoose_checkout_selected_button_bg)
        }
    }
}
