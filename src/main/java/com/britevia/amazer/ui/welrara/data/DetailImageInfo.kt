/*
 * Height, width and optional URL of one detail image, retained by @Keep.
 */
package com.britevia.amazer.ui.welrara.data

import androidx.annotation.Keep

@Keep
data class DetailImageInfo (
    val h:Int,
    val w:Int,
    val url:String?
)
