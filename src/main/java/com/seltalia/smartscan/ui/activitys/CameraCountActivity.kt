/*
 * Shows a back-camera CameraX preview for a counting task and turns one image into a launch of
 * PreCountActivity. The image can be a photo taken here, a gallery pick, or one of three example
 * images. scanData, read from the "SCAN_DATA" argument, supplies the example URLs and the apiKey
 * passed along with every image. Once permissions are granted, initCamera creates the executor and
 * provider future, and the future's listener binds the preview and capture use cases. A capture is
 * saved, turned upright using its EXIF angle, then animated into ll_pic before the next screen
 * opens. The torch flag, camera and imageCapture are shared between binding and clicks, and
 * onDestroy releases the camera only if both lateinit members were set.
 */
package com.seltalia.smartscan.ui.activitys

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat


import com.google.common.util.concurrent.ListenableFuture
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.thread.PictureThreadUtils
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.CountPageBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.utils.ClickUtils
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.FileUtils
import com.seltalia.smartscan.utils.GlideImageLoader
import com.seltalia.smartscan.utils.ImageLoader
import com.seltalia.smartscan.utils.ImageUtils
import com.seltalia.smartscan.utils.Logger
import com.tbruyelle.rxpermissions.RxPermissions
import com.yalantis.ucrop.UCrop

import java.io.File
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlin.collections.arrayListOf

class CameraCountActivity : BaseActivity(), View.OnClickListener {
    /**
     * Source of the example image URLs and of the apiKey sent to PreCountActivity; the example
     * click and the end of the capture animation dereference it with !!, so both require it to be
     * non-null.
     */
    private var scanData: CountPageBean.ListDTO? = null
    /**
     * Holds the last path chosen from the gallery or produced by compression.
     */
    private var currentPath:String?=null

    /**
     * Assigned in initViews before the click listeners are set, so it is ready before tv_album can
     * open the gallery picker.
     */
    private lateinit var windowAnimationStyle:PictureWindowAnimationStyle

    /**
     * Built in initCropStyle; cropStyle reads this object's status bar font flag, so it must be
     * created first.
     */
    private var cropOptions: PictureParameterStyle? = null
    private var cropStyle: PictureCropParameterStyle? = null

    //CameraX
    private lateinit var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>
    /**
     * Created on the first bind only and kept afterwards, so a later bind reuses the same capture
     * settings and instance.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Stays null until the provider future completes and binding runs; until then torch taps only
     * change torchOn.
     */
    private var camera: Camera? =null
    /**
     * Desired torch state, applied immediately when a camera exists or at bind time otherwise.
     */
    private var torchOn = false
    /**
     * Single thread on which takePicture delivers its callbacks, so onImageSaved and onError run
     * off the main thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    override fun initViews() {
        findViewById<View>(R.id.header).setBackgroundColor(Color.BLACK)
        findViewById<View>(R.id.view).visibility= View.GONE
        findViewById<TextView>(R.id.tv_title).text="拍摄"
        findViewById<TextView>(R.id.tv_title).setTextColor(Color.WHITE)
        scanData?.let {
            ImageLoader.loadImage(this,it.img1,findViewById(R.id.iv_example1))
            ImageLoader.loadImage(this,it.img2,findViewById(R.id.iv_example2))
            ImageLoader.loadImage(this,it.img3,findViewById(R.id.iv_example3))
        }
        requestCameraPermissions()
        // Uses the same slide-up entry and slide-down exit animation for every picker window.
        windowAnimationStyle = PictureWindowAnimationStyle().apply {
            ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
        }
        initCropStyle()
        setClickListeners()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return true
    }

    /**
     * Runs from the provider future's listener on the main executor, and binds the back lens with
     * preview and capture to this activity's lifecycle.
     */
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {
        val preview = Preview.Builder()
            .build()

        val cameraSelector = CameraSelector.Builder()
            .requireLensFacing(CameraSelector.LENS_FACING_BACK)
            .build()

        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)

        if (imageCapture == null){
            // Every capture favours quality over latency, uses a 4:3 frame and fires the flash.
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setFlashMode(ImageCapture.FLASH_MODE_ON)
                .build()
        }

