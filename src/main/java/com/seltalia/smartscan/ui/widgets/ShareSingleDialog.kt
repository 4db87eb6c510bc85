/*
 * A bottom-anchored dialog that shows a share card (background image, a bitmap in item_iv_qrcode,
 * title, text and avatar) and shares a snapshot of it as an image through the ShareSDK Wechat or
 * WechatMoments platform. init sets the window, the background and the item_iv_qrcode bitmap, and
 * callers fill the rest through the setters after construction. The share methods capture the
 * fl_container view at click time, so whatever the setters put on the card is what gets shared. A
 * registered OnShareOKListener hears onShareOk just before each share request, and
 * OnShareCompleteListener hears of platform success, after which the dialog closes.
 */
package com.seltalia.smartscan.ui.widgets

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.text.Spanned
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.wechat.friends.Wechat
import cn.sharesdk.wechat.moments.WechatMoments

import com.bumptech.glide.Glide
import com.seltalia.smartscan.R
import com.seltalia.smartscan.utils.q_2

import h6.e_2

import n6.n_2

class ShareSingleDialog(context: Context, val imgBitmap: Bitmap, padded: Boolean = false):Dialog(context, R.style.dialog){
    private val llDialogShareWx: LinearLayout
    private val llDialogShareQq: LinearLayout
    private val tvDialogShareNext: TextView
    private val tvDialogShareTips: TextView
    /**
     * Platforms are looked up lazily, on the first share that needs them, so just showing the
     * dialog never asks ShareSDK for them.
     */
    private val wechat: Platform by lazy{cn.sharesdk.framework.ShareSDK.getPlatform(Wechat.NAME)
    }
    private val wechatMoments: Platform by lazy{cn.sharesdk.framework.ShareSDK.getPlatform(WechatMoments.NAME)
    }

    /**
     * Each listener is optional and single; calling its setter again replaces the previous one.
     */
    private var mOnShareCompleteListener: OnShareCompleteListener? = null
    private var mOnShareOKListener: OnShareOKListener? = null

    interface OnShareCompleteListener {
        /*分享成功*/
        fun onShareComplete()
    }

    interface OnShareOKListener {
        fun onShareOk()
    }

    init {
        setContentView(R.layout.dialog_single_share)
        val window = window
        if (null != window) {
            val lp = window.attributes
            lp.gravity = Gravity.BOTTOM
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.windowAnimations = R.style.DialogAnimBottom
            window.attributes = lp
        }
        // The dialog is not cancelable, outside touches are ignored, and the key listener returns
        // true for back, consuming it. So the dialog closes only through the next button or a
        // completed share.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        setOnKeyListener {_, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        llDialogShareWx = findViewById(R.id.llDialogShareWx)
        llDialogShareQq = findViewById(R.id.llDialogShareQq)
        tvDialogShareNext = findViewById(R.id.tvDialogShareNext)
        tvDialogShareTips = findViewById(R.id.tvDialogShareTips)

        // padded adds 300px of bottom padding to the background image view.
        if(padded){
            findViewById<ImageView>(R.id.item_iv_bg).setPadding(0,0,0, 300)
        }
        Glide.with(context).load(imgBitmap).into(findViewById<ImageView>(R.id.item_iv_bg))
        // The text passed to q_2.a is a fixed prefix, then the value of n_2.b().f(), then the
        // package parameter. The bitmap it returns for that text and 50 goes into item_iv_qrcode.
        val qrBitmap: Bitmap = q_2.a("${"https://api.scanapp.example/camera-api/wxShare/anythingscan/toShare?shareId="}${n_2.b().f()}${"&pkg=com.seltalia.smartscan"}",50)
        findViewById<ImageView>(R.id.item_iv_qrcode).setImageBitmap(qrBitmap)
        llDialogShareWx.setOnClickListener { shareWechat() }
        // The view with id llDialogShareQq starts the WechatMoments share.
        llDialogShareQq.setOnClickListener { shareWechatMoments() }
        tvDialogShareNext.setOnClickListener { this@ShareSingleDialog.dismiss() }
    }

    /**
     * Builds fl_container's drawing cache, so the shared image is the card as currently drawn,
     * including content set after construction.
     */
    private fun shareWechat() {
        val rootView = findViewById<View>(R.id.fl_container)
        rootView.isDrawingCacheEnabled = true
        rootView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        rootView.buildDrawingCache()
        val bitmap: Bitmap = rootView.drawingCache

        val sp = Platform.ShareParams()
        sp.shareType = Platform.SHARE_IMAGE
        sp.imageData = bitmap
        // Set on the lazily shared Platform object on each click, replacing the earlier listener.
        // Cancel and error do nothing and leave the dialog open.
        wechat.platformActionListener = object : PlatformActionListener {
            override fun onCancel(platform: Platform?, i: Int) {

            }

            // On success the caller is told first, then the snapshot bitmap is recycled and the
            // dialog closes.
            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                mOnShareCompleteListener?.onShareComplete()
                bitmap.recycle()
                this@ShareSingleDialog.dismiss()

            }

            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {

            }

        }
        // Fires before the share request, so it reports an attempt, not a result.
        mOnShareOKListener?.onShareOk()
        wechat.share(sp)
    }

