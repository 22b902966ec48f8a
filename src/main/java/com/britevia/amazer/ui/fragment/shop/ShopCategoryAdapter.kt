/*
 * Shows shop categories, one row layout per category. Each bind loads the category's on or off
 * thumbnail with Glide, depending on the item's selected flag. A tap passes the row's position and
 * item to whatever OnCategoryClickListener is set at that moment. The list is only read here, so
 * the caller must change selection on the items and then notify the adapter.
 */
package com.britevia.amazer.ui.fragment.shop

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.ui.fragment.shop.data.ShopCategoryInfo

class ShopCategoryAdapter(private val context: Context, list: List<ShopCategoryInfo>): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val list: List<ShopCategoryInfo>
    private var listener: OnCategoryClickListener? = null
    /**
     * Rows are recycled, so every branch sets the icon. An empty URL clears any pending Glide
     * request before removing the drawable, so a late load for an earlier category cannot fill the
     * reused view.
     */
    private fun bindCategory(holder: CategoryViewHolder, position: Int) {
        val item = list[position]
        if (item.isSelected) {
            if (!TextUtils.isEmpty(item.thumbnail_on)) {
                Glide.with(context).load(item.thumbnail_on).into(holder.icon)
            } else {
                Glide.with(context).clear(holder.icon)
                holder.icon.setImageDrawable(null)
            }
        } else {
            if (!TextUtils.isEmpty(item.thumbnail_off)) {
                Glide.with(context).load(item.thumbnail_off).into(holder.icon)
            } else {
                Glide.with(context).clear(holder.icon)
                holder.icon.setImageDrawable(null)
            }
        }
        // The position and item are fixed at bind time, while the listener is looked up only when
        // the click happens.
        holder.rootLayout.setOnClickListener { view: View? -> onItemClick(this, position, item, view) }

        // last right margin
        val rightMargin = CommonUtils.dpToPx(context, 8.0)
        // Only the first item gets left padding and only the last gets right padding. A one-item
        // list takes the first branch, so it gets just the left padding. Middle rows are reset to
        // zero because a recycled holder may still carry edge padding.
        if (position == 0) holder.rootLayout.setPadding(rightMargin, 0, 0, 0)
        else if (position == list.size - 1) holder.rootLayout.setPadding(0, 0, rightMargin, 0) else holder.rootLayout.setPadding(0, 0, 0, 0)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Returns the default view type, so onCreateViewHolder always inflates the same row layout.
     */
    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindCategory(holder as CategoryViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.row_shop_category, parent, false)
        return CategoryViewHolder(v, viewType)
    }

    fun getListener(): OnCategoryClickListener? {
        return listener
    }

    fun setListener(listener: OnCategoryClickListener?) {
        this.listener = listener
    }

    inner class CategoryViewHolder(v: View, viewType: Int) : RecyclerView.ViewHolder(v) {
        var icon: ImageView = v.findViewById<View>(R.id.img_icon) as ImageView
            private set

        var rootLayout: ConstraintLayout = v.findViewById<View>(R.id.layout_root) as ConstraintLayout
            private set
    }

    interface OnCategoryClickListener {
        fun onCategorySelected(position: Int, info: ShopCategoryInfo?)
    }

    companion object {
        /**
         * Nothing happens when no listener has been set.
         */
        private fun onItemClick(adapter: ShopCategoryAdapter, position: Int, item: ShopCategoryInfo, view: View?) {
            val listener = adapter.getListener()
            listener?.onCategorySelected(position, item)
        }
    }

    init {
        this.list = list
    }
}
