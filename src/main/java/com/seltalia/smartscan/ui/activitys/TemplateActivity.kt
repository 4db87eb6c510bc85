/*
 * Collects an item name, a phone number and at least five gallery images for a counting-model
 * request, then submits it as an order. The add button asks for storage permission and opens a
 * multi-select picker, whose results come back through onActivityResult into the AddImagesView. On
 * submit, the fields are checked, ossUrls is cleared, and compressAndSubmit compresses every added
 * image on an IO thread. Each compressed file is then uploaded through the shared OcrClient. Each
 * returned URL is stored in ossUrls, and when their count equals the number of added images, the
 * order is sent with title, mobile and imgs, and the activity finishes on success.
 */
package com.seltalia.smartscan.ui.activitys

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.compress.Luban
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.thread.PictureThreadUtils
import com.luck.picture.lib.tools.DateUtils
import com.luck.picture.lib.tools.SdkVersionUtils
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.OrderRecordBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.nineImage.AddImagesInfo
import com.seltalia.smartscan.ui.widgets.nineImage.AddImagesView
import com.seltalia.smartscan.utils.GlideImageLoader
import com.seltalia.smartscan.utils.SpanUtils
import com.tbruyelle.rxpermissions.RxPermissions
import com.yalantis.ucrop.UCrop
import app.session.NetworkHelper
import app.session.OcrClient
import app.net.ApiObserver

@SuppressLint("SetTextI18n")
class TemplateActivity : BaseActivity(), View.OnClickListener {

    /**
     * Assigned in initViews before initListeners runs, so it is set by the time the picker, which
     * can only open from the add button, uses it.
     */
    private lateinit var windowAnimationStyle: PictureWindowAnimationStyle
    /**
     * Holds uploaded image URLs for one submit attempt; its size is compared with the image count
     * to decide when to place the order.
     */
    private val ossUrls: ArrayList<String> = ArrayList()


    override fun getLayoutId(): Int {
        return R.layout.activity_template
    }