    /**
     * Same steps as shareWechat except that the target is wechatMoments.
     */
    private fun shareWechatMoments() {
        val rootView = findViewById<View>(R.id.fl_container)
        rootView.isDrawingCacheEnabled = true
        rootView.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH
        rootView.buildDrawingCache()
        val bitmap: Bitmap = rootView.drawingCache

        val sp = Platform.ShareParams()
        sp.shareType = Platform.SHARE_IMAGE
        sp.imageData = bitmap
        wechatMoments.platformActionListener = object : PlatformActionListener {
            override fun onCancel(platform: Platform?, i: Int) {

            }

            override fun onComplete(platform: Platform?, i: Int, hashMap: HashMap<String, Any>?) {
                mOnShareCompleteListener?.onShareComplete()
                bitmap.recycle()
                this@ShareSingleDialog.dismiss()

            }

            override fun onError(platform: Platform?, i: Int, throwable: Throwable?) {

            }

        }
        mOnShareOKListener?.onShareOk()
        wechatMoments.share(sp)
    }

    fun setOnShareCompleteListener(listener: OnShareCompleteListener) {
        mOnShareCompleteListener = listener
    }


    fun setOnShareOKListener(listener: OnShareOKListener) {
        mOnShareOKListener = listener
    }

    /**
     * A null or empty path shows ic_my_avat; otherwise the path goes to e_2.a.c, with ic_avatar
     * passed twice.
     */
    fun setShareAvatar(path: String?) {
        val avatar: ImageView = findViewById(R.id.item_iv_avatar)
        if (TextUtils.isEmpty(path)) {
            avatar.setImageResource(R.mipmap.ic_my_avat)
        } else {
            e_2.a.c(context, path, avatar, R.mipmap.ic_avatar, R.mipmap.ic_avatar)
        }
    }

    fun setShareContent(content: Spanned){
        findViewById<TextView>(R.id.item_tv_info).text = content
    }

    fun setShareContent(content: String){
        findViewById<TextView>(R.id.item_tv_info).text = content
    }

    /**
     * Empty tips leave the tips view as the layout set it; this is the only place that makes it
     * visible.
     */
    fun setShareTips(tips: String) {
        if(!TextUtils.isEmpty(tips)){
            tvDialogShareTips.visibility = View.VISIBLE
            tvDialogShareTips.text = tips
        }
    }
    /**
     * Only hides the option; passing false does not show the Wechat option again.
     */
    fun setShareWithNoWechat(noWechat: Boolean) {
        if(noWechat)llDialogShareWx.visibility = View.GONE
    }


    fun setShareTitle(title: String) {
        findViewById<TextView>(R.id.item_tv_name).text = title
    }
}
