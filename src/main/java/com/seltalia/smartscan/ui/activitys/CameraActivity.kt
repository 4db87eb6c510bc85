/*
 * Runs a full-screen back-camera screen where the user picks a scan mode from a horizontal tab
 * strip, or a card kind from a dropdown popup, then takes a photo or picks gallery images and
 * hands the file paths to a follow-up screen. The string currentType is the shared state: tabs,
 * the popup and the front/back switch button set it, and both the capture callback and
 * onActivityResult read it to choose between opening MeasureAreaActivity, opening
 * PreCountActivity, or adding the page to selectedPaths and animating a thumbnail in PDF mode.
 * Camera setup starts once permission is granted: initCamera gets the provider asynchronously,
 * bindCameraUseCases binds preview and capture to the activity lifecycle, and onDestroy unbinds
 * them and stops the capture executor. Capture callbacks run on that background executor, so the
 * PDF branch posts its list and view changes to the main thread.
 */
package com.seltalia.smartscan.ui.activitys

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.example.zhouwei.library.CustomPopWindow
import com.google.common.util.concurrent.ListenableFuture
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.style.PictureParameterStyle
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.seltalia.smartscan.R
import com.seltalia.smartscan.common.ScanConstant
import com.seltalia.smartscan.common.TransConstant
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.AlphaTextView
import com.seltalia.smartscan.ui.widgets.horizontalScrollView.AutoCenterHorizontalScrollView
import com.seltalia.smartscan.ui.widgets.horizontalScrollView.HorizontalAdapter
import com.seltalia.smartscan.utils.ClickUtils
import com.seltalia.smartscan.utils.DimensionUtils
import com.seltalia.smartscan.utils.FileUtils
import com.seltalia.smartscan.utils.GlideImageLoader
import com.seltalia.smartscan.utils.ImageLoader
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.Logger
import com.tbruyelle.rxpermissions.RxPermissions
import com.yalantis.ucrop.UCrop

import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Screen holding the camera preview and mode selection. It implements View.OnClickListener, so the
 * shutter, album, card-switch and PDF-stack views share onClick, while the back button, popup and
 * tabs use their own lambdas.
 */
class CameraActivity : BaseActivity(), View.OnClickListener {

    /**
     * Name of the active ScanConstant or TransConstant entry. Every routing decision compares
     * against it by name: crop flags, selection limits, the target screen and the ENTER_SOURCE
     * extra. A null value falls into the default branches.
     */
    private var currentType: String? = null
    /**
     * Enter and exit animation for the gallery. openPictureSelector dereferences it with !!, so
     * initViews must assign it before any album tap or failed capture reaches that method.
     */
    private var windowAnimationStyle: PictureWindowAnimationStyle? = null
    private var popupWindow: CustomPopWindow? = null
    private var cropConfig: PictureParameterStyle? = null
    private var cropStyle: PictureCropParameterStyle? = null

    /**
     * Set once by initCamera. Its non-null state, together with cameraExecutor, is the "camera
     * initialised" check used by the shutter, the gallery, the permission callback and onDestroy.
     */
    private var cameraProviderFuture: ListenableFuture<ProcessCameraProvider>? = null
    /**
     * Built on the first bind and reused afterwards. It stays null until the provider future
     * completes, so a shutter tap before then does nothing.
     */
    private var imageCapture: ImageCapture? = null
    private var camera: Camera? = null
    /**
     * Single background thread that receives capture callbacks; onDestroy shuts it down.
     */
    private var cameraExecutor: ExecutorService? = null

    /**
     * -1 in both offsets means the thumbnail travel distance has not been measured yet.
     * playPreviewAnimation fills them on the first PDF capture and reuses them afterwards.
     */
    private var previewOffsetX = -1
    private var previewOffsetY = -1
    /**
     * Paths of pages captured in PDF mode, in capture order. The capture callback caps the list at
     * 20, every tab change empties it, and tapping the thumbnail stack passes it as-is to
     * PreCountActivity.
     */
    private val selectedPaths = ArrayList<String>()

    override fun shouldSetPrimaryBackground(): Boolean {
        return true
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            // The launcher's type falls back to the general recognition type when the key is absent;
            // with no extras, currentType stays null until a tab or popup item sets it.
            currentType = it.getString("IMAGE_TYPE", ScanConstant.advanced_general.name)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_camera
    }

