/*
 * Describes one entry with a LandingType, optional landing, label and language-based text, plus
 * open flags.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

/**
 * With sort_order defaulting to Int.MIN_VALUE, an unset entry sorts first in ascending order.
 */
@Keep
data class MainItemInfo(
    var idx: Int = -1,
    var type: LandingType = LandingType.unknown,
    var data: LandingData? = null,
    var label_open: Boolean = false,
    var button_open: Boolean = false,
    var open: Boolean = false,
    var label: LabelData? = null,
    var title: LanguageData? = null,
    var description: LanguageData? = null,
    var author: LanguageData? = null,
    var button: LanguageData? = null,
    var image: LanguageData? = null,
    var sort_order: Int = Int.MIN_VALUE    // 정렬순서
)
