/*
 * Runs a three-page onboarding pager and then sends the user on. initViews attaches the login
 * presenter, asks it to load user info and sets up the pager. The start button advances
 * currentPage and reports the step reached. Once currentPage passes the last page, it opens
 * MainActivity when no token is stored, or VipActivity in guide mode otherwise. The page-change
 * listener keeps currentPage and the indicator in step with swipes, and the back key is swallowed
 * so the guide cannot be dismissed.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.seltalia.smartscan.R
import com.seltalia.smartscan.manager.AdReportManager
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.adapter.NoScrollViewPager
import com.rd.PageIndicatorView
import app.presenter.DeviceLoginPresenter
import app.adapter.LayoutPagerAdapter
import app.view.DeviceLoginView
import app.session.ChannelReporter
import app.session.UserManager

class GuideActivity : BaseActivity(), DeviceLoginView {

    private val guidePresenter: DeviceLoginPresenter by lazy { DeviceLoginPresenter() }

    private var pageLayouts = intArrayOf(
        R.layout.item_guide1,
        R.layout.item_guide2,
        R.layout.item_guide3
    )

    /**
     * Index of the page being shown. Both the start button and the page-change listener write it,
     * and when it reaches pageLayouts.size the guide is over.
     */
    private var currentPage = 0

    override fun initViews() {
        guidePresenter.attachView(this)
        guidePresenter.loadUserInfo()
        initPager()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    private fun initPager() {
        findViewById<PageIndicatorView>(R.id.pageIndicatorView).count = pageLayouts.size
        val guidePagerAdapter = LayoutPagerAdapter(this, pageLayouts)
        findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).adapter = guidePagerAdapter
        findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).setOnPageChangeListener(
            pageChangeListener
        )
        findViewById<TextView>(R.id.btn_guide_start).setOnClickListener {
            // Pre-increment means the pager is told to show the new index; for example, from page
            // 0 a tap moves to 1 and reports step 2.
            findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).currentItem =
                ++this.currentPage

            if (this.currentPage == 1) {
                ChannelReporter.onEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP2.name)
            } else if (this.currentPage == 2) {
                ChannelReporter.onEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP3.name)
            }

            // 跳转页面
            if (this.currentPage == pageLayouts.size) {
                // With three layouts, a tap on the last page (index 2) raises currentPage to 3,
                // equal to pageLayouts.size, which triggers the step-4 event and navigation.
                ChannelReporter.onEvent(AdReportManager.EventType.EVENT_TYPE_SCENCE_STEP4.name)
                val token: String? = UserManager.getInstance().getTokenId()
                if (TextUtils.isEmpty(token)) {
                    openActivity(MainActivity::class.java)
                } else {
                    val bundle = Bundle()
                    bundle.putBoolean("IS_GUIDE", true)
                    bundle.putInt("GUIDE_TYPE", 0)
                    openActivity(VipActivity::class.java, bundle)
                }
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
        }
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    /**
     * Held as a property so the same listener instance can be registered in initPager and cleared
     * in onDestroy.
     */
    private val pageChangeListener: ViewPager.OnPageChangeListener =
        object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(index: Int) {
                findViewById<PageIndicatorView>(R.id.pageIndicatorView).setSelection(index)
                setCurrentPage(index)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        }

    override fun onDestroy() {
        super.onDestroy()
        guidePresenter.detachView()
        findViewById<NoScrollViewPager>(R.id.vp_guide_viewpager).setOnPageChangeListener(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_guide
    }

}
