/*
 * Shows result entries as rows, each with a key label and an editable value, and each row is built
 * from one map in resultList. The context is taken from the parent in onCreateViewHolder. A tap on
 * a row's icon reports the row position to an OnResultClickListener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.smartscan.R

class ResultCardAdapter(
    private val resultList: List<HashMap<String, String>>
) : androidx.recyclerview.widget.RecyclerView.Adapter<ResultCardAdapter.ResultViewHolder>() {

    interface OnResultClickListener {
        fun onResultClick(position: Int)
    }

    /**
     * Assigned in onCreateViewHolder from the parent view's context.
     */
    lateinit var context: Context

    /**
     * Must be set through setOnItemClickListener before any icon is tapped: onItemClick calls it
     * without an isInitialized check, and reading an unset lateinit throws.
     */
    lateinit var mOnItemClickListener: OnResultClickListener

    inner class ResultViewHolder(view: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(view) {
        val keyView: TextView = view.findViewById(R.id.tvResultCardKey)
        val valueEdit: EditText = view.findViewById(R.id.etResultCardValue)
        val iconView: ImageView = view.findViewById(R.id.ivResultCardValue)
    }

    private fun onItemClick(position: Int, it: View) {
        mOnItemClickListener.onResultClick(position)
    }

    fun setOnItemClickListener(listener: OnResultClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int {
        return resultList.size
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val map = resultList[position]
        val entrySet = map.entries
        // Each entry overwrites the same two views, so a map with several entries ends up showing
        // the last pair in its iteration order.
        for ((key, value) in entrySet) {
            holder.keyView.text = key
            holder.valueEdit.setText(value)
        }
        holder.itemView.tag = position
        holder.iconView.setOnClickListener {
            onItemClick(position, it)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_result_card, parent, false)
        return ResultViewHolder(view)
    }
}
