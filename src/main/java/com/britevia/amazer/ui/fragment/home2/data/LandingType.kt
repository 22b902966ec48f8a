/*
 * Lists nine landing kinds as lowercase constants, which @Keep protects from being renamed or
 * removed by code shrinking.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
enum class LandingType {
    artist_room,
    shop_avatar,
    shop_coin,
    shop_diamond,
    user,
    event,
    link,
    product_live,
    unknown,
}
