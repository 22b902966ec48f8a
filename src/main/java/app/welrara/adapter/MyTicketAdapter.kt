/*
 * A RecyclerView adapter that shows purchased tickets, one data-bound row_my_ticket row per
 * PurchaseTicketInfo. Callers reach the backing list through getItems; each bind reads it by
 * position, so the count and the rows follow whatever the list holds. The handler is attached once
 * when a row is created, and only the ticket data is rebound per position.
 */
package app.welrara.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.RecyclerView
import com.britevia.amazer.R
import com.britevia.amazer.common.CommonUtils
import com.britevia.amazer.ui.welrara.WelraRaHandler
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo
import app.welrara.binding.BaseTicketInfoBinding

class MyTicketAdapter(private val context: Context?, private val listener: WelraRaHandler) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * getItems hands out this same instance, so the list has to be changed through it and the
     * adapter told of the change.
     */
    private val items = ArrayList<PurchaseTicketInfo>()

    fun getItems() = items

    private fun bindItem(holder: TicketViewHolder, position: Int) {
        val info = items[position]
        holder.bind(info)

        // Both branches set all four sides because holders are recycled: a row first bound at
        // position 0 would otherwise keep its 20dp top gap when reused lower down.
        if (position == 0) {
            holder.binding.root.setPadding(CommonUtils.dpToPx(context, 16.0), CommonUtils.dpToPx(context, 20.0), CommonUtils.dpToPx(context, 16.0), CommonUtils.dpToPx(context, 15.0))
        } else {
            holder.binding.root.setPadding(CommonUtils.dpToPx(context, 16.0), 0, CommonUtils.dpToPx(context, 16.0), CommonUtils.dpToPx(context, 15.0))
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates TicketViewHolder.
        bindItem(holder as TicketViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val binding = DataBindingUtil.inflate<BaseTicketInfoBinding>(LayoutInflater.from(parent.context), R.layout.row_my_ticket, parent, false)
        binding.setHandler(listener)
        return TicketViewHolder(binding)
    }

    inner class TicketViewHolder(val binding: BaseTicketInfoBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(info: PurchaseTicketInfo) {
            binding.setTicketInfo(info)
            // Marks every binding expression dirty, so fields that are equal to the previous
            // ticket's are still redrawn.
            binding.invalidateAll()
        }
    }
}
