/*
 * Shows a finished area measurement in read-only form. readArguments fills areaData and the image
 * path list from the bundle. initViews then loads the first image into the MeasureAreaView,
 * replays the saved points, lines and unit, and shows the result text. Touches on the view are
 * consumed, so the drawing cannot be edited.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.MeasureAreaView
import com.seltalia.smartscan.utils.ImageLoader

class AreaResultActivity : BaseActivity(), View.OnClickListener {

    /**
     * When this is null, only the image and title bar are shown, with no drawing or result text.
     */
    private var areaData: MeasureAreaView.AreaData? = null
    /**
     * Cleared before each refill, so a second readArguments call replaces the paths instead of
     * appending to them.
     */
    private val imagePaths = ArrayList<String>()

    override fun shouldSetPrimaryBackground(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_area_result

    override fun initViews() {

        findViewById<TextView>(R.id.tv_title).text = "测量结果"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        // At least one path must be present, since index 0 is read without a check.
        ImageLoader.loadImage(this, imagePaths[0], findViewById<MeasureAreaView>(R.id.mav))
        areaData?.let {
            // dataCache, lineCache and unit must all be non-null whenever areaData is present, or
            // the !! operators throw.
            findViewById<MeasureAreaView>(R.id.mav).setData(
                    it.dataCache!!,
                    it.lineCache!!,
                    it.unit!!
            )
            findViewById<TextView>(R.id.tv_result).text = it.result
        }

        setListeners()
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        //结果仅供查看，屏蔽触摸
        findViewById<MeasureAreaView>(R.id.mav).setOnTouchListener { _, _ -> true }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            areaData = it.getParcelable("AREA_RESULT")
            imagePaths.clear()
            it.getStringArrayList("IMAGE_PATH_LIST")?.let { imagePaths.addAll(it) }

        }
    }
}
