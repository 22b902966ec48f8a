/*
 * Lists shop categories, each matched from JSON by the number string in its @SerializedName and
 * returning that same number from idx(). none has no number string and returns -1.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class ShopCategoryIdx {
    none {
        override fun idx() = -1
    },
    @SerializedName("1")
    body {
        override fun idx() = 1
    },
    @SerializedName("2")
    eye {
        override fun idx() = 2
    },
    @SerializedName("3")
    face_acc {
        override fun idx() = 3
    },
    @SerializedName("4")
    hair {
        override fun idx() = 4
    },
    @SerializedName("5")
    tbody {
        override fun idx() = 5
    },
    @SerializedName("6")
    pants {
        override fun idx() = 6
    },
    @SerializedName("7")
    onepiece {
        override fun idx() = 7
    },
    @SerializedName("8")
    foot_acc {
        override fun idx() = 8
    },
    /**
     * Here 9 is acc and 10 is rod, whereas AvatarItemType uses 9 for ear_acc and 13 for rod, so
     * numbers cannot be passed between the two enums unchanged.
     */
    @SerializedName("9")
    acc {
        override fun idx() = 9
    },
    @SerializedName("10")
    rod {
        override fun idx() = 10
    },
    /**
     * Declaration order is not idx order: hot (99) comes before 11 to 13, and hot2 to hot4 count
     * down from 98. So ordinal() and values() follow this listing rather than idx().
     */
    @SerializedName("99")
    hot {
        override fun idx() = 99
    },
    @SerializedName("11")
    empty1 {
        override fun idx() = 11
    },
    @SerializedName("12")
    empty2 {
        override fun idx() = 12
    },
    @SerializedName("13")
    empty3 {
        override fun idx() = 13
    },
    @SerializedName("98")
    hot2 {
        override fun idx() = 98
    },
    @SerializedName("97")
    hot3 {
        override fun idx() = 97
    },
    @SerializedName("96")
    hot4 {
        override fun idx() = 96
    }
    ;

    abstract fun idx(): Int
}
