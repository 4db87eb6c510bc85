/*
 * Provides exactly two ViewPager pages built from the same layout. Page 0 shows the original text
 * with a title in the main color, and page 1 shows the translation with a red title. Each page
 * takes its text from the list by page index. Because getItemPosition returns POSITION_NONE, the
 * pager rebuilds both pages whenever notifyDataSetChanged is called.
 */
package app.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter

import com.seltalia.smartscan.R
import com.seltalia.smartscan.utils.ToastUtils
import com.seltalia.smartscan.utils.ClipboardUtils

class TransPagerAdapter(private var context: Context, private var texts: List<String>) :
    PagerAdapter() {
    override fun getCount(): Int {
        return 2
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        var view = View.inflate(context, R.layout.item_trans_pager, null)
        val text: TextView = view.findViewById(R.id.text)
        val textTitle: TextView = view.findViewById(R.id.text_title)
        val copyIv: ImageView = view.findViewById(R.id.copy_iv_1)
        if (position == 0) {
            textTitle.text = "原文："
            textTitle.setTextColor(context.resources.getColor(R.color.main_mints))
        } else {
            textTitle.text = "翻译："
            textTitle.setTextColor(context.resources.getColor(R.color.red))
        }
        // An empty list leaves the text blank and the copy icon without a handler. A list with
        // only one entry throws an index error when page 1 is built, since the count is fixed at
        // 2.
        if (texts.isNotEmpty()) {
            text.text = texts[position]
            copyIv.setOnClickListener {
                ToastUtils.showLongToast(context, "复制成功")
                ClipboardUtils.copyText(texts[position])
            }
        }
        container.addView(view)
        return view
    }

    /**
     * Identity comparison: the pager matches each page view to the object that instantiateItem
     * returned.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
        container.removeView(item as View)
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> "原文"
            else -> "翻译"
        }
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
