/*
 * Same response shape as the category info, but its data list holds shop items.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep

@Keep
data class AvatarShopItemInfo(
        var status: Int = 0,
        var version: String? = null,
        var region: String? = null,
        var data: ArrayList<ShopItemInfo>? = null
)
