/*
 * Shows one ViewPager page per layout resource ID in the array. Each page is inflated from its
 * array entry when the pager asks for it, added to the container, and removed again when it is
 * destroyed. The page view itself is the key object the pager tracks.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

class LayoutPagerAdapter : PagerAdapter {
    private lateinit var layoutList: IntArray
    private lateinit var context: Context

    constructor() : super()

    constructor(context: Context, layoutList: IntArray) : this() {
        this.context = context
        this.layoutList = layoutList
    }

    override fun getCount(): Int {
        return layoutList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = View.inflate(context, layoutList[position], null)
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }
}
