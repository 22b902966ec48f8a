/*
 * Defines each avatar part with two numbers: index(), which for the Gson-mapped constants equals
 * the JSON string it is read from, and layerIndex(), a separate ordering value. Constants with
 * @SerializedName are matched by that number string, while the others are matched only by their
 * constant name. For example, the JSON value "5" becomes tbody, so index() gives 5 and
 * layerIndex() gives 7.
 */
package com.britevia.amazer.ui.fragment.shop.data

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
enum class AvatarItemType {
    none {
        override fun index() = -1
        override fun layerIndex() = -1
    },
    @SerializedName("1")
    body {
        override fun index() = 1
        override fun layerIndex() = 4
    },
    @SerializedName("2")
    eye {
        override fun index() = 2
        override fun layerIndex() = 14
    },
    @SerializedName("3")
    face_acc {
        override fun index() = 3
        override fun layerIndex() = 16
    },
    @SerializedName("4")
    hair {
        override fun index() = 4
        override fun layerIndex() = 11
    },
    @SerializedName("5")
    tbody {
        override fun index() = 5
        override fun layerIndex() = 7
    },
    @SerializedName("6")
    pants {
        override fun index() = 6
        override fun layerIndex() = 6
    },
    @SerializedName("7")
    onepiece {
        override fun index() = 7
        // Shares layerIndex 6 with pants, so layerIndex() is not unique and cannot be used to look
        // up a constant.
        override fun layerIndex() = 6
    },
    @SerializedName("8")
    foot_acc {
        override fun index() = 8
        override fun layerIndex() = 5
    },
    @SerializedName("9")
    ear_acc {
        override fun index() = 9
        override fun layerIndex() = 12
    },
    @SerializedName("10")
    neck_acc {
        override fun index() = 10
        override fun layerIndex() = 8
    },
    @SerializedName("11")
    hair_acc {
        override fun index() = 11
        override fun layerIndex() = 13
    },
    @SerializedName("12")
    wing {
        override fun index() = 12
        override fun layerIndex() = 2
    },
    @SerializedName("13")
    rod {
        override fun index() = 13
        override fun layerIndex() = 21
    },
    @SerializedName("14")
    cheek {
        override fun index() = 14
        override fun layerIndex() = 15
    },


    /**
     * From here on the constants have no number string, so JSON reaches them only by constant
     * name. Their index() values from 99 upward stay apart from the 1 to 14 range of the
     * JSON-mapped parts.
     */
    shadow {
        override fun index() = 99
        override fun layerIndex() = 1
    },
    hair_a {
        override fun index() = 100
        override fun layerIndex() = 3
    },
    face {
        override fun index() = 101
        override fun layerIndex() = 9
    },
    mouth {
        override fun index() = 102
        override fun layerIndex() = 10
    },
    right_hand {
        override fun index() = 103
        override fun layerIndex() = 17
    },
    T_R_arm {
        override fun index() = 104
        override fun layerIndex() = 18
    },
    left_hand {
        override fun index() = 105
        override fun layerIndex() = 19
    },
    T_L_arm {
        override fun index() = 106
        override fun layerIndex() = 20
    },

    /**
     * The nothing_ constants use index 1001 to 1005 and layerIndex 101 to 105, above every other
     * layerIndex, the largest of which is 21 for rod.
     */
    nothing_face_acc {
        override fun index() = 1001
        override fun layerIndex() = 101
    },
    nothing_onepiece {
        override fun index() = 1002
        override fun layerIndex() = 102
    },
    nothing_foot_acc {
        override fun index() = 1003
        override fun layerIndex() = 103
    },
    nothing_acc {
        override fun index() = 1004
        override fun layerIndex() = 104
    },
    nothing_rod {
        override fun index() = 1005
        override fun layerIndex() = 105
    },

    ;
    abstract fun index(): Int

    abstract fun layerIndex(): Int
}
