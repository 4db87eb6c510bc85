/*
 * Shows the user's account details and their auto-renewal agreement, and lets them cancel it after
 * confirming. readArguments takes the agreement from the bundle, and initViews writes the phone
 * number, the ID and any agreement fields into the layout. The flow runs: a tap on tv_cancel opens
 * CancelOrderDialog, and its listener closes the dialog and then calls cancelAutoRenewal. That
 * call posts the unSign request through NetworkHelper. Only a response with status 200 shows a
 * toast and closes the screen.
 */
package com.seltalia.smartscan.ui.activitys

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.seltalia.smartscan.MintsApplication
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.OrderRecordBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.CancelOrderDialog
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.utils.ToastUtils
import app.net.ApiObserver
import app.session.NetworkHelper
import app.session.UserManager

/**
 * Purpose: 管理自动续费
 */
class ManageOrderActivity : BaseActivity(), View.OnClickListener {
    /**
     * Only ever set from the Intent's extras under "agreement"; if absent, the agreement rows
     * keep their layout defaults.
     */
    private var agreement: OrderRecordBean.AgreementDTO? =null

    override fun getLayoutId(): Int = R.layout.activity_manage_order

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "管理自动续费"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        // TextUtils.isEmpty is true for both null and "", so either one shows the unauthorised
        // label instead of a number.
        if (TextUtils.isEmpty(UserManager.getInstance().getMobile())) {
            findViewById<TextView>(R.id.tv_my_account).text = "手机号：未授权"
        } else {
            findViewById<TextView>(R.id.tv_my_account).text =
                "手机号：${ UserManager.getInstance().getMobile()}"
        }
        findViewById<TextView>(R.id.tv_my_hint).text = "ID：${UserManager.getInstance().userId}"
        // The fields are filled only when an agreement was restored, so readArguments must run
        // before initViews for them to show.
        if (agreement!=null){
            findViewById<TextView>(R.id.tv_date).text = agreement?.nextDay
            findViewById<TextView>(R.id.tv_coin).text = agreement?.balance
            findViewById<TextView>(R.id.tv_channel).text = agreement?.payChannel
            findViewById<TextView>(R.id.tv_1).text = agreement?.topText
        }

    }

    override fun shouldSetPrimaryBackground(): Boolean = false

    /**
     * Cancellation starts only from this dialog's listener. The listener dismisses the dialog
     * before the request starts, so a slow request never leaves the dialog on screen.
     */
    private fun showCancelDialog() {
        CancelOrderDialog(
            this@ManageOrderActivity,
            object : DialogListener() {
                override fun onClick(dialog: Dialog?, view: View?) {
                    super.onClick(dialog, view)
                    dialog?.dismiss()
                    cancelAutoRenewal()
                }
            }).show()
    }

    /**
     * Both the API service and the helper come from the application object. A response whose
     * status is anything other than 200 does nothing, and so does a network error: the screen
     * stays open with no message.
     */
    private fun cancelAutoRenewal(){
        NetworkHelper.getInstance(
            getMintsApplication()
        ).call(
            getMintsApplication().getApiService().unSign(),
            object : ApiObserver<BaseResponse<JsonObject>>() {
                override fun onNext(t: BaseResponse<JsonObject>) {
                    if (t.status == 200) {
                        ToastUtils.showShortToast(MintsApplication.getContext(), "成功取消自动续费")
                        // Closing the screen is the only visible sign of success besides the
                        // toast, so the user returns to the previous page.
                        finish()
                    }
                }

                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {

                }

            })

    }

    /**
     * The back arrow closes the screen, tv_cancel opens the confirmation, and taps on any other id
     * are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.iv_left_icon -> finish()
            R.id.tv_cancel -> showCancelDialog()
        }
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        if (savedInstanceState != null) {
            // The nullable cast turns a missing key into null. A stored value of any other type
            // would throw a ClassCastException here.
            agreement =  savedInstanceState.getSerializable("agreement") as OrderRecordBean.AgreementDTO?
        }
    }
}
