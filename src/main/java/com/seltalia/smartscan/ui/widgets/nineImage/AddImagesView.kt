package com.seltalia.smartscan.ui.widgets.nineImage

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.smartscan.R

/**
 * A grid of picked images with an "add" tile, built on AddImagesAdapter: the add tile asks the
 * listener for more images, a picked image asks it for a preview, its close mark deletes it.
 */
class AddImagesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * onPreview gets the tapped image and the picked images only, without the add tile.
     */
    interface AddImagesViewListener {
        fun onAdd()
        fun onDelete(position: Int)
        fun onPreview(currItem: AddImagesInfo?, images: List<AddImagesInfo?>?)
    }

    private val adapter: AddImagesAdapter
    private var listener: AddImagesViewListener? = null

    /** The picked images only (type "2"), without the add tile. */
    val addImages: List<AddImagesInfo>
        get() = adapter.addImages.filter { it.type == "2" }

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.AddImagesStyle)
        // -1 when the attribute is not set; the value is passed on to the adapter as it is.
        val addImgs = a.getResourceId(R.styleable.AddImagesStyle_add_imgs, -1)
        val addCloseImgs = a.getResourceId(R.styleable.AddImagesStyle_add_close_imgs, -1)
        val addErrImgs = a.getResourceId(R.styleable.AddImagesStyle_add_err_imgs, -1)
        // By default up to 10 images in 3 columns.
        val limitNums = a.getInt(R.styleable.AddImagesStyle_add_limit_nums, 10)
        val columnNums = a.getInt(R.styleable.AddImagesStyle_column_nums, 3)
        // The typed array must not be read after recycle.
        a.recycle()

        LayoutInflater.from(context).inflate(R.layout.layout_add_images, this, true)
        val recyclerView = findViewById<RecyclerView>(R.id.rv_content)
        recyclerView.layoutManager = GridLayoutManager(context, columnNums)
        adapter = AddImagesAdapter(context, limitNums, addImgs, addCloseImgs, addErrImgs, limitNums)
        adapter.setOnAddListener(object : AddImagesAdapter.OnAddClickListener {
            override fun onDeleteClick(position: Int) {
                listener?.onDelete(position)
            }

            override fun onAddClick(view: View, addImagesInfo: AddImagesInfo?) {
                // A picked image (type "2") opens the preview with all picked images; every other
                // tile, including the add tile, asks for more.
                if (addImagesInfo?.type == "2") {
                    listener?.onPreview(addImagesInfo, addImages)
                } else {
                    listener?.onAdd()
                }
            }
        })
        recyclerView.adapter = adapter
        adapter.addItems(emptyList())
    }

    fun setAddImagesViewListener(listener: AddImagesViewListener) {
        this.listener = listener
    }

    fun addAddImages(images: List<AddImagesInfo>) {
        adapter.addItems(images)
    }
}
