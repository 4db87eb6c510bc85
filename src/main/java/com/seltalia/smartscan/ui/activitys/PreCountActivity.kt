/*
 * Shows the images it was handed in a pager, lets the user crop or turn them, and on submit sends
 * the first image into one of several follow-up flows chosen by enterSource. The extras set
 * imageList, enterSource and countApiKey, and imageList is the same list instance the
 * PreviewPagerAdapter displays, so every change is made in place and followed by a notify. For VIP
 * users, submit writes any pending turn of page 0 into a new file, compresses it with Luban and
 * uploads it through OcrClient. The presenter then calls back into showCountResult,
 * showResultCard, showExcelImage or onRecognitionError, and each of these stops the ScanView
 * animation that submit started. Print flows and the non-VIP path act after a three-second Timer
 * instead.
 */
package com.seltalia.smartscan.ui.activitys

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import app.adapter.PreviewPagerAdapter
import com.luck.picture.lib.style.PictureParameterStyle
import app.session.OcrClient
import app.session.UserManager
import app.presenter.ImageRecognitionPresenter
import print.PrintHelper
import app.view.ImageRecognitionView

import com.luck.picture.lib.compress.CompressionPredicate
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.compress.OnCompressListener
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureCropParameterStyle
import com.luck.picture.lib.thread.PictureThreadUtils

import com.seltalia.smartscan.R
import com.seltalia.smartscan.common.PhotoConstant
import com.seltalia.smartscan.common.ScanConstant
import com.seltalia.smartscan.common.TransConstant
import com.seltalia.smartscan.mvp.model.CountBean
import com.seltalia.smartscan.mvp.model.ExcelImgBean
import com.seltalia.smartscan.mvp.model.ResultCardBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.MyViewPageTransform
import com.seltalia.smartscan.ui.widgets.ScanView
import com.seltalia.smartscan.utils.DateFormatter
import com.seltalia.smartscan.utils.FileUtils
import com.seltalia.smartscan.utils.GlideImageLoader
import com.seltalia.smartscan.utils.ImageUtils
import com.yalantis.ucrop.UCrop

import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.Date
import java.util.Timer
import java.util.TimerTask

class PreCountActivity : BaseActivity(), View.OnClickListener, ImageRecognitionView {
    /**
     * Built in initContentViews over imageList itself. It is null until then, so earlier
     * notifyDataSetChanged calls do nothing.
     */
    private var pagerAdapter: PreviewPagerAdapter? = null
    /**
     * Degrees of on-screen turn of page 0 that are not yet written to a file. It grows in steps of
     * 90 and is not wrapped: two left taps give -180, five right taps give 450. Submit uses it
     * through toInt().
     */
    private var rotationAngle = 0f
    private var cropConfig: PictureParameterStyle? = null
    private var cropStyle: PictureCropParameterStyle? = null
    /**
     * Index into imageList of the page being shown. onPageSelected keeps it current, and
     * btn_next/btn_last also step it. Crop and turn act on this page.
     */
    private var currentIndex: Int = 0
    private val presenter= ImageRecognitionPresenter()
    /**
     * An empty string selects the default counting flow and its "立即计数" label. Otherwise it holds
     * the name of a ScanConstant or TransConstant entry, which picks both the upload type and
     * where the result goes.
     */
    private var enterSource = ""
    /**
     * Sent with every fetchImageCount call. It defaults to an empty string when the extra is
     * absent.
     */
    private var countApiKey=""

    /**
     * Shared with pagerAdapter by reference, so it is changed with clear/addAll or index
     * assignment and never reassigned.
     */
    private var imageList= ArrayList<String>()

    /**
     * Decodes the file, turns the bitmap by angle degrees and saves the result as a new
     * timestamped JPEG in the cache. It returns that new path. Callers run it both on an IO task
     * and directly on the main thread.
     */
    private fun rotateBitmapToCache(imagePath: String, angle: Int): String {
        val decodeBitmap = ImageUtils.decodeBitmap(imagePath, mContext)
        val rotateBitmap = ImageUtils.rotateBitmap(decodeBitmap, angle)
        return ImageUtils.saveToCache(
            mContext,
            rotateBitmap,
            "IMG_ROTATE_" + DateFormatter.formatTimestampMillis(Date()) + ".jpeg"
        )

    }

