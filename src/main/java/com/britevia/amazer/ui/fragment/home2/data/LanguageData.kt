/*
 * Carries one optional string per language code. The adapter falls back to EN when the field for
 * the device language is null.
 */
package com.britevia.amazer.ui.fragment.home2.data

import androidx.annotation.Keep

@Keep
data class LanguageData(
    var EN: String? = null,
    var KO: String? = null,
    var ES: String? = null,
    var ID: String? = null,
    var JA: String? = null,
    var TH: String? = null,
    var ZH: String? = null,
    var VN: String? = null,
)
