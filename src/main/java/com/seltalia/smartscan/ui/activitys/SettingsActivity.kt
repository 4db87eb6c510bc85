/*
 * A settings screen whose rows share one layout: a title TextView tv_icon_title carrying a left
 * icon, a value TextView tv_phone and an arrow iv_right. initViews calls setupItems, which
 * registers this activity as click listener, sets each row's title and icon, and chooses whether
 * it shows a value or an arrow. onResume then refreshes the logout button and the phone and WeChat
 * values from UserManager whenever the screen comes back to the foreground. Every click goes
 * through onClick, which opens another screen or shows a confirmation dialog for logout, cache
 * clearing or account cancellation.
 */
package com.seltalia.smartscan.ui.activitys

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.CustomDialogAsApple
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.ui.widgets.DialogUtils
import com.seltalia.smartscan.utils.CacheUtils
import com.seltalia.smartscan.utils.ClickUtils
import com.seltalia.smartscan.utils.SpanUtils
import com.seltalia.smartscan.utils.ToastUtils
import device.UrlConfig
import kotlinx.android.synthetic.main.activity_settings.*
import app.session.UserManager

class SettingsActivity : BaseActivity(), View.OnClickListener {

    /**
     * The singleton is fetched on first use, which is the setupItems call inside initViews.
     */
    private val userManager: UserManager by lazy { UserManager.getInstance() }

