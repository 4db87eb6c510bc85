/*
 * Shows the app name and version, sets the title bar with a back arrow, and adds two hidden
 * long-press toasts: one on the icon showing channel values from three sources, one on the version
 * text showing the package name. initViews fills the views first and calls setListeners last. All
 * short clicks go to onClick, which either finishes the activity or opens WebActivity with a title
 * and URL for the service agreement or privacy policy.
 */
package com.seltalia.smartscan.ui.activitys

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bytedance.hume.readapk.HumeSDK
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.utils.AppMetaData
import com.seltalia.smartscan.utils.ToastUtils
import device.UrlConfig
import com.seltalia.smartscan.utils.VersionUtils
import com.tencent.vasdolly.helper.ChannelReaderUtil

@SuppressLint("SetTextI18n")
class AboutusActivity : BaseActivity(), View.OnClickListener {
    override fun shouldSetPrimaryBackground(): Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_aboutus

    override fun initViews() {
        // The version text is built from the app name resource plus "v" and the version name, e.g.
        // "AppName v1.2.0".
        findViewById<TextView>(R.id.tvAboutasVersion).text =
            "${getString(R.string.app_name)} v${VersionUtils.getVersionName(context)}"
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)

        //查看渠道
        findViewById<ImageView>(R.id.ivAboutasIcon).setOnLongClickListener {
            // All three channel values are read when the long press happens: the CHANNEL_NAME
            // manifest meta-data entry, the HumeSDK channel and the ChannelReaderUtil channel, one
            // per line.
            ToastUtils.showLongToast(
                this@AboutusActivity,
                "自有渠道：${AppMetaData.getMetaData(
                    MintsApplication.getContext(),
                    "CHANNEL_NAME"
                )}" +
                        "\n 头条渠道：${HumeSDK.getChannel(context)}" +
                        "\n 腾讯渠道：${ChannelReaderUtil.getChannel(MintsApplication.getContext())}"
            )
            // Returning true marks the long press as consumed, so the view does not also deliver a
            // normal click.
            return@setOnLongClickListener true
        }
        //查看包名
        findViewById<TextView>(R.id.tvAboutasVersion).setOnLongClickListener {
            // The package name is a fixed literal here, not read from the running context.
            ToastUtils.showLongToast(this@AboutusActivity, "包名：com.seltalia.smartscan")
            return@setOnLongClickListener true
        }

        setListeners()
    }

    private fun setListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAboutasService).setOnClickListener(this)
        findViewById<TextView>(R.id.tvAboutasPolicy).setOnClickListener(this)
    }

    /**
     * A null view or an id outside the three listed ones matches no branch, so nothing happens.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tvAboutasService -> openActivity(WebActivity::class.java, Bundle().also {
                it.putString("web_title", getString(R.string.register_name))
                it.putString("web_url", UrlConfig.getUserAgreementUrl())
            })
            R.id.tvAboutasPolicy -> openActivity(WebActivity::class.java, Bundle().also {
                it.putString("web_title", getString(R.string.privacy_name))
                it.putString("web_url", UrlConfig.getPrivacyPolicyUrl())
            })

        }
    }

}