    /**
     * Builds the screen in this order: dropdown arrow on the card label, black backgrounds, a
     * permission request that starts the camera asynchronously, and the gallery animation. Then
     * come the tabs, which also sync the selected tab with the launch type, the crop colours and
     * finally the click handlers.
     */
    override fun initViews() {
        val drawable = ContextCompat.getDrawable(this, R.mipmap.ic_pop_down)
        // setCompoundDrawables draws a drawable at its current bounds, so the bounds must be set
        // first for the arrow to show at 36 by 36 pixels.
        drawable?.setBounds(0, 0, 36, 36)
        findViewById<TextView>(R.id.tv_pop).setCompoundDrawables(null, null, drawable, null)
        findViewById<TextView>(R.id.tv_pop).setOnClickListener { showCardPopup() }
        findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(Color.BLACK)
        findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setBackgroundColor(Color.BLACK)
        requestCameraPermission()
        // PictureSelector slides up when it opens and down when it closes.
        windowAnimationStyle = PictureWindowAnimationStyle().apply {
            ofAllAnimation(
                com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out
            )
        }
        setupScanTypeTabs()
        initCropStyle()
        bindClickListeners()
    }

    /**
     * Back closes the screen directly. The other four views go through onClick and so through its
     * fast-click guard.
     */
    private fun bindClickListeners() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.tv_take_photo).setOnClickListener(this)
        findViewById<ImageView>(R.id.tv_album).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_card_switch).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rl_root_pdf).setOnClickListener(this)
    }

    /**
     * Builds the mode tab strip and wires its selection listener. Each label's position in
     * tabArray is the index matched in the listener below and in updateCardSwitchTab, so
     * reordering tabs means updating both places.
     */
    private fun setupScanTypeTabs() {
        val tabArray = arrayOf("万能识图", "证件扫描", "拍照翻译", "文件扫描", "文字识别", "表格识别",  "图片转PDF", "测量面积")
        val tabList = ArrayList<String>().apply {
            tabArray.forEach { add(it) }
        }
        val adapter = HorizontalAdapter(mContext, tabList)
        findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setAdapter(adapter)
        // Moves the strip to the tab that matches the type read from the launch extras.
        updateCardSwitchTab()

        // Every tab change first resets to the plain-title state and discards any PDF batch, then
        // sets currentType for the new tab. Indexes 1 and 3 set their own hint and return early;
        // the others fall through to the shared hint at the end. An index outside 0..7 leaves
        // currentType unchanged.
        findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setOnSelectChangeListener { index ->
            if (findViewById<TextView>(R.id.tv_card_switch).visibility != View.GONE) {
                findViewById<TextView>(R.id.tv_card_switch).visibility = View.GONE
            }
            findViewById<TextView>(R.id.tv_pop).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title).visibility = View.VISIBLE
            clearSelectedPaths()
            when (index) {
                0 -> currentType = ScanConstant.advanced_general.name
                // The certificate tab defaults to the ID card front. It replaces the title with
                // the dropdown for choosing another card kind and shows the switch button labelled
                // for the other side.
                1 -> {
                    findViewById<TextView>(R.id.tv_pop).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_title).visibility = View.GONE
                    currentType = ScanConstant.idcard_front.name
                    findViewById<TextView>(R.id.tv_card_switch).visibility = View.VISIBLE
                    findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                    findViewById<TextView>(R.id.tv_card_switch).text = "切换到国徽页"
                    return@setOnSelectChangeListener
                }
                2 -> {
                    currentType = TransConstant.translation.name
                }
                3 -> {
                    findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                    currentType = ScanConstant.scan_file.name
                    return@setOnSelectChangeListener
                }
                4 -> {
                    currentType = ScanConstant.accurate_basic.name
                }
                5 -> {
                    currentType = ScanConstant.scan_excel.name
                }
                6 -> {
                    currentType = ScanConstant.scan_pdf.name
                }
                7 -> {
                    currentType = ScanConstant.scan_area.name
                }
                else -> return@setOnSelectChangeListener
            }
            findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
        }
    }

    /**
     * Builds the crop-screen colours: grey title and status bars, a dark navigation bar and white
     * title text. The status-bar font flag comes from a default PictureParameterStyle.
     */
    private fun initCropStyle() {
        this.cropConfig = PictureParameterStyle()
        val titleBarColor = ContextCompat.getColor(this, R.color.gray)
        val statusBarColor = ContextCompat.getColor(this, R.color.gray)
        val navBarColor = Color.parseColor("#393a3e")
        val titleColor = ContextCompat.getColor(this, R.color.white)
        cropStyle = PictureCropParameterStyle(
            titleBarColor,
            statusBarColor,
            navBarColor,
            titleColor,
            cropConfig!!.isChangeStatusBarFontColor
        )
    }

    /**
     * The executor and provider future are each created only when absent. Repeated calls from the
     * permission, shutter and gallery paths therefore neither start new threads nor register a
     * second bind listener. Binding happens later, when the future completes, on the main
     * executor.
     */
    private fun initCamera() {
        if (this.cameraExecutor == null) {
            this.cameraExecutor = Executors.newSingleThreadExecutor()
        }

        if (this.cameraProviderFuture == null) {
            this.cameraProviderFuture = ProcessCameraProvider.getInstance(mContext)
            this.cameraProviderFuture?.let {
                it.addListener({
                    // get() returns at once here because the listener only runs after the future
                    // has completed.
                    val cameraProvider = it.get()
                    bindCameraUseCases(cameraProvider)
                }, ContextCompat.getMainExecutor(mContext))
            }
        }
    }

    /**
     * Handles taps on the shutter, album button, card switch and PDF thumbnail stack. Taps that
     * ClickUtils judges too fast are dropped before any branch runs.
     */
    override fun onClick(v: View?) {
        // Ignore repeated taps in quick succession
        if (ClickUtils.isFastClick(v)) {
            return
        }
        when (v?.id) {
            // Toggles between the two sides of the current card, either vehicle licence front/back
            // or ID card front/back, and relabels the button each time to name the side not shown.
            // For any other type, or a null type, the tap changes nothing.
            R.id.tv_card_switch -> {
                currentType?.let {
                    if (it == ScanConstant.vehicle_license_front.name) {
                        currentType = ScanConstant.vehicle_license_back.name
                        findViewById<TextView>(R.id.tv_card_switch).text = "切换到主页"
                    } else if (it == ScanConstant.vehicle_license_back.name) {
                        currentType = ScanConstant.vehicle_license_front.name
                        findViewById<TextView>(R.id.tv_card_switch).text = "切换到副页"
                    } else if (it == ScanConstant.idcard_front.name) {
                        currentType = ScanConstant.idcard_back.name
                        findViewById<TextView>(R.id.tv_card_switch).text = "切换到人像面"
                    } else if (it == ScanConstant.idcard_back.name) {
                        currentType = ScanConstant.idcard_front.name
                        findViewById<TextView>(R.id.tv_card_switch).text = "切换到国徽面"
                    }
                }
            }
            // Camera and storage permissions must both be granted before the gallery opens.
            // Refusing either one shows the missing-permission dialog instead.
            R.id.tv_album -> {
                RxPermissions(this)
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe { if (it) openPictureSelector() else showMissingPermissionDialog("照相、存储") }
            }
            R.id.tv_take_photo -> {
                RxPermissions(this)
                    .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe {
                        if (it) {
                            // If setup has not run yet, the tap only starts it and asks the user
                            // to try again. No capture is attempted in that case.
                            if (cameraProviderFuture == null || cameraExecutor == null) {
                                initCamera()
                                showToast("出了点小差错儿~ 请再试一遍")
                                return@subscribe
                            }
                            // Each capture gets a timestamp-named JPEG in the app image directory.
                            // The File is created before the capture so the callback can report
                            // its path.
                            val photoFile = File(
                                FileUtils.getImageDir(mContext),
                                "${DateFormatter.formatTimestampMillis(Date())}.jpeg"
                            )
                            val outputFileOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

                            // The callback is delivered on cameraExecutor, not the main thread.
                            // Only the PDF branch switches to the UI thread before touching the
                            // list and views.
                            imageCapture?.takePicture(
                                outputFileOptions,
                                cameraExecutor!!,
                                object : ImageCapture.OnImageSavedCallback {
                                    override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                                        val filePath = photoFile.path
                                        when (currentType) {
                                            // Area measurement receives only the path list,
                                            // without an ENTER_SOURCE extra.
                                            ScanConstant.scan_area.name -> {
                                                val bundle = Bundle().apply {
                                                    putStringArrayList(
                                                        "IMAGE_PATH_LIST",
                                                        arrayListOf(filePath)
                                                    )
                                                }
                                                openActivity(MeasureAreaActivity::class.java, bundle)
                                            }
                                            // The PDF batch is capped at 20 pages: the 21st
                                            // capture is still written to disk but is neither
                                            // added to the list nor previewed. The list is only
                                            // touched on the main thread.
                                            ScanConstant.scan_pdf.name -> runOnUiThread {
                                                if (selectedPaths.size >= 20) {
                                                    showToast("最多可拍摄20张图片")
                                                    return@runOnUiThread
                                                }
                                                selectedPaths.add(filePath)
                                                showPreview(filePath)
                                            }
                                            else -> {
                                                // Every other mode sends the single photo to
                                                // PreCountActivity, tagged with currentType as
                                                // ENTER_SOURCE.
                                                val bundle = Bundle().apply {
                                                    putStringArrayList(
                                                        "IMAGE_PATH_LIST",
                                                        arrayListOf(filePath)
                                                    )
                                                    putString(
                                                        "ENTER_SOURCE",
                                                        currentType
                                                    )
                                                }
                                                openActivity(PreCountActivity::class.java, bundle)
                                            }
                                        }
                                    }

                                    // When a capture fails, the gallery opens instead so an image
                                    // can still be chosen, and the exception is logged.
                                    override fun onError(exception: ImageCaptureException) {
                                        openPictureSelector()
                                        Logger.logError(exception)
                                    }
                                }
                            )
                        } else {
                            showMissingPermissionDialog("照相、存储")
                        }
                    }
            }
            // Sends the whole PDF batch to PreCountActivity. The list object itself goes into the
            // bundle, and only a tab change clears it.
            R.id.rl_root_pdf -> {
                val bundle = Bundle().apply {
                    putStringArrayList("IMAGE_PATH_LIST", selectedPaths)
                    putString("ENTER_SOURCE", ScanConstant.scan_pdf.name)
                }
                openActivity(PreCountActivity::class.java, bundle)
            }
        }
    }

    /**
     * Resets the PDF batch: empties the list, hides the thumbnail stack and its image, and shows
     * the album button again.
     */
    fun clearSelectedPaths() {
        selectedPaths.clear()
        findViewById<RelativeLayout>(R.id.rl_root_pdf).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_root_pdf).visibility = View.GONE
        findViewById<ImageView>(R.id.tv_album).visibility = View.VISIBLE
    }

    /**
     * Loads the new page into both the flying image and the stacked thumbnail. The flight
     * animation starts 500 ms later on the main looper.
     */
    private fun showPreview(path: String) {
        runOnUiThread {
            ImageLoader.loadImage(this, path, findViewById(R.id.iv_anim_pre))
            ImageLoader.loadImage(this, path, findViewById(R.id.iv_pic_pre))
        }

        Handler(Looper.getMainLooper()).postDelayed({
            playPreviewAnimation(this)
        }, 500L)
    }

    // Moves and scales the captured image from the preview onto the stacked thumbnail
    private fun playPreviewAnimation(activity: CameraActivity) {
        // The window coordinates of both views give the distance the flying image must travel.
        val endLoc = IntArray(2)
        activity.findViewById<ImageView>(R.id.iv_pic_pre).getLocationInWindow(endLoc)
        val startLoc = IntArray(2)
        activity.findViewById<ImageView>(R.id.iv_anim_pre).getLocationInWindow(startLoc)

        val endViewW = activity.findViewById<ImageView>(R.id.iv_pic_pre).width
        val startViewW = activity.findViewById<ImageView>(R.id.iv_anim_pre).width
        val endViewH = activity.findViewById<ImageView>(R.id.iv_pic_pre).height
        val startViewH = activity.findViewById<ImageView>(R.id.iv_anim_pre).height

        // Measured only once. For example, a thumbnail at window (60, 1900) and a flying view at
        // (0, 300) give offsets (60, 1600), which every later capture reuses.
        if (activity.previewOffsetX == -1 && activity.previewOffsetY == -1) {
            activity.previewOffsetX = endLoc[0] - startLoc[0]
            activity.previewOffsetY = endLoc[1] - startLoc[1]
        }

        // A top-left pivot keeps that corner fixed while scaling, so translating by the corner
        // offset lands the shrunk image over the thumbnail.
        activity.findViewById<ImageView>(R.id.iv_anim_pre).pivotX = 0f
        activity.findViewById<ImageView>(R.id.iv_anim_pre).pivotY = 0f
        // The scale factor is the ratio of the two sizes. A 1080-wide start view and a 180-wide
        // thumbnail give scaleX going from 1 to 180/1080, about 0.167. Multiplying by 1f makes it
        // float division, so the ratio is not truncated to 0.
        val s1 = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.iv_anim_pre), "scaleX", 1f, (1f * endViewW / startViewW))
        val s2 = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.iv_anim_pre), "scaleY", 1f, (1f * endViewH / startViewH))
        s1.interpolator = AccelerateInterpolator()
        s2.interpolator = AccelerateInterpolator()
        s1.duration = 800L
        s2.duration = 800L

        val t1 = ObjectAnimator.ofFloat(activity.findViewById<ImageView>(R.id.iv_anim_pre), "translationX", 0f, activity.previewOffsetX.toFloat())
        t1.duration = 800L

        // translationY is built through setters instead of ofFloat but gets the same 800 ms
        // duration and accelerate interpolator as the scales. translationX keeps the default
        // interpolator.
        val t2 = ObjectAnimator()
        t2.interpolator = AccelerateInterpolator()
        t2.propertyName = "translationY"
        t2.target = activity.findViewById<ImageView>(R.id.iv_anim_pre)
        t2.setFloatValues(0f, activity.previewOffsetY.toFloat())
        t2.duration = 800L

        activity.findViewById<ImageView>(R.id.iv_anim_pre).visibility = View.VISIBLE
        val animatorSet = AnimatorSet()
        // All four animators run in parallel for 800 ms.
        animatorSet.playTogether(t1, t2, s1, s2)
        animatorSet.start()
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            // When the flight ends, the copy is hidden and the thumbnail stack shows the page
            // count. The stack replaces the album button until clearSelectedPaths runs.
            override fun onAnimationEnd(animation: Animator) {
                activity.findViewById<ImageView>(R.id.iv_anim_pre).visibility = View.GONE
                activity.findViewById<ImageView>(R.id.iv_pic_pre).visibility = View.VISIBLE
                activity.findViewById<TextView>(R.id.tv_pre_count).text = activity.selectedPaths.size.toString()
                activity.findViewById<RelativeLayout>(R.id.rl_root_pdf).visibility = View.VISIBLE
                activity.findViewById<ImageView>(R.id.iv_root_pdf).visibility = View.VISIBLE
                activity.findViewById<ImageView>(R.id.tv_album).visibility = View.GONE
            }
        })
    }

    /**
     * Binds preview and still capture for the back lens to this activity's lifecycle, so CameraX
     * opens and closes the camera with the activity. The preview streams into previewView.
     */
    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider) {
        val preview: Preview = Preview.Builder().build()
        val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()
        preview.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)

        // Capture is set for best quality over latency, with 4:3 frames and flash forced on for
        // every shot.
        if (this.imageCapture == null) {
            this.imageCapture = ImageCapture
                .Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setFlashMode(ImageCapture.FLASH_MODE_ON)
                .build()
        }

        // The returned Camera handle is kept in camera.
        this.camera = cameraProvider.bindToLifecycle(
            this,
            cameraSelector,
            imageCapture,
            preview
        )
    }

    /**
     * Called from initViews. On grant it starts camera setup if that has not run yet; on refusal
     * it shows the missing-permission dialog naming camera and storage.
     */
    private fun requestCameraPermission() {
        RxPermissions(this)
            .request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    if (this.cameraProviderFuture == null || this.cameraExecutor == null) {
                        initCamera()
                    }
                } else {
                    showMissingPermissionDialog("照相、存储")
                }
            }
    }

    /**
     * Opens the image picker, configured by mode. If the camera is not ready, setup starts and a
     * retry toast appears, but the picker still opens. The result arrives in onActivityResult
     * under CHOOSE_REQUEST.
     */
    private fun openPictureSelector() {
        if (this.cameraProviderFuture == null || this.cameraExecutor == null) {
            initCamera()
            showToast("出了点小差错儿~ 请再试一遍")
        }
        // Only the ID photo and translation modes get free-form cropping, a crop frame and
        // compression (quality 60, minimum compress size 200). Every other mode gets the picked
        // image without cropping or compression.
        val cropAndCompress = currentType == ScanConstant.id_photo.name
                || currentType == TransConstant.translation.name

        // Any type containing scan_pdf's name allows multiple selection of up to 20 images, the
        // same cap as camera batches. Other modes select exactly one image.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .theme(R.style.picture_WeChat_style)
            .isWeChatStyle(true)
            .isCamera(false)
            .isEnableCrop(cropAndCompress)
            .isCompress(cropAndCompress)
            .setPictureWindowAnimationStyle(windowAnimationStyle!!)
            .cutOutQuality(80)
            .synOrAsy(true)
            .freeStyleCropEnabled(cropAndCompress)
            .circleDimmedLayer(false)
            .showCropFrame(cropAndCompress)
            .withAspectRatio(2, 4)
            .isPreviewImage(true)
            .isGif(false)
            .maxSelectNum(if (currentType?.contains(ScanConstant.scan_pdf.name) == true) 20 else 1)
            .minimumCompressSize(200)
            .compressQuality(60)
            .isZoomAnim(true)
            .minSelectNum(1)
            .selectionMode(if (currentType?.contains(ScanConstant.scan_pdf.name) == true) PictureConfig.MULTIPLE else PictureConfig.SINGLE)
            .imageEngine(GlideImageLoader.getInstance())
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    /**
     * Shows the card-kind dropdown under the label. The arrow flips up while the dropdown is open
     * and back down on dismiss.
     */
    private fun showCardPopup() {
        var drawable = ContextCompat.getDrawable(this, R.mipmap.ic_pop_up)
        drawable?.setBounds(0, 0, 36, 36)
        findViewById<TextView>(R.id.tv_pop).setCompoundDrawables(null, null, drawable, null)
        val contentView = LayoutInflater.from(this).inflate(R.layout.layout_camera_pop, null)
        // The popup is 90 by 160 dp and not focusable.
        popupWindow =
            CustomPopWindow.PopupWindowBuilder(this)
                .setView(contentView)
                .size(DimensionUtils.dp2px(90), DimensionUtils.dp2px(160))
                .setFocusable(false)
                .setOnDissmissListener {
                    drawable = ContextCompat.getDrawable(this, R.mipmap.ic_pop_down)
                    drawable?.setBounds(0, 0, 36, 36)
                    findViewById<TextView>(R.id.tv_pop).setCompoundDrawables(null, null, drawable, null)
                }
                .create()
                .showAsDropDown(findViewById<TextView>(R.id.tv_pop), 0, 0)

        // Choosing an item dismisses the popup first, then sets the label text, currentType and
        // the switch button for that card.
        val listener = View.OnClickListener { v ->
            popupWindow?.dissmiss()
            when (v.id) {
                // Vehicle licence starts on its front side and shows the switch button labelled
                // for the second page. Driving licence and bank card hide the button, and the
                // toggle in onClick has no branch for them.
                R.id.tv_car_card -> {
                    findViewById<TextView>(R.id.tv_pop).text = "行驶证"
                    currentType = ScanConstant.vehicle_license_front.name
                    findViewById<TextView>(R.id.tv_card_switch).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_card_switch).text = "切换到副页"
                    findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                }
                R.id.tv_drive_card -> {
                    findViewById<TextView>(R.id.tv_pop).text = "驾驶证"
                    currentType = ScanConstant.driving_license.name
                    findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                    findViewById<TextView>(R.id.tv_card_switch).visibility = View.GONE
                }
                R.id.tv_bank_card -> {
                    findViewById<TextView>(R.id.tv_pop).text = "银行卡"
                    currentType = ScanConstant.bankcard.name
                    findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                    findViewById<TextView>(R.id.tv_card_switch).visibility = View.GONE
                }
                // ID card returns to the front side, with the button labelled for the other side.
                R.id.tv_id_card -> {
                    findViewById<TextView>(R.id.tv_pop).text = "身份证"
                    currentType = ScanConstant.idcard_front.name
                    findViewById<TextView>(R.id.tv_card_switch).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_card_switch).text = "切换到国徽页"
                }
            }
        }
        contentView.findViewById<View>(R.id.tv_car_card).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.tv_drive_card).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.tv_bank_card).setOnClickListener(listener)
        contentView.findViewById<View>(R.id.tv_id_card).setOnClickListener(listener)
    }

    /**
     * Unbinding needs the provider, so get() waits for the future if it has not completed. The
     * executor's running and queued tasks are then stopped. This cleanup is skipped when setup
     * never started.
     */
    override fun onDestroy() {
        if (this.cameraProviderFuture != null && this.cameraExecutor != null) {
            this.cameraProviderFuture!!.get().unbindAll()
            this.cameraExecutor?.shutdownNow()
        }
        super.onDestroy()
    }

    /**
     * Handles picker results. Only RESULT_OK with CHOOSE_REQUEST is routed onward, and UCrop's
     * error result code shows a crop-failure toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    // The first selected item serves every single-image mode.
                    val firstLocalMedia = selectList[0]
                    when (currentType) {
                        ScanConstant.scan_area.name -> {
                            val bundle = Bundle().apply {
                                putStringArrayList(
                                    "IMAGE_PATH_LIST",
                                    arrayListOf(firstLocalMedia.realPath)
                                )
                            }
                            openActivity(MeasureAreaActivity::class.java, bundle)
                        }
                        // A gallery PDF selection builds a fresh list of every selected path.
                        // Pages captured earlier into selectedPaths are not included.
                        ScanConstant.scan_pdf.name -> {
                            val collectedPaths = ArrayList<String>().apply {
                                for (item in selectList) {
                                    add(item.realPath)
                                }
                            }
                            val bundle = Bundle().apply {
                                putStringArrayList(
                                    "IMAGE_PATH_LIST",
                                    collectedPaths
                                )
                            }
                            bundle.putString(
                                "ENTER_SOURCE",
                                ScanConstant.scan_pdf.name
                            )
                            openActivity(PreCountActivity::class.java, bundle)
                        }
                        else -> {
                            // Other modes forward one path tagged with currentType, the same as
                            // the camera path.
                            val bundle = Bundle().apply {
                                putStringArrayList(
                                    "IMAGE_PATH_LIST",
                                    arrayListOf(firstLocalMedia.realPath)
                                )
                            }
                            bundle.putString("ENTER_SOURCE", currentType)

                            openActivity(PreCountActivity::class.java, bundle)
                        }
                    }
                }
            }
            UCrop.RESULT_ERROR -> {
                showToast("裁剪失败，请再试一下")
            }
        }
    }

    /**
     * Syncs the tab strip with the type given at launch. All four card types select tab 1, but
     * only ID card and vehicle licence show the switch button. A null or unlisted type leaves the
     * strip untouched.
     */
    private fun updateCardSwitchTab() {
        when (currentType) {
            ScanConstant.advanced_general.name -> {
                findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(0)
            }
            ScanConstant.idcard_front.name -> {
                findViewById<TextView>(R.id.tv_card_switch).visibility = View.VISIBLE
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(1)
                findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                findViewById<TextView>(R.id.tv_card_switch).text = "切换到国徽页"
            }
            ScanConstant.vehicle_license_front.name -> {
                findViewById<TextView>(R.id.tv_card_switch).visibility = View.VISIBLE
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(1)
                findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                findViewById<TextView>(R.id.tv_card_switch).text = "切换到副页"
            }
            ScanConstant.driving_license.name -> {
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(1)
                findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
            }
            ScanConstant.bankcard.name -> {
                findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(1)

            }
            TransConstant.translation.name -> {
                findViewById<AlphaTextView>(R.id.atv).text = getString(R.string.scan_toast_normal)
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(2)
            }
            ScanConstant.scan_file.name -> {
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(3)
            }
            ScanConstant.accurate_basic.name -> {
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(4)
            }
            ScanConstant.scan_excel.name -> {
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(5)
            }
            ScanConstant.scan_pdf.name -> {
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(6)
            }
            ScanConstant.scan_area.name -> {
                findViewById<AutoCenterHorizontalScrollView>(R.id.achs).setCurrentIndex(7)
            }
        }
    }
}
