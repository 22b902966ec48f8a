/*
 * Builds a solid-colour ShapeDrawable whose four corners take their own radius.
 */
package com.britevia.amazer.ui.fragment.home2

import android.graphics.drawable.Drawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import androidx.annotation.ColorInt

object RoundRectDrawables {

    fun createRoundRect(topLeft: Float, topRight: Float, bottomLeft: Float, bottomRight: Float, @ColorInt color: Int): Drawable? {
        // RoundRectShape wants an x and y radius per corner, clockwise from top-left, so
        // bottom-right comes before bottom-left.
        val radius = floatArrayOf(topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft)
        val drawable = ShapeDrawable()
        drawable.shape = RoundRectShape(radius, null, null)
        drawable.paint.color = color
        return drawable
    }
}
