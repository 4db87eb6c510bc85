/*
 * Shows the image passed in the bundle, asks the presenter to translate it between a source and a
 * target language, and shows the result in two tabbed pages. The first request is posted from
 * initViews. After that, each dismissal of the language dialog and each finished swap animation
 * sends a new one. The presenter answers through onTranslateResult or onTranslateFailed. The
 * language codes mFromLg and mToLg, the swapped flag and the leftTv/rightTv references are shared
 * by the dialog callbacks, the swap animation and the result handlers, and must stay consistent
 * with each other.
 */
package com.seltalia.smartscan.ui.activitys

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import app.adapter.TransAdapter
import app.adapter.TransPagerAdapter
import app.presenter.TranslatePresenter

import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.seltalia.smartscan.R
import com.seltalia.smartscan.common.TransConstant
import com.seltalia.smartscan.mvp.model.TranslateBean
import com.seltalia.smartscan.mvp.model.TranslateResult
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.bottomDialog.TransBottomSheetDialog

import com.seltalia.smartscan.utils.ClickUtils
import app.session.UserManager

import app.view.TranslateView

class TranslateActivity : BaseActivity(), TranslateView, View.OnClickListener,
    TransAdapter.TransItemClickListener, TransBottomSheetDialog.OnDialogDismissListener {

    /**
     * readArguments fills both fields from the same bundle key. ossPath gates and feeds the
     * translate request, and imageUrl is what Glide loads.
     */
    private var ossPath: String? = null
    private var imageUrl: String? = null

    /**
     * Both codes are turned back into labels with TransConstant.valueOf in the result and failure
     * callbacks, so they must be names of TransConstant constants.
     */
    private lateinit var mFromLg: String//源语言
    private lateinit var mToLg: String//目标语言

    /**
     * Screen x positions set by updateTextOffsets; the swap animation moves each label by
     * rightOffset - leftOffset.
     */
    private var leftOffset = 0
    private var rightOffset = 0
    /**
     * The end of each swap animation exchanges these references, so leftTv always means the label
     * now on the left, not the view with id left_tv.
     */
    private lateinit var leftTv: TextView
    private lateinit var rightTv: TextView

    private var rightAnimator: ValueAnimator? = null
    private var leftAnimator: ValueAnimator? = null

    /**
     * Option lists with checked flags that are shown in the dialog. The view with id left_tv
     * always edits mFromDatas and right_tv edits mToDatas.
     */
    private val mFromDatas = mutableListOf<TranslateBean.ListBean>()

    private val mToDatas = mutableListOf<TranslateBean.ListBean>()

    /**
     * Shared by reference with TransPagerAdapter and refilled in onTranslateResult.
     */
    private val pageTitles = mutableListOf<String>()

    private var pagerAdapter: TransPagerAdapter? = null

    private var transDialog: TransBottomSheetDialog? = null

    /**
     * Set when a label is tapped, and tells onItemClick which option list the open dialog is
     * showing.
     */
    private var selectingFrom = true
    /**
     * Flipped on every finished swap. When true, the view with id left_tv sits on the right and
     * its choice sets the target language.
     */
    private var swapped: Boolean = false

    private var translateResult: TranslateResult? = null
    private val translatePresenter: TranslatePresenter by lazy {
        TranslatePresenter()
    }
    private val handler = Handler(Looper.getMainLooper())

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            ossPath = it.getString("image_oss_path")
            imageUrl = it.getString("image_oss_path")

        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_translate
    }
    /**
     * getLocationOnScreen writes [x, y] into the array; only x is kept.
     */
    private fun updateTextOffsets() {
        val location = intArrayOf(0, 0)
        leftTv.getLocationOnScreen(location)
        val locationRight = intArrayOf(0, 0)
        rightTv.getLocationOnScreen(locationRight)
        leftOffset = location[0]
        rightOffset = locationRight[0]
    }

    /**
     * Appends to the lists, so each call adds another full set of entries. The "from" list starts
     * with en checked and the "to" list with zh, which matches the defaults set in
     * initContentViews.
     */
    private fun loadLanguageOptions() {
        val fromData: TranslateBean =
            Gson().fromJson(
                "{\"list\":[{\"name\":\"zh\",\"value\":\"\u4e2d\u6587\",\"checked\":false},{\"name\":\"en\",\"value\":\"\u82f1\u6587\",\"checked\":true},{\"name\":\"jp\",\"value\":\"\u65e5\u8bed\",\"checked\":false},{\"name\":\"kor\",\"value\":\"\u97e9\u8bed\",\"checked\":false},{\"name\":\"pt\",\"value\":\"\u8461\u8404\u7259\u8bed\",\"checked\":false},{\"name\":\"fra\",\"value\":\"\u6cd5\u8bed\",\"checked\":false},{\"name\":\"de\",\"value\":\"\u5fb7\u8bed\",\"checked\":false},{\"name\":\"it\",\"value\":\"\u610f\u5927\u5229\u8bed\",\"checked\":false},{\"name\":\"ru\",\"value\":\"\u4fc4\u8bed\",\"checked\":false}]}",
                TranslateBean::class.java
            )
        val toData: TranslateBean =
            Gson().fromJson(
                "{\"list\":[{\"name\":\"zh\",\"value\":\"\u4e2d\u6587\",\"checked\":true},{\"name\":\"en\",\"value\":\"\u82f1\u6587\",\"checked\":false},{\"name\":\"jp\",\"value\":\"\u65e5\u8bed\",\"checked\":false},{\"name\":\"kor\",\"value\":\"\u97e9\u8bed\",\"checked\":false},{\"name\":\"pt\",\"value\":\"\u8461\u8404\u7259\u8bed\",\"checked\":false},{\"name\":\"fra\",\"value\":\"\u6cd5\u8bed\",\"checked\":false},{\"name\":\"de\",\"value\":\"\u5fb7\u8bed\",\"checked\":false},{\"name\":\"it\",\"value\":\"\u610f\u5927\u5229\u8bed\",\"checked\":false},{\"name\":\"ru\",\"value\":\"\u4fc4\u8bed\",\"checked\":false}]}",
                TranslateBean::class.java
            )
        mFromDatas.addAll(fromData.list)
        mToDatas.addAll(toData.list)
    }

    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.btn_exchange).setOnClickListener(this)
        findViewById<TextView>(R.id.left_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.right_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.iv_next).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
    }

    /**
     * The presenter is attached before the early exit, so the detachView in onDestroy always
     * follows an attach.
     */
    override fun initViews() {
        translatePresenter.attachView(this)
        if (TextUtils.isEmpty(ossPath)) {
            showToast("网络出小差儿了~")
            finish()
            return
        }
        initContentViews()
        loadLanguageOptions()
        bindClickListeners()

        // 加载图片
        Glide.with(this@TranslateActivity).load(imageUrl)
            .into(findViewById<ImageView>(R.id.img_trans))
        // Posted so the first request runs after initViews returns and the views above are set up.
        handler.post {
            requestTranslate()
        }
    }

    /**
     * Defaults to en → zh. The pager is bound to the still-empty pageTitles, so no tabs appear
     * until the first result arrives.
     */
    private fun initContentViews() {
        leftTv = findViewById(R.id.left_tv)
        rightTv = findViewById(R.id.right_tv)

        // 设置默认语言
        mFromLg = TransConstant.en.name
        mToLg = TransConstant.zh.name
        leftTv.text = TransConstant.en.value
        rightTv.text = TransConstant.zh.value

        // 设置页面背景
        findViewById<RelativeLayout>(R.id.containerTran).setBackgroundColor(Color.BLACK)

        // 初始化 ViewPager
        pagerAdapter = TransPagerAdapter(this, pageTitles)
        findViewById<ViewPager>(R.id.trans_vp).adapter = pagerAdapter
        findViewById<TabLayout>(R.id.tab_layout)
            .setupWithViewPager(findViewById<ViewPager>(R.id.trans_vp))
    }

    /**
     * When no user is logged in, this screen finishes and VipActivity opens instead of a request
     * being sent. Otherwise the current codes go to the presenter.
     */
    private fun requestTranslate() {
        if (!UserManager.getInstance().isLogin){
           finish()
            openActivity(VipActivity::class.java)
        }else {
            // ossPath is non-empty here because initViews finishes early otherwise.
            translatePresenter.translate(mFromLg, mToLg, ossPath!!)
        }
    }

    /**
     * position indexes the list the dialog is showing. Exactly one item ends up checked, and
     * setData refreshes the open dialog.
     */
    override fun onItemClick(position: Int) {
        if (selectingFrom) {
            mFromDatas.forEachIndexed { index, _ ->
                mFromDatas[index].checked = position == index
            }
            // Example: after one swap, the view with id left_tv is on the right. Tapping it shows
            // mFromDatas, and because swapped is true the choice goes to mToLg and rightTv, which
            // is now that same view.
            if (swapped) {
                mToLg = mFromDatas[position].name
                rightTv.text = mFromDatas[position].value

            } else {
                mFromLg = mFromDatas[position].name
                leftTv.text = mFromDatas[position].value
            }
            // Only the local choice changes here. The request waits for the dialog to be
            // dismissed.
            transDialog?.setData(mFromDatas)
        } else {
            mToDatas.forEachIndexed { index, _ ->
                mToDatas[index].checked = position == index
            }
            if (!swapped) {
                mToLg = mToDatas[position].name
                rightTv.text = mToDatas[position].value
            } else {
                mFromLg = mToDatas[position].name
                leftTv.text = mToDatas[position].value
            }
            transDialog?.setData(mToDatas)
        }
    }

    /**
     * The from and to strings become the tab titles. Tab 1 is selected in a posted block so that
     * the TabLayout has rebuilt its tabs after notifyDataSetChanged. The labels are then reset
     * from the codes.
     */
    override fun onTranslateResult(data: TranslateResult) {
        hideLoading()
        // 转换与显示翻译结果
        translateResult = data
        pageTitles.clear()
        pageTitles.add(data.from)
        pageTitles.add(data.to)
        pagerAdapter?.notifyDataSetChanged()
        handler.post {
            findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)?.select()
            leftTv.text = TransConstant.valueOf(mFromLg).value
            rightTv.text = TransConstant.valueOf(mToLg).value
        }
    }

    /**
     * Taps that ClickUtils.isFastClick reports are ignored.
     */
    override fun onClick(v: View?) {
        if (ClickUtils.isFastClick(v)){
            return
        }
        when (v?.id) {
            //交换位置
            R.id.btn_exchange -> {
                if (leftAnimator?.isRunning!! && rightAnimator?.isRunning!!) {
                    return
                }
                // Both animators exist only after onWindowFocusChanged has run. The code exchange
                // and the new request happen in rightAnimator's end listener.
                leftAnimator?.start()
                rightAnimator?.start()
            }

            //跳转下一级页面
            R.id.iv_next -> {
                // Does nothing until a result has arrived. The key "translate_data" must match the
                // one TranslateDetailActivity reads.
                translateResult?.let {
                    val bundle = Bundle().apply {
                        putSerializable("translate_data", it)
                    }
                    openActivity(TranslateDetailActivity::class.java, bundle)

                }
            }

            //返回
            R.id.iv_back -> {
                finish()
            }


            //源语言选择
            R.id.left_tv -> {
                // A new dialog is created on every tap, and selectingFrom tells onItemClick that
                // mFromDatas is the list being shown.
                transDialog = TransBottomSheetDialog()
                transDialog?.setOnItemClickListener(this)
                transDialog?.setOnDialogDismissListener(this)
                selectingFrom = true
                if (transDialog!!.isAdded || transDialog!!.isVisible || transDialog!!.isRemoving) return
                transDialog?.setData(mFromDatas)
                transDialog?.show(
                    supportFragmentManager, TranslateActivity::class.java.simpleName
                )
            }

            //目标语言选择
            R.id.right_tv -> {
                // Same as the left-label case, but the dialog shows mToDatas.
                transDialog = TransBottomSheetDialog()
                transDialog?.setOnItemClickListener(this)
                transDialog?.setOnDialogDismissListener(this)
                selectingFrom = false
                if (transDialog!!.isAdded || transDialog!!.isVisible || transDialog!!.isRemoving) return
                transDialog?.setData(mToDatas)
                transDialog?.show(
                    supportFragmentManager, TranslateActivity::class.java.simpleName
                )
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        translatePresenter.detachView()
    }

    /**
     * 当语言选择dialog被关闭时调用，进行一次网络请求
     */
    override fun onDialogDismiss() {
        // A request is sent on every dismissal, even when no item was picked.
        runOnUiThread {
            requestTranslate()
        }
    }

    /**
     * Runs on every focus change, so the offsets and both animators are rebuilt each time.
     * Example: left x=100 and right x=500 give 0→400 over 500 ms, moving leftTv from 100 to 500
     * and rightTv from 500 to 100. layout() places each view directly on every frame.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        updateTextOffsets()
        leftAnimator = ValueAnimator.ofInt(0, rightOffset - leftOffset).setDuration(500)
        leftAnimator?.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            leftTv.layout(
                leftOffset + value,
                leftTv.top,
                leftOffset + value + leftTv.width,
                leftTv.bottom
            )
        }
        rightAnimator = ValueAnimator.ofInt(0, rightOffset - leftOffset).setDuration(500)
        rightAnimator?.addUpdateListener { animation ->

            val value = animation.animatedValue as Int
            rightTv.layout(
                rightOffset - value,
                rightTv.top,
                rightOffset + rightTv.width - value,
                rightTv.bottom
            )

        }
        rightAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {

            }

            // Example: en → zh becomes zh → en, and the request then runs with the exchanged
            // codes.
            override fun onAnimationEnd(animation: Animator) {
                val temp = leftTv
                leftTv = rightTv
                rightTv = temp
                swapped = !swapped
                //交换语言
                val temp2 = mFromLg
                mFromLg = mToLg
                mToLg = temp2
                runOnUiThread {
                    requestTranslate()
                }
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }

        })
    }

    /**
     * The screen closes 200 ms after a failure, and the labels are first restored from the current
     * codes.
     */
    override fun onTranslateFailed() {
        hideLoading()
        Handler().postDelayed({
            finish()
        },200)
        leftTv.text = TransConstant.valueOf(mFromLg).value
        rightTv.text = TransConstant.valueOf(mToLg).value
    }

}
