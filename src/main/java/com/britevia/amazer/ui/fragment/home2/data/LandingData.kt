/*
 * Holds a single nullable key string, which is null by default.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
data class LandingData(
    var key: String? = null,
)
