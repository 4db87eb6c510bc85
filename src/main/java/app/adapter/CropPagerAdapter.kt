package app.adapter

import android.content.Context
import android.graphics.BitmapFactory
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.seltalia.smartscan.R

import me.pqpo.smartcropperlib.view.CropImageView

/**
 * One crop page per image path: a CropImageView (id item_iv) showing the decoded image.
 */
class CropPagerAdapter(private val context: Context, private val paths: List<String>) :
    RecyclerView.Adapter<CropPagerAdapter.CropViewHolder>() {

    class CropViewHolder(val cropImageView: CropImageView) : RecyclerView.ViewHolder(cropImageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CropViewHolder {
        val cropImageView = CropImageView(context)
        cropImageView.id = R.id.item_iv
        cropImageView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        cropImageView.scaleType = ImageView.ScaleType.FIT_CENTER
        return CropViewHolder(cropImageView)
    }

    override fun onBindViewHolder(holder: CropViewHolder, position: Int) {
        holder.cropImageView.setImageToCrop(BitmapFactory.decodeFile(paths[position]))
    }

    override fun getItemCount(): Int {
        return paths.size
    }
}
