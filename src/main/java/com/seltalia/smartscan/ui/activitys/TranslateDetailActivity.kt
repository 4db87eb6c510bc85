/*
 * Lists a translation result side by side, using the TranslateResult that TranslateActivity passes
 * under "translate_data". The list is built only if readArguments has already stored a result when
 * initViews runs. The back icon finishes the screen.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.adapter.TransDetailAdapter

import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.TranslateResult
import com.seltalia.smartscan.ui.activitys.base.BaseActivity

class TranslateDetailActivity : BaseActivity(), View.OnClickListener {

    /**
     * Stays null when the bundle lacks the key, and then no adapter is set.
     */
    private var translateResult: TranslateResult? = null
    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "双语对照"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        // The all field of the result feeds TransDetailAdapter.
        if (translateResult != null) {
            findViewById<RecyclerView>(R.id.trans_detail_recy).adapter =
                TransDetailAdapter(this@TranslateDetailActivity, translateResult!!.all)
        }
    }

    override fun shouldSetPrimaryBackground(): Boolean {
        return false
    }
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_left_icon -> {
                finish()
            }
        }
    }

    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            // Present only when started from TranslateActivity with a result; without it the list
            // stays empty.
            translateResult = it.getSerializable("translate_data") as TranslateResult?
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_translate_detail
    }

}
