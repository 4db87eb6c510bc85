package com.seltalia.smartscan.ui.widgets.horizontalScrollView

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

/**
 * A horizontal strip of items that keeps the selected item in the middle. Tapping an item, or
 * letting a scroll come to rest, selects the item nearest the centre and reports it to the
 * OnSelectChangeListener; setCurrentIndex selects without reporting.
 */
class AutoCenterHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    fun interface OnSelectChangeListener {
        fun onSelectChange(index: Int)
    }

    private val container = LinearLayout(context)
    private var adapter: HorizontalAdapter? = null
    private var listener: OnSelectChangeListener? = null
    /**
     * -1 means nothing is selected. setAdapter resets it, and onLayout leaves the scroll alone
     * while it is -1.
     */
    private var currentIndex = -1
    private var touching = false
    private val settleCheck = Runnable { settle() }

    init {
        isHorizontalScrollBarEnabled = false
        overScrollMode = OVER_SCROLL_NEVER
        container.orientation = LinearLayout.HORIZONTAL
        addView(container, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
    }

    fun setAdapter(adapter: HorizontalAdapter) {
        this.adapter = adapter
        container.removeAllViews()
        for (i in 0 until adapter.getCount()) {
            val view = adapter.getView(i, container)
            // A tap selects the item and reports it.
            view.setOnClickListener { select(i, true) }
            container.addView(view)
        }
        currentIndex = -1
        requestLayout()
    }

    fun setOnSelectChangeListener(listener: OnSelectChangeListener) {
        this.listener = listener
    }

    fun setCurrentIndex(index: Int) {
        select(index, false)
    }

    private fun select(index: Int, notify: Boolean) {
        val adapter = adapter ?: return
        // With no adapter or an index out of range, nothing happens: no scroll and no report.
        if (index < 0 || index >= container.childCount) return
        for (i in 0 until container.childCount) {
            adapter.setSelected(container.getChildAt(i), i == index)
        }
        val changed = index != currentIndex
        currentIndex = index
        // Posted rather than run now. onLayout also snaps to currentIndex, so a layout that comes
        // later still centres the item.
        post { smoothScrollTo(scrollXFor(index), 0) }
        // Reports only taps and settling, and only a real change, so selecting the current item
        // again stays quiet.
        if (notify && changed) {
            listener?.onSelectChange(index)
        }
    }

    /** The scroll position that puts the centre of item [index] in the middle of the strip. */
    private fun scrollXFor(index: Int): Int {
        val child = container.getChildAt(index) ?: return 0
        // For example, an item at left 400 and 100 wide in a 360-wide strip gives 400 + 50 - 180 =
        // 270.
        return child.left + child.width / 2 - width / 2
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Half the strip's width on each side lets the first and the last item reach the middle;
        // set before the items are measured, so that the scroll range takes it in.
        val side = MeasureSpec.getSize(widthMeasureSpec) / 2
        // Padding is set only when it differs, because setPadding asks for another layout.
        if (container.paddingLeft != side || container.paddingRight != side) {
            container.setPadding(side, 0, side, 0)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // A new layout, for example a new width, moves the items; snapping back keeps the selected
        // one centred without a report.
        if (currentIndex >= 0) {
            scrollTo(scrollXFor(currentIndex), 0)
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> touching = true
            // Lifting the finger starts the wait before settling; a fling keeps pushing it back
            // through onScrollChanged.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                removeCallbacks(settleCheck)
                postDelayed(settleCheck, SETTLE_DELAY)
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Every scroll step without a finger down restarts the 120 ms wait, so settle() runs only
        // once scrolling has paused that long.
        if (!touching) {
            removeCallbacks(settleCheck)
            postDelayed(settleCheck, SETTLE_DELAY)
        }
    }

    /** Once the strip has come to rest, selects the item closest to the middle. */
    private fun settle() {
        if (touching || container.childCount == 0) return
        val middle = scrollX + width / 2
        var nearest = 0
        var best = Int.MAX_VALUE
        for (i in 0 until container.childCount) {
            val child = container.getChildAt(i)
            val distance = Math.abs(child.left + child.width / 2 - middle)
            // Strict < keeps the left item when two are equally near.
            if (distance < best) {
                best = distance
                nearest = i
            }
        }
        // When the same item is more than a pixel off centre, it is selected again so that it
        // scrolls back without a new report; the settle loop ends once it is within a pixel.
        if (nearest != currentIndex || best > 1) {
            select(nearest, true)
        }
    }

    companion object {
        private const val SETTLE_DELAY = 120L
    }
}
