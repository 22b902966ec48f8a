/*
 * Holds a random flag and an optional list of MainItemInfo entries.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
data class MainInfo(
    var random: Boolean = false,
    var items: ArrayList<MainItemInfo>? = null
)
