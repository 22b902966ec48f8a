/*
 * Shows a fixed color palette in a RecyclerView, one tinted circle per row, and reports taps
 * through itemClickListener. Each bind sets the circle color and installs a click handler that
 * captures that row's position and color. It pads only the first and last rows, with 5 dp at their
 * outer edges.
 */
package com.britevia.amazer.ui.fragment.shop

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.britevia.amazer.R
import com.britevia.amazer.common.CircleView
import com.britevia.amazer.common.CommonUtils

class BackgroundColorAdapter(private var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Holds fifteen colors; the list size drives getItemCount and the checks for the first and
     * last rows.
     */
    private val colors: ArrayList<Int> = arrayListOf(
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#3C2415"),
            Color.parseColor("#6C6C00"),
            Color.parseColor("#031B53"),
            Color.parseColor("#455B6C"),
            Color.parseColor("#ADCFD3"),
            Color.parseColor("#EAE0CA"),
            Color.parseColor("#D1B1C9"),
            Color.parseColor("#E8A195"),
            Color.parseColor("#7B34B2"),
            Color.parseColor("#F52ABC"),
            Color.parseColor("#FB5632"),
            Color.parseColor("#C3D777"),
            Color.parseColor("#FBE98B"),
            Color.parseColor("#000000")
    )

    /**
     * The casts throw if row_shop_bg_color lacks circleview or layout_root, or if either view has
     * another type.
     */
    inner class ColorViewHolder(view: View, viewType: Int) : RecyclerView.ViewHolder(view) {
        var colorCircle: CircleView = view.findViewById<View>(R.id.circleview) as CircleView
            private set
        var rootLayout: ConstraintLayout
            private set

        init {
            val coverView = view.findViewById<View>(R.id.img_cover) as ImageView
            rootLayout = view.findViewById<View>(R.id.layout_root) as ConstraintLayout
        }
    }

    /**
     * Returns the default type, so every row uses one view type and the cast to ColorViewHolder in
     * onBindViewHolder holds.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun getItemCount(): Int = colors.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.row_shop_bg_color, parent, false)
        return ColorViewHolder(view, viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ColorViewHolder
        bindColorItem(viewHolder, position)
    }

    private fun bindColorItem(holder: ColorViewHolder, position: Int) {

        val colorValue = colors[position]
        holder.colorCircle.setCircleColor(colorValue)
        holder.rootLayout.setOnClickListener { view -> this.onColorClick(position, colorValue, view) }
        val margin = CommonUtils.dpToPx(context, 5.0)

        // The middle branch resets padding because a recycled holder can still carry padding from
        // a first or last row it showed before.
        if (position == 0) {
            holder.rootLayout.setPadding(margin, 0, 0, 0)
        }
        else if (position == colors.size - 1) {
            holder.rootLayout.setPadding(0, 0, margin, 0)
        }
        else {
            holder.rootLayout.setPadding(0, 0, 0, 0)
        }
    }

    private fun onColorClick(position: Int, colorValue: Int, view: View) {
        // The listener is read at click time, so one set after binding still receives taps; with
        // none set, taps do nothing.
        itemClickListener?.onItemClick(position, colorValue)
    }

    interface ItemClickListener {
        fun onItemClick(position: Int, colorValue: Int?)
    }

    var itemClickListener: ItemClickListener? = null
}
