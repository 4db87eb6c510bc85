/*
 * Binds a list of product beans to RecyclerView rows, loading each image with Glide and filling in
 * the title, label and price text. The context is captured when a holder is created and reused
 * during binding, so binding relies on onCreateViewHolder having run first. Row taps are passed by
 * position to a listener that setItemClickListener must set before any row is tapped.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.ResultCardBean

class ShopAdapter(private val dataList: List<ResultCardBean.SimsBean>) :
    RecyclerView.Adapter<ShopAdapter.ShopViewHolder>() {
    /**
     * This field has no default, so tapping a row before setItemClickListener is called throws
     * because the lateinit field is unset.
     */
    lateinit var mOnItemClickListener: OnItemClickListener
    lateinit var context: Context

    inner class ShopViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_avatar)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val wareLabelView: TextView = itemView.findViewById(R.id.tv_wareLabel)
        val skuPriceView: TextView = itemView.findViewById(R.id.tv_skuPrice)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShopViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_shop, parent, false)
        return ShopViewHolder(view)
    }

    override fun onBindViewHolder(holder: ShopViewHolder, position: Int) {
        // Corners are rounded with a radius of 20 pixels. Only the transformed resource is kept in
        // Glide's disk cache, so a later load from disk does not have to transform the image
        // again.
        val radius = RoundedCorners(20)
        val options = RequestOptions.bitmapTransform(radius)
        Glide.with(context).load(dataList[position].imageUrl).apply(options)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .into(holder.imageView)
        holder.titleView.text = dataList[position].skuName
        holder.wareLabelView.text = "京东 ${dataList[position].wareLabel}"
        holder.skuPriceView.text = "￥ ${dataList[position].skuPrice}"
        // The listener reports the position captured when the row was bound.
        holder.itemView.setOnClickListener(View.OnClickListener {
            mOnItemClickListener.onItemClick(
                position
            )
        })
    }

    override fun getItemCount(): Int {
        return dataList.size
    }
}
