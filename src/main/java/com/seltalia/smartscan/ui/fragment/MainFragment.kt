/*
 * Builds the home screen: a two-image banner and a set of scan entries, each opening another
 * screen. initViews attaches the UserInfoPresenter to this fragment and, depending on whether
 * UserManager holds a token id, asks it to fetch user info or log in by device. onUserChanged, the
 * UserInfoView callback, may then show a free-VIP dialog whose acceptance is remembered in
 * TrayStore so it does not return. The presenter stays attached until onDestroy, which runs after
 * the view is gone.
 */
package com.seltalia.smartscan.ui.fragment

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.seltalia.smartscan.R
import com.seltalia.smartscan.common.ScanConstant
import com.seltalia.smartscan.common.TransConstant
import com.seltalia.smartscan.mvp.model.UserBean
import com.seltalia.smartscan.ui.activitys.CameraActivity
import com.seltalia.smartscan.ui.activitys.HeartRateActivity
import com.seltalia.smartscan.ui.activitys.ScanKindActivity
import com.seltalia.smartscan.ui.activitys.VipActivity
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.ui.widgets.FreeDialog
import com.seltalia.smartscan.utils.TrayStore
import com.tbruyelle.rxpermissions.RxPermissions
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator
import app.presenter.UserInfoPresenter
import kotlinx.android.synthetic.main.fragment_main_first.*
import app.session.UserManager
import app.view.UserInfoView
import base.BaseFragment

/**
 * Bundle key under which each scan entry passes its mode to CameraActivity; the value is always an
 * enum constant's name string.
 */
private const val IMAGE_TYPE = "IMAGE_TYPE"

class MainFragment : BaseFragment() , UserInfoView, View.OnClickListener{
    private var freeDialog: FreeDialog? = null
    /**
     * Banner images in display order. The order matters because the banner click handler maps
     * position 0 to VipActivity and position 1 to ScanKindActivity.
     */
    var bannerUrls = listOf(
        device.UrlConfig.resolve("http://static.scan-assets.example/pkg_scan/img/bg_main_banner1.png"),
        device.UrlConfig.resolve("http://static.scan-assets.example/pkg_scan/img/bg_main_banner2.png")
    )

    private val myPresenter by lazy {
        UserInfoPresenter()
    }

    private val userManager by lazy {
        UserManager.getInstance()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_first
    }
    override fun initListeners() {
    }

    override fun initViews() {
        super.initViews()
        // Attaching first gives the presenter its UserInfoView before any request starts. A
        // non-empty token id leads to fetchUserInfo; an empty one, or null because userManager or
        // its token is null, falls back to loginByDevice.
        myPresenter.attachView(this)
        if (!TextUtils.isEmpty(userManager?.getTokenId())) {
            //已经登录过
            myPresenter.fetchUserInfo()
        } else {
            myPresenter.loginByDevice()
        }
        initBanner()
        bindClickListeners()
    }

