/*
 * Holds a row label's style: two color strings, parsed by the adapter, plus localized text.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
data class LabelData(
    var bgcolor: String? = null,
    var color: String? = null,
    var text: LanguageData? = null,
)
