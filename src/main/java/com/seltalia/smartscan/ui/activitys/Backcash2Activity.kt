/*
 * A refund request form screen: it labels four numbered questions, lets the user pick one of four
 * reason buttons, checks the required fields and passes the entries to the presenter, which
 * answers through showToast, onSubmitSuccess or onSubmitFail. Every view is reached through
 * getViewById, which caches lookups for the life of the activity. initViews attaches the presenter
 * before it sets the click listeners, so a submit click always finds the presenter attached.
 * Contact and reason must be non-empty before submitting, while nickname and suggestion may be
 * empty.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.presenter.OrderSubmitPresenter
import app.view.OrderSubmitView
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.utils.SpanUtils
import com.seltalia.smartscan.utils.ToastUtils

class Backcash2Activity : BaseActivity(), OrderSubmitView, View.OnClickListener {

    /**
     * Maps layout ids to views found once; entries are never removed, so they live as long as the
     * activity.
     */
    var viewCache = mutableMapOf<Int, View>()

    /**
     * Stays empty until a reason button is clicked, then holds that button's label text, which is
     * the value submitted as the reason.
     */
    private var refundReason = ""

    /**
     * Built on first use, which is the attachView call in initViews.
     */
    private val backCashPresenter: OrderSubmitPresenter by lazy { OrderSubmitPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_backcash2
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    /**
     * The red "* " prefixes mark questions 2 and 3 as required, matching the two checks done on
     * submit.
     */
    override fun initViews() {
        backCashPresenter.attachView(this)
        (getViewById(R.id.tv_title) as TextView).text = "申请退款"
        (getViewById(R.id.iv_left_icon) as ImageView).visibility = View.VISIBLE
        (getViewById(R.id.iv_left_icon) as ImageView).setImageResource(R.mipmap.ic_arrow_back)
        (getViewById(R.id.iv_left_icon) as ImageView).setOnClickListener {
            onBackClick(this, it)
        }
        (getViewById(R.id.tv_order_nickname) as TextView).text =
            SpanUtils().append("1.您的称呼").setForegroundColor(ContextCompat.getColor(this, R.color.black))
                .create()
        (getViewById(R.id.tv_order_mobile) as TextView).text =
            SpanUtils().append("* ").setForegroundColor(ContextCompat.getColor(this, R.color.red))
                .append("2.您的联系方式")
                .setForegroundColor(ContextCompat.getColor(this, R.color.black)).create()
        (getViewById(R.id.tv_order_cause) as TextView).text =
            SpanUtils().append("* ").setForegroundColor(ContextCompat.getColor(this, R.color.red))
                .append("3.退款原因")
                .setForegroundColor(ContextCompat.getColor(this, R.color.black)).create()
        (getViewById(R.id.tv_order_suggest) as TextView).text =
            SpanUtils().append("4.建议").setForegroundColor(ContextCompat.getColor(this, R.color.black))
                .create()

        (getViewById(R.id.rb_1) as RadioButton).setOnClickListener(this)
        (getViewById(R.id.rb_2) as RadioButton).setOnClickListener(this)
        (getViewById(R.id.rb_3) as RadioButton).setOnClickListener(this)
        (getViewById(R.id.rb_4) as RadioButton).setOnClickListener(this)
        (getViewById(R.id.btn_submit) as Button).setOnClickListener(this)
    }

    /**
     * Checks the cache first and only then calls findViewById; a null result is not cached, so
     * later calls look again. Callers cast the result with as, so an id missing from the layout
     * throws at the cast.
     */
    fun getViewById(id: Int): View? {
        //先从缓存(集合).根据id 找有没有view
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null)
                viewCache[id] = view
        }
        return view
    }

    override fun showToast(msg: String) {
        // Skips the toast once the activity is finishing.
        if (isFinishing) {
            return
        }
        ToastUtils.showShortToast(MintsApplication.getContext(), msg)
    }

    override fun onSubmitSuccess() {
        if (isFinishing) {
            return
        }
        ToastUtils.showShortToast(MintsApplication.getContext(), "退款发起成功!")
        // Posts the close 400 ms later on the main looper, and finishIfAlive checks again because
        // the user may already have left.
        Handler(Looper.getMainLooper()).postDelayed({
            finishIfAlive(this)
        }, 400)
    }

    override fun onSubmitFail(msg: String?) {
        // A null message shows nothing.
        msg?.let { showToast(it) }
    }

    private fun onBackClick(activity: Backcash2Activity, view: View) {
        activity.finish()
    }

    private fun finishIfAlive(activity: Backcash2Activity) {
        if (activity.isFinishing) {
            return
        }
        activity.finish()
    }

    /**
     * Sets the button matching tag 1 to 4 as checked and unchecks the other three, so exactly one
     * stays checked; any other tag changes nothing.
     */
    private fun checkRadioButton(tag: Int) {
        when (tag) {
            1 -> {
                (getViewById(R.id.rb_1) as RadioButton).isChecked = true
                (getViewById(R.id.rb_2) as RadioButton).isChecked = false
                (getViewById(R.id.rb_3) as RadioButton).isChecked = false
                (getViewById(R.id.rb_4) as RadioButton).isChecked = false
            }
            2 -> {
                (getViewById(R.id.rb_1) as RadioButton).isChecked = false
                (getViewById(R.id.rb_2) as RadioButton).isChecked = true
                (getViewById(R.id.rb_3) as RadioButton).isChecked = false
                (getViewById(R.id.rb_4) as RadioButton).isChecked = false
            }
            3 -> {
                (getViewById(R.id.rb_1) as RadioButton).isChecked = false
                (getViewById(R.id.rb_2) as RadioButton).isChecked = false
                (getViewById(R.id.rb_3) as RadioButton).isChecked = true
                (getViewById(R.id.rb_4) as RadioButton).isChecked = false
            }
            4 -> {
                (getViewById(R.id.rb_1) as RadioButton).isChecked = false
                (getViewById(R.id.rb_2) as RadioButton).isChecked = false
                (getViewById(R.id.rb_3) as RadioButton).isChecked = false
                (getViewById(R.id.rb_4) as RadioButton).isChecked = true
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view matches no branch and does nothing.
        when (view?.id) {
            R.id.rb_1 -> {
                checkRadioButton(1)
                // For example, clicking rb_2 checks only rb_2 and sets refundReason to rb_2's
                // text.
                refundReason = (getViewById(R.id.rb_1) as RadioButton).text.toString()
            }
            R.id.rb_2 -> {
                checkRadioButton(2)
                refundReason = (getViewById(R.id.rb_2) as RadioButton).text.toString()
            }
            R.id.rb_3 -> {
                checkRadioButton(3)
                refundReason = (getViewById(R.id.rb_3) as RadioButton).text.toString()
            }
            R.id.rb_4 -> {
                checkRadioButton(4)
                refundReason = (getViewById(R.id.rb_4) as RadioButton).text.toString()
            }
            R.id.btn_submit -> {
                when {
                    // The contact check runs first, so if both fields are empty only the contact
                    // message appears.
                    TextUtils.isEmpty((getViewById(R.id.et_order_mobile) as EditText).text) -> {
                        showToast("联系方式不能为空")
                        return
                    }
                    TextUtils.isEmpty(refundReason) -> {
                        showToast("退款原因不能为空")
                        return
                    }
                    else -> {
                        // Arguments go in the order mobile, reason, suggestion, nickname, so they
                        // have to stay in line with submitOrder's parameters.
                        backCashPresenter.submitOrder(
                            (getViewById(R.id.et_order_mobile) as EditText).text.toString(),
                            refundReason,
                            (getViewById(R.id.et_order_suggest) as EditText).text.toString(),
                            (getViewById(R.id.et_order_nickname) as EditText).text.toString()
                        )
                    }
                }
            }
        }
    }
}
