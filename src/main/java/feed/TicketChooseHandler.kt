/*
 * Binds each Item to a two-line platform row, with the user index on top and the message below,
 * and reports taps with the row's current adapter position. The list is the caller's own
 * ArrayList, so changes to it need a notify call on this adapter.
 */
package feed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** Rows of an admin DM batch: the receiving user's idx and the message for them. */
class TicketChooseHandler(private val context: Context, private val items: ArrayList<Item>) : RecyclerView.Adapter<TicketChooseHandler.ViewHolder>() {

    class Item {
        var userIdx: String? = null
        var msg: String? = null
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int, item: Item?)
    }

    private var listener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.userText.text = item.userIdx
        holder.msgText.text = item.msg
        // The position is read at tap time, so it reflects moves made since binding. It is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.itemView.setOnClickListener { listener?.onItemClick(holder.adapterPosition, item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val userText: TextView = view.findViewById(android.R.id.text1)!!
        val msgText: TextView = view.findViewById(android.R.id.text2)!!
    }
}
