/*
 * A parallax-capable adapter that shows product cards from row_ticket_choose, one per
 * WelraRaProductInfo. The same list instance goes to ParallaxRecyclerAdapter and is read here for
 * the count and for binding. Each card image's height is computed once from the screen width and
 * applied when a holder is created. Binding pushes the product and its position into the layout
 * immediately and attaches the lifecycle owner. The last card gets a larger bottom gap than the
 * others.
 */
package app.welrara.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.ui.welrara.TicketChooseHelper
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter
import app.welrara.binding.BaseProductItemBinding

class TicketChooseAdapter(
        private val context: Context?,
        private val listener: TicketChooseHelper,
        private val lifecycleOwner: LifecycleOwner,
        private val items: ArrayList<WelraRaProductInfo> = ArrayList()
) : ParallaxRecyclerAdapter<WelraRaProductInfo>(items) {
    /**
     * Card width is the screen minus 16dp on each side, scaled by 1570/3275; multiplying before
     * dividing keeps integer precision. Example: 1080px screen, 32dp = 96px at density 3, so 984 *
     * 1570 / 3275 = 471px.
     */
    private val itemHeight = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPx(context, 32.0)) * 1570 / 3275

    private fun bindItem(holder: TicketChooseViewHolder, position: Int) {
        val info = items[position]
        holder.bind(info, position)

        // The last card gets 100dp of bottom padding, every other card gets 21dp. Both cases are
        // always set so that recycled holders drop old padding.
        if (position == items.size - 1) {
            holder.binding.itemLayout.setPadding(CommonUtils.dpToPx(context, 16.0), 0, CommonUtils.dpToPx(context, 16.0), CommonUtils.dpToPx(context, 100.0))
        } else {
            holder.binding.itemLayout.setPadding(CommonUtils.dpToPx(context, 16.0), 0, CommonUtils.dpToPx(context, 16.0), CommonUtils.dpToPx(context, 21.0))
        }
    }

    override fun getItemCount(adapter: ParallaxRecyclerAdapter<WelraRaProductInfo>?): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, adapter: ParallaxRecyclerAdapter<WelraRaProductInfo>?, position: Int) {
        // The cast holds because onCreateViewHolder only creates TicketChooseViewHolder.
        bindItem(holder as TicketChooseViewHolder, position)
    }

    override fun onCreateViewHolder(group: ViewGroup?, adapter: ParallaxRecyclerAdapter<WelraRaProductInfo>?, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<BaseProductItemBinding>(LayoutInflater.from(group?.context), R.layout.row_ticket_choose, group, false)
        binding.setListener(listener)
        return TicketChooseViewHolder(binding)
    }

    fun getItems() = items

    inner class TicketChooseViewHolder(val binding: BaseProductItemBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Runs once per holder, so the fixed image height survives recycling without being
         * reapplied on every bind.
         */
        init {
            val params = binding.imageView.layoutParams as ConstraintLayout.LayoutParams
            params.height = itemHeight
            binding.imageView.layoutParams = params
        }

        fun bind(info: WelraRaProductInfo, position: Int) {
            binding.setProductInfo(info)
            binding.setPosition(position)
            // Applies the bindings at once, so a recycled card is measured with its new data
            // rather than the previous one.
            binding.executePendingBindings()

            // A lifecycle owner lets LiveData-based expressions in the layout keep updating while
            // that owner is active.
            binding.lifecycleOwner = lifecycleOwner
        }
    }
}
