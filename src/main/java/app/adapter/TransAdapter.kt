/*
 * Lists translation results in a RecyclerView, one row per bean, showing its value text and a flag
 * icon picked from the row's index. Checked items are drawn in red and the others in black, so the
 * highlight follows whatever checked flags the caller sets before the rows are bound again. Row
 * taps report the bound position to an optional listener, and taps do nothing until one is set.
 */
package app.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.TranslateBean

class TransAdapter(private val datas: List<TranslateBean.ListBean>) :
    RecyclerView.Adapter<TransAdapter.TransViewHolder>() {

    interface TransItemClickListener {
        fun onItemClick(pos: Int)
    }

    /**
     * The listener is nullable, so the safe call in onBindViewHolder ignores taps until a listener
     * has been registered.
     */
    private var onItemClickListener: TransItemClickListener? = null

    inner class TransViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val flagView: ImageView = view.findViewById(R.id.item_iv)
        val valueView: TextView = view.findViewById(R.id.item_tv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_trans, parent, false)
        return TransViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransViewHolder, position: Int) {
        val item = datas[position]
        holder.valueView.text = item.value
        // Flag icon is chosen by list position
        when (position) {
            0 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_zh)
            1 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_en)
            2 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_jp)
            3 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_kor)
            4 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_pt)
            5 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_fra)
            6 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_de)
            7 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_it)
            8 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_spa)
            9 -> holder.flagView.setImageResource(R.mipmap.ic_world_flag_ru)
        }
        // Both branches set a color, so a recycled holder never keeps the red of a row that was
        // checked before.
        holder.valueView.setTextColor(if (item.checked) Color.RED else Color.BLACK)
        holder.itemView.setOnClickListener { onItemClickListener?.onItemClick(position) }
    }

    override fun getItemCount() = datas.size

    fun setOnItemClickListener(onItemClickListener: TransItemClickListener) {
        this.onItemClickListener = onItemClickListener
    }
}
