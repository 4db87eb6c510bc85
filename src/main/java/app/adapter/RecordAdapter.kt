package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.ResultHistoryListBean
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.ImageLoader

/**
 * The saved results of one record type: the image and its time; a tap on the row asks to
 * recognize it again, tv_delete asks to delete it.
 */
class RecordAdapter(private val dataList: List<ResultHistoryListBean.ResultHistoryBean>) :
    RecyclerView.Adapter<RecordAdapter.RecordViewHolder>() {

    private var listener: OnItemActionListener? = null

    interface OnItemActionListener {
        fun onRecognizeClick(position: Int)
        fun onDeleteClick(position: Int)
    }

    fun setOnItemActionListener(listener: OnItemActionListener) {
        this.listener = listener
    }

    class RecordViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.item_iv)
        val timeView: TextView = itemView.findViewById(R.id.item_tv_time)
        val deleteView: View = itemView.findViewById(R.id.tv_delete)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_rv_record_detail, parent, false)
        return RecordViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecordViewHolder, position: Int) {
        val item = dataList[position]
        ImageLoader.loadImage(holder.itemView.context, item.imgUrl, holder.imageView)
        holder.timeView.text = DateFormatter.formatTimestamp(item.time, DateFormatter.getDateTimePattern())
        holder.itemView.setOnClickListener { listener?.onRecognizeClick(holder.adapterPosition) }
        holder.deleteView.setOnClickListener { listener?.onDeleteClick(holder.adapterPosition) }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
