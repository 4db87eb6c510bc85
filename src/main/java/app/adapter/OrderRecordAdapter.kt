/*
 * Lists order records with title, payment time, amount and order number, and shows a single
 * placeholder row when the list is empty. Item count and view type work as a pair: an empty list
 * yields one row of type 0, which onCreateViewHolder inflates as the empty layout and
 * onBindViewHolder skips. Taps on a row's copy text go to an optional listener, which receives
 * that view and the row position.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.luck.picture.lib.listener.OnItemClickListener
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.OrderRecordBean

class OrderRecordAdapter(private var context: Context, records: List<OrderRecordBean.RecordsBean>) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {

    /**
     * Nullable and optional; while it is null, taps on the copy view do nothing.
     */
    private var listener:OnItemClickListener?=null

    private var records: List<OrderRecordBean.RecordsBean>

    fun setListener(listener: OnItemClickListener){
        this.listener = listener
    }

    init {
        this.records = records
    }

    override fun getItemCount(): Int {
        // For example, 0 records give 1 row (the placeholder) and 3 records give 3 rows.
        return if (records.isEmpty()) 1 else records.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 0 is the placeholder and type 1 is a record; onCreateViewHolder branches on exactly
        // these two values.
        return if (records.isEmpty()) 0 else 1 // add default empty view type.
    }

    private fun onRecordClick(holder: RecordViewHolder, position: Int, v: View?) {
        listener?.onItemClick(holder.copy, position)

    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyViewHolder)return
        // The cast holds because type 1 rows are always inflated as RecordViewHolder, and the
        // placeholder case has already returned.
        val h = holder as RecordViewHolder
        val data = records[position]
        // The position is captured at bind time and passed with the copy view to the listener.
        h.copy.setOnClickListener { v -> onRecordClick(h, position, v) }
        val name: TextView=h.name
        name.text=data.title
        val date: TextView = h.date
        date.text = "付款时间:" + data.time
        val money: TextView = h.money
        money.text = "￥"+data.balance
        val orderNo: TextView = h.orderNo
        orderNo.text = "订单编号:"+data.orderid
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        if (viewType == 0) {
            val emptyView = LayoutInflater.from(parent.context).inflate(R.layout.item_empty_cash, parent, false)
            return EmptyViewHolder(emptyView)
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_list_orderrecord, parent, false)
        return RecordViewHolder(view)
    }

    internal inner class RecordViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_orderrecord_name)
        val date: TextView = view.findViewById(R.id.tv_orderrecord_date)
        val money: TextView = view.findViewById(R.id.tv_orderrecord_money)
        val orderNo: TextView = view.findViewById(R.id.tv_orderrecord_no)
        val copy: TextView = view.findViewById(R.id.tv_orderrecord_copy)
    }

    internal inner class EmptyViewHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView)

}
