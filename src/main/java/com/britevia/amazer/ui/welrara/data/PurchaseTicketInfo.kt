/*
 * Carries a purchased live ticket's display fields and purchase method, and turns start_date into
 * epoch milliseconds to tell whether the live has already started.
 */
package com.britevia.amazer.ui.welrara.data

import androidx.annotation.Keep
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.TimeZone

@Keep
data class PurchaseTicketInfo(
    var idx: String? = null,
    var title: String? = null,
    var subtitle: String? = null,
    var start_date: String? = null,
    var image_bg: String? = null,
    var image_1: String? = null,
    var live_idx: String? = null,
    var purchased_method: String? = null,
    var count: Int = 0
): Serializable{

    // Returns -1 when the date can't be parsed.
    private fun getDateToTimestamp(str: String?): Long {
        var ts: Long = -1
        try {
            // The quoted 'Z' is matched as literal text, so the parser reads the time in the
            // device's default zone.
            val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            val date = format.parse(str)
            // Adds the default zone's offset at the parsed instant to the parsed milliseconds.
            ts = date.time + TimeZone.getDefault().getOffset(date.time)
        } catch (e: Exception) {
        }
        return ts
    }

    /**
     * A null or unparsable start_date gives -1, so this returns true; otherwise it is true once
     * the start time is at or before now.
     */
    fun isEndLive() = getDateToTimestamp(start_date) <= System.currentTimeMillis()
}
