/*
 * Enum of price kinds; with no @SerializedName, Gson matches them by constant name.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep

@Keep
enum class PriceType {
    free,
    diamond,
    cash,
    point,
    unknown
}
