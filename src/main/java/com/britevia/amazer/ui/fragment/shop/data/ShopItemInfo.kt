/*
 * Describes one shop item as Gson reads it; every field has a default, so a missing JSON key
 * leaves that default in place.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class ShopItemInfo(
    var idx : Int = -1,
    var type : AvatarItemType = AvatarItemType.none,
    var categories : String? = null,
    var thumbnail : String? = null,
    var split_image : String? = null,
    var price_type : PriceType = PriceType.unknown,
    var price : Int = 0,
    var tag_type : String? = null,

    var available : Boolean = true,
    var event : Boolean = false,

    var start_date : String? = null,
    var end_date : String? = null,
    var created : String? = null,
    @SerializedName(value = "ownwear", alternate = ["own", "wear"])
    var own : Boolean = false,
    var isSelected : Boolean = false,
    var default : Boolean = false,

    var spine_file : String? = null,
    var spine_skin : String? = null,
    var spine_key : String? = null,
    var version : String? = null,

)
