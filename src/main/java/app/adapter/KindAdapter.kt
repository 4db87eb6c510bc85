/*
 * Shows a list of CountPageBean.ListDTO items, one row per item, each with an image loaded through
 * ImageLoader, a title and the remark text. A caller registers an OnKindClickListener through
 * setOnItemClickListener. A row tap goes from the click handler set in onBindViewHolder to
 * onItemClick, which passes the item at that row's index to the listener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.CountPageBean
import com.seltalia.smartscan.utils.ImageLoader

class KindAdapter(val context: Context,private val data: List<CountPageBean.ListDTO>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays unset until setOnItemClickListener runs; onItemClick checks isInitialized, so taps
     * before that are ignored rather than throwing.
     */
    lateinit var mOnItemClickListener: OnKindClickListener

    inner class KindViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.iv_img)
        val title: TextView = view.findViewById(R.id.tv_title)
        val info: TextView = view.findViewById(R.id.tv_info)
    }

    interface OnKindClickListener {
        fun onKindClick(item: CountPageBean.ListDTO)
    }

    fun setOnItemClickListener(listener: OnKindClickListener) {
        mOnItemClickListener = listener
    }

    private fun onItemClick(position: Int, it: View) {
        if (this::mOnItemClickListener.isInitialized) {
            mOnItemClickListener.onKindClick(data[position])
        }
    }

    override fun getItemCount(): Int = data.size


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is KindViewHolder) {
            ImageLoader.loadImage(context, data[position].imageUrl, holder.image)
            holder.title.text = data[position].title
            holder.info.text = data[position].remark
            // The lambda captures the position at bind time, so the item reported is the one at
            // that index in data.
            holder.itemView.setOnClickListener {
                onItemClick(position, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return KindViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_kind, parent, false))
    }
}
