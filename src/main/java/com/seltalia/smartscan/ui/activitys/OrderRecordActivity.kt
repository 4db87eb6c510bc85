/*
 * Shows the user's order list in a pull-to-refresh RecyclerView and keeps the renewal agreement
 * that comes with it. loadOrders fetches the list through NetworkHelper and runs from initViews,
 * from each onResume and from each pull-to-refresh. A status-200 response replaces the records and
 * the agreement, while errors and other statuses only end the refresh as failed. The right title
 * button opens ManageOrderActivity with the stored agreement, or shows a toast when there is none.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.BaseResponse
import com.seltalia.smartscan.mvp.model.OrderRecordBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.utils.ClipboardUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import app.adapter.OrderRecordAdapter
import app.net.ApiObserver
import app.session.NetworkHelper
import com.luck.picture.lib.listener.OnItemClickListener
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class OrderRecordActivity : BaseActivity(), View.OnClickListener, OnRefreshListener {
    var viewCache: MutableMap<Int, View?> = mutableMapOf()
    /**
     * Backing list for OrderRecordAdapter; it is cleared and refilled in place, then the adapter
     * is notified.
     */
    private val records = mutableListOf<OrderRecordBean.RecordsBean>()
    private var recordAdapter: OrderRecordAdapter? = null
    /**
     * Taken from the last status-200 response, which can reset it to null; null means no
     * auto-renewal to manage.
     */
    private var agreement: OrderRecordBean.AgreementDTO? = null


    override fun initViews() {
        findViewCached<TextView>(R.id.tv_title)!!.text = "我的订单"
        findViewCached<ImageView>(R.id.iv_left_icon)!!.visibility = View.VISIBLE
        findViewCached<ImageView>(R.id.iv_left_icon)!!.setImageResource(R.mipmap.ic_arrow_back)
        findViewCached<ImageView>(R.id.iv_left_icon)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.tv_right)!!.visibility = View.VISIBLE
        findViewCached<TextView>(R.id.tv_right)!!.setOnClickListener(this)
        findViewCached<TextView>(R.id.tv_right)!!.text = "续费管理"
        findViewCached<SmartRefreshLayout>(R.id.srl_drawcash)!!.setOnRefreshListener(this);
        initRecycler()
        loadOrders()
    }

    // Looks up a view by id and caches it for later calls.
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewCached(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T?
    }

    private fun loadOrders() {
        NetworkHelper.getInstance(getMintsApplication()).call(
            getMintsApplication().getApiService().getOrderList(),
            object : ApiObserver<BaseResponse<OrderRecordBean>>() {
                // A network error only stops the refresh spinner as failed, leaving the current
                // records shown.
                override fun onError(e: com.seltalia.library.net.neterror.Throwable) {
                    findViewCached<SmartRefreshLayout>(R.id.srl_drawcash)!!.finishRefresh(false)
                }

                override fun onNext(t: BaseResponse<OrderRecordBean>) {
                    // Only status 200 changes data; any other status ends the refresh as failed
                    // and keeps the old list and agreement.
                    if (t.status == 200) {
                        findViewCached<SmartRefreshLayout>(R.id.srl_drawcash)!!.finishRefresh(true)
                        agreement = t.data.agreement
                        records.clear()
                        records.addAll(t.data.records)
                        recordAdapter?.notifyDataSetChanged()
                    } else {
                        findViewCached<SmartRefreshLayout>(R.id.srl_drawcash)!!.finishRefresh(false)

                    }
                }

            }
        )
    }

    override fun onResume() {
        super.onResume()
        loadOrders()
    }


    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    override fun getLayoutId(): Int = R.layout.activity_order_record

    private fun initRecycler() {
        recordAdapter = OrderRecordAdapter(this, records)
        findViewCached<RecyclerView>(R.id.recy_drawcash)!!.adapter = recordAdapter
        recordAdapter!!.setListener(object : OnItemClickListener {
            // Copies the tapped record's order id to the clipboard; the size check skips the copy
            // while the list is empty.
            override fun onItemClick(view: View, position: Int) {
                if (records.size > 0) {
                    showToast("订单号已复制到剪切板!")
                    ClipboardUtils.copyText(records[position].orderid)
                }
            }
        })

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        loadOrders()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tv_right -> {
                // Shows a toast instead of navigating when no agreement came with the last
                // successful response.
                if (agreement == null) {
                    showToast("暂未开通自动续费")
                } else {
                    val bundle = Bundle()
                    // The agreement is passed to ManageOrderActivity under the bundle key
                    // "agreement" as a Serializable.
                    bundle.putSerializable("agreement", agreement)
                    openActivity(
                        ManageOrderActivity::class.java,
                        bundle
                    )
                }

            }
        }
    }

}
