/*
 * Pages through images given by URL, with one zoomable PhotoView per page loaded through
 * ImageLoader. A tap on a page's photo goes to onItemClick. If a listener has been set,
 * onItemClick forwards the PhotoView and the page position to it.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.luck.picture.lib.listener.OnItemClickListener
import com.luck.picture.lib.photoview.PhotoView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.utils.ImageLoader

class PreviewPagerAdapter(val context: Context, private val urls: List<String>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays unset until assigned directly; onItemClick checks isInitialized, so taps before that
     * are ignored.
     */
    lateinit var mOnItemClickListener: OnItemClickListener

    inner class PreviewViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val photoView: PhotoView = view.findViewById(R.id.item_iv)
    }

    private fun onItemClick(holder: RecyclerView.ViewHolder, position: Int, it: View) {
        if (this::mOnItemClickListener.isInitialized) {
            // The cast holds because onItemClick is only called from the click handler set inside
            // the PreviewViewHolder branch.
            mOnItemClickListener.onItemClick((holder as PreviewViewHolder).photoView, position)
        }
    }

    override fun getItemCount(): Int = urls.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PreviewViewHolder) {
            ImageLoader.loadImage(context, urls[position], holder.photoView)
            holder.photoView.setOnClickListener {
                onItemClick(holder, position, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PreviewViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_vp_pre, parent, false)
        )
    }

}
