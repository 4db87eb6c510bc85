/*
 * Shows the user's membership status on the "my" tab and links to VIP purchase and several other
 * screens. User data is refreshed from onResume only while TabState.selectedTab is 2.
 * onHiddenChanged turns hide and show into onPause and onResume, so switching to this tab also
 * triggers that refresh. onUserChanged then switches between the status line and the VIP entry.
 */
package com.seltalia.smartscan.ui.fragment

import android.text.TextUtils
import android.view.View
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.UserBean
import com.seltalia.smartscan.ui.activitys.Backcash2Activity
import com.seltalia.smartscan.ui.activitys.ContactusActivity
import com.seltalia.smartscan.ui.activitys.OrderRecordActivity
import com.seltalia.smartscan.ui.activitys.SettingsActivity
import com.seltalia.smartscan.ui.activitys.VipActivity
import com.seltalia.smartscan.utils.ClickUtils
import com.seltalia.smartscan.utils.DateFormatter
import device.TabState
import app.presenter.UserInfoPresenter
import kotlinx.android.synthetic.main.fragment_main_my.*
import app.session.UserManager
import app.view.UserInfoView
import base.BaseTabFragment

class MyFragment : BaseTabFragment(), UserInfoView , View.OnClickListener{

    private val myPresenter by lazy {
        UserInfoPresenter()
    }

    private val userManager by lazy {
        UserManager.getInstance()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_my
    }

    override fun initViews() {
        myPresenter.attachView(this)
        tv_title.text = "我的"
        bindClickListeners()
    }

    private fun bindClickListeners() {
        ll_my_vip.setOnClickListener(this)
        iv_my_back.setOnClickListener(this)
        iv_my_we.setOnClickListener(this)
        iv_my_order.setOnClickListener(this)
        iv_my_set.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        // The fast-click check runs only when this tab is selected, because && stops at a false
        // first test. When ClickUtils.isFastClick reports true for the ll_my_vip id, the refresh
        // is skipped.
        if (TabState.selectedTab == 2 && ClickUtils.isFastClick(ll_my_vip?.id)) return
        if (TabState.selectedTab == 2) {
            if (!TextUtils.isEmpty(userManager?.getTokenId())) {
                //已经登录过
                myPresenter.fetchUserInfo()
            } else {
                myPresenter.loginByDevice()
            }
        }
    }

    override fun onUserChanged(data: UserBean) {
        updateVipStatus(data)
    }

    private fun updateVipStatus(bean: UserBean) {
        // An expireTime above zero shows the status line and hides the VIP entry, and isForever
        // takes precedence over the formatted date. With 0 or a negative value the VIP entry shows
        // and the status line is hidden.
        if (bean.expireTime > 0) {
            tv_my_status.visibility = View.VISIBLE
            ll_my_vip.visibility = View.GONE
            if (bean.isForever) {
                tv_my_status.text = "有效期: 永久有效"
            }
            else {
                tv_my_status.text = "到期时间 ${DateFormatter.formatTimestamp(bean.expireTime,DateFormatter.getDateTimePattern())}"
            }
        } else{
            tv_my_status.visibility = View.GONE
            ll_my_vip.visibility = View.VISIBLE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_my_vip -> {
                // A VIP user tapping the entry gets no screen. The entry is also hidden whenever
                // expireTime is above zero.
                if (!userManager.isVip()) {
                    openActivity(VipActivity::class.java)
                }

            }
            R.id.iv_my_set -> {
                openActivity(SettingsActivity::class.java)
            }
            R.id.iv_my_back -> {
                openActivity(Backcash2Activity::class.java)
            }
            R.id.iv_my_we -> {
                openActivity(ContactusActivity::class.java)
            }
            R.id.iv_my_order -> {
                openActivity(OrderRecordActivity::class.java)
            }

        }

    }


    override fun onDestroy() {
        super.onDestroy()
        myPresenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        // The lifecycle callbacks are called directly so a tab switch, which only hides or shows
        // this fragment, runs the same refresh as a real resume.
        if (hidden) {
            onPause()
        } else {
            onResume()
        }
        super.onHiddenChanged(hidden)
    }


}
