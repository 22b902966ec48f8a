/*
 * Describes a product offered in a live session: price, quantity limits, and switches for the
 * memo, privacy consent and result page, plus available and checked flags, serializable as one
 * object.
 */
package com.britevia.amazer.ui.welrara.data

import androidx.annotation.Keep
import com.britevia.amazer.ui.fragment.shop.data.PriceType
import java.io.Serializable

@Keep
data class WelraRaProductInfo(
    var idx: String? = null,
    var live_idx: String? = null,
    var image: String? = null,
    var title: String? = null,
    var content: String? = null,
    var price_type: PriceType = PriceType.unknown,
    var price: Int = 0,
    var total_qty: Int = 0, // 판매량
    var max_qty: Int = 0, // 최대 판매량
    var user_qty: Int = 0, // 구매량(리미티드  구매가능 갯수)
    var over_sale: Boolean = false, // 최대 판매량에 도달해도 계속 판매되는지...
    var memo_open: Boolean = true,
    var memo_hint: String? = null,
    var privacy_policy_open: Boolean = true, // 개인정보 수집
    var privacy_policy: String? = null, // 개인정보 수집 내용
    var result_page_open: Boolean = true, // 구매결과 지정페이지
    var available: Boolean = true,
    var checked: Boolean = false
): Serializable {
    /**
     * Sold out only when sales reach the maximum and over_sale is off; total 10, max 10 gives
     * true, or false with over_sale on, and the default 0 and 0 counts as sold out.
     */
    fun isSoldOut() : Boolean = total_qty >= max_qty && !over_sale
}
