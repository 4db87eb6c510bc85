/*
 * Shows a RecyclerView grid of picked images, each item either a loaded picture or an "add" tile,
 * and reports taps to an OnAddClickListener. Items with type "2" display their imgUrl through
 * Glide with a close button, and any other type shows the add tile. addItems strips the existing
 * "1" placeholders from the shared addImages list and appends the new entries. It re-appends one
 * placeholder only while the total stays under addLimitNums. Deleting removes the tapped entry
 * first, adds a placeholder if none is left, and only then tells the listener.
 */
package com.seltalia.smartscan.ui.widgets.nineImage

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.seltalia.smartscan.R

class AddImagesAdapter(
    var mContext: Context,
    var limtNum: Int,
    var addImgs: Int,
    var addCloseImgs: Int,
    var addErrImgs: Int,
    var addLimitNums: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var listener: OnAddClickListener? = null
    var addImages: ArrayList<AddImagesInfo> = arrayListOf()

    fun setOnAddListener(listener: OnAddClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_add_images, viewGroup, false)
        return AddImagesViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val addViewHolder = viewHolder as AddImagesViewHolder
        // A resource value of -1 selects the built-in drawable, and the same convention applies to
        // addCloseImgs and addErrImgs.
        addViewHolder.ivAdd.setBackgroundResource(if (addImgs != -1) addImgs else R.drawable.iv_add_images_add)
        addViewHolder.ivClose.setBackgroundResource(if (addCloseImgs != -1) addCloseImgs else R.drawable.iv_add_img_close)
        addViewHolder.rlClose.setOnClickListener {
            // The list and the placeholder are updated before onDeleteClick runs, so the listener
            // sees the list after removal; i is the position captured at this bind.
            processDelete(this.getItem(i))
            listener?.onDeleteClick(i)
        }
        addViewHolder.rlAdd.setOnClickListener { listener?.onAddClick(addViewHolder.rlAdd, this.getItem(i)) }
        addViewHolder.ivContent.setOnClickListener {
            listener?.onAddClick(
                addViewHolder.ivContent,
                this.getItem(i)
            )
        }
        // Only type "2" counts as a real image, while "1" and any other value render as the add
        // tile.
        if (this.getItem(i)!!.type == "2") {
            addViewHolder.ivContent.visibility = View.VISIBLE
            addViewHolder.rlClose.visibility = View.VISIBLE
            addViewHolder.rlAdd.visibility = View.GONE
            val error: RequestOptions
            if (addErrImgs != -1) {
                error = RequestOptions().error(addErrImgs)
            } else {
                error = RequestOptions().error(R.drawable.iv_add_err)
            }
            Glide.with(mContext).load(getItem(i)!!.imgUrl).apply(error).into(addViewHolder.ivContent)
        } else {
            addViewHolder.ivContent.visibility = View.GONE
            addViewHolder.rlAdd.visibility = View.VISIBLE
            addViewHolder.rlClose.visibility = View.GONE
        }

    }

    fun addItem(addImagesInfo: AddImagesInfo) {
        addImages.add(addImagesInfo)
        this.notifyDataSetChanged()
    }

    fun addItems(list: List<AddImagesInfo>) {
        processData(list)
    }

    private fun hasAdd(): Boolean {
        for (item in getItems()) {
            if (item.type == "1") return true
        }
        return false
    }

    // Removes the "add" placeholder entries (type "1")
    private fun processEnd(list: ArrayList<AddImagesInfo>): ArrayList<AddImagesInfo> {
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().type == "1") iterator.remove()
        }
        return list
    }

    private fun processData(list: List<AddImagesInfo>) {
        // getItems returns addImages itself, so processEnd strips placeholders from the live list,
        // and data below is that same list.
        val data = processEnd(getItems())

        // With addLimitNums 4 and two images held, adding one gives 3 < 4, so the image and a
        // placeholder are kept; adding three gives 5, so only the first two are taken and no
        // placeholder follows.
        if (data.size + list.size < addLimitNums) {
            data.addAll(list)
            data.add(AddImagesInfo("", "1"))
        } else {
            data.addAll(list.subList(0, addLimitNums - data.size))
        }

        this.notifyDataSetChanged()
    }

    private fun processDelete(addImagesInfo: AddImagesInfo?) {
        addImages.remove(addImagesInfo)

        if (!hasAdd()) {
            // Keeps one add tile visible when none remains, for example after an image is removed
            // from a list filled to the limit.
            addItem(AddImagesInfo(R.drawable.iv_add_images_add, "1"))
        } else {
            notifyDataSetChanged()
        }

    }

    fun getItem(i: Int): AddImagesInfo? {
        // Positions past the end yield null rather than throwing.
        if (i < addImages.size) return addImages[i]
        return null
    }

    // The backing list itself, in the order the images were added
    fun getItems(): ArrayList<AddImagesInfo> {
        return addImages
    }

    override fun getItemCount(): Int {
        return addImages.size
    }

    private fun getScreenWidth(context: Context): Int {
        val wm = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        val outMetrics = DisplayMetrics()
        wm.defaultDisplay.getMetrics(outMetrics)

        return outMetrics.widthPixels
    }

    interface OnAddClickListener {
        fun onDeleteClick(position: Int)
        fun onAddClick(view: View, addImagesInfo: AddImagesInfo?)
    }

    private fun dip2px(
        context: Context,
        dpValue: Int
    ): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5, so 28.
        return (dpValue * scale + 0.5).toInt()
    }

    fun getHeight(): Int {
        // One fifth of the display width in pixels, for example 216 on a 1080-pixel-wide screen.
        return getScreenWidth(mContext) / 5
    }

    class AddImagesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivAdd: ImageView = view.findViewById(R.id.iv_add)
        val ivClose: ImageView = view.findViewById(R.id.iv_close)
        val rlClose: RelativeLayout = view.findViewById(R.id.rl_close)
        val ivContent: ImageView = view.findViewById(R.id.iv_content)
        val rlAdd: RelativeLayout = view.findViewById(R.id.rl_add)

    }
}