    override fun getLayoutId(): Int {
        return R.layout.activity_settings
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    override fun initViews() {
        setupItems()
        // This writes the real name without checking the open id, so it replaces the "未授权" that
        // setupItems may have just written into the same view.
        item_wechat.findViewById<TextView>(R.id.tv_phone).text = userManager.getRealName()
    }

    override fun onClick(view: View?) {
        // Clicks that ClickUtils judges too fast for the same id are dropped. A null view gives a
        // null id, which matches no branch below.
        if (ClickUtils.isFastClick(view?.id)) return
        when (view?.id) {
            R.id.iv_left_icon -> {
                onBackPressed()
            }
            R.id.item_phone -> { // 手机号
                // When the user is already logged in, tapping the phone row does nothing.
                if (!userManager.isLogin())
                    openActivity(MobileLoginActivity::class.java)
            }
            R.id.item_wechat -> { // 微信昵称
            }
            R.id.btn_switch -> {//退出登录
                showLogoutDialog()
            }
            R.id.item_cleanCache -> { // 清理缓存
                showClearCacheDialog()
            }
            R.id.item_userAgree -> { // 服务协议
                // Both agreement rows build the same two-key bundle for WebActivity. Only the
                // title string and the URL differ.
                val bundle = Bundle()
                bundle.putString(
                    "web_title",
                    getString(R.string.register_name)
                )
                bundle.putString(
                    "web_url",
                    UrlConfig.getUserAgreementUrl()
                )
                openActivity(
                    WebActivity::class.java,
                    bundle
                )
            }
            R.id.item_privacyAgree -> { // 隐私协议
                val bundle = Bundle()
                bundle.putString(
                    "web_title",
                    getString(R.string.privacy_name)
                )
                bundle.putString(
                    "web_url",
                    UrlConfig.getPrivacyPolicyUrl()
                )
                openActivity(
                    WebActivity::class.java,
                    bundle
                )
            }
            R.id.item_aboutUs -> { // 关于我们
                openActivity(AboutusActivity::class.java)
            }
            R.id.item_cancel -> { // 注销账号
                showCancelAccountDialog()
            }
        }
    }

    /**
     * 退出登录
     */
    private fun showLogoutDialog() {

        val dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                // In this dialog the left button is labelled "确定", so the left id means confirm.
                // The clear-cache dialog below reverses this.
                if (v?.id == R.id.dialog_btn_left) {
                    // The session is cleared before the screen finishes.
                    userManager.clear()
                    finish()
                }
            }
        })
        dialog.setContent("确定要退出登录吗？")
        dialog.setLeft("确定")
        dialog.setRight("取消")
        dialog.show()
    }

    /**
     * 注销账号
     */
    private fun showCancelAccountDialog() {
        // The prompt is built as a coloured CharSequence rather than a plain string.
        val content = SpanUtils()
            .append("确认注销账户？")
            .setForegroundColor(ContextCompat.getColor(this, R.color.color_FF9837))
            .create()
        DialogUtils
            .showDialog(
                this,
                content,
                "提示",
                "确定",
                object : DialogListener() {
                    // This listener never checks which button was pressed. Every click that
                    // reaches it dismisses the dialog, shows the toast and then closes the screen.
                    override fun onClick(dialog: Dialog?, v: View?) {
                        dialog?.dismiss()
                        ToastUtils.showShortToast(this@SettingsActivity, "注销账户申请已发起!")
                        // Handler() binds to the current thread's looper, which is the main thread
                        // here, so finish runs on the main thread 200 ms later.
                        Handler().postDelayed({
                            finish()
                        }, 200)
                    }
                })
    }

    /**
     * 清除缓存弹框
     */
    private fun showClearCacheDialog() {
        // 简单提示框（无输入框）
        val dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(dialog: Dialog?, v: View?) {
                dialog?.dismiss()
                val id = v?.id
                // Left is "取消" in this dialog, so this branch only dismisses it.
                if (id == R.id.dialog_btn_left) {


                } else if (id == R.id.dialog_btn_right) {
                    CacheUtils.clearAllCache()
                    // The label is set to fixed text instead of calling
                    // CacheUtils.getTotalCacheSize again.
                    item_cleanCache.findViewById<TextView>(R.id.tv_phone).text = "0KB"
                }
            }
        })
        dialog.setTitle("提示")
        dialog.setContent("确定清除缓存吗?")
        dialog.setLeft("取消")
        dialog.setRight("确定")
        dialog.show()
    }

    override fun onResume() {
        super.onResume()
        // This local lookup shadows the synthetic btn_switch property but resolves to the same
        // view.
        val btn_switch = findViewById<Button>(R.id.btn_switch)
        // The logout button appears only while a session exists, and it is re-checked on every
        // resume.
        if (userManager.isLogin()) {
            btn_switch.visibility = View.VISIBLE
        } else {
            btn_switch.visibility = View.GONE
        }

        // TextUtils.isEmpty is true for both null and "". In that case this shows "未授权", while
        // setupItems shows "未绑定" for the same case. After the first resume, the phone row
        // therefore reads "未授权".
        if (!TextUtils.isEmpty(userManager.getMobile())) {
            item_phone.findViewById<TextView>(R.id.tv_phone).text = userManager.getMobile()
        } else {
            item_phone.findViewById<TextView>(R.id.tv_phone).text = "未授权"
        }
        // The nickname row depends on the WeChat open id, not on the nickname itself. With no open
        // id it reads "未授权" even if a nickname is stored, and this overwrites what initViews wrote,
        // because onResume runs after initViews.
        if (!TextUtils.isEmpty(userManager.getWxOpenid())) {
            item_wechat.findViewById<TextView>(R.id.tv_phone).text = userManager.getRealName()
        } else {
            item_wechat.findViewById<TextView>(R.id.tv_phone).text = "未授权"
        }
    }

    /**
     * The same ids (tv_icon_title, tv_phone, iv_right) are looked up again and again. Each lookup
     * is scoped to its own row container, so each one resolves to a different view.
     */
    @SuppressLint("CutPasteId")
    private fun setupItems() {
        tv_title.text = "设置"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)
        item_phone.setOnClickListener(this)
        item_wechat.setOnClickListener(this)
        item_cleanCache.setOnClickListener(this)
        item_userAgree.setOnClickListener(this)
        item_privacyAgree.setOnClickListener(this)
        item_aboutUs.setOnClickListener(this)
        item_cancel.setOnClickListener(this)
        // item_invitedCode gets no listener, so the ID row cannot be clicked.
        btn_switch.setOnClickListener(this)


        //手机号
        item_phone
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "手机号"
        val phoneIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_tel)
        // setCompoundDrawables draws with the drawable's own bounds, so the icon needs bounds set
        // first. Here it is drawn at 56×56 px, and a null drawable leaves the row without an icon.
        phoneIcon?.setBounds(0, 0, 56, 56)
        item_phone
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(phoneIcon, null, null, null)
        // Info rows show the value text and hide the arrow. The link rows further down do the
        // opposite.
        item_phone
            .findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
        item_phone
            .findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // Null and empty mobile both fall back to "未绑定".
        val userPhone = if (TextUtils.isEmpty(userManager.getMobile())) "未绑定" else userManager.getMobile()
        item_phone
            .findViewById<TextView>(R.id.tv_phone).text = userPhone

        //微信昵称
        item_wechat
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "微信昵称"
        val wechatIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_wechat)
        wechatIcon?.setBounds(0, 0, 56, 56)
        item_wechat
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(wechatIcon, null, null, null)
        item_wechat
            .findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
        // The displayed text depends on whether an open id exists, not on whether a real name is
        // stored. For example, an empty open id gives "未授权" even when a name is set.
        var userName = if (TextUtils.isEmpty(userManager.getWxOpenid())) "未授权" else userManager.getRealName()
        item_wechat
            .findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        item_wechat
            .findViewById<TextView>(R.id.tv_phone).text = userName
        //邀请码
        item_invitedCode
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "智能扫描助理ID"
        val idIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_invite)
        idIcon?.setBounds(0, 0, 56, 56)
        item_invitedCode
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(idIcon, null, null, null)
        item_invitedCode
            .findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
        item_invitedCode
            .findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The user id is shown as returned, with no fallback text.
        val userId = userManager.getUserId()
        item_invitedCode
            .findViewById<TextView>(R.id.tv_phone).text = userId

        //清理缓存
        item_cleanCache
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "清理缓存"
        val cacheIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_clean)
        cacheIcon?.setBounds(0, 0, 56, 56)
        item_cleanCache
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(cacheIcon, null, null, null)
        item_cleanCache
            .findViewById<TextView>(R.id.tv_phone).visibility = View.VISIBLE
        item_cleanCache
            .findViewById<ImageView>(R.id.iv_right).visibility = View.GONE
        // The size is computed once here. Afterwards it changes only through the clear-cache
        // dialog, which writes "0KB".
        item_cleanCache
            .findViewById<TextView>(R.id.tv_phone).text = CacheUtils.getTotalCacheSize(this)

        //服务协议
        item_userAgree
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "服务协议"
        val agreementIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_user)
        agreementIcon?.setBounds(0, 0, 56, 56)
        item_userAgree
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(agreementIcon, null, null, null)
        // The agreement, privacy, about and cancel rows hide the value and show the arrow, marking
        // them as navigation rows.
        item_userAgree
            .findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
        item_userAgree
            .findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //隐私协议
        item_privacyAgree
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "隐私协议"
        val privacyIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_privacy)
        privacyIcon?.setBounds(0, 0, 56, 56)
        item_privacyAgree
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(privacyIcon, null, null, null)
        item_privacyAgree
            .findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
        item_privacyAgree
            .findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //关于我们
        item_aboutUs
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "关于我们"
        val aboutIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_about)
        aboutIcon?.setBounds(0, 0, 56, 56)
        item_aboutUs
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(aboutIcon, null, null, null)
        item_aboutUs
            .findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
        item_aboutUs
            .findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE

        //注销账号
        item_cancel
            .findViewById<TextView>(R.id.tv_icon_title)
            .text = "注销账号"
        val cancelIcon = ContextCompat.getDrawable(this, R.mipmap.icon_settings_cancel)
        // Bounds from 1 to 55 give a 54×54 px icon inset by 1 px. It is slightly smaller than the
        // 56×56 px icons on the other rows, while the row keeps the same left offset.
        cancelIcon?.setBounds(1, 1, 55, 55)
        item_cancel
            .findViewById<TextView>(R.id.tv_icon_title)
            .setCompoundDrawables(cancelIcon, null, null, null)
        item_cancel
            .findViewById<TextView>(R.id.tv_phone).visibility = View.GONE
        item_cancel
            .findViewById<ImageView>(R.id.iv_right).visibility = View.VISIBLE
    }
}