    private fun bindClickListeners() {
        iv_main_vip.setOnClickListener(this)
        iv_main_scancount.setOnClickListener(this)
        iv_main_scanall.setOnClickListener(this)
        ll_scan_card.setOnClickListener(this)
        ll_scan_translate.setOnClickListener(this)
        ll_scan_file.setOnClickListener(this)
        ll_scan_text.setOnClickListener(this)
        ll_scan_excel.setOnClickListener(this)
        ll_scan_heart.setOnClickListener(this)
        ll_scan_topdf.setOnClickListener(this)
        ll_scan_area.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_main_vip -> {
                openActivity(VipActivity::class.java)
            }
            R.id.iv_main_scancount -> {
                openActivity(ScanKindActivity::class.java)
            }
            // Every camera entry follows one pattern: a fresh Bundle with a single IMAGE_TYPE
            // value, handed to CameraActivity. Only the constant differs, and the translate entry
            // takes its constant from TransConstant rather than ScanConstant.
            R.id.ll_scan_area -> {//场景
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.scan_area.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.ll_scan_topdf -> {//转pdf
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.scan_pdf.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.ll_scan_card ->{//证件识别
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.idcard_front.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.ll_scan_translate ->{//文档翻译
                Bundle().apply {
                    putString(IMAGE_TYPE, TransConstant.translation.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.ll_scan_file -> { //文件转换
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.scan_file.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.ll_scan_excel ->{//Excel识别
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.scan_excel.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.iv_main_scanall ->{//通用识别
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.advanced_general.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }
            R.id.ll_scan_heart -> { //心率检测
                // Heart-rate detection needs the camera, so the permission is requested first and
                // HeartRateActivity opens only when it is granted; a refusal shows a toast and
                // nothing opens.
                val rxPermissions = RxPermissions(requireActivity())
                rxPermissions.request(Manifest.permission.CAMERA)
                    .subscribe { granted ->
                        if (granted) {
                            openActivity(HeartRateActivity::class.java)
                        } else {
                            showToast("相机")
                        }
                    }
            }
            R.id.ll_scan_text -> { //文字识别
                Bundle().apply {
                    putString(IMAGE_TYPE, ScanConstant.accurate_basic.name)
                }.run {
                    openActivity(CameraActivity::class.java,this)
                }
            }

        }
    }

    private fun showFreeDialog() {
        // Keeps a second dialog from being stacked over one already showing.
        if (freeDialog?.isShowing == true) return
        freeDialog = FreeDialog(
            requireContext(),
            object : DialogListener() {
                override fun onClick(v: View) {
                    // Any click on the dialog dismisses it. Only tv_agreement_next also writes
                    // false to is_userGetOneHourVip, which onUserChanged reads, so other buttons
                    // leave the dialog free to appear again on the next user update.
                    if (freeDialog != null && freeDialog!!.isShowing) {
                        freeDialog!!.dismiss()
                    }
                    when (v.id) {
                        R.id.tv_agreement_next -> TrayStore.getTray().put(
                            "is_userGetOneHourVip",
                            false
                        )
                    }
                }
            }
        )
        freeDialog!!.show()
    }

    private fun initBanner() {
        // The synthetic view is cast to its generic type so the adapter below can bind String
        // URLs.
        val banner = banner as Banner<String, BannerImageAdapter<String>>
        // The observer lets the banner follow the host activity's lifecycle.
        banner.addBannerLifecycleObserver(activity) //添加生命周期观察者
        banner.setIndicator(CircleIndicator(activity))

        banner.setAdapter(object : BannerImageAdapter<String>(bannerUrls) {
            override fun onBindView(
                holder: BannerImageHolder,
                data: String,
                position: Int,
                size: Int
            ) {
                // FIT_XY stretches each image to fill its slot, ignoring the aspect ratio.
                holder.imageView.scaleType = ImageView.ScaleType.FIT_XY
                Glide.with(activity!!).load(data).into(holder.imageView)
            }
        })
        // Positions past 1 match no branch and do nothing.
        banner.setOnBannerListener { data, position ->
            when(position) {
                0 -> openActivity(VipActivity::class.java)
                1 -> openActivity(ScanKindActivity::class.java)
            }
        }
    }

    override fun onUserChanged(data: UserBean) {
        // The dialog shows only when the user data flag is set and the stored flag is still true.
        // Before any press of tv_agreement_next the key is absent, getBoolean returns its default
        // true, and the dialog shows. After that press it returns false and the dialog stays
        // hidden.
        if (data.isUserGetOneHourVip && TrayStore.getTray().getBoolean(
                "is_userGetOneHourVip",
                true
            )
        ) {
            showFreeDialog()
        }
    }
    
    override fun onDestroy() {
        super.onDestroy()
        // Detaching here rather than in onDestroyView keeps the presenter bound for the fragment's
        // whole life.
        myPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
