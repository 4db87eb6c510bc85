/*
 * Shows counting templates in two swipeable tabs, each a KindAdapter list filled from
 * CountPagePresenter by type 0 or 1. Type 0 is requested when the first tab is set up. Type 1 is
 * requested on a later tab selection, as long as its list is still empty. The presenter writes
 * each result into a shared backing list and refreshes that page's adapter, and tapping an item
 * opens CameraCountActivity with the item under "SCAN_DATA". The presenter is attached in
 * initViews before the pager is built and detached in onDestroy.
 */
package com.seltalia.smartscan.ui.activitys

import app.adapter.KindAdapter
import app.adapter.KindPagerAdapter
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.CountPageBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import app.presenter.CountPagePresenter
import app.view.CountPageView

class ScanKindActivity : BaseActivity(),CountPageView {

    override fun shouldSetPrimaryBackground() = false

    /**
     * Null until setupViewPager runs, so showCountPage skips the refresh if a result arrives
     * first.
     */
    private var pagerAdapter: KindPagerAdapter? = null
    private val presenter = CountPagePresenter()
    /**
     * Index 0 of the pager's list and fetch type 0; pageTwoData below is index 1 and type 1.
     */
    private val pageOneData = ArrayList<CountPageBean.ListDTO>()
    private val pageTwoData = ArrayList<CountPageBean.ListDTO>()
    private val tabTitles = arrayListOf("工地计数", "生活计数")

    override fun getLayoutId(): Int {
        return R.layout.activity_scan_kind
    }

    /**
     * Inflates one tab label with no parent and sets its text; the selected or unselected styling
     * is applied afterwards.
     */
    private fun createTabView(title: String): View {
        return LayoutInflater.from(this).inflate(R.layout.item_video_tab, null).apply {
            findViewById<TextView>(R.id.item_tv).text = title
        }
    }

    private fun   setupViewPager() {
        val vp2 = findViewById<ViewPager2>(R.id.vp2)
        // The adapter holds these two lists themselves, so showCountPage only needs to refill
        // them and notify.
        pagerAdapter = KindPagerAdapter(this, arrayListOf(pageOneData,pageTwoData))
        pagerAdapter?.setOnItemClickListener(object :KindAdapter.OnKindClickListener{
            override fun onKindClick(data: CountPageBean.ListDTO) {
                val bundle = Bundle()
                bundle.putSerializable("SCAN_DATA", data)
                openActivity(CameraCountActivity::class.java, bundle)
            }

        })
        vp2.adapter = pagerAdapter

        // Keeps both pages alive, so switching tabs does not rebuild the other list.
        vp2.offscreenPageLimit = 2


        // Runs for each tab position when attach() is called; only position 0 starts out styled as
        // selected, with its dot shown.
        TabLayoutMediator(findViewById<TabLayout>(R.id.tabLayout), vp2) { tab, position ->
            val currentTitle = tabTitles[position]
            val tabView = createTabView(currentTitle)
            if (position == 0){
                tabView.findViewById<TextView>(R.id.item_tv).setTextColor(resources.getColor(R.color.color_5A73FF))
                tabView.findViewById<View>(R.id.dot).visibility = View.VISIBLE
                // The first page's data is requested from here rather than from initViews, so the
                // presenter has to be attached before setupViewPager.
                presenter.fetchCountPage(0)
            }
            tab.setCustomView(tabView)
        }.attach()

        findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            // Returns the tab to the grey, no-dot look.
            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // 读取标签
                val tabView: View? = tab?.customView
                if (tabView != null) {
                    val textView = tabView.findViewById<TextView>(R.id.item_tv)
                    val dot = tabView.findViewById<View>(R.id.dot)
                    textView.setTextColor(resources.getColor(R.color.color_8D8F90))
                    dot.visibility = View.INVISIBLE
                }
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                val tabView: View? = tab?.customView
                if (tabView != null) {
                    val textView = tabView.findViewById<TextView>(R.id.item_tv)
                    val dot = tabView.findViewById<View>(R.id.dot)
                    textView.setTextColor(resources.getColor(R.color.color_5A73FF))
                    dot.visibility = View.VISIBLE
                }
                // This check runs on every selection, including a return to the first tab, so type
                // 1 is requested again for as long as pageTwoData is still empty.
                if (pageTwoData.isEmpty()){
                    presenter.fetchCountPage(1)
                }
            }
        })
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)

    }


    /**
     * attachView comes before setupViewPager because building the tabs already calls
     * fetchCountPage(0).
     */
    override fun initViews() {
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "扫描计数"
        findViewById<TextView>(R.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_right).text = "模板申请"
        findViewById<TextView>(R.id.tv_right).setTextColor(resources.getColor(R.color.color_5A73FF))
        findViewById<TextView>(R.id.tv_right).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            openActivity(TemplateActivity::class.java)
        }
        presenter.attachView(this)
        setupViewPager()
    }

    /**
     * Replaces the matching list in place, since the pager adapter keeps these same list objects;
     * type 0 fills pageOneData and any other type fills pageTwoData.
     */
    override fun showCountPage(type: Int, data: CountPageBean) {
       (if (type == 0) pageOneData else pageTwoData).apply { clear() }.addAll(data.list)
        // The type is also used as the index into the pager's inner adapters, so type 1 refreshes
        // the second page.
        pagerAdapter?.let { (it.getAdapters()[type] as KindAdapter).notifyDataSetChanged() }
    }

    override fun onCountPageError() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching after super.onDestroy releases the view reference the presenter has held since
        // attachView in initViews.
        presenter.detachView()
    }

}
