/*
 * Drives a camera-based heart-rate screen. A Timer posts a message every 20 ms to a Handler that
 * calls processFrame, while the companion's preview callback keeps frameBrightness current from
 * each camera frame. On dark readings processFrame resets the screen. On bright readings it counts
 * ticks to advance timed steps and to start the countdown video, vibration and animation. The
 * number shown is avgHeart, taken from Random; brightness only decides whether the steps advance
 * or reset. The camera is opened in onResume and released in onPause, and the surface callbacks
 * attach the preview, torch and callback to whichever camera is open at that moment.
 */
package com.seltalia.smartscan.ui.activitys

import android.annotation.SuppressLint
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.PowerManager
import android.os.Vibrator
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.CountDownVideoView
import app.session.UserManager
import java.util.Random
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.atomic.AtomicBoolean

class HeartRateActivity : BaseActivity() {

    private var heartTask: TimerTask? = null//心率检测需要的任务
    private var handler: Handler? = null//处理定时消息
    /**
     * Counts bright ticks since the last reset. Every 80th tick from 80 on advances stepCount. It
     * is zeroed only on the dark-reset path and wraps from 10000 back to 150.
     */
    private var frameCount = 0
    /**
     * Number of 80-tick steps completed; the step label changes at 3, 5 and 8.
     */
    private var stepCount = 0
    private  var vibrator: Vibrator? = null
    private val timer: Timer = Timer()
    /**
     * Index 20 serves as the dark-tick counter: a bright tick sets it to 10, and each dark tick
     * either resets the screen or increments it.
     */
    private var waveData = intArrayOf(9, 10, 11, 12, 13, 14, 13, 12, 11, 10, 9, 8, 7, 6, 7, 8, 9, 10, 11, 10, 10)

    /**
     * Displayed value: 85 to 94 after initPreview, then 85 to 99 each time a step advances.
     */
    private var avgHeart = 88

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    /**
     * 初始化心率检测
     */
    @SuppressLint("InvalidWakeLockTag")
    private fun initPreview() {
        // Handler() binds to the looper of the thread calling initPreview, so processFrame runs
        // there and not on the Timer thread.
        handler = object : Handler() {
            override fun handleMessage(msg: Message) {
                processFrame()
                super.handleMessage(msg)
            }
        }
        val task = object : TimerTask() {
            override fun run() {
                val message = Message()
                message.what = 1
                // handler is read on the Timer thread. After onDestroy nulls it, a late run posts
                // nothing.
                handler?.sendMessage(message)
            }
        }
        heartTask = task
        // A 1 ms delay and a 20 ms period give about 50 ticks per second, so 80 ticks make one
        // step of roughly 1.6 s.
        timer.schedule(task, 1, 20)
        surfaceHolder = findViewById<SurfaceView>(R.id.id_preview)?.holder
        surfaceHolder?.addCallback(surfaceCallback)
        surfaceHolder?.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        val powerManager = getSystemService(POWER_SERVICE) as PowerManager
        // Created here but acquired only in onResume and released in onPause. It lives in the
        // companion, so it is shared by every instance.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen")
        //初始化随机检测心率
        avgHeart = Random().nextInt(10) + 85

        // Vibration is stopped first because it repeats until cancelled. Non-VIP users then go to
        // VipActivity with IS_GUIDE true and GUIDE_TYPE 0, and VIP users go to
        // HeartResultActivity. No reading is passed in either case.
        findViewById<CountDownVideoView>(R.id.cdvv_heart)?.setCountDownVideoListener {
            vibrator?.cancel()
            if (!UserManager.getInstance().isVip()){
                val bundle = Bundle()
                bundle.putBoolean("IS_GUIDE", true)
                bundle.putInt("GUIDE_TYPE", 0)
                openActivity(VipActivity::class.java, bundle)
            }else{
                openActivity(HeartResultActivity::class.java)
            }
        }
    }

