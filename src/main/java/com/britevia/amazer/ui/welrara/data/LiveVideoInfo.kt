/*
 * Holds an optional HLS stream address for a live video.
 */
package com.britevia.amazer.ui.welrara.data

import androidx.annotation.Keep

@Keep
data class LiveVideoInfo (
        var hls : String? = null
)
