/*
 * Shows the recognized table's image and lets the user rename and share the spreadsheet.
 * readArguments takes the file location and image path that ExcelResultActivity put under
 * EXCEL_FILE and EXCEL_IMG, and initViews loads the image and binds clicks. The edit row opens a
 * dialog whose confirmed text becomes fileName. The next button passes excelFile, the EXCEL share
 * type and the current fileName to SystemShare.downloadAndShare.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.manager.SystemShare
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.ui.widgets.EditDialog
import com.seltalia.smartscan.utils.ImageLoader

class ExcelShareActivity : BaseActivity(), View.OnClickListener {

    var excelFile = ""
    var excelImage = ""
    /**
     * Default name used for sharing until the user confirms a non-empty name in the edit dialog.
     */
    var fileName = "文件名"
    private var editDialog: EditDialog? = null

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).setText("识别完成")
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        bindClicks()
        ImageLoader.loadImage(this,excelImage,findViewById<ImageView>(R.id.iv_excel_share_img))
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }

    private fun bindClicks() {
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_excel_share_cancle).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_excel_share_next).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_excel_share_edit).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The back icon and the cancel text share one branch, and both just finish.
            R.id.iv_left_icon, R.id.tv_excel_share_cancle -> {
                finish()
            }
            R.id.tv_excel_share_next -> {
                SystemShare.downloadAndShare(
                    context,
                    excelFile,
                    SystemShare.ShareType.EXCEL.name,
                    fileName
                )
            }
            R.id.ll_excel_share_edit -> {
                showEditDialog()
            }
        }
    }

    private fun showEditDialog() {
        val cancelListener = object : DialogListener() {
            override fun onClick(v: View) {
                if (!isFinishing && editDialog != null && editDialog!!.isShowing) {
                    editDialog!!.dismiss()
                }
            }
        }
        // A new dialog is built on each tap and replaces the previous reference; both listeners
        // check that it is still showing and that the activity is not finishing before they
        // dismiss it.
        editDialog = EditDialog(context, cancelListener)
        editDialog!!.setEditListener(object : EditDialog.EditListener {
            override fun edit(value: String?) {
                if (!isFinishing && editDialog != null && editDialog!!.isShowing) {
                    editDialog!!.dismiss()
                }
                // An empty or null entry only closes the dialog; fileName and the label keep their
                // previous value.
                if (!TextUtils.isEmpty(value)) {
                    fileName = value!!

                    findViewById<TextView>(R.id.tv_excel_share_edit).setText(value)
                }
            }
        })
        editDialog!!.show()
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.run {
            excelFile = bundle.getString("EXCEL_FILE", "")
            excelImage = bundle.getString("EXCEL_IMG", "")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_excel_share
    }
}
