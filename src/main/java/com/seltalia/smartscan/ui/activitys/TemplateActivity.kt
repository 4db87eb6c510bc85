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
import com.luck.picture.lib.compress.f_2
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.style.PictureWindowAnimationStyle
import com.luck.picture.lib.thread.PictureThreadUtils
import com.luck.picture.lib.x_2
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.OrderRecordBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.nineImage.AddImagesInfo
import com.seltalia.smartscan.ui.widgets.nineImage.AddImagesView
import com.seltalia.smartscan.utils.GlideImageLoader
import com.seltalia.smartscan.utils.SpanUtils
import com.tbruyelle.rxpermissions.b_2
import manager.NetworkHelper
import manager.OcrClient
import mime.MimeTypes
import observer.ApiObserver
import tools.NameGenerator
import tools.SdkUtils
import java.io.File

@SuppressLint("SetTextI18n")
class TemplateActivity : BaseActivity(), View.OnClickListener {

    private lateinit var windowAnimationStyle: PictureWindowAnimationStyle
    /**
     * Collects one result string per uploaded image; the order is submitted only when its size
     * matches the number of selected images, so it is cleared before each submit.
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
            // Each image's imgUrl is cast to String; an entry whose imgUrl is not a String throws
            // here.
            val url = addImageInfo.imgUrl as String
            val localMedia = LocalMedia(
                url,
                0,
                false,
                1, 0, MimeTypes.imageType()

            )
            localMedia.K(url)
            // On Android Q and later the same path is also set through D, on top of K, before
            // compression.
            if (SdkUtils.isAndroidQ()) {
                localMedia.D(url)
            }
            selectedMedias.add(localMedia)
        }
        // The loading indicator stays up until the order call returns or compression fails; an
        // empty OCR result or an OCR error shows a toast but leaves it showing.
        runOnUiThread { showLoading("加载中...") }
        // 压缩图片
        // 自定义压缩文件名
        val newFileName: String = NameGenerator.createFileName("IMG_CMP_") + ".jpeg"
        PictureThreadUtils.h(object : PictureThreadUtils.d_2<List<File>>() {
            override fun doInBackground(): List<File> {
                // Runs off the UI thread; a throw here goes to onFail, which hides loading and
                // shows a network toast.
                val files: List<File> = f_2.l(context)
                        .u(selectedMedias)
                        .q(200)
                        .r(false)
                        .w(80)
                        .z(null)
                        .x(false)
                        .y(newFileName)
                        .p()
                return files
            }

            override fun onSuccess(files: List<File>) {
                for (file in files) {
                    val path = file.path
                    // Each compressed file is uploaded one at a time, and the order request waits
                    // until every upload has returned a result.
                    uploadImage(path, "APPLY_TEMPLATE")
                }
            }

            override fun onFail(e: Throwable?) {
                super.onFail(e)
                hideLoading()
                showToast("网络出小差了！")
            }
        })
    }
    private fun requestStoragePermission() {
        b_2(this)
                .l(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .G { aBoolean ->
                    if (aBoolean!!) {

                        // 进入相册
                        x_2.d(this@TemplateActivity)
                                .i(MimeTypes.imageType())
                                .x(R.style.picture_WeChat_style)
                                .k(true)
                                .g(false)
                                .l(false)
                                .j(false)
                                .u(windowAnimationStyle)
                                .y(2, 4)
                                .h(true)
                                .a(false)
                                .n(200)
                                .b(60)
                                .w(true)
                                .m(10)
                                .v(1)
                                .r(2)
                                .f(GlideImageLoader.getImageEngine())
                                .d(188)
                    } else {
                        showPermissionDenied("存储")
                    }
                }
    }

    private fun uploadImage(fileKey: String, typeKey: String) {
        val client = OcrClient.getInstance()
        if (client != null) {
            client.submit(typeKey, fileKey)
            // The callback is set after submit is called, and each call replaces the callback on
            // the shared client.
            client.setCallback(object : OcrClient.OcrCallback {
                override fun onSuccess(s: String?) {
                    runOnUiThread {
                        // An empty result is not added to ossUrls, so the count never reaches the
                        // image total and the order is not sent.
                        if (TextUtils.isEmpty(s)) {
                            showToast("图片异常，请重新添加")
                            return@runOnUiThread
                        }
                        ossUrls.add(s!!)
                        // With 5 selected images, the fifth non-empty result triggers the order
                        // request.
                        if (ossUrls.size == findViewById<AddImagesView>(R.id.aiv).addImages.size) {
                            //全部上传完毕后，请求下单接口
                            val params: MutableMap<String, Any> = HashMap()
                            params["title"] = findViewById<EditText>(R.id.et_name).text.toString()
                            params["mobile"] = findViewById<EditText>(R.id.et_phone).text.toString()
                            // The collected strings are sent as an array under "imgs", with title
                            // and mobile taken from the two input fields at that moment.
                            params["imgs"] = ossUrls.toArray()
                            NetworkHelper.bind(presenter).call(presenter.api.submitOrder(params),
                                object : ApiObserver<BaseResponse<OrderRecordBean>>() {
                                    override fun onError(error: com.seltalia.library.net.neterror.Throwable) {
                                        hideLoading()
                                    }

                                    override fun onSuccess(result: BaseResponse<OrderRecordBean>) {
                                        hideLoading()
                                        finish()
                                    }
                                })
                        }
                    }
                }

                override fun onError(s: String) {
                    runOnUiThread { showToast(s) }
                }
            })
        }
    }

    override fun initData() {
        findViewById<TextView>(R.id.tv_title).text = "计数模型申请"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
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
        windowAnimationStyle = PictureWindowAnimationStyle()
        windowAnimationStyle.j(com.luck.picture.lib.R.anim.picture_anim_up_in, com.luck.picture.lib.R.anim.picture_anim_down_out)
        initListeners()
    }

    override fun shouldSetPrimaryBackground(): Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                // Request code 188 matches the one passed when the gallery picker is opened.
                if (requestCode == 188) {
                    //图片、视频、音频选择结果回调
                    val selectList = x_2.g(data)
                    val addImagesInfos: MutableList<AddImagesInfo> = ArrayList()
                    for (media in selectList) {
                        val url = media.l()
                        // Each picked item is added with type "2"; new picks are appended to the
                        // images already in the view.
                        addImagesInfos.add(AddImagesInfo(url, "2"))
                    }
                    findViewById<AddImagesView>(R.id.aiv).addAddImages(addImagesInfos)
                }
            }

            // A result code of 96 only shows a crop-failed toast; no images are added.
            96 -> showToast("裁剪失败，请再试一下")
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.btn_submit -> {
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text)) {
                    showToast("申请名称不能为空")
                    return
                }
                if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text)) {
                    showToast("联系方式不能为空")
                    return
                }
                // At least 5 images are required; the picker is opened with a count of 10, in line
                // with the 5 to 10 noted on the label.
                if (findViewById<AddImagesView>(R.id.aiv).addImages.size < 5) {
                    showToast("模板照片最少需要5张")
                    return
                }
                // Results from an earlier attempt are dropped so the size check counts only this
                // submission.
                ossUrls.clear()
                compressAndSubmit()
            }
        }
    }

}
