/*
 * Fades and shrinks ViewPager2 pages according to their distance from the centre, where position 0
 * is the current page and ±1 are its neighbours.
 */
package com.seltalia.smartscan.ui.widgets

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/**
 * ViewPager2切换效果：两侧的页面半透明并缩小
 */

class MyViewPageTransform : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            // Pages more than one page away keep the values reached at ±1, so nothing jumps when a
            // page crosses that limit.
            position < -1 ->                 // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.apply {
                    // view 透明度
                    alpha = 0.5f
                    // 缩小的比例
                    scaleX = 0.8f
                    scaleY = 0.8f
                }
            // Within one page of the centre, alpha falls linearly from 1 to 0.5. Scale is 1 -
            // |position| with a floor of 0.8, which it reaches from |position| 0.2 on; position
            // 0.5 gives alpha 0.75 and scale 0.8.
            position <= 1 -> {

                page.apply {
                    //1 减小alpha的值
                    alpha = 0.5f + (if (position <= 0f) 1 + position else 1 - position) * 0.5f
                    //规定最小的视图比例，并让左右边的view变小
                    val scale = maxOf(0.8f, 1 - abs(position))
                    scaleX = scale
                    scaleY = scale
                }
            }
            else -> {
                page.apply {
                    // This page is way off-screen to the right.
                    alpha = 0.5f
                    scaleX = 0.8f
                    scaleY = 0.8f
                }
            }
        }
    }
}