        // The returned Camera is kept so the flash button can drive its cameraControl.
        camera =
            cameraProvider.bindToLifecycle(this, cameraSelector, imageCapture, preview)
        // Applies a torch state the user chose before the camera was bound.
        if (torchOn) camera?.cameraControl?.enableTorch(true)
    }
    // 请求摄像机权限
    private fun requestCameraPermissions() {
        // Both permissions are requested together, and granted is true only when all of them are
        // granted.
        RxPermissions(this).request(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).subscribe { granted ->
            if (granted) {
                // Setup runs only while either lateinit member is still unset, so a repeated grant
                // creates no second executor or future.
                if (!::cameraProviderFuture.isInitialized || !::cameraExecutor.isInitialized) {
                    initCamera()
                }
            } else {
                // The argument names the missing camera and storage permissions for the dialog.
                showMissingPermissionDialog("照相、存储")
            }
        }
    }
    //初始化裁剪参数
    private fun initCropStyle() {
        cropOptions = PictureParameterStyle()
        //设置裁剪参数
        cropStyle = PictureCropParameterStyle(
            ContextCompat.getColor(this,R.color.gray),
            ContextCompat.getColor(this,R.color.gray),
            Color.parseColor("#393a3e"),
            ContextCompat.getColor(this,R.color.white),
            cropOptions!!.isChangeStatusBarFontColor
        )
    }

    /**
     * Each member is guarded on its own, and the listener is attached only when the future is
     * first created, so binding happens once per future; get() inside the listener returns at once
     * because the future has completed.
     */
    private fun initCamera() {
        if (!::cameraExecutor.isInitialized) {
            cameraExecutor = Executors.newSingleThreadExecutor()
        }
        if (!::cameraProviderFuture.isInitialized) {
            cameraProviderFuture = ProcessCameraProvider.getInstance(context)
            cameraProviderFuture.addListener({
                val cameraProvider = cameraProviderFuture.get()
                bindCameraUseCases(cameraProvider)
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /**
     * Back finishes directly, and every other view is routed through onClick.
     */
    private fun setClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.tv_take_photo).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_album).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_turn_light).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_example1).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_example2).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_example3).setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_camera_count
    }

    override fun onClick(view: View?) {
        // Drops rapid repeated taps on any of the registered views.
        if (ClickUtils.isFastClick(view)){
            return
        }
        when(view?.id){
            //示例图片
            R.id.iv_example1, R.id.iv_example2, R.id.iv_example3->{
                // Precondition: scanData must be set, otherwise the !! throws.
                scanData!!.let {
                    // The outer branch allows only the three example ids, so else stands for
                    // iv_example3.
                    val url = when(view?.id){
                        R.id.iv_example1->{
                            it.img1
                        }
                        R.id.iv_example2->{
                            it.img2
                        }
                        else-> {
                            it.img3
                        }
                    }
                    val bundle = Bundle()
                    // Uses the same two keys as after a capture: a one-element path list plus the
                    // apiKey.
                    bundle.putStringArrayList("IMAGE_PATH_LIST", arrayListOf(url))
                    bundle.putString("COUNT_APIKEY",it.apiKey)
                    openActivity(PreCountActivity::class.java,bundle)
                }
            }
            //闪光灯
            R.id.tv_turn_light->{
                // 根据 torchOn 翻转灯光状态
                torchOn = !torchOn
                // When no camera is bound, only the flag and label change; binding turns the torch
                // on then.
                camera?.cameraControl?.enableTorch(torchOn)
                // The label names the action the next tap would perform, so it shows the "open"
                // text while the torch is off.
                findViewById<TextView>(R.id.tv_turn_light).text = if(!torchOn) "打开闪光灯" else "关闭闪光灯"
            }
            //相册
            R.id.tv_album->{
                // Permissions are requested again on every tap, so a permission revoked after
                // start is caught here.
                RxPermissions(this).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe { granted ->
                    if (granted) {
                        // Unlike the capture branch, this one does not return after starting
                        // setup, so the gallery still opens.
                        if (!::cameraProviderFuture.isInitialized || !::cameraExecutor.isInitialized) {
                            initCamera()
                            showToast("出了点小差错儿~ 请再试一遍")
                        }
                        // Opens single-image selection with no camera tile, cropping or
                        // compression; the result comes back in onActivityResult under
                        // CHOOSE_REQUEST.
                        PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .theme(R.style.picture_WeChat_style)
                            .isWeChatStyle(true)
                            .isCamera(false)
                            .isEnableCrop(false)
                            .isCompress(false)
                            .setPictureWindowAnimationStyle(windowAnimationStyle)
                            .cutOutQuality(80)
                            .synOrAsy(true)
                            .freeStyleCropEnabled(false)
                            .circleDimmedLayer(false)
                            .showCropFrame(false)
                            .withAspectRatio(2, 4)
                            .isPreviewImage(true)
                            .isGif(false)
                            .minimumCompressSize(200)
                            .compressQuality(60)
                            .isZoomAnim(true)
                            .minSelectNum(1).selectionMode(
                                PictureConfig.SINGLE
                            ).imageEngine(GlideImageLoader.getInstance())
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    } else {
                        showMissingPermissionDialog("照相、存储")
                    }
                }
            }
            //拍摄
            R.id.tv_take_photo->{
                // Permissions are checked again before every capture.
                RxPermissions(this).request(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                ).subscribe { granted ->
                    if (granted) {
                        // If the camera is not set up yet, setup starts, a retry toast is shown
                        // and this tap ends, so the user must tap again once binding is done.
                        if (!::cameraProviderFuture.isInitialized || !::cameraExecutor.isInitialized) {
                            initCamera()
                            showToast("出了点小差错儿~ 请再试一遍")
                            return@subscribe
                        }
                        // This loading indicator is closed by playCaptureAnimation on success or
                        // by onError.
                        showLoading("加载中...")
                        // The file is named from the current timestamp inside the app's image
                        // directory.
                        val file = File(FileUtils.getImageDir(context), DateFormatter.formatTimestampMillis(Date())+".jpeg")
                        //输出选项
                        val outputFileOptions = ImageCapture.OutputFileOptions.Builder(file).build()
                        // Nothing is captured while imageCapture is still null.
                        imageCapture?.takePicture(outputFileOptions, cameraExecutor, object :
                            ImageCapture.OnImageSavedCallback {
                            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                // Starts as the saved file and is replaced by the rotated copy
                                // when EXIF reports a rotation.
                                var path = file.path
                                // A value of 0 means the pixels are already upright.
                                val angle = ImageUtils.readExifRotation(file.path)
                                // 照片有旋转角度时先转正再保存
                                if (angle != 0) {
                                    // Decodes the saved file, rotates it by the EXIF angle (for
                                    // example 90) and writes an IMG_ROTATE_ copy to the cache; the
                                    // original file stays on disk.
                                    val bitmap = ImageUtils.rotateBitmap(
                                        ImageUtils.decodeBitmap(file.path,context),
                                        angle
                                    )
                                    path = ImageUtils.saveToCache(context, bitmap,"IMG_ROTATE_"+ DateFormatter.formatTimestampMillis(Date()) + ".jpeg")
                                }
                                // Called on cameraExecutor; playCaptureAnimation moves its view
                                // work onto the main thread itself.
                                playCaptureAnimation(path)
                            }

                            // On failure the error is logged, the loading shown above closes and
                            // the user is told.
                            override fun onError(exception: ImageCaptureException) {
                                // Marshalled to the UI thread because this callback runs on
                                // cameraExecutor.
                                runOnUiThread { hideLoading(); showToast("拍照失败，请重试") }
                                Logger.logError(exception)

                            }
                        })
                    } else {
                        showMissingPermissionDialog("照相、存储")
                    }
                }
            }
        }
    }

    /**
     * 图片压缩
     */
    private fun compressImage(path:String) {
        // Wraps the path as a single image; realPath and, on Android Q and later, androidQToPath
        // both point at the same file.
        val media = LocalMedia.parseLocalMedia(path, 1, PictureMimeType.ofImage())
        media.realPath = path
        if (SdkVersionUtils.isQ()) {
            media.androidQToPath = path
        }
        // Posted to the UI thread so this method can be called from any thread.
        runOnUiThread { showLoading("加载中...") }
        // The IMG_CMP_ prefix marks compressed output.
        val newFileName = DateUtils.getCreateFileName("IMG_CMP_") + ".jpeg"
        // Luban runs on an IO thread, and onSuccess/onFail are the continuation; files below 200
        // KB are left uncompressed, and larger ones are re-encoded at quality 80.
        PictureThreadUtils.executeByIo(object : PictureThreadUtils.SimpleTask<List<LocalMedia>>() {
            override fun doInBackground(): List<LocalMedia> {
                return Luban.with(context)
                    .loadMediaData<LocalMedia>(arrayListOf(media))// 要压缩的集合
                    .ignoreBy(200)
                    .isCamera(false)
                    .setCompressQuality(80)
                    .setTargetDir(null)
                    .setFocusAlpha(false)
                    .setNewCompressFileName(newFileName)
                    .get()
            }

            override fun onSuccess(files: List<LocalMedia>) {
                //压缩成功
                val finalPath = files[0].compressPath
                currentPath = finalPath
                playCaptureAnimation(finalPath)
            }

            override fun onFail(e: Throwable) {
                // On failure only the loading indicator is closed, and no animation or navigation
                // follows.
                super.onFail(e)
                //压缩失败
                hideLoading()
            }
        })
    }

    /**
     * Shared end point for capture, gallery and compression results: it shows the image, animates
     * it into place and then opens PreCountActivity.
     */
    private fun playCaptureAnimation(path: String){
        hideLoading()
        runOnUiThread {
            loadImages(path)
        }
        // Geometry is read 500 ms later on the main looper, after the image loads above have been
        // posted.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(Runnable {
            //获取完成位置坐标
            val finalLocation = IntArray(2)
            // Window coordinates of the target container and of the animated thumbnail.
            findViewById<LinearLayout>(R.id.ll_pic).getLocationInWindow(finalLocation)
            val initLocation = IntArray(2)
            findViewById<ImageView>(R.id.iv_anim).getLocationInWindow(initLocation)
            //获取缩放比例
            val widthBig = findViewById<LinearLayout>(R.id.ll_pic).width
            val widthSmall = findViewById<ImageView>(R.id.iv_anim).width
            val heightBig = findViewById<LinearLayout>(R.id.ll_pic).height
            val heightSmall = findViewById<ImageView>(R.id.iv_anim).height
            //获取P点坐标
            val Px = (finalLocation[0] - initLocation[0]).toFloat()
            val Py = (finalLocation[1] - initLocation[1]).toFloat()
            //第一步 ：先缩放至与 ll_pic 同尺寸
            val iv = findViewById<ImageView>(R.id.iv_anim)
            // A top-left pivot keeps the thumbnail's corner fixed while scaling, so translating by
            // P lines its corner up with ll_pic.
            iv.setPivotX(0f) //支点设为左上角
            iv.setPivotY(0f)
            // Scale factor is target size over thumbnail size: 600 wide over 150 gives scaleX 4.
            val scaleWidth =
                ObjectAnimator.ofFloat(iv, "scaleX", 1f, widthBig * 1.0f / widthSmall)
            val scaleHeight =
                ObjectAnimator.ofFloat(iv, "scaleY", 1f, heightBig * 1.0f / heightSmall)
            scaleWidth.interpolator = AccelerateInterpolator()
            scaleHeight.interpolator = AccelerateInterpolator()
            // All four animators last 800 ms and run together, so scale and move end at the same
            // moment.
            scaleWidth.duration = 800
            scaleHeight.duration = 800
            //第二步 ：平移到P
            val translationX =
                ObjectAnimator.ofFloat(iv, "translationX", 0f, Px)
            // No interpolator is set here, so translationX keeps the ObjectAnimator default while
            // the others accelerate.
            translationX.duration = 800
            // Built with setters, but equivalent to an ofFloat animator on translationY from 0 to
            // Py.
            val translationY = ObjectAnimator()
            translationY.interpolator = AccelerateInterpolator()
            translationY.setPropertyName("translationY")
            translationY.setTarget(iv)
            translationY.setFloatValues(0f, Py)
            translationY.duration = 800
            //组合动画，同时进行平移和缩放
            val set = AnimatorSet()
            set.playTogether(translationX, translationY, scaleWidth, scaleHeight)
            set.start()
            // Attached after start, yet still before the 800 ms end, so onAnimationEnd is
            // delivered.
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                // Swaps the moving thumbnail for the static picture, then forwards the path and
                // apiKey; scanData must be non-null here.
                override fun onAnimationEnd(animator: Animator) {
                    findViewById<ImageView>(R.id.iv_anim).visibility = View.GONE
                    findViewById<ImageView>(R.id.iv_pic).visibility = View.VISIBLE
                    val bundle = Bundle()
                    bundle.putStringArrayList("IMAGE_PATH_LIST", arrayListOf(path))
                    bundle.putString("COUNT_APIKEY",scanData!!.apiKey)
                    openActivity(PreCountActivity::class.java,bundle)
                }
                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
        }, 500)
    }

    /**
     * Both views get the same path: iv_anim for the flight and iv_pic to stay visible afterwards.
     */
    private fun loadImages(path: String) {
        ImageLoader.loadImage(
            this,path,findViewById<ImageView>(R.id.iv_anim)
        )
        ImageLoader.loadImage(
            this,path,findViewById<ImageView>(R.id.iv_pic)
        )
    }

    /**
     * Only RESULT_OK and UCrop.RESULT_ERROR are handled, so a cancelled picker does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                // Request code 1 carries a UCrop output, whose file path is compressed before the
                // animation.
                1 -> if (data != null) {
                    val uri: Uri? = UCrop.getOutput(data)
                    // Throws if UCrop returned no output URI.
                    compressImage(uri?.path!!)
                }

                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    // Single selection mode yields one item, so index 0 is the chosen image.
                    val finalPath = selectList[0].realPath
                    currentPath = finalPath
                    playCaptureAnimation(finalPath)
                }

            }
            UCrop.RESULT_ERROR -> {
                showToast("裁剪失败，请再试一下")
            }
        }
    }

    /**
     * Releases the camera only when both lateinit members exist; get() waits for the provider, and
     * shutdownNow interrupts any capture callback still pending.
     */
    override fun onDestroy() {
        if(::cameraProviderFuture.isInitialized&&::cameraExecutor.isInitialized){
            cameraProviderFuture.get().unbindAll()
            cameraExecutor.shutdownNow()
        }
        super.onDestroy()
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)

        bundle?.let {
            // Cast to a nullable type, so a missing "SCAN_DATA" entry leaves scanData null.
            scanData = it.getSerializable("SCAN_DATA") as CountPageBean.ListDTO?
        }
    }
}
