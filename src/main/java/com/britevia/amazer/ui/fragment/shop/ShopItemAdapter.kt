/*
 * Binds shop items into cells of a fixed height, counted four to a row by the last-row check. The
 * constructor works out the cell height from the screen width, and the bottom padding, once. Each
 * ItemViewHolder applies that height when it is created. bindItem resets every overlay, badge and
 * price view on each bind because holders are recycled. Taps go through the companion onItemClick
 * to the listener set at click time, with the position fixed at bind time.
 */
package com.britevia.amazer.ui.fragment.shop

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.ui.fragment.shop.data.PriceType
import com.britevia.amazer.ui.fragment.shop.data.ShopItemInfo

class ShopItemAdapter(context: Context, list: List<ShopItemInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val context: Context
    private val items: List<ShopItemInfo>
    private val itemHeight: Int
    private val bottomPadding: Int
    private var listener: OnItemClickListener? = null
    /**
     * Treats items as rows of four and returns true for positions in the final row, which gets the
     * extra bottom padding. Example with 6 items: lastRowNum is 2 and lastRowIndex is 1, so
     * positions below 4 return false and positions 4 and 5 return true.
     */
    private fun isInLastRow(position: Int): Boolean {
        val lastRowNum = items.size % 4
        val lastRowIndex: Int
        if (lastRowNum == 0) { // 0일 경우 모든 아이템은 0으로 떨어지므로
            // With 8 items, lastRowIndex is 1, so positions 4 through 7 count as the last row.
            // With no items, max() keeps the range at 0 through 3 instead of going negative.
            lastRowIndex = items.size / 4 - 1
            if (position < (Math.max(lastRowIndex, 0) * 4)) return false
            if (position > (Math.max(lastRowIndex, 0) * 4) + 3) return false
        } else {
            lastRowIndex = items.size / 4
            if (position < lastRowIndex * 4) return false
            if (position > (lastRowIndex * 4) + (items.size % 4)) return false
        }
        return true
    }

    private fun bindItem(holder: ItemViewHolder, position: Int) {
        val item = items[position]
        // A null thumbnail cancels any earlier load on the recycled view and falls back to the
        // launcher icon.
        if (item.thumbnail != null) {
            Glide.with(context).load(item.thumbnail).into(holder.itemImage)
        } else {
            Glide.with(context).clear(holder.itemImage)
            holder.itemImage.setImageResource(R.mipmap.ic_launcher)
        }
        if (item.isSelected) {
            holder.selectedImage.setVisibility(View.VISIBLE)
        } else {
            holder.selectedImage.setVisibility(View.GONE)
        }
        if (item.tag_type != null) {
            // Only the exact upper- and lower-case spellings listed match, and any other tag value
            // hides the badge icon.
            when (item.tag_type) {
                "HOT" -> {
                    holder.eventIcon.setImageResource(R.drawable.icon_avatar_shop_hot)
                    holder.eventIcon.setVisibility(View.VISIBLE)
                    holder.eventText.setVisibility(View.GONE)
                }
                "NEW" -> {
                    holder.eventIcon.setImageResource(R.drawable.icon_avatar_shop_new)
                    holder.eventIcon.setVisibility(View.VISIBLE)
                    holder.eventText.setVisibility(View.GONE)
                }
                "hot" -> {
                    holder.eventIcon.setImageResource(R.drawable.icon_avatar_shop_hot)
                    holder.eventIcon.setVisibility(View.VISIBLE)
                    holder.eventText.setVisibility(View.GONE)
                }
                "new" -> {
                    holder.eventIcon.setImageResource(R.drawable.icon_avatar_shop_new)
                    holder.eventIcon.setVisibility(View.VISIBLE)
                    holder.eventText.setVisibility(View.GONE)
                }
                else -> {
                    holder.eventIcon.setVisibility(View.GONE)
                    holder.eventText.setVisibility(View.GONE)
                }
            }
        } else {
            holder.eventText.setVisibility(View.GONE)
            holder.eventIcon.setVisibility(View.GONE)
        }
        // ownText stays hidden in both branches, and an owned item shows no price at all.
        if (item.own) {
            holder.ownText.visibility = View.GONE
            holder.priceTypeIcon.visibility = View.GONE
            holder.priceText.visibility = View.GONE
        } else {
            holder.ownText.visibility = View.GONE
            // Only diamond and cash prices are shown, each with its own currency icon and the
            // price passed through CommonUtils.formatWithCommas. Any other or null price type
            // hides both the icon and the text.
            if (item.price_type != null) {
                if (item.price_type == PriceType.diamond) {
                    holder.priceTypeIcon.setImageResource(R.drawable.icon_dia_copy)
                    holder.priceText.text = CommonUtils.formatWithCommas(item.price.toString())
                    holder.priceTypeIcon.setVisibility(View.VISIBLE)
                    holder.priceText.setVisibility(View.VISIBLE)
                } else if (item.price_type == PriceType.cash) {
                    holder.priceTypeIcon.setImageResource(R.drawable.coin_flat_1_copy_3)
                    holder.priceText.text = CommonUtils.formatWithCommas(item.price.toString())
                    holder.priceTypeIcon.setVisibility(View.VISIBLE)
                    holder.priceText.setVisibility(View.VISIBLE)
                } else {
                    holder.priceTypeIcon.visibility = View.GONE
                    holder.priceText.visibility = View.GONE
                }
            } else {
                holder.priceTypeIcon.visibility = View.GONE
                holder.priceText.visibility = View.GONE
            }
        }
        // This runs after the tag block, so the event label's final visibility depends only on
        // item.event. The GONE set on eventText above is always overwritten here.
        if (item.event) {
            holder.eventText.visibility = View.VISIBLE
        } else {
            holder.eventText.visibility = View.GONE
        }
        if (item.available) {
            holder.unavailableImage.visibility = View.GONE
        } else {
            holder.unavailableImage.visibility = View.VISIBLE
        }
        holder.rootLayout.setOnClickListener { view: View? -> onItemClick(this, position, item, view) }
        // Only cells in the final row get the bottom padding. All others are reset to zero so a
        // recycled holder from the last row does not keep it.
        if (isInLastRow(position)) {
            holder.rootLayout.setPadding(0, 0, 0, bottomPadding)
        } else {
            holder.rootLayout.setPadding(0, 0, 0, 0)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return super.getItemViewType(position)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindItem(holder as ItemViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.row_shop_item, parent, false)
        return ItemViewHolder(v, viewType)
    }

    fun getListener(): OnItemClickListener? {
        return listener
    }

    fun setListener(listener: OnItemClickListener?) {
        this.listener = listener
    }

    inner class ItemViewHolder(v: View, viewType: Int) : RecyclerView.ViewHolder(v) {
        var itemImage: ImageView = v.findViewById<View>(R.id.img_item) as ImageView
            private set

        var selectedImage: ImageView = v.findViewById<View>(R.id.img_selected) as ImageView
            private set

        var unavailableImage: ImageView = v.findViewById<View>(R.id.img_not_available) as ImageView
            private set

        var priceTypeIcon: ImageView = v.findViewById<View>(R.id.icon_price_type) as ImageView
            private set

        var eventIcon: ImageView = v.findViewById<View>(R.id.icon_event) as ImageView
            private set

        var priceText: TextView = v.findViewById<View>(R.id.text_price) as TextView
            private set

        var eventText: TextView = v.findViewById<View>(R.id.text_event) as TextView
            private set

        var ownText: TextView = v.findViewById<View>(R.id.text_own) as TextView
            private set

        private var contentsLayout: ConstraintLayout = v.findViewById<View>(R.id.layout_contents) as ConstraintLayout

        var rootLayout: ConstraintLayout = v.findViewById<View>(R.id.layout_root) as ConstraintLayout
            private set

        init {
            // Runs once per created holder. As an inner class it reads the adapter's itemHeight,
            // which the adapter's init block has set before any holder can be created.
            var lp = contentsLayout.layoutParams
            lp.height = itemHeight
            contentsLayout.layoutParams = lp
        }
    }

    interface OnItemClickListener {
        fun onItemSelected(position: Int, info: ShopItemInfo?)
    }

    companion object {
        private fun onItemClick(adapter: ShopItemAdapter, position: Int, item: ShopItemInfo, view: View?) {
            // Reads the listener at click time, so a listener set after binding still receives
            // taps. With none set, the tap is ignored.
            val listener = adapter.listener
            listener?.onItemSelected(position, item)
        }
    }

    init {
        this.context = context
        items = list

        // square cells: height equals a quarter of the usable screen width
        val width = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 25.0)) / 4
        itemHeight = width

        // bottom margin
        bottomPadding = CommonUtils.dpToPx(context, 140.0)
    }
}
