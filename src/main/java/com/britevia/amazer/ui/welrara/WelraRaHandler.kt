/*
 * Wraps an ApiBaseActivity to close it or to start TicketPurchasedActivity, storing the ticket
 * under "ticketInfo" inside a "bundle_data" Bundle, the keys that TicketPurchasedActivity.onCreate
 * reads.
 */
package com.britevia.amazer.ui.welrara

import android.content.Intent
import android.os.Bundle

import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo

class WelraRaHandler(private val activity: ApiBaseActivity) {

    fun close() {
        activity.finish()
    }

    fun openTicket(ticketInfo: PurchaseTicketInfo) {

        var intent: Intent = Intent(activity, TicketPurchasedActivity::class.java)
        var bundle: Bundle = Bundle()
        bundle.putSerializable("ticketInfo", ticketInfo)
        intent.apply {
            putExtra("bundle_data", bundle)
        }
        activity.startActivity(intent)
    }

}
