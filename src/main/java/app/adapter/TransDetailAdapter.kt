/*
 * Shows pairs of source and translated text, one RecyclerView row per result bean, each with two
 * copy icons. Tapping an icon shows a short toast through the application context and puts that
 * row's source or translated text on the clipboard through ClipboardUtils.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.TranslateResult
import com.seltalia.smartscan.utils.ToastUtils
import com.seltalia.smartscan.utils.ClipboardUtils

/**
 * The context passed to the constructor is kept as a public property. Binding instead uses the
 * parent's context to inflate rows and the application context for toasts.
 */
class TransDetailAdapter(val context: Context, private val data: List<TranslateResult.AllBean>) :
    RecyclerView.Adapter<TransDetailAdapter.TransDetailViewHolder>() {

    inner class TransDetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val srcText: TextView = itemView.findViewById(R.id.text)
        val dstText: TextView = itemView.findViewById(R.id.text2)
        val copySrcIcon: ImageView = itemView.findViewById(R.id.copy_iv_1)
        val copyDstIcon: ImageView = itemView.findViewById(R.id.copy_iv_2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransDetailViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_trans_detail, parent, false)

        return TransDetailViewHolder(view)
    }

    override fun onBindViewHolder(holder: TransDetailViewHolder, position: Int) {
        val item = data[position]
        holder.srcText.text = item.src
        holder.dstText.text = item.dst
        // The click handlers look up data[position] again at tap time instead of using the item
        // read above. Both give the same entry as long as the list does not change.
        holder.copySrcIcon.setOnClickListener {
            ToastUtils.showShortToast(MintsApplication.getContext(), "复制成功！")
            ClipboardUtils.copyText(data[position].src)
        }
        holder.copyDstIcon.setOnClickListener {
            ToastUtils.showShortToast(MintsApplication.getContext(), "复制成功！")
            ClipboardUtils.copyText(data[position].dst)
        }
    }

    override fun getItemCount() = data.size
}
