/*
 * Holds one item's display fields and derives its state by comparing server_date with its other
 * date strings, each turned into a millisecond timestamp by getDateToTimestamp. getSellType reads
 * sale_status and the sale window; isOpenLive reads status and the live window.
 */
package com.britevia.amazer.ui.welrara.data

import androidx.annotation.Keep
import java.text.SimpleDateFormat

@Keep
data class WelraRaInfo (
    var idx:String? = null,
    var video: LiveVideoInfo? = null,
    var image:String? = null,
    var title:String? = null,
    var subtitle:String? = null,
    var content:String? = null,
    var detail_link:String? = null,
    var faq_link:String? = null,
    var sale_status:String? = null, // open, close : 판매 종료
    var sale_start_date:String? = null,
    var sale_end_date:String? = null,
    var status:String? = null, // : open : 라이브진행중, open진행전, close : 라이브 종료
    var start_date:String,
    var end_date:String? = null,
    var server_date:String? = null,
    var ticket:Boolean = false,
    var detail_image:ArrayList<DetailImageInfo>? = null
) {
    fun getDateToTimestamp(date:String?):Long {
        var timeStamp:Long = -1
        try {
            // The quoted 'Z' is matched as a literal, so the text is read in the default time
            // zone; null or unparsable input leaves -1.
            val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            timeStamp = sdf.parse(date).time
        }catch (_: Exception){ }
        return timeStamp
    }

    fun getSellType() : SellType {
        return when {
            // First match wins; a missing sale_start_date parses to -1, so this branch needs a
            // start date later than server time.
            sale_status == "open" && getDateToTimestamp(server_date) < getDateToTimestamp(sale_start_date) -> { // 판매 오픈전
                SellType.SOON
            }
            sale_status == "open" && sale_start_date == null &&
                    getDateToTimestamp(server_date) <= getDateToTimestamp(sale_end_date) -> { // 종료 날짜 있고 판매중
                SellType.SELLING
            }
            // With both sale dates null this branch gives SELLING, since any parsed server time is
            // at least -1.
            sale_status == "open" && sale_end_date == null &&
                    getDateToTimestamp(server_date) >= getDateToTimestamp(sale_start_date) -> { // 시작 날짜 있고 판매중
                SellType.SELLING
            }
            sale_status == "open" && getDateToTimestamp(server_date) >= getDateToTimestamp(sale_start_date) &&
                    getDateToTimestamp(server_date) <= getDateToTimestamp(sale_end_date) -> { // 판매 중
                SellType.SELLING
            }
            // Example: server 10:00, start earlier, end 09:00 fails the window check above and
            // gives END.
            sale_status == "open" && getDateToTimestamp(server_date) > getDateToTimestamp(sale_end_date) -> { // 판매 시간지난
                SellType.END
            }
            sale_status == "close" -> {
                SellType.CLOSE // 종료
            }
            else -> SellType.CLOSE
        }
    }

    fun isOpenLive() : Boolean {
        if(status == "close")
            return false
        // Any status other than open or close is never live; a null server_date counts as started
        // and a null end_date as not ended.
        return if(status == "open") {
            (server_date == null || getDateToTimestamp(server_date) >= getDateToTimestamp(start_date))
                    && (end_date == null || getDateToTimestamp(server_date) < getDateToTimestamp(end_date))
        }else{
            false
        }
    }
}
