/*
 * A base for bottom-sheet fragments that use the BottomDialog theme. On every start it finds the
 * Material sheet container and sets its height to wrap content. It then sets the peek height to
 * getHeight(), the full screen height unless a subclass overrides it, and opens the sheet
 * expanded. Subclasses supply the content and may override getHeight.
 */
package com.seltalia.smartscan.ui.widgets.bottomDialog

import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltalia.smartscan.R

/**
 * bottomSheetDialog的基类。
 */
open class BaseBottomSheetDialog : BottomSheetDialogFragment() {

    private var bottomSheet: FrameLayout? = null
    private var behavior: BottomSheetBehavior<FrameLayout>? = null

    /**
     * 获得高度，这里就使用屏幕高度了，子类可以重写。
     */
    protected open fun getHeight(): Int {
        return resources.displayMetrics.heightPixels
    }

    override fun getTheme(): Int {
        return R.style.BottomDialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()

        // Assumes the fragment's dialog is a BottomSheetDialog and exists by onStart; the !!
        // throws otherwise.
        val dialog = dialog as BottomSheetDialog?

        bottomSheet = dialog!!.delegate.findViewById(com.google.android.material.R.id.design_bottom_sheet)
        // If the Material container id is not found, the sheet keeps its default size and state.
        if (bottomSheet != null) {
            val params = bottomSheet!!.layoutParams as CoordinatorLayout.LayoutParams
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
            bottomSheet!!.layoutParams = params

            behavior = BottomSheetBehavior.from(bottomSheet!!)
            // With the peek height equal to the screen height, even the collapsed state shows the
            // whole wrapped content.
            behavior!!.peekHeight = getHeight()
            // 三种状态，展开到顶部，展开，隐藏
            behavior!!.state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

}
