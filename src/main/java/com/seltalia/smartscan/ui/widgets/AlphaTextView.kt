/*
 * Turns a text view into a white-text badge that pulses its opacity. Each constructor applies the
 * same colour, padding, background and two-part alpha animation set, then starts the animation at
 * once. startAlpha attaches that shared set to the view and stopAlpha cancels it, so the two can
 * be called in turn to pause and resume the pulse.
 */
package com.seltalia.smartscan.ui.widgets

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet

import androidx.appcompat.widget.AppCompatTextView

import com.seltalia.smartscan.R

class AlphaTextView : AppCompatTextView {

    /**
     * Built in every constructor and reused by startAlpha and stopAlpha; it is nullable only
     * because it is assigned after the superclass constructor has run.
     */
    private var animationSet: AnimationSet? = null

    constructor(context: Context) : super(context) {
        setTextColor(Color.WHITE)
        // Padding is in raw pixels: 20 on the left and right, 4 on the top and bottom.
        setPadding(20, 4, 20, 4)
        setBackgroundDrawable(resources.getDrawable(R.drawable.shape_tv_alpha))
        // Neither child has a start offset, so both run together and the set multiplies their
        // alpha values instead of fading in and then out. Each pass starts and ends at 0.05 × 1 =
        // 0.05 and reaches about 0.525 × 0.525 ≈ 0.28 halfway.
        animationSet = AnimationSet(true)
        val alpha1 = AlphaAnimation(0.05f, 1f)
        val alpha2 = AlphaAnimation(1f, 0.05f)
        alpha1.duration = 1500
        alpha1.repeatCount = Animation.INFINITE
        alpha2.duration = 1500
        alpha2.repeatCount = Animation.INFINITE
        animationSet?.addAnimation(alpha1)
        animationSet?.addAnimation(alpha2)
        startAlpha()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        setTextColor(Color.WHITE)
        setPadding(20, 4, 20, 4)
        setBackgroundDrawable(resources.getDrawable(R.drawable.shape_tv_alpha))
        animationSet = AnimationSet(true)
        val alpha1 = AlphaAnimation(0.05f, 1f)
        val alpha2 = AlphaAnimation(1f, 0.05f)
        alpha1.duration = 1500
        alpha1.repeatCount = Animation.INFINITE
        alpha2.duration = 1500
        alpha2.repeatCount = Animation.INFINITE
        animationSet?.addAnimation(alpha1)
        animationSet?.addAnimation(alpha2)
        startAlpha()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        setTextColor(Color.WHITE)
        setPadding(20, 4, 20, 4)
        setBackgroundDrawable(resources.getDrawable(R.drawable.shape_tv_alpha))
        animationSet = AnimationSet(true)
        val alpha1 = AlphaAnimation(0.05f, 1f)
        val alpha2 = AlphaAnimation(1f, 0.05f)
        alpha1.duration = 1500
        alpha1.repeatCount = Animation.INFINITE
        alpha2.duration = 1500
        alpha2.repeatCount = Animation.INFINITE
        animationSet?.addAnimation(alpha1)
        animationSet?.addAnimation(alpha2)
        startAlpha()
    }

    //开始闪烁
    fun startAlpha() {
        this.startAnimation(animationSet)
    }

    //取消闪烁
    fun stopAlpha() {
        animationSet?.cancel()
    }

}
