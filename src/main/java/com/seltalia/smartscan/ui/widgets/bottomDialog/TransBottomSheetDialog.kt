/*
 * A bottom sheet listing translation results. setData may run before or after the view exists
 * because it refills the one list given to the adapter and refreshes the adapter only when one
 * exists. The item-click listener is passed to the adapter only while the view is created, so it
 * must be set before the sheet is shown. The dismiss listener fires on every dismissal, including
 * the one from the sheet's own text view.
 */
package com.seltalia.smartscan.ui.widgets.bottomDialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.TransAdapter
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.TranslateBean

/**
 * 翻译结果列表的底部弹窗。
 */
class TransBottomSheetDialog : BaseBottomSheetDialog() {
    private var mAdapter: TransAdapter? = null

    /**
     * 全部的数据
     */
    private val mDatas: MutableList<TranslateBean.ListBean> = ArrayList<TranslateBean.ListBean>()

    private var mOnItemClickListener: TransAdapter.TransItemClickListener? = null
    private var mOnDialogDismissListener: OnDialogDismissListener? = null
    private lateinit var recyView: RecyclerView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.dialog_translate, container)
        recyView = view.findViewById(R.id.dialog_recy)
        recyView.addItemDecoration(DividerItemDecoration(activity, LinearLayoutManager.VERTICAL))
        recyView.setNestedScrollingEnabled(false)
        mAdapter = TransAdapter(mDatas)
        // An item listener set after this point is stored but never reaches the current adapter.
        if (mOnItemClickListener != null) {
            mAdapter!!.setOnItemClickListener(mOnItemClickListener!!)
        }
        // The view with id text closes the sheet, which then runs onDismiss and the dismiss
        // listener.
        view.findViewById<TextView>(R.id.text).setOnClickListener { v -> dismiss() }
        recyView.adapter = mAdapter
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (mOnDialogDismissListener != null) {
            mOnDialogDismissListener!!.onDialogDismiss()
        }
    }

    /**
     * 设置 dialog 里面的数据。
     * @param datas
     */
    fun setData(datas: List<TranslateBean.ListBean>) {
        mDatas.clear()
        mDatas.addAll(datas)
        // Before onCreateView the adapter is still null. The data waits in mDatas and is shown
        // once the adapter is built from it.
        if (mAdapter != null) {
            mAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * dialog消失的监听器。
     */
    interface OnDialogDismissListener {
        fun onDialogDismiss()
    }

    fun setOnDialogDismissListener(listener: OnDialogDismissListener) {
        mOnDialogDismissListener = listener
    }

    /**
     * 列表项点击的监听器。
     */
    fun setOnItemClickListener(listener: TransAdapter.TransItemClickListener) {
        // Only stored; it takes effect at the next onCreateView.
        mOnItemClickListener = listener
    }
}
