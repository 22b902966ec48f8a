/*
 * Declares four sale states in the order SOON, SELLING, END, CLOSE, which fixes their ordinals.
 */
package com.britevia.amazer.ui.welrara.data

import androidx.annotation.Keep

@Keep
enum class SellType {
    SOON,
    SELLING,
    END,
    CLOSE
}