    private fun initListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<Button>(R.id.btn_submit).setOnClickListener(this)
        findViewById<AddImagesView>(R.id.aiv).setAddImagesViewListener(object : AddImagesView.AddImagesViewListener {
            override fun onAdd() {
                // Adding an image always goes through the storage permission request before the
                // picker opens.
                requestStoragePermission()
            }

            override fun onDelete(position: Int) {

            }

            override fun onPreview(currItem: AddImagesInfo?, images: List<AddImagesInfo?>?) {

            }
        })
    }
    private fun compressAndSubmit() {
        // 将所有选中的图片转为 LocalMedia 去压缩
        val selectedMedias: ArrayList<LocalMedia> = ArrayList()
        for (addImageInfo in findViewById<AddImagesView>(R.id.aiv).addImages) {
            // The cast expects each stored image URL to be a String; any other value throws here
            // before compression starts.
            val url = addImageInfo.imgUrl as String
            val localMedia = LocalMedia.parseLocalMedia(
                url,
                1, PictureMimeType.ofImage()

            )
            localMedia.realPath = url
            // On Android Q and later the same path is also set as the Android Q path, on top of the
            // real path, before compression.
            if (SdkVersionUtils.isQ()) {
                localMedia.androidQToPath = url
            }
            selectedMedias.add(localMedia)
        }
        // The loading indicator stays up until the order call returns, compression fails or an
        // upload fails; an empty OCR result shows a toast but leaves it showing.
        runOnUiThread { showLoading("加载中...") }
        // 压缩图片
        // 自定义压缩文件名
        val newFileName: String = DateUtils.getCreateFileName("IMG_CMP_") + ".jpeg"
        PictureThreadUtils.executeByIo(object : PictureThreadUtils.SimpleTask<List<LocalMedia>>() {
            override fun doInBackground(): List<LocalMedia> {
                // Runs off the main thread; Luban skips files under 200 KB, compresses the rest at
                // quality 80, and picks its own output directory because the target is null.
                return Luban.with(context)
                        .loadMediaData<LocalMedia>(selectedMedias)
                        .ignoreBy(200)
                        .isCamera(false)
                        .setCompressQuality(80)
                        .setTargetDir(null)
                        .setFocusAlpha(false)
                        .setNewCompressFileName(newFileName)
                        .get()
            }

            override fun onSuccess(files: List<LocalMedia>) {
                // Each compressed file starts its own upload tagged APPLY_TEMPLATE; the uploads
                // are not awaited one after another.
                for (file in files) {
                    val path = file.compressPath
                    uploadImage(path, "APPLY_TEMPLATE")
                }
            }

            override fun onFail(e: Throwable?) {
                super.onFail(e)
                // If compression fails, no upload starts, and the user sees a network toast.
                hideLoading()
                showToast("网络出小差了！")
            }
        })
    }
    private fun requestStoragePermission() {
        // Once permission is granted, the picker allows one to ten images, with no camera,
        // cropping or compression at pick time; the result returns under CHOOSE_REQUEST.
        RxPermissions(this)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe { granted ->
                    if (granted) {

                        // 进入相册
                        PictureSelector.create(this@TemplateActivity)
                                .openGallery(PictureMimeType.ofImage())
                                .theme(R.style.picture_WeChat_style)
                                .isWeChatStyle(true)
                                .isCamera(false)
                                .isEnableCrop(false)
                                .isCompress(false)
                                .setPictureWindowAnimationStyle(windowAnimationStyle)
                                .withAspectRatio(2, 4)
                                .isPreviewImage(true)
                                .isGif(false)
                                .minimumCompressSize(200)
                                .compressQuality(60)
                                .isZoomAnim(true)
                                .maxSelectNum(10)
                                .minSelectNum(1)
                                .selectionMode(PictureConfig.MULTIPLE)
                                .imageEngine(GlideImageLoader.getInstance())
                                .forResult(PictureConfig.CHOOSE_REQUEST)
                    } else {
                        // On denial, a dialog explains that storage permission is missing, and no
                        // picker opens.
                        showMissingPermissionDialog("存储")
                    }
                }
    }

    private fun uploadImage(filePath: String, type: String) {
        val client = OcrClient.getInstance()
        // If there is no client instance, nothing is uploaded and the loading indicator is not
        // hidden.
        if (client != null) {
            client.uploadFile(type, filePath)
            // The listener is set after uploadFile is called, and each call replaces the listener
            // on the shared client.
            client.setListener(object : OcrClient.OcrCallback {
                override fun onUploaded(url: String) {
                    runOnUiThread {
                        // An empty URL is not stored, so the count can never match the image
                        // count; the order is not sent and loading stays up.
                        if (TextUtils.isEmpty(url)) {
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        ossUrls.add(url)
                        // For example, six added images produce six uploads; the sixth non-empty
                        // URL makes the size 6, which matches 6, so the order call fires once.
                        if (ossUrls.size == findViewById<AddImagesView>(R.id.aiv).addImages.size) {
                            //全部上传完毕后，请求下单接口
                            val params: MutableMap<String, Any> = HashMap()
                            params["title"] = findViewById<EditText>(R.id.et_name).text.toString()
                            params["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString()
                            // toArray sends the URLs as an Object array in the order the uploads
                            // returned, not in the order the images were added.
                            params["imgs"] = ossUrls.toArray()
                            NetworkHelper.getInstance(mintsApplication).call(mintsApplication.apiService.submitOrder(params),
                                object : ApiObserver<BaseResponse<OrderRecordBean>>() {
                                    override fun onError(error: com.seltalia.library.net.neterror.Throwable) {
                                        hideLoading()
                                        showToast("网络出小差了！")
                                    }

                                    override fun onNext(result: BaseResponse<OrderRecordBean>) {
                                        hideLoading()
                                        // Any successful response finishes the activity; the
                                        // response body is not inspected.
                                        finish()
                                    }
                                })
                        }
                    }
                }

                override fun onUploadFailed(msg: String) {
                    // After a failure, the URLs already stored stay in ossUrls until the next
                    // submit clears them.
                    runOnUiThread { hideLoading(); showToast(msg) }

                }
            })
        }
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "计数模型申请"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        // Each label starts with a red asterisk span marking a required field, followed by black
        // text.
        findViewById<TextView>(R.id.tv_name).text = SpanUtils()
                .append("*").setForegroundColor(resources.getColor(R.color.color_FF4144))
                .append("需要计数的物品名称").setForegroundColor(resources.getColor(R.color.black))
                .create()
        findViewById<TextView>(R.id.tv_phone).text = SpanUtils()
                .append("*").setForegroundColor(resources.getColor(R.color.color_FF4144))
                .append("联系方式").setForegroundColor(resources.getColor(R.color.black))
                .create()
        findViewById<TextView>(R.id.tv_photo).text = SpanUtils()
                .append("*").setForegroundColor(resources.getColor(R.color.color_FF4144))
                .append("需要计数的物品照片（5-10张图片）").setForegroundColor(resources.getColor(R.color.black))
                .create()
        // The slide-up and slide-down animation is shared by every opening and closing of the
        // picker.
        windowAnimationStyle = PictureWindowAnimationStyle()
        windowAnimationStyle.ofAllAnimation(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
        initListeners()
    }

    override fun shouldSetPrimaryBackground(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is checked first; only RESULT_OK together with CHOOSE_REQUEST adds
        // images, and a UCrop error shows a crop-failure toast.
        when (resultCode) {
            Activity.RESULT_OK -> {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    //图片、视频、音频选择结果回调
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    val addImagesInfos: MutableList<AddImagesInfo> = ArrayList()
                    for (media in selectList) {
                        val url = media.realPath

                        // Each picked image is added by its real path with the tag "2", and it is
                        // appended to the images already in the view.
                        addImagesInfos.add(AddImagesInfo(url, "2"))
                    }
                    findViewById<AddImagesView>(R.id.aiv).addAddImages(addImagesInfos)
                }
            }

            UCrop.RESULT_ERROR -> showToast("裁剪失败，请再试一下")
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.btn_submit -> {
                // The checks run in order (name, phone, then at least five images), and the first
                // one that fails shows a toast and stops the submit.
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text)) {
                    showToast("申请名称不能为空")
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text)) {
                    showToast("联系方式不能为空")
                    return
                }
                if (findViewById<AddImagesView>(R.id.aiv).addImages.size < 5) {
                    showToast("模板照片最少需要5张")
                    return
                }
                // Clearing first keeps URLs from an earlier or failed attempt from counting toward
                // this submit's total.
                ossUrls.clear()
                compressAndSubmit()
            }
        }
    }

}
