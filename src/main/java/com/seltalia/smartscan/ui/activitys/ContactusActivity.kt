/*
 * Shows a contact page with a back arrow and two actions driven by the displayed text. Tapping the
 * WeChat text copies whatever it shows to the clipboard and shows a toast. Tapping the phone text
 * opens the dialer with that text as a tel: number.
 */
package com.seltalia.smartscan.ui.activitys

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity

import com.seltalia.smartscan.utils.ClipboardUtils

class ContactusActivity : BaseActivity(), View.OnClickListener {

    private fun setClickListeners() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_wechat).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_phone).setOnClickListener(this)
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "联系我们"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        setClickListeners()
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_contactus
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.iv_left_icon->{
                finish()
            }
            R.id.tv_wechat->{
                showToast("公众号已复制，请打开微信搜索关注")
                // The copied value is read from the view at tap time, so the layout alone decides
                // what gets copied.
                ClipboardUtils.copyText(findViewById<TextView>(R.id.tv_wechat).text.toString())
            }
            R.id.tv_phone->{
                val intent = Intent(Intent.ACTION_DIAL)
                val content = findViewById<TextView>(R.id.tv_phone).text
                // ACTION_DIAL only fills in the dialer and places no call, so no call permission
                // is needed.
                intent.data = Uri.parse("tel:$content")
                startActivity(intent)
            }
        }
    }
}
