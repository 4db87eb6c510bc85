/*
 * A three-step area measurement screen built on a photo. The user taps to draw a closed polygon on
 * the image, enters the real length of one side, then taps submit. MeasureAreaView reports its
 * state through listener callbacks, and each callback rewrites the top hint. Submit reads that
 * hint to tell whether step 3 has been reached. Submit then runs a ScanView animation for three
 * seconds. After that it either sends non-VIP users to VipActivity or packs the polygon into
 * AreaData and opens AreaResultActivity. imagePaths comes from readArguments, and its first entry
 * is the image that gets loaded.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.InputLineLengthDialog
import com.seltalia.smartscan.ui.widgets.MeasureAreaView
import com.seltalia.smartscan.ui.widgets.ScanView
import com.seltalia.smartscan.utils.ImageLoader
import com.seltalia.smartscan.utils.ClickUtils
import app.session.UserManager
import java.util.Timer
import java.util.TimerTask

/**
 *  Describe:面积测量
 */
class MeasureAreaActivity: BaseActivity(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.activity_measurearea

    /**
     * Filled from the "IMAGE_PATH_LIST" extra. initViews reads the first element,
     * so the bundle must carry at least one path.
     */
    private val imagePaths = ArrayList<String>()

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "面积测量"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<TextView>(R.id.tv_hint).text = "步骤1：用手指在图片上点击绘制出闭合的多边形"

        ImageLoader.loadImage(this, imagePaths[0], findViewById(R.id.mav))
        bindClickListeners()
    }

    override fun shouldSetPrimaryBackground(): Boolean = false

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_left_icon -> finish()
            // Undo, redo and clear go straight to the view. The view then reports its new state
            // through the listener, which updates the hint.
            R.id.btn_back -> findViewById<MeasureAreaView>(R.id.mav).back()
            R.id.btn_forward -> findViewById<MeasureAreaView>(R.id.mav).forward()
            R.id.btn_clear -> findViewById<MeasureAreaView>(R.id.mav).clearData()
            R.id.btn_submit -> {
                // The hint text works as the step state. Submit goes ahead only after onSet has
                // written the step 3 text. For example, a closed polygon with no side length set
                // still shows the step 2 text, so the tap is refused with a toast.
                if (findViewById<TextView>(R.id.tv_hint).getText() != "步骤3：请点击测量按钮") {
                    showToast("请按顶部提示进行操作")
                    return
                }
                // The scan animation starts on both the VIP and the non-VIP path. A timer stops it
                // after 3 * 1000L = 3000 ms.
                findViewById<ScanView>(R.id.pre_sv).play()
                if(!UserManager.getInstance().isVip){
                    // TimerTask.run executes on the Timer's own background thread, so all view
                    // work and navigation are posted back with runOnUiThread. Each accepted tap
                    // creates its own Timer.
                    Timer().schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread {
                                findViewById<ScanView>(R.id.pre_sv).stop()
                                openActivity(VipActivity::class.java)
                            }

                        }

                    }, 3 * 1000L)
                    // The return keeps non-VIP users from also reaching the result screen
                    // scheduled below.
                    return
                }
                Timer().schedule(object : TimerTask() {
                    override fun run() {
                        runOnUiThread {
                            findViewById<ScanView>(R.id.pre_sv).stop()
                            val bundle = Bundle()
                            // Lines and points are copied into new lists only when the timer
                            // fires, three seconds after the tap. Any edits made to the polygon
                            // during the scan are therefore included in the result.
                            val lines = ArrayList<MeasureAreaView.LineLocation>()
                            lines.addAll(findViewById<MeasureAreaView>(R.id.mav).lineCache)
                            val locationList = ArrayList<MeasureAreaView.MyLocation>()
                            locationList.addAll(findViewById<MeasureAreaView>(R.id.mav).dataCache)
                            // The same path list is passed on, so the result screen gets the
                            // images that were measured here.
                            bundle.putStringArrayList("IMAGE_PATH_LIST",imagePaths)
                            // The unit string and the computed result are read from the view at
                            // the same moment as the points and lines.
                            bundle.putParcelable("AREA_RESULT", MeasureAreaView.AreaData(locationList, lines,
                                findViewById<MeasureAreaView>(R.id.mav).getUnitStr(), findViewById<MeasureAreaView>(R.id.mav).getResult()))

                            openActivity(AreaResultActivity::class.java, bundle)
                        }

                    }
                }, 3 * 1000L)

            }
        }
    }

    /**
     * The listener callbacks map view states onto hints: onNoClose returns to step 1, onClose and
     * onNoSet show step 2, and onSet shows step 3. That step 3 text is what submit checks.
     */
    private fun bindClickListeners() {
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_back).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_forward).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_clear).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<MeasureAreaView>(R.id.mav).setOnMeasureAreaListener(object : MeasureAreaView.OnMeasureAreaListener {
            override fun onNoSet() {
                findViewById<TextView>(R.id.tv_hint).text = "步骤2：请点击多边形的任意一边，输入实际边长"
            }

            override fun onNoClose() {
                findViewById<TextView>(R.id.tv_hint).text = "步骤1：用手指在图片上点击绘制出闭合的多边形"
            }

            override fun onClose() {
                findViewById<TextView>(R.id.tv_hint).text = "步骤2：请点击多边形的任意一边，输入实际边长"
            }

            override fun onSet() {
                findViewById<TextView>(R.id.tv_hint).text = "步骤3：请点击测量按钮"
            }

            override fun onClickLine(index: Int) {
                // When ClickUtils.isFastClick(index) is true, the tap on that side is dropped and
                // no dialog opens.
                if (ClickUtils.isFastClick(index)) {
                    return
                }
                showLineLengthDialog(index)
            }
        })
    }

    /**
     * The dialog dismisses itself through DismissDialogListener. The entered length and unit are
     * applied to the side at the tapped index. A null unit makes the !! throw a
     * NullPointerException.
     */
    private fun showLineLengthDialog(index: Int) {
        val dialog = InputLineLengthDialog(this, DismissDialogListener())
        dialog.setOnLengthListener(object : InputLineLengthDialog.OnLengthListener {
            override fun onLength(length: Int, unit: String?) {
                findViewById<MeasureAreaView>(R.id.mav).setOneLineLength(index, length, unit!!)
            }
        })
        dialog.show()

    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        // A null bundle leaves the list as it was.
        if (savedInstanceState != null) {
            // Any earlier list is cleared first, so a new bundle replaces the paths rather
            // than appending to them.

            imagePaths.clear()
            val list = savedInstanceState.getStringArrayList("IMAGE_PATH_LIST")
            if (list != null) {
                imagePaths.addAll(list)
            }
        }
    }

}