    /** The turn is now in imageList[0]'s file: the page shows that file unturned, with no turn left to apply. */
    private fun turnWritten() {
        rotationAngle = 0f
        findItemImageView(0)?.rotation = 0f
        pagerAdapter?.notifyDataSetChanged()
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView as child 0. The layout manager
     * returns the page view only while it is laid out, so the result is null for a page that is
     * not attached.
     */
    private fun findItemImageView(position: Int): View? {
        val vp2 = findViewById<ViewPager2>(R.id.vp2_pre)
        val rv = vp2.getChildAt(0) as RecyclerView
        val currentView = rv.layoutManager?.findViewByPosition(position)
        return currentView?.findViewById(R.id.item_iv)
    }

    private fun initCropStyle() {
        cropConfig = PictureParameterStyle()
        val colorPrimary = ContextCompat.getColor(this, R.color.gray)
        val colorTitleBg = ContextCompat.getColor(this, R.color.gray)
        val colorCropBg = Color.parseColor("#393a3e")
        val colorSecondary = ContextCompat.getColor(this, R.color.white)
        cropStyle = PictureCropParameterStyle(
            colorPrimary, colorTitleBg, colorCropBg, colorSecondary,
            cropConfig!!.isChangeStatusBarFontColor
        )
    }

    /**
     * Used as the delayed action in onRecognitionError.
     */
    private fun finishActivity() {
        finish()
    }

    //绑定监听
    private fun bindClickListeners() {
        findViewById<TextView>(R.id.btn_crop).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_flip_left).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_flip_right).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_more).setOnClickListener(this)
    }

    /**
     * Sets up the title bar, the pager and the submit label. It reads imageList and enterSource,
     * so it gives the right result only once readArguments has filled them.
     */
    private fun initContentViews() {
    // 返回按钮
    findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
    findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
    findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(::finishOnBack)
    findViewById<TextView>(R.id.tv_title).text = "编辑图片"
        if (imageList.size == 1) {
            // With a single image there is nothing to page through, so the page counter is hidden.
            findViewById<RelativeLayout>(R.id.rl_indicator).visibility = View.GONE
        }
        initCropStyle()
        val vp2 = findViewById<ViewPager2>(R.id.vp2_pre)
        // Swiping is off, so pages change only through setCurrentItem in onClick.
        vp2.isUserInputEnabled = false
        // Keeps up to 100 pages on each side attached. This lets findItemImageView find their
        // ImageView and keeps a turn set on a page's view while the user looks at another page.
        vp2.offscreenPageLimit = 100
        vp2.setPageTransformer(MyViewPageTransform())
        pagerAdapter = PreviewPagerAdapter(this@PreCountActivity, imageList)
        vp2.adapter = pagerAdapter
        // The counter is 1-based: position 2 of five images shows "3/5".
        findViewById<TextView>(R.id.tv_indicator).text = "1/" + imageList.size
        vp2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                currentIndex = position
                findViewById<TextView>(R.id.tv_indicator).text =
                    (position + 1).toString() + "/" + imageList.size
            }
        })

        val btn_submit = findViewById<Button>(R.id.btn_submit)
        // Only the default counting flow is labelled as a count. Every other source shows a finish
        // label.
        btn_submit.text = if(enterSource==""){
            "立即计数"
        }else{
            "完成"
        }
    }
    private fun finishOnBack(view: View) {
        finish()
    }
    /**
     * Compresses one image with Luban into the output directory from FileUtils and hands the
     * compressed path to recognizeImage. ignoreBy(100) leaves files under 100 KB as they are. A
     * compression error stops the scan animation and asks the user to add the image again.
     */
    private fun compressImage(path:String){
        val outputFile = FileUtils.getCompressOutputFile(context)

        Luban.with(context)
            .loadMediaData<LocalMedia>(arrayListOf(LocalMedia.parseLocalMedia(path, 1, PictureMimeType.ofImage()).apply { realPath = path }))
            .ignoreBy(100)
            .setTargetDir(outputFile.path)
            .filter(
                CompressionPredicate { path ->
                    if (!TextUtils.isEmpty(
                            path
                        )
                    ) {
                        // Returning false skips compression, so GIF files and empty paths are
                        // passed through unchanged.
                        !path!!.lowercase().endsWith(".gif")
                    } else false
                })
            .setCompressListener(object : OnCompressListener {
                override fun onStart() {
                }

                override fun onSuccess(list: List<LocalMedia>?) {
                    // Only one media item was loaded, so the first entry is the whole result.
                    list?.firstOrNull()?.let {
                        recognizeImage(it.compressPath)
                    }
                }

                override fun onError(e: Throwable?) {
                    findViewById<ScanView>(R.id.pre_sv)?.stop()
                    showToast("图片异常，请重新添加")
                }
            }).launch()
    }
    /**
     * Uploads the file, then routes the returned URL on the main thread. Card-type sources go to
     * fetchResultCard, scan_excel goes to fetchExcelImage, and translation opens TranslateActivity
     * directly with both the remote and the local path. Everything else, including the default
     * flow, goes to fetchImageCount.
     */
    private fun recognizeImage(filePath: String) {
        val uploadType= if(enterSource==""){
            // The default flow uploads under the BODY_SEG type; any other source uses its own name
            // as the type.
            PhotoConstant.BODY_SEG.name
        }else enterSource
       OcrClient.getInstance()?.apply {
           // uploadFile is called before setListener. The listener must be registered before the
           // client reports back, so this order depends on uploadFile not finishing synchronously.
           uploadFile(uploadType,filePath)
            setListener(object :OcrClient.OcrCallback{
                override fun onUploaded(url: String) {
                    runOnUiThread{
                        if(url.isNullOrEmpty()){
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        // The same eight card-type sources that submit handles together with
                        // scan_excel.
                        if((enterSource==ScanConstant.accurate_basic.name||enterSource==ScanConstant.advanced_general.name||enterSource==ScanConstant.vehicle_license_front.name||enterSource==ScanConstant.driving_license.name||enterSource==ScanConstant.bankcard.name||enterSource==ScanConstant.idcard_front.name||enterSource==ScanConstant.idcard_back.name||enterSource==ScanConstant.vehicle_license_back.name)){
                            presenter.fetchResultCard(url,enterSource)
                        }else if(enterSource==ScanConstant.scan_excel.name){
                            presenter.fetchExcelImage("img_to_excel",url)
                        }else if(enterSource==TransConstant.translation.name){
                            val b = Bundle()
                            b.putString("image_oss_path", url)
                            b.putString("image_local_path", filePath)
                            openActivity(TranslateActivity::class.java, b)
                        }else{
                            // Reached for an empty enterSource and for any source not matched
                            // above.
                            presenter.fetchImageCount("countAi", countApiKey,url)
                        }
                    }
                }

                override fun onUploadFailed(msg: String) {
                    runOnUiThread{
                        // An upload failure shows the client's message and stops the animation,
                        // and the page stays open for another try.
                        findViewById<ScanView>(R.id.pre_sv)?.stop()
                        showToast(msg)
                    }

                }

            })
        }
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    override fun initViews() {
        // Attaching first means presenter callbacks already have a view when the views are built
        // and the listeners bound.
        presenter.attachView(this@PreCountActivity)
        initContentViews()
        bindClickListeners()
    }

    /**
     * Handles the crop started by startCrop (request code 1) by replacing only the current page's
     * path. For example, with [a, b, c] and currentIndex 1 the list becomes [a, cropped, c]. It is
     * rebuilt into the same instance so the adapter sees the change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                // 裁剪结果，替换当前页的图片
                1 -> if (null != data) {
                    // getOutput gives back the output file Uri set in startCrop, and a file Uri's
                    // path is the local file path.
                    val resultUri = UCrop.getOutput(data)!!
                    val croppedPath = resultUri.path!!
                    var pathlist = mutableListOf<String>()
                    if (imageList.size>0) {
                        for (i in imageList.indices) {
                            if (i==currentIndex) {
                                pathlist.add(croppedPath)
                            }else{
                                pathlist.add(imageList[i])
                            }
                        }
                        imageList.clear()
                        imageList.addAll(pathlist)
                        pagerAdapter?.notifyDataSetChanged()
                    }
                }
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            showToast("裁剪失败，请再试一下")
        }
    }

    /**
     * Stops the animation, shows a failure toast and closes this screen 200 ms later through a
     * Handler post.
     */
    override fun onRecognitionError() {
        findViewById<ScanView>(R.id.pre_sv)?.stop()
        showToast("识别失败")
        Handler().postDelayed({
            finishActivity()
        }, 200)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_crop -> {
                // A remote page is downloaded first, then cropped like a local one.
                if(imageList[currentIndex].contains("aliyuncs.com")){
                    // The download runs in doInBackground on an IO thread; onSuccess receives its
                    // result back on the main thread.
                    PictureThreadUtils.executeByIo(object:PictureThreadUtils.SimpleTask<Bitmap?>() {
                        override fun doInBackground(): Bitmap? {
                            var url: URL? = null
                            try {
                                url = URL(imageList[currentIndex])
                            } catch (e: MalformedURLException) {
                                e.printStackTrace()
                            }
                            var bitmap: Bitmap? = null
                            try {
                                val conn = url!!.openConnection() as HttpURLConnection
                                conn.doInput = true
                                conn.connect()
                                val input = conn.inputStream
                                // decodeStream returns null for undecodable data, as bitmap stays
                                // null when the download fails; onSuccess then stops there.
                                bitmap = BitmapFactory.decodeStream(input)
                                input.close()
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                            return bitmap
                        }

                        override fun onSuccess(bitmap: Bitmap?) {
                            if (bitmap == null) {
                                showToast("图片下载失败，请重试")
                                return
                            }
                            // The downloaded bitmap is saved locally so the crop screen gets a
                            // file path; it takes the remote page's place in the list.
                            val path= ImageUtils.saveToCache(this@PreCountActivity,bitmap, "IMG_"+ DateFormatter.formatTimestampMillis(Date()) + ".jpeg")
                            // The local copy takes the remote URL's place at the same index. The
                            // crop result later replaces that index again in onActivityResult.
                            imageList[currentIndex] = path
                            startCrop(imageList[currentIndex])
                        }
                    })

                }else{
                    startCrop(imageList[currentIndex])
                }
            }

            R.id.btn_flip_left -> {
                // The view's rotation is cumulative. Each tap adds -90 to whatever turn the page
                // already shows.
                val currentView = findItemImageView(currentIndex)
                currentView?.let {
                    it.rotation = it.rotation - 90f
                    // Submit turns only imageList[0], so only the first page's turn is kept.
                    if (currentIndex == 0) rotationAngle = it.rotation
                }
            }
            R.id.btn_flip_right -> {
                val currentView = findItemImageView(currentIndex)
                currentView?.let {
                    it.rotation = it.rotation + 90f
                    if (currentIndex == 0) rotationAngle = it.rotation
                }
            }

            // Stops at the last page. currentIndex is stepped before setCurrentItem, and
            // onPageSelected then sets it to the same value.
            R.id.btn_next -> {
                if (currentIndex != imageList.size - 1) {
                    findViewById<ViewPager2>(R.id.vp2_pre).setCurrentItem(++currentIndex, true)
                }
            }

            R.id.btn_last -> {
                if (currentIndex != 0) {
                    findViewById<ViewPager2>(R.id.vp2_pre).setCurrentItem(--currentIndex, true)
                }
            }
            // Starts the scan animation at once, then branches on VIP status and enterSource.
            // Every translation and card-type branch works only on imageList[0].
            R.id.iv_more, R.id.btn_submit -> {
                findViewById<ScanView>(R.id.pre_sv).play()
                if(UserManager.getInstance().isVip()){
                    if(enterSource == TransConstant.translation.name){
                        // takeIf yields null for an empty list, so this block runs only when there
                        // is at least one image.
                        imageList.isEmpty().takeIf { !it }?.let {
                            if (rotationAngle != 0f) {
                                val rotatedImagePath = rotateBitmapToCache(imageList[0], rotationAngle.toInt())
                                // Collapsing the list to the one turned file drops every other
                                // page, so the adapter now shows a single image.
                                imageList.clear()
                                imageList.add(rotatedImagePath)
                                turnWritten()
                            }
                            compressImage(imageList[0])
                        }
                        return

                    }else if(enterSource == ScanConstant.scan_excel.name||enterSource==ScanConstant.accurate_basic.name||enterSource==ScanConstant.advanced_general.name||enterSource==ScanConstant.vehicle_license_front.name||enterSource==ScanConstant.driving_license.name||enterSource==ScanConstant.bankcard.name||enterSource==ScanConstant.idcard_front.name||enterSource==ScanConstant.idcard_back.name||enterSource==ScanConstant.vehicle_license_back.name){
                        imageList.isEmpty().takeIf { !it }?.let {
                            if (rotationAngle != 0f) {
                                val rotatedImagePath = rotateBitmapToCache(imageList[0], rotationAngle.toInt())
                                imageList.clear()
                                imageList.add(rotatedImagePath)
                                turnWritten()
                            }
                            compressImage(imageList[0])
                        }
                        return
                    }else if(enterSource == ScanConstant.scan_file.name){
                        // The Timer fires on its own background thread after 3000 ms.
                        // runOnUiThread moves the view work and printing to the main thread.
                        val timer = Timer()
                        val timerTask: TimerTask = object : TimerTask() {
                            override fun run() {
                                runOnUiThread {   //主线程
                                    if(imageList.size>0){
                                        try {
                                            findViewById<ScanView>(R.id.pre_sv).stop()
                                            // Runs even when rotationAngle is 0, so the first page
                                            // is always re-saved as a new file before printing.
                                            val rotatedImagePath = rotateBitmapToCache(imageList[0], rotationAngle.toInt())
                                            imageList.clear()
                                            imageList.add(rotatedImagePath)
                                            turnWritten()
                                            PrintHelper.printWebp(context, imageList[0])
                                        }catch (e:Exception){
                                            showToast("打印机不支持webp图片")
                                        }
                                    }
                                }
                            }
                        }
                        timer.schedule(timerTask, 3000)
                        return
                    }else if(enterSource == ScanConstant.scan_pdf.name){
                        // Prints every page in imageList as it is, after the same 3000 ms delay.
                        // No turn is written in this flow.
                        val timer = Timer()
                        val timerTask: TimerTask = object : TimerTask() {
                            override fun run() {
                                runOnUiThread {   //主线程
                                    if(imageList.size>0){
                                        try {
                                            findViewById<ScanView>(R.id.pre_sv).stop()
                                            PrintHelper.printFiles(this@PreCountActivity, imageList)
                                        }catch (e:Exception){
                                            showToast("打印机不支持webp图片")
                                        }
                                    }
                                }
                            }
                        }
                        timer.schedule(timerTask, 3000)
                        return
                    }
                    // Default counting flow. A remote first image with no turn is sent to
                    // fetchImageCount by its URL, skipping compression and upload. A local one is
                    // compressed and uploaded first.
                    val contain = imageList[0].contains("aliyuncs.com")
                    if(rotationAngle==0f){
                        if (contain) {
                            presenter.fetchImageCount("countAi", countApiKey,imageList[0])
                        } else {
                            compressImage(imageList[0])
                        }
                    }else{
                        if (contain) {
                            // A remote image with a turn is downloaded, saved locally and turned,
                            // then compressed and uploaded like a local file.
                            PictureThreadUtils.executeByIo(object:PictureThreadUtils.SimpleTask<Bitmap?>() {
                                override fun doInBackground(): Bitmap? {
                                    var url: URL? = null
                                    try {
                                        url = URL(imageList[0])
                                    } catch (e: MalformedURLException) {
                                        e.printStackTrace()
                                    }
                                    var bitmap: Bitmap? = null
                                    try {
                                        val conn = url!!.openConnection() as HttpURLConnection
                                        conn.doInput = true
                                        conn.connect()
                                        val input = conn.inputStream
                                        bitmap = BitmapFactory.decodeStream(input)
                                        input.close()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                    return bitmap
                                }

                                override fun onSuccess(bitmap: Bitmap?) {
                                    if (bitmap == null) {
                                        // Unlike the crop download, this failure also stops the
                                        // scan animation that submit started.
                                        findViewById<ScanView>(R.id.pre_sv).stop()
                                        showToast("图片下载失败，请重试")
                                        return
                                    }
                                    val path= ImageUtils.saveToCache(this@PreCountActivity,bitmap, "IMG_"+ DateFormatter.formatTimestampMillis(Date()) + ".jpeg")
                                    // A second IO task does the turn off the main thread. Its
                                    // onSuccess replaces the list on the main thread before
                                    // compressing.
                                    PictureThreadUtils.executeByIo(object:PictureThreadUtils.SimpleTask<String>() {
                                        override fun doInBackground(): String? {
                                            return rotateBitmapToCache(path, rotationAngle.toInt())
                                        }
                                        override fun onSuccess(path: String?) {
                                            imageList.clear()
                                            imageList.add(path!!)
                                            turnWritten()
                                            compressImage(imageList[0])
                                        }
                                    })
                                }
                            })


                        } else {
                            // A local image with a turn is turned on an IO thread. The list is
                            // replaced and compressImage is called from onSuccess on the main
                            // thread.
                            PictureThreadUtils.executeByIo(object:PictureThreadUtils.SimpleTask<String>() {
                                override fun doInBackground(): String? {
                                    return rotateBitmapToCache(imageList[0], rotationAngle.toInt())
                                }
                                override fun onSuccess(path: String?) {
                                    imageList.clear()
                                    imageList.add(path!!)
                                    turnWritten()
                                    compressImage(imageList[0])
                                }
                            })

                        }
                    }

                }else{
                    // Non-VIP users see the scan animation for 3000 ms and are then sent to
                    // VipActivity.
                    val timer = Timer()
                    val timerTask: TimerTask = object : TimerTask() {
                        override fun run() {
                            runOnUiThread {   //主线程
                                findViewById<ScanView>(R.id.pre_sv).stop()
                                openActivity(VipActivity::class.java)
                            }
                        }
                    }
                    timer.schedule(timerTask, 3000)
                }

            }

            R.id.iv_back -> {
                finish()
            }

            else -> {
            }
        }
    }

    /**
     * A new intent replaces the images and settings through readArguments, which clears the list
     * and notifies the adapter.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        readArguments(intent.extras)
    }

    /**
     * The count result is passed on under "COUNT_DATA" as a Serializable extra.
     */
    override fun showCountResult(data:CountBean) {
        findViewById<ScanView>(R.id.pre_sv)?.stop()
        val b = Bundle()
        b.putSerializable("COUNT_DATA", data)
        openActivity(CountActivity::class.java, b)

    }
    /**
     * Reads the image paths, count key and source from the extras. The list is cleared only when
     * extras exist and refilled only when "IMAGE_PATH_LIST" is present. A missing "ENTER_SOURCE"
     * falls back to an empty string, which selects the default counting flow.
     */
    override fun readArguments(extras: Bundle?) {
        super.readArguments(extras)
        extras?.let {
            imageList.clear()
            val paths: ArrayList<String>? = it.getStringArrayList("IMAGE_PATH_LIST")
            countApiKey= it.getString("COUNT_APIKEY","")
            enterSource= it.getString("ENTER_SOURCE","")
            paths?.let {
                imageList.addAll(it)
                pagerAdapter?.notifyDataSetChanged()
            }

        }

    }


    /**
     * Opens uCrop on one image; the result comes back to onActivityResult with request code 1.
     */
    private fun startCrop(path: String) {
        // Each crop goes to a new timestamped file in the image directory, so the source file is
        // left as it was.
        val output = File(FileUtils.getImageDir(mContext), "IMG_CROP_" + DateFormatter.formatTimestampMillis(Date()) + ".jpeg")
        val options = UCrop.Options()
        options.setFreeStyleCropEnabled(true)
        options.setShowCropFrame(true)
        options.setCompressionQuality(80)
        UCrop.of(Uri.fromFile(File(path)), Uri.fromFile(output))
            .withAspectRatio(2f, 4f)
            .withOptions(options)
            .start(this, 1)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pre_count
    }

    override fun showResultCard(bean: ResultCardBean?) {
        findViewById<ScanView>(R.id.pre_sv)?.stop()
        bean?.let {
            val b = Bundle()
            b.putSerializable("result_card_activity_bean", bean)
            // showType 2 picks AiResultActivity; any other value picks ResultCardActivity. A null
            // bean only stops the animation and opens nothing.
            val resultActivityClass = if (bean.showType == 2) AiResultActivity::class.java else ResultCardActivity::class.java
            openActivity(resultActivityClass, b)
        }

    }
    /**
     * Passes the task id and the service URL on to the Excel result screen.
     */
    override fun showExcelImage(data:ExcelImgBean,serviceUrl:String) {
        findViewById<ScanView>(R.id.pre_sv)?.stop()
        val b = Bundle()
        b.putString("TASK_ID", data.results.task_id)
        b.putString("EXCEL_IMG", serviceUrl)
        openActivity(ExcelResultActivity::class.java, b)

    }

}
