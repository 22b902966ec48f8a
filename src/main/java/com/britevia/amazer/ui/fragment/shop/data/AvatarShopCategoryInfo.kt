/*
 * Gson-mapped response holding a status, version, region and the list of shop categories.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep

@Keep
data class AvatarShopCategoryInfo(
        var status: Int = 0,
        var version: String? = null,
        var region: String? = null,
        var data: ArrayList<ShopCategoryInfo>? = null
)
