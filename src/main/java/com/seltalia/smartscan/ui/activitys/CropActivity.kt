/*
 * Lets the user adjust a crop frame on each image passed in by path, one page at a time, then
 * saves every crop to a cache file and passes the new paths to PreCountActivity under the same
 * bundle key. readArguments fills imagePaths before initViews builds the pager over that list.
 * currentPage follows the pager through onPageSelected and the arrow buttons. Each per-page action
 * reaches that page's CropImageView through findCropImageView. autoScanEnabled is one flag for all
 * pages, but each toggle is applied only to the page on screen.
 */
package com.seltalia.smartscan.ui.activitys

import app.adapter.CropPagerAdapter
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.ImageUtils
import me.pqpo.smartcropperlib.view.CropImageView
import java.util.Date

class CropActivity : BaseActivity(), View.OnClickListener {

    /**
     * Index of the page on screen; onPageSelected and the back and more arrows keep it current,
     * and delete, full crop and auto crop act on it.
     */
    private var currentPage = 0

    /**
     * Each press flips this single value and applies it only to the current page's view, so other
     * pages are not updated.
     */
    private var autoScanEnabled = false

    /**
     * Source paths, filled once by readArguments; the same list is passed to CropPagerAdapter, and
     * delete removes entries from it.
     */
    private val imagePaths = mutableListOf<String>()

    companion object {
        // Key used both to read the input paths and to send the cropped paths onward.
        private const val IMAGE_PATH_LIST = "IMAGE_PATH_LIST"
    }

    /**
     * Output paths of the last submit, cleared at the start of each one; index i holds the crop of
     * page i.
     */
    private val croppedPaths = ArrayList<String>()

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        // A missing bundle or key leaves the list empty, giving a pager with no pages.
        bundle?.getStringArrayList(IMAGE_PATH_LIST)?.let { paths ->
            imagePaths.addAll(paths)
        }
    }

    private fun setupPager() {
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_title).text = "裁剪图片"


        val vp: ViewPager2 = findViewById(R.id.vp2_crop)
        // Swiping is off, so pages change only through the arrow buttons.
        vp.isUserInputEnabled = false
        // Every page stays laid out, so submit finds each page's CropImageView (and its frame).
        vp.offscreenPageLimit = imagePaths.size.coerceAtLeast(1)
        adapter = CropPagerAdapter(this, imagePaths)
        vp.adapter = adapter

        vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentPage = position

                // For example, position 0 of 3 images shows "1/3".
                findViewById<TextView>(R.id.tv_indicator).text = "${position + 1}/${imagePaths.size}"
            }
        })
    }

    private var adapter: CropPagerAdapter? = null

    override fun initViews() {
        // One image, or none, needs no page indicator.
        if (imagePaths.size <= 1) {
            findViewById<RelativeLayout>(R.id.rl_indicator).visibility = View.GONE
        }
        setupPager()

        bindClickListeners()
    }

    private fun bindClickListeners() {
        findViewById<TextView>(R.id.btn_delete).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_auto_crop).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_full_choose).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_delete -> {
                // After the delete the pager shows the next page at the same index (or the new
                // last page, reported through onPageSelected); the screen closes once none is left.
                imagePaths.removeAt(currentPage)
                adapter?.notifyItemRemoved(currentPage)
                if (imagePaths.isEmpty()) {
                    finish()
                }
            }

            R.id.btn_full_choose -> {
                findCropImageView(currentPage)?.setFullImgCrop()
            }

            R.id.btn_submit -> {
                croppedPaths.clear()
                // Crops every page, not only the current one; the page index in each name keeps
                // names apart within one submit even when the timestamp matches.
                for (i in 0 until imagePaths.size) {
                    val bitmap = findCropImageView(i)?.crop()
                    val cropFile = ImageUtils.saveToCache(this, bitmap, "IMG_CROP_" + DateFormatter.formatTimestampMillis(Date()) + "_" + i + ".jpeg")

                    croppedPaths.add(cropFile)
                }

                val bundle = Bundle().apply {
                    putStringArrayList(IMAGE_PATH_LIST, croppedPaths)
                }

                openActivity(PreCountActivity::class.java, bundle)
            }

            R.id.btn_auto_crop -> {
                autoScanEnabled = !autoScanEnabled
                findCropImageView(currentPage)?.setAutoScanEnable(autoScanEnabled)
            }

            R.id.iv_back -> {
                // On the first page there is nothing to go back to.
                if (currentPage == 0) {
                    return
                }

                // The index is decremented before the call, so leaving page 2 requests page 1;
                // onPageSelected then stores the same value.
                findViewById<ViewPager2>(R.id.vp2_crop).setCurrentItem(--currentPage, true)
            }

            R.id.iv_more -> {
                // On the last page, for example index 2 of 3 images, this button does nothing.
                if (currentPage == imagePaths.size - 1) {
                    return
                }

                findViewById<ViewPager2>(R.id.vp2_crop).setCurrentItem(++currentPage, true)
            }
        }
    }

    /**
     * Takes ViewPager2's first child as its RecyclerView and asks its layout manager for the view
     * at position; returns null when that page has no laid-out view.
     */
    private fun findCropImageView(position: Int): CropImageView? {
        val vp = findViewById<ViewPager2>(R.id.vp2_crop)
        val recyclerView = vp.getChildAt(0) as RecyclerView
        val viewHolder = recyclerView.layoutManager?.findViewByPosition(position)
        return viewHolder?.findViewById(R.id.item_iv)
    }
}
