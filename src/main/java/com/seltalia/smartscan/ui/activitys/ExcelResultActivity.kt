/*
 * Waits for a table recognition task to finish by polling a presenter with the task id from the
 * launch bundle. initViews attaches the presenter and starts a 31-second countdown whose ticks
 * trigger queries, and the presenter answers through showResult or onQueryError. A result with
 * code 1 and a non-empty excel value stops the countdown and forwards the file and image to
 * ExcelShareActivity. An empty value, a query error or running out of time shows a failure toast
 * and closes the screen. The back key is swallowed, so the user cannot leave while waiting.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.QueryExcelBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.LoadingProgress
import com.seltalia.smartscan.ui.widgets.countdowntimer.CountDownTimerSupport
import com.seltalia.smartscan.ui.widgets.countdowntimer.OnCountDownTimerListener
import com.seltalia.smartscan.utils.ToastUtils
import app.presenter.ExcelQueryPresenter
import app.view.ExcelQueryView

class ExcelResultActivity : BaseActivity(), ExcelQueryView {

    private val excelPresenter by lazy { ExcelQueryPresenter() }
    var taskId = ""
    var excelImage = ""
    private var countDownTimer: CountDownTimerSupport? = null
    /**
     * Total countdown length in milliseconds, used with the 1000 ms tick interval set in
     * startCountdown.
     */
    private val timeoutMillis = 31000

    override fun initViews() {
        excelPresenter.attachView(this)
        startCountdown()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    override fun onQueryError() {
        ToastUtils.showLongToast(MintsApplication.getContext(), "识别失败")
        Handler().postDelayed({
            finishActivityOnTimeout()
        }, 200)
    }

    fun startCountdown() {
        findViewById<LoadingProgress>(R.id.mProgressBar).startOneAnim()
        // Any earlier timer is stopped before a new one is made, so two countdowns never poll at
        // once.
        if (countDownTimer != null) {
            countDownTimer?.stop()
            countDownTimer = null
        }
        countDownTimer = CountDownTimerSupport(timeoutMillis.toLong(), 1000L)
        countDownTimer?.setOnCountDownTimerListener(object : OnCountDownTimerListener {
            override fun onTick(millisUntilFinished: Long) {
                if (!isFinishing) {
                    // Only ticks whose remaining time is an exact multiple of 5000 ms send a
                    // query, for example 30000, 25000 and down to 5000, so polling happens about
                    // every five seconds.
                    if (millisUntilFinished % 5000 == 0L) {
                        excelPresenter.queryExcelResult(taskId)
                    }
                }
                if (!isFinishing) {
                    // The tick reporting 1000 ms left is treated as the timeout: the failure toast
                    // shows and the screen closes 200 ms later.
                    if (millisUntilFinished == 1000L) {
                        ToastUtils.showLongToast(MintsApplication.getContext(), "识别失败")
                        Handler().postDelayed({
                            finishActivityOnTimeout()
                        }, 200)
                    }
                }
            }

            override fun onFinish() {
                if (findViewById<LoadingProgress>(R.id.mProgressBar) != null) {
                    findViewById<LoadingProgress>(R.id.mProgressBar)?.setCompleteNoAnim()
                }
            }
        })
        countDownTimer!!.start()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.run {
            taskId = bundle.getString("TASK_ID", "")
            excelImage = bundle.getString("EXCEL_IMG", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_excel_result
    }

    override fun showResult(data: QueryExcelBean) {
        // Other codes are ignored, which leaves the countdown running so the next polling tick
        // asks again.
        if (data.code == 1) {
            if (countDownTimer != null) {
                countDownTimer?.stop()
                countDownTimer = null
            }
            if (TextUtils.isEmpty(data.excel)) {
                ToastUtils.showLongToast(MintsApplication.getContext(), "识别失败")
                Handler().postDelayed({
                    finishActivityOnFail()
                }, 200)
            } else {
                Handler().postDelayed({
                    openShareActivity(data)
                }, 200)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer here keeps ticks from querying or finishing after the screen is gone;
        // the presenter is detached afterwards.
        if (countDownTimer != null) {
            countDownTimer?.stop()
            countDownTimer = null
        }
        excelPresenter.detachView()
    }

    private fun  finishActivityOnFail(){
        finish()
    }

    private fun finishActivityOnTimeout(){
        finish()
    }

    private fun openShareActivity(data:QueryExcelBean){
        val bundle = Bundle()
        bundle.putString("EXCEL_FILE",data.excel)
        bundle.putString("EXCEL_IMG",excelImage)
        openActivity(ExcelShareActivity::class.java,bundle)
        finish()
    }
}
