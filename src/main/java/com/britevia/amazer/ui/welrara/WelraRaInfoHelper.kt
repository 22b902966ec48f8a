/*
 * Handles actions on the live-show info screen: closing, sharing, switching between the detail and
 * FAQ tabs, getting a ticket and entering the live stream. Guest users are stopped by
 * CommonUtils.showGuestPopup before getting a ticket or entering the stream. enterLive chooses its
 * outcome from the ticket flag, whether the live is open, and how server_date compares with
 * start_date and end_date.
 */
package com.britevia.amazer.ui.welrara

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import com.britevia.amazer.LiveUnityActivity
import com.britevia.amazer.R
import com.britevia.amazer.common.AnalyticsHelper
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.AppGlobals
import com.britevia.amazer.ui.ApiBaseActivity
import com.britevia.amazer.ui.welrara.data.WelraRaInfo

class WelraRaInfoHelper(private val activity : ApiBaseActivity) {

    fun close() {
        activity.finish()
    }
    
    fun openTicketChoose(ticketInfo: WelraRaInfo) {
        // A true result means the guest popup was shown, so nothing else happens.
        if (CommonUtils.showGuestPopup(activity))
            return
            
        // The event name ends with the show's idx, so each show is counted separately.
        AnalyticsHelper.getInstance(activity).trackEvent("amz_liveshop_getticket_" + ticketInfo.idx, null);

        val intent = Intent(activity, TicketChooseActivity::class.java)
        intent.putExtra("live_idx", ticketInfo.idx)
        activity.startActivityForResult(intent, 17)
    }

    fun hidePopup(layoutGetTicketPopup : ConstraintLayout) {
        layoutGetTicketPopup.visibility = View.GONE
    }

    fun shareTicket(ticketInfo: WelraRaInfo) {
        val idx = ticketInfo.idx
        val shareText = ticketInfo.title + "\n" + ticketInfo.subtitle + "\nhttps://www.liveshow.example/live/idx=" + idx

        val intent: Intent = Intent()
        intent.setAction(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, shareText)
        intent.setType("text/plain")
        // A null title lets the system chooser use its default heading.
        val shareIntent: Intent = Intent.createChooser(intent, null)
        activity.startActivity(shareIntent)
    }

    fun enterLive(layoutGetTicketPopup : ConstraintLayout, ticketInfo: WelraRaInfo) {
        // Without a ticket the get-ticket popup is shown. This check comes before the guest check,
        // so guests see it too.
        if (!ticketInfo.ticket) {
            layoutGetTicketPopup.visibility = View.VISIBLE
            return
        }

        if (CommonUtils.showGuestPopup(activity))
            return

        if (ticketInfo.isOpenLive() && ticketInfo.ticket) {
            val intent = Intent(activity, LiveUnityActivity::class.java)
            intent.putExtra("user_idx", AppGlobals.AppPrefs.getLoginIdx(activity))

            try{
                // If converting idx throws, the error is swallowed and the live screen still
                // starts, without a live_idx extra.
                intent.putExtra("live_idx", ticketInfo.idx?.toLong())
            }catch (e : Exception){
            }

            activity.startActivityForResult(intent, 66)
            return
        }

        // Server time before start_date shows idol_connect_live_not_started. From start_date
        // through end_date, with status not "close", it shows connect_live_start_not_yet. Past
        // end_date, or with status "close", it shows connect_live_end_desc.
        if(ticketInfo.getDateToTimestamp(ticketInfo.server_date) < ticketInfo.getDateToTimestamp(ticketInfo.start_date))
            activity.showInfoDialog(activity.getString(R.string.idol_connect_live_not_started))
        else if(ticketInfo.status != "close" && ticketInfo.getDateToTimestamp(ticketInfo.server_date) <= ticketInfo.getDateToTimestamp(ticketInfo.end_date)) {
            activity.showInfoDialog(activity.getString(R.string.connect_live_start_not_yet))
        }
        else
            activity.showInfoDialog(activity.getString(R.string.connect_live_end_desc))
    }

    fun switchTab(tabId : Int, btnTabDetail : Button, btnTabFaq : Button, viewTabUnderline : View, layoutDetails : LinearLayout, layoutFaq : ConstraintLayout) {
        // Tab 0 shows the details and tab 1 the FAQ, and any other id changes nothing. The active
        // tab's text gets #071945 and the other tab's #969DAE.
        when (tabId) {
            0 -> {
                btnTabDetail.setTextColor(Color.parseColor("#071945"))
                btnTabFaq.setTextColor(Color.parseColor("#969DAE"))
                layoutDetails.visibility = View.VISIBLE
                layoutFaq.visibility = View.GONE
                val tabParams = viewTabUnderline.layoutParams as ConstraintLayout.LayoutParams
                tabParams.startToStart = btnTabDetail.id
                tabParams.endToEnd = btnTabDetail.id
                // Assigning the params back is what moves the underline under the chosen button.
                viewTabUnderline.layoutParams = tabParams
            }
            1 -> {
                btnTabDetail.setTextColor(Color.parseColor("#969DAE"))
                btnTabFaq.setTextColor(Color.parseColor("#071945"))
                layoutDetails.visibility = View.GONE
                layoutFaq.visibility = View.VISIBLE
                val tabParams = viewTabUnderline.layoutParams as ConstraintLayout.LayoutParams
                tabParams.startToStart = btnTabFaq.id
                tabParams.endToEnd = btnTabFaq.id
                viewTabUnderline.layoutParams = tabParams
            }
        }
    }
}
