/*
 * Hosts the bottom tab bar. The first and last tabs swap MainFragment and MyFragment inside
 * content_layout by hiding one and adding or showing the other, and the center tab launches
 * CameraActivity. TabState.selectedTab records 0 or 2 for the two fragment tabs, and
 * currentFragment tracks the visible fragment so switchFragment knows what to hide. Volume keys
 * are taken over for the music stream, and the back key exits only on a second press within 2
 * seconds.
 */
package com.seltalia.smartscan.ui.activitys

import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction
import com.seltalia.smartscan.R
import com.seltalia.smartscan.common.ScanConstant
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.fragment.MainFragment
import com.seltalia.smartscan.ui.fragment.MyFragment
import device.TabState

/**
 * @des       应用主界面
 */
class MainActivity : BaseActivity(), View.OnClickListener {

    private var lastBackPressTime = 0L // 记录上一次按返回键的时间
    private var mainFragment: Fragment? = null
    private var myFragment: Fragment? = null
    private var currentFragment: Fragment? = null
    private var audioManager: AudioManager? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun shouldSetPrimaryBackground(): Boolean {
       return false
    }

    /**
     * Nothing is written, not even by super, so no fragment state is saved for recreation, and
     * initViews starts again from a fresh MainFragment.
     */
    public override fun onSaveInstanceState(outState: Bundle) {
    }

    override fun initViews() {
        audioManager = getSystemService(AUDIO_SERVICE) as AudioManager
        findViewById<LinearLayout>(R.id.tab_rl_loan).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_center).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.tab_rl_my).setOnClickListener(this)
        TabState.selectedTab = 0
        if (mainFragment == null) {
            mainFragment = MainFragment()
        }
        // On first setup mainFragment has just been created, so this branch runs and sets
        // currentFragment, which switchFragment needs to be non-null.
        if (!mainFragment!!.isAdded) {
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.content_layout, mainFragment!!).commit()
            currentFragment = mainFragment
        }
        //设置图片选中状态
        if (findViewById<ImageView>(R.id.tab_iv_loan) != null) {
            findViewById<ImageView>(R.id.tab_iv_loan)!!.isSelected = true
            findViewById<TextView>(R.id.tab_tv_loan)!!.isSelected = true
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.tab_rl_loan -> showMainTab()
            // The center tab opens a screen without changing TabState or the tab highlight.
            R.id.tab_rl_center -> openCamera()
            R.id.tab_rl_my -> showMyTab()
        }
    }

    /**
     * 切换fragment
     */
    private fun switchFragment(transaction: FragmentTransaction, f: Fragment) {
        // Reselecting the visible tab does nothing. Fragments are hidden rather than removed, so
        // each keeps its view and state between switches; a fragment is added the first time it is
        // shown.
        if (currentFragment === f) return
        val next = if (!f.isAdded) {
            transaction.hide(currentFragment!!).add(R.id.content_layout, f)
        } else {
            transaction.hide(currentFragment!!).show(f)
        }
        next.commit()
        currentFragment = f
    }

    /**
     * 首页界面
     */
    private fun showMainTab() {
        TabState.selectedTab = 0
        if (mainFragment == null) mainFragment = MainFragment()
        switchFragment(supportFragmentManager.beginTransaction(), mainFragment!!)
        findViewById<ImageView>(R.id.tab_iv_loan)!!.isSelected = true
        findViewById<TextView>(R.id.tab_tv_loan)!!.isSelected = true
        findViewById<ImageView>(R.id.tab_iv_my)!!.isSelected = false
        findViewById<TextView>(R.id.tab_tv_my)!!.isSelected = false
    }

    /**
     * 拍照识别
     */
    private fun openCamera() {
        val bundle = Bundle()
        bundle.putString(
            "IMAGE_TYPE",
            ScanConstant.advanced_general.name
        )
        openActivity(CameraActivity::class.java, bundle)
    }

    /**
     * "我的"界面
     */
    fun showMyTab() {
        TabState.selectedTab = 2
        if (myFragment == null) myFragment = MyFragment()
        switchFragment(supportFragmentManager.beginTransaction(), myFragment!!)
        findViewById<ImageView>(R.id.tab_iv_loan)!!.isSelected = false
        findViewById<TextView>(R.id.tab_tv_loan)!!.isSelected = false
        findViewById<ImageView>(R.id.tab_iv_my)!!.isSelected = true
        findViewById<TextView>(R.id.tab_tv_my)!!.isSelected = true
    }

    override fun onDestroy() {
        super.onDestroy()
        currentFragment = null
        audioManager = null
    }

    /**
     * Consuming these keys makes them always adjust STREAM_MUSIC with the volume panel shown,
     * instead of whichever stream the system would pick.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);return true
            }
            KeyEvent.KEYCODE_VOLUME_UP -> {
                audioManager?.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);return true
            }
            KeyEvent.KEYCODE_BACK -> {
                val currentTime = System.currentTimeMillis()
                // Example: a press at 10000 ms shows the toast and records 10000. A press at 11500
                // (1500 ms later) exits, while one at 12500 shows the toast again.
                // lastBackPressTime starts at 0, so the first press always gets the toast.
                if (currentTime - lastBackPressTime < 2000) {
                    // 在2秒内按了两次返回键，则退出程序
                    getMintsApplication().exitApp()
                } else {
                    // 显示提示信息，并更新上一次按返回键的时间
                    showToast("再次点击退出" + getString(R.string.app_name))
                    lastBackPressTime = currentTime
                }
                // Returning true consumes back, so the default handling never finishes the
                // activity.
                return true
            }

        }
        // All other keys keep their default handling.
        return super.onKeyDown(keyCode, event)
    }
}
