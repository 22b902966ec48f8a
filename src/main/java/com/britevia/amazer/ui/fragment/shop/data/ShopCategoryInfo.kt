/*
 * Holds one shop category's index, its on and off thumbnails, and whether it is selected.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep

@Keep
data class ShopCategoryInfo(
    var idx: ShopCategoryIdx = ShopCategoryIdx.none,
    var thumbnail_on : String? = null,
    var thumbnail_off : String? = null,
    var isSelected : Boolean = false,
)
