/*
 * Lists saved recognition records of one type and lets the user delete a record or reopen its
 * result. readArguments reads the type and the title. initViews attaches the presenter, requests
 * the history and sets up the list, and the presenter answers through showHistory, which replaces
 * the list contents and shows or hides the empty-state image. Both item actions first ask for
 * confirmation in a CustomDialogAsApple. A confirmed recognition shows a loading state, then 2
 * seconds later a Timer thread posts back to the UI thread to open AiResultActivity or
 * ResultCardActivity. onDestroy cancels the timer and detaches the presenter.
 */
package com.seltalia.smartscan.ui.activitys

import app.adapter.RecordAdapter
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.ResultHistoryListBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.CustomDialogAsApple
import com.seltalia.smartscan.ui.widgets.DialogListener
import app.presenter.RecordDetailPresenter
import app.view.RecordDetailView
import java.util.Timer
import java.util.TimerTask

class RecordDetailActivity : BaseActivity(), RecordDetailView, RecordAdapter.OnItemActionListener, View.OnClickListener {

    private var dialog: CustomDialogAsApple? = null


    private val recordDetailPresenter by lazy { RecordDetailPresenter() }
    /**
     * Backing list handed to RecordAdapter; showHistory and delete change it in place and then
     * notify the adapter.
     */
    private val list = ArrayList<ResultHistoryListBean.ResultHistoryBean>()
    /**
     * Null when there is no bundle or key, and then no history is requested.
     */
    private var recordType: String? = null
    /**
     * Default title, kept when the bundle has no "record_title".
     */
    private var title: String? = "历史记录"
    private var adapter: RecordAdapter? = null
    /**
     * Created on the first confirmed recognition, reused for later ones and cancelled in
     * onDestroy.
     */
    private var timer: Timer? = null

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        if (bundle == null) return
        recordType = bundle.getString("record_type")

        title = bundle.getString("record_title", title)

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_record_detail
    }

    override fun isFullScreen(): Boolean {
        return false
    }

    override fun initViews() {
        recordDetailPresenter.attachView(this)
        recordType?.let { recordDetailPresenter.loadHistory(it) }
        setupRecyclerView()
        findViewById<TextView>(R.id.tv_title).text =  title
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)

    }

    private fun setupRecyclerView() {
        adapter = RecordAdapter(list)
        findViewById<RecyclerView>(R.id.recy_record).adapter = adapter
        findViewById<RecyclerView>(R.id.recy_record).addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        adapter?.setOnItemActionListener(this)
    }

    /**
     * Runs on the Timer thread, so it only hands the work to the UI thread.
     */
    private class RecordDetailTimerTask(private val activity: RecordDetailActivity, private val position: Int) : TimerTask() {
        override fun run() {
            activity.runOnUiThread(RecordDetailRunnable(activity, position))
        }
    }

    /**
     * The position was captured when the dialog was confirmed; the record is looked up by that
     * index only when this runs.
     */
    private class RecordDetailRunnable(private val activity: RecordDetailActivity, private val position: Int) : Runnable {
        override fun run() {
            activity.hideLoading()
            // The user left the screen during the delay: no result screen opens.
            if (activity.isFinishing) return
            val list = activity.list
            // showType 2 opens AiResultActivity and any other value opens ResultCardActivity; the
            // result object is passed whole as a Serializable extra.
            val actionType = list[position].result.showType
            val bundle = Bundle().apply {
                putSerializable("result_card_activity_bean", list[position].result)
            }
            activity.openActivity(
                if (actionType == 2) AiResultActivity::class.java else ResultCardActivity::class.java,
                bundle
            )
        }
    }

    override fun showHistory(data: ResultHistoryListBean) {
        // Empty data shows the empty-state image in place of the list.
        if (data.dataList.isEmpty()) {
            findViewById<ImageView>(R.id.iv_record_empty).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.recy_record).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_record_empty).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recy_record).visibility = View.VISIBLE
        }
        // Replaces the contents rather than appending, so a repeated load does not duplicate rows.
        list.clear()
        list.addAll(data.dataList)
        adapter?.notifyDataSetChanged()
    }

    override fun onRecognizeClick(position: Int) {
        // Each click assigns a new dialog to the field, and the listener reads the field, so it
        // dismisses whichever dialog is current.
        dialog = CustomDialogAsApple(
            context,
            object : DialogListener() {
                override fun onClick(v: View) {
                    // The dialog is dismissed only while the activity is not finishing; the button
                    // handling below runs either way.
                    if (!isFinishing) {
                        if (dialog != null && dialog!!.isShowing) {
                            dialog!!.dismiss()
                        }
                    }
                    if (v.id == R.id.dialog_btn_right) {
                        showLoading("识别中...")
                        if (timer == null) timer = Timer()
                        // Opens the result after a fixed delay of 2000 ms.
                        timer!!.schedule(RecordDetailTimerTask(this@RecordDetailActivity, position), 2000)
                    }
                }
            }
        )
        dialog!!.setTitle("提示")
        dialog!!.setContent("是否要识别这张图片？")
        dialog!!.setLeft("取消")
        dialog!!.setRight("识别")
        dialog!!.show()
    }

    override fun onDeleteClick(position: Int) {
        dialog = CustomDialogAsApple(
            context,
            object : DialogListener() {
                override fun onClick(v: View) {
                    if (!isFinishing) {

                        if (dialog != null && dialog!!.isShowing
                        ) {
                            dialog!!.dismiss()
                        }
                    }
                    if (v.id == R.id.dialog_btn_right) {
                        // The presenter is asked to delete by historyId, and the row is removed
                        // locally at once without waiting for a reply.
                        recordDetailPresenter.deleteHistory(list[position].historyId)
                        list.removeAt(position)
                        adapter?.notifyItemRemoved(position)
                        // Rebinds the rows after the removed one; removing index 1 of 4 leaves 3
                        // rows, so the 2 rows now at 1 and 2 get their new positions.
                        adapter?.notifyItemRangeChanged(position, list.size - position)
                    }
                }
            }
        )
        dialog!!.setTitle("提示")
        dialog!!.setContent("是否要删除这张图片？")
        dialog!!.setLeft("取消")
        dialog!!.setRight("确定")
        dialog!!.show()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer drops a delayed open that has not yet fired; one already posted to
        // the UI thread is stopped by the isFinishing check.
        timer?.cancel()
        recordDetailPresenter.detachView()
    }
}
