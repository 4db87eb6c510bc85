/*
 * Shows a splash ad in a container after a short delay, then moves on to VipActivity as a guide
 * for users who are not logged in, or to MainActivity otherwise. initViews picks the delay from a
 * stored first-run flag and posts showAd on a main-thread handler. showAd gives the container to
 * AdManager and starts a 3-second countdown. navigateToNextScreen can be reached from the ad's
 * skip or finish callback, from the countdown ending while no ad is showing, or from resuming
 * after a pause, and it finishes the activity.
 */
package com.seltalia.smartscan.ui.activitys

import ads.AdManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.smartscan.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.smartscan.utils.Logger
import com.seltalia.smartscan.utils.TrayStore
import listeners.SplashAdListener
import app.session.UserManager

class SplashAdActivity : BaseActivity() {

    /**
     * Set on any pause, so coming back to the screen moves straight on.
     */
    private var isPaused = false
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Bound to the main looper, so showAd runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.activity_gromore

    override fun isFullScreen(): Boolean = false

    override fun initViews() {
        // 首次进入延迟 400ms，之后均为 200ms
        val firstDelayMs = 400L
        val otherDelayMs = 200L
        // An absent flag counts as the first run; it is stored here, before the delay, so only the
        // first launch reads false.
        val delayTime = if (TrayStore.getTray().getBoolean("is_first_agree_btn", false)) {
            otherDelayMs
        } else {
            TrayStore.getTray().put("is_first_agree_btn", true)
            firstDelayMs
        }
        Logger.log("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111initViewsAndEvents ")

        handler.postDelayed({
            showAd()
        }, delayTime)
    }

    private fun showAd() {
        val gromoreAdContainer = findViewById<FrameLayout>(R.id.fl_gromore_root)
        AdManager.show(gromoreAdContainer, object : SplashAdListener {
            override fun onAdSkip() {
                navigateToNextScreen()
            }

            override fun onAdFinish() {
                navigateToNextScreen()
            }
        })
        startCountDown()
    }

    private fun navigateToNextScreen() {
        // Whichever of the ad callbacks, the timeout or onResume comes first moves on; the rest
        // find this screen finishing.
        if (isFinishing) return
        cancelCountDown()
        // Logged-out users get VipActivity with IS_GUIDE true and GUIDE_TYPE 0.
        if (!UserManager.getInstance().isLogin) {
            val bundle = Bundle().apply {
                putBoolean("IS_GUIDE", true)
                putInt("GUIDE_TYPE", 0)
            }
            openActivity(VipActivity::class.java, bundle)
        } else {
            openActivity(MainActivity::class.java)
        }
        finish()
    }

    private fun startCountDown() {
        // Stops any earlier countdown so only one timer runs.
        cancelCountDown()
        // 3秒超时
        countDownTimer = CountDownTimerSupport(3000L, 1000).apply {
            setOnCountDownTimerListener(object : OnCountDownTimerListener {
                override fun onTick(millisUntilFinished: Long) {
                    Logger.log("gromore应用内开屏广告-->", "gromore应用内开屏广告-->1111  onTick millisUntilFinished=$millisUntilFinished ")
                }

                override fun onFinish() {
                    // If the ad is still showing at timeout, the countdown ends without moving on
                    // and the ad's own callbacks navigate later.
                    if (!isFinishing && !AdManager.isAdShowing) {
                        cancelCountDown()
                        navigateToNextScreen()
                    }
                }
            })
            start()
        }
    }

    private fun cancelCountDown() {
        countDownTimer?.stop()
        // Clearing the field makes repeat calls do nothing.
        countDownTimer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so onFinish cannot fire after the screen is destroyed.
        cancelCountDown()
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    override fun onResume() {
        super.onResume()
        if (isPaused) {
            navigateToNextScreen()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // 拦截返回按键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        // Only the back key is consumed; other keys get default handling.
        return super.onKeyDown(keyCode, event)
    }
}
