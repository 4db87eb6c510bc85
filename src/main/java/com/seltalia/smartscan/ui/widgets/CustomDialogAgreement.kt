/*
 * Builds a centered agreement dialog that cannot be cancelled. Its content line links to a web
 * page, and its one or two buttons pass clicks to a DialogListener. The constructor inflates the
 * layout, sets the window size and animation, blocks the back key, finds the views and wires the
 * listener given at construction to both buttons. Callers then fill the dialog through the
 * setters. setLeft and setRight each show or hide parts by checking the other button's current
 * text. setContent adds a clickable span that opens WebActivity.
 */
package com.seltalia.smartscan.ui.widgets

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.WebActivity
import com.seltalia.smartscan.utils.SpanUtils

import device.UrlConfig

class CustomDialogAgreement : BaseDialog {

    /**
     * Replacing it through setDialogListener does not rewire the buttons. Listeners are attached
     * only by the constructor's initListener call and by setLeftClickListener and
     * setRightClickListener.
     */
    private var listener: DialogListener?
    private val context: Context

    private val lp: WindowManager.LayoutParams
    private val dialog_v_line: View
    private val dialog_tv_title: TextView
    private val dialog_tv_content: TextView
    private val dialog_btn_left: Button
    private val dialog_btn_right: Button

    @JvmOverloads
    constructor(context: Context, listener: DialogListener? = null) : super(
        context,
        R.style.dialog
    ) {
        this.context = context
        this.listener = listener
        if (null != listener) {
            // Hands the listener a reference to this dialog before any click can happen.
            listener.setDialog(this)
        }
        setContentView(R.layout.dialog_main)
        // The attributes are changed in place and then assigned back, so the window applies the
        // new gravity, size and animation.
        lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.windowAnimations = R.style.DialogAnimBottom
        window!!.attributes = lp
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        // Returning true for the back key consumes it. Together with setCancelable(false), the
        // dialog can only be closed from code, such as a button listener.
        setOnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        dialog_tv_title = findViewById(R.id.dialog_tv_title)
        dialog_tv_content = findViewById(R.id.dialog_tv_content)
        dialog_btn_left = findViewById(R.id.dialog_btn_left)
        dialog_btn_right = findViewById(R.id.dialog_btn_right)
        dialog_v_line = findViewById(R.id.dialog_v_line)
        initListener()
    }

    private fun initListener() {
        // With no listener, the buttons have no click handling until setLeftClickListener or
        // setRightClickListener is called.
        if (null != listener) {
            dialog_btn_left.setOnClickListener(listener)
            dialog_btn_right.setOnClickListener(listener)
        }
    }

    /**
     * Starts clazz from the given context and copies extras into the intent only when a bundle is
     * supplied.
     */
    protected fun readyGo(context: Context, clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(context, clazz)
        if (null != bundle) {
            intent.putExtras(bundle)
        }
        context.startActivity(intent)
    }

    //点击协议内容链接
    fun setContent(title: String) {
        // The text is a fixed consent sentence followed by 《title》. The click span opens
        // WebActivity with the extras web_title and web_url, and the URL always comes from
        // UrlConfig.getMembersUrl() whatever the title is.
        SpanUtils.with(dialog_tv_content)
            .append("为了更好的保护您的合法权益，请您阅读并同意以下协议")
            .append("《$title》")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    val bundle = Bundle()
                    bundle.putString("web_title", title)
                    bundle.putString("web_url", UrlConfig.getMembersUrl())
                    readyGo(context, WebActivity::class.java, bundle)
                }

                override fun updateDrawState(ds: TextPaint) {
                    // Draws the link in the app's main colour, without an underline.
                    ds.color = ContextCompat.getColor(context, R.color.main_color)
                    ds.isUnderlineText = false
                }
            })
            .create()
    }

    /**
     * color is a colour resource id resolved through ContextCompat, not an ARGB value. The same
     * holds for setLeftColor and setRightColor.
     */
    fun setContentColor(color: Int) {
        dialog_tv_content.setTextColor(ContextCompat.getColor(context, color))
    }

    fun setContentGravity(gravity: Int) {
        dialog_tv_content.gravity = gravity
    }

    /**
     * The one-argument TextView.setTextSize treats size as sp.
     */
    fun setContentSize(size: Int) {
        dialog_tv_content.textSize = size.toFloat()
    }

    fun setDialogListener(listener: DialogListener?) {
        this.listener = listener
    }

    //显示左侧按钮
    fun setLeft(left: String?) {
        // Example: setLeft("取消") then setRight("确定"). The first call finds the right text empty
        // and hides the right button and the divider. The second call sees the left text and shows
        // both again.
        dialog_btn_left.text = left
        if (TextUtils.isEmpty(dialog_btn_right.text)) {
            dialog_btn_right.visibility = View.GONE
            dialog_v_line.visibility = View.GONE
        } else {
            dialog_btn_left.visibility = View.VISIBLE
            dialog_v_line.visibility = View.VISIBLE
        }
    }

    fun setLeftClickListener(listener: DialogListener?) {
        dialog_btn_left.setOnClickListener(listener)
    }

    fun setLeftColor(color: Int) {
        dialog_btn_left.setTextColor(ContextCompat.getColor(context, color))
    }

    //显示右侧按钮
    fun setRight(right: String?) {
        dialog_btn_right.text = right
        if (TextUtils.isEmpty(dialog_btn_left.text)) {
            dialog_btn_left.visibility = View.GONE
            dialog_v_line.visibility = View.GONE
        } else {
            dialog_btn_right.visibility = View.VISIBLE
            dialog_v_line.visibility = View.VISIBLE
        }
    }

    fun setRightClickListener(listener: DialogListener?) {
        dialog_btn_right.setOnClickListener(listener)
    }

    fun setRightColor(color: Int) {
        dialog_btn_right.setTextColor(ContextCompat.getColor(context, color))
    }

    //设置右侧按钮灰色延时 右侧按钮显示
    fun setRightDelay(right: String, delay: Int) {
        dialog_btn_right.text = right
        if (TextUtils.isEmpty(dialog_btn_left.text)) {
            dialog_btn_left.visibility = View.GONE
            dialog_v_line.visibility = View.GONE
        } else {
            dialog_btn_right.visibility = View.VISIBLE
            dialog_v_line.visibility = View.VISIBLE
            // The countdown runs only when the left button has text. Otherwise the right button is
            // neither disabled nor timed.
            dialog_btn_right.isEnabled = false
            val timer = object : CountDownTimer((delay * 1000).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // With delay 3, the first tick may report about 2995 ms. Integer division
                    // gives 2, and the +1 makes it show right(3), then right(2) and right(1),
                    // before onFinish restores the plain text and enables the button.
                    val time = (millisUntilFinished / 1000 + 1).toInt().toString()
                    dialog_btn_right.text = "$right($time)"
                }

                override fun onFinish() {
                    dialog_btn_right.text = right
                    dialog_btn_right.isEnabled = true
                }
            }
            timer.start()
        }
    }

    //只有一个按钮
    fun setSingleBtn() {
        // Shows only the left button, whatever text is set. A later setRight call can make the
        // right button visible again.
        dialog_btn_left.visibility = View.VISIBLE
        dialog_v_line.visibility = View.GONE
        dialog_btn_right.visibility = View.GONE
    }

    fun setTitle(title: String?) {
        // Makes the title visible on every call, even when title is null.
        dialog_tv_title.visibility = View.VISIBLE
        dialog_tv_title.text = title
    }

    fun setTitleSize(size: Int) {
        dialog_tv_title.textSize = size.toFloat()
    }
}
