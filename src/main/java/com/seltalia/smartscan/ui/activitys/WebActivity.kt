/*
 * Hosts one web page whose title and URL come from the launch bundle, and sends some links away
 * from the WebView. readArguments fills webTitle and webUrl, which initViews then acts on. It
 * either hands the URL to ApkInstaller, opens it with an ACTION_VIEW intent and finishes, or loads
 * it in browser_layout behind a WebViewClient that applies the same routing to every later
 * navigation.
 */
package com.seltalia.smartscan.ui.activitys

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.utils.CacheUtils
import kotlinx.android.synthetic.main.activity_web.*
import app.session.ApkInstaller

class WebActivity : BaseActivity() , View.OnClickListener{
    private var webTitle:String?=null
    private var webUrl:String?=null

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initViews() {
        pb_web.progress = 0
        if (TextUtils.isEmpty(webTitle)){
            tv_activity_title.text = "推荐"
        }else{
            tv_activity_title.text = webTitle
        }
        tv_activity_back.setOnClickListener(this)
        iv_activity_quit.setOnClickListener(this)
        // The ".apk" test runs before the "pgyer" test, so a URL holding both, such as
        // ".../app.apk?from=pgyer", goes to ApkInstaller. This branch returns without finish, so
        // the activity stays open with nothing loaded.
        if (!TextUtils.isEmpty(webUrl) && webUrl!!.contains(".apk")){
            ApkInstaller.install(this@WebActivity,webUrl!!)
            return
        }
        if (!TextUtils.isEmpty(webUrl) && webUrl!!.contains("pgyer")){
            var uri = Uri.parse(webUrl)
            var intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
            finish()
            return
        }
        if (!TextUtils.isEmpty(webUrl)){
            // The client is set before loadUrl so the first page and every link followed from it
            // pass the same checks. Returning true keeps the WebView from loading that link
            // itself.
            browser_layout.webView?.webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.contains(".apk")){
                        ApkInstaller.install(this@WebActivity,url)
                        return true
                    }else if (url.contains("pgyer") || url.contains("weixin://wap/pay") ||
                        url.contains("alipays://platformapi/startApp")){
                        var uri = Uri.parse(url)
                        var intent = Intent(Intent.ACTION_VIEW, uri)
                        try {
                            startActivity(intent)
                        } catch (e: ActivityNotFoundException) {
                            // no app on the device takes this link: the page stays as it is
                        }
                        return true
                    }
                    return super.shouldOverrideUrlLoading(view, url)
                }
            }
            browser_layout.loadUrl(webUrl!!)
        }else{
            showToast("获取URL地址失败")
            finish()
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            // Defaults apply only when a bundle is present. With a null bundle both fields stay
            // null, which TextUtils.isEmpty in initViews treats like an empty URL.
            webTitle = it.getString(WEB_TITLE,"推荐")
            webUrl = it.getString(WEB_URL, "")
        }
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    override fun onClick(v: View) {
        when(v.id) {
            R.id.iv_activity_quit -> finish()
            // The title-bar back button steps back through page history first and closes only when
            // there is nothing to go back to.
            R.id.tv_activity_back -> if (browser_layout != null && browser_layout.canGoBack()) {
                browser_layout.goBack()
            } else {
                finish()
            }
        }
    }

    override fun onDestroy() {
        // ApkInstaller is released before super.onDestroy; the WebView is torn down only after
        // CacheUtils has cleared the cache.
        ApkInstaller.release()
        super.onDestroy()
        CacheUtils.clearAllCache()
        if (browser_layout != null) {
            browser_layout.destroyDrawingCache()
            browser_layout.destroyWebView()
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Only the back key is taken here, and only while the WebView has history; otherwise the
        // default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && browser_layout.canGoBack()) {
            browser_layout.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
    override fun onResume() {
        super.onResume()
        ApkInstaller.resumeAfterPermission()
    }
    companion object {
        /**
         * Bundle keys for the title and URL; being private, only this class reads them.
         */
        private const val WEB_TITLE = "web_title"
        private const val WEB_URL = "web_url"
    }
}