    /**
     * 根据当前亮度值更新心率检测界面
     */
    private fun processFrame() {
        // frameBrightness is written by the camera preview callback and only read here; a value below
        // 200 is treated as no finger over the lens.
        val imgAvg: Int = frameBrightness

        if (imgAvg < 200) {
            // Trace: a bright tick leaves index 20 at 10, so the first dark tick resets (10 > 1)
            // and leaves 1. The second dark tick only counts up to 2, and the third resets again,
            // so while dark the reset repeats on every other tick.
            if (waveData[20] > 1) {
                stepCount = 0
                frameCount = 0 //归0重新计算
                waveData[20] = 0
                vibrator?.cancel()
                findViewById<CountDownVideoView>(R.id.cdvv_heart)?.reset()
                findViewById<LinearLayout>(R.id.ll_avg_heart).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.iv_heart_anim).visibility = View.GONE
                findViewById<LottieAnimationView>(R.id.iv_heart_anim)?.cancelAnimation()
                findViewById<LinearLayout>(R.id.ll_heart_remark3).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_heart_remark1).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_heart_remark2).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_heart_step).visibility = View.GONE
            }
            waveData[20]++
        } else {
            // Nothing shows until 80 bright ticks have passed. From then on, each tick refreshes
            // the number and the remark views.
            if (frameCount >= 40 * 2) {
                // Steps fire at frameCount 80, 160, 240 and so on, so stepCount reaches 3 at 240,
                // 5 at 400 and 8 at 640.
                if (frameCount % (40 * 2) == 0) {
                    stepCount++
                    avgHeart = Random().nextInt(15) + 85
                    // Keeps the video from restarting and the vibration from stacking. Repeat
                    // index 0 loops the pattern (1000 ms off, 20 on, 400 off, 20 on) until cancel.
                    if (!findViewById<CountDownVideoView>(R.id.cdvv_heart).isPlaying()) {
                        findViewById<CountDownVideoView>(R.id.cdvv_heart).start()
                        vibrator?.vibrate(longArrayOf(1000, 20, 400, 20), 0)
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim).visibility = View.VISIBLE
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim).setAnimation("heart/data.json")
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim).setImageAssetsFolder("heart/img/")
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim).loop(true)
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim).playAnimation()
                    }
                    if (stepCount == 3) {
                        findViewById<TextView>(R.id.tv_heart_step)?.text = "第一步：准备"
                    }
                    if (stepCount == 5) {
                        // At step 5 the animation gives way to the number view.
                        findViewById<LinearLayout>(R.id.ll_avg_heart).visibility = View.VISIBLE
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim).visibility = View.GONE
                        findViewById<LottieAnimationView>(R.id.iv_heart_anim)?.cancelAnimation()
                        findViewById<TextView>(R.id.tv_heart_step)?.text = "第二步：测量"
                    }
                    if (stepCount == 8) {
                        findViewById<TextView>(R.id.tv_heart_step)?.text = "第三步：计算"
                    }
                }
                findViewById<TextView>(R.id.tv_avg_heart).text = avgHeart.toString()
                findViewById<LinearLayout>(R.id.ll_heart_remark3).visibility = View.GONE
                findViewById<LinearLayout>(R.id.ll_heart_remark1).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_heart_remark2).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_heart_step).visibility = View.VISIBLE
            }
            // Wraps before overflow: 10000 becomes 150. Since 150 is not a multiple of 80, the
            // next step fires at 160, and frameCount stays at or above 80, so the display remains
            // shown.
            if (++frameCount == 10000) frameCount = 150
            // Marks the finger as present, so the next dark tick resets the screen.
            waveData[20] = 10
        }
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_heartrate
    }

    override fun initViews() {

        findViewById<TextView>(R.id.tv_title).text = "心率测量"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.container).setBackgroundResource(R.color.white)
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener { finish() }
        vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        initPreview()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the Timer thread. Removing messages and nulling handler drops ticks that are
        // already queued or posted by a run in progress.
        timer.cancel()
        if (handler != null) {
            handler?.removeCallbacksAndMessages(null)
            handler = null
        }
        vibrator?.cancel()
        // Detaching the listener keeps the countdown view from opening another activity from this
        // destroyed one.
        findViewById<CountDownVideoView>(R.id.cdvv_heart)?.setCountDownVideoListener(null)
    }

    override fun onPause() {
        super.onPause()
        wakeLock?.release()
        // The preview callback is cleared before release, so no frame is delivered for a released
        // camera.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun onResume() {
        super.onResume()
        wakeLock?.acquire()
        // Camera.open() opens the first back-facing camera, or returns null if there is none; the
        // surface callbacks then work on this instance.
        camera = Camera.open()
    }

    companion object {

        /**
         * Written by onPreviewFrame and read by processFrame. It keeps its last value while no
         * frames arrive, including after onPause.
         */
        private var frameBrightness = 0
        private var surfaceHolder: SurfaceHolder? = null
        private var camera: Camera? = null
        /**
         * True while a frame is being measured, so overlapping callbacks drop their frame instead
         * of queueing.
         */
        private val processing = AtomicBoolean(false)
        private var wakeLock: PowerManager.WakeLock? = null


        private val previewCallback = Camera.PreviewCallback { data, cam -> onPreviewFrame(data, cam) }
        private val surfaceCallback = object : SurfaceHolder.Callback {

            // Torch, preview size and preview start are applied only when a camera is open; with
            // camera null all of it is skipped.
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
                val params = camera?.parameters
                params?.let {
                    it.flashMode = Camera.Parameters.FLASH_MODE_TORCH

                    // If no supported size fits, the camera keeps its current preview size.
                    val size = findOptimalSize(width, height, it)
                    if (size != null) {
                        it.setPreviewSize(size.width, size.height)
                    }

                    camera?.parameters = it
                    camera?.startPreview()
                    camera?.setDisplayOrientation(90)
                }
            }

            override fun surfaceCreated(holder: SurfaceHolder) {
                try {
                    // Uses the companion's surfaceHolder rather than the holder argument. Any
                    // exception is caught and ignored, which can leave the preview display and
                    // callback unset.
                    camera?.setPreviewDisplay(surfaceHolder)
                    camera?.setPreviewCallback(previewCallback)
                } catch (t: Throwable) {
                }

            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
            }
        }

        /**
         * 在不超过给定宽高的预览尺寸中选取面积最小的一个
         */
        private fun findOptimalSize(width: Int, height: Int, parameters: Camera.Parameters): Camera.Size? {
            // Example: for a 1080x1920 surface and sizes 1920x1080, 640x480 and 320x240, the first
            // is too wide, and 320x240 wins as the smallest area. Returns null if no size fits.
            var optimalSize: Camera.Size? = null

            for (size in parameters.supportedPreviewSizes) {
                if (size.width <= width
                        && size.height <= height) {
                    if (optimalSize == null ||
                            (size.width * size.height < optimalSize.width
                                    * optimalSize.height)) {
                        optimalSize = size
                    }
                }
            }

            return optimalSize
        }

        private fun onPreviewFrame(data: ByteArray?, cam: Camera) {
            if (data == null) return
            // compareAndSet lets only one caller in; processing is cleared again once
            // frameBrightness is written.
            if (!processing.compareAndSet(false, true)) {
                return
            }

            // The size is read from the camera on each frame, so it follows any change made in
            // surfaceChanged.
            val cameraParameters = cam.parameters
            val previewSize = cameraParameters.previewSize
            val width = previewSize.width
            val height = previewSize.height
            // Brightness is measured on a copy of the buffer.
            val imageData = data.clone()
            val imgAvg = YuvBrightness.averageBrightness(imageData, width, height)

            frameBrightness = imgAvg
            processing.set(false)
        }
    }
}
