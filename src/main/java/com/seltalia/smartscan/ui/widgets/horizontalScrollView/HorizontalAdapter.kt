package com.seltalia.smartscan.ui.widgets.horizontalScrollView

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

/**
 * The titles of an AutoCenterHorizontalScrollView: one text per title, white and bold when
 * selected, grey otherwise.
 */
class HorizontalAdapter(private val context: Context, private val titles: List<String>) {

    fun getCount(): Int = titles.size

    fun getView(index: Int, parent: ViewGroup): View {
        // 14 dp each side in pixels, e.g. 42 px at density 3.
        val padding = (14 * context.resources.displayMetrics.density).toInt()
        return TextView(context).apply {
            text = titles[index]
            gravity = Gravity.CENTER
            setPadding(padding, 0, padding, 0)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Every view starts unselected; the strip marks the selected one.
            setSelected(this, false)
        }
    }

    fun setSelected(view: View, selected: Boolean) {
        (view as TextView).apply {
            setTextColor(if (selected) Color.WHITE else Color.parseColor("#8D8F90"))
            typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
    }
}
