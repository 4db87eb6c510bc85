/*
 * Shows a counting result passed in as a CountBean: readArguments pulls the bean from the launch
 * bundle, and initViews hands it to the MyView result view, whose count-change callback writes the
 * current count into a text view. The back icon and the retake button both just close the screen.
 * The finish button renders the result container to a bitmap and saves it as an image named after
 * the current time.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.CountBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.MyView
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.ImageUtils
import com.seltalia.smartscan.utils.ToastUtils
import java.util.Date

class CountActivity : BaseActivity(), View.OnClickListener {

    /**
     * Set only by readArguments; while it is null, initViews skips loading the result view and the
     * count text is never updated.
     */
    private var countBean: CountBean? = null
    private val innerUrls = ArrayList<String>()

    override fun initViews() {
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { this.finish() }
        findViewById<TextView>(R.id.tv_title).setText("计数结果")
        // Inside run, this is the CountBean, so loadData receives the bean rather than the
        // activity.
        countBean?.run {
            findViewById<MyView>(R.id.mv_result).setOnCountChangeCallback(
                object : MyView.OnCountChangeCallback {
                    override fun onCountChange(count: Int) {
                        findViewById<TextView>(R.id.tv_count_result).setText("$count")
                    }
                })
            findViewById<MyView>(R.id.mv_result).loadData(this)
        }
        bindClicks()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    private fun bindClicks() {
        findViewById<Button>(R.id.btn_re_take_photo).setOnClickListener(this)
        findViewById<Button>(R.id.btn_over).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.btn_re_take_photo -> {
                finish()
            }
            R.id.btn_over -> {
                // Invalidating first and enabling a high-quality drawing cache lets
                // buildDrawingCache capture the container's current contents, which drawingCache
                // then returns as the bitmap to save.
                findViewById<FrameLayout>(R.id.hot_container).invalidate()
                findViewById<FrameLayout>(R.id.hot_container).setDrawingCacheEnabled(true)
                findViewById<FrameLayout>(R.id.hot_container).setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH)
                findViewById<FrameLayout>(R.id.hot_container).buildDrawingCache()
                val cache = findViewById<FrameLayout>(R.id.hot_container).drawingCache
                val imgName = "COUNT_${DateFormatter.formatTimestampMillis(Date())}.jpeg"
                ImageUtils.saveImage(context, cache, imgName)
                ToastUtils.showShortToast(this, "图片已保存至相册")
            }
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.run {
            innerUrls.clear()
            // The cast expects a CountBean stored under COUNT_DATA by the launching screen; the
            // bean's innerUrl is also kept in innerUrls, which is cleared first so repeated reads
            // hold one entry.
            val bean = bundle.getSerializable("COUNT_DATA") as CountBean
            countBean = bean
            innerUrls.add(bean.innerUrl)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_count
    }
}
