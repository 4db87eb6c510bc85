/*
 * Shows the result of an image lookup held in one ResultCardBean: its image, wiki name and
 * description, and a list of similar items. readArguments stores the card, and initViews then
 * builds every view from it. Tapping an item opens a confirm dialog, and confirming opens a
 * shopping app for that item's skuId, or a web page if the app is missing. Tapping the image opens
 * a full-screen viewer through GlideImageLoader, and the link opens WebActivity with the wiki name
 * and URL. Clicks pass through a fast-click filter first.
 */
package com.seltalia.smartscan.ui.activitys

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.appbar.AppBarLayout
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.ResultCardBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.seltalia.smartscan.ui.widgets.AppBarStateChangeListener
import com.seltalia.smartscan.ui.widgets.CustomDialogAsApple
import com.seltalia.smartscan.ui.widgets.DialogListener
import com.seltalia.smartscan.utils.AppLauncher
import app.adapter.ShopAdapter
import com.seltalia.smartscan.utils.ClickUtils
import com.wanglu.photoviewerlibrary.PhotoViewer
import kotlinx.android.synthetic.main.activity_ai_scan.*

class AiResultActivity : BaseActivity(), View.OnClickListener, ShopAdapter.OnItemClickListener {

    // When this stays null, initViews leaves all content unset, and the image and link clicks do
    // nothing.
    private var resultCard: ResultCardBean? = null
    // Kept in a field so the dialog's own listener can dismiss it; each item click replaces it
    // with a new dialog.
    private var dialog: CustomDialogAsApple? = null
    override fun shouldSetPrimaryBackground(): Boolean = false
    override fun getLayoutId(): Int = R.layout.activity_ai_scan

    override fun initViews() {

        tv_title.text = "查找结果"
        iv_left_icon.visibility = View.VISIBLE
        iv_left_icon.setImageResource(R.mipmap.ic_arrow_back)
        iv_left_icon.setOnClickListener(this)

        iv_img.setOnClickListener(this)
        tv_jump_web.setOnClickListener(this)
        // All content setup, including the app bar listener, happens only inside this block.
        resultCard?.let {
            Glide.with(this)
                .load(it.innerUrl)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(iv_img)
            tv_title1.text = it.wiki?.name
            appbar_layout.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
                override fun onStateChanged(
                    appBarLayout: AppBarLayout?,
                    state: State?
                ) {
                    // Any other state, including null, leaves the title as it was.
                    when (state) {
                        State.EXPANDED -> tv_title.text = "查找结果"
                        State.COLLAPSED -> tv_title.text = it.wiki?.name
                        else -> {
                        }
                    }
                }
            })
            // TextUtils.isEmpty is true for both null and "", so a missing wiki or an empty
            // description both show the fallback text.
            if (TextUtils.isEmpty(it.wiki?.baikeDescription)) {
                tv_info.text = "百科识别失败，请稍候再试"
            } else {
                tv_info.text = it.wiki?.baikeDescription
            }
            // The list is shown only for a non-null, non-empty sims; otherwise the whole rl_shop
            // section is hidden.
            if (it.sims != null && it.sims.size > 0) {
                val adapter = ShopAdapter(it.sims)
                recy_shop.adapter = adapter
                recy_shop.addItemDecoration(
                    DividerItemDecoration(
                        this,
                        LinearLayoutManager.VERTICAL
                    )
                )
                // The adapter reports the tapped row's position, which onItemClick uses as an
                // index into the same sims list.
                adapter.setItemClickListener(this)
            } else {
                rl_shop.visibility = View.GONE
            }
        }
    }

    override fun onItemClick(position: Int) {
        // The listener handles both dialog buttons; it dismisses first, then acts only for the
        // right button.
        dialog = CustomDialogAsApple(context, object : DialogListener() {
            override fun onClick(v: View) {
                // Dismissal is skipped once the activity is finishing or the dialog is no longer
                // showing.
                if (!isFinishing && dialog != null && dialog!!.isShowing) {
                    dialog!!.dismiss()
                }
                var sims: ResultCardBean.SimsBean
                // The left button is the cancel button: it only closes the dialog.
                when (v.id) {
                    R.id.dialog_btn_right -> {
                        // If the card is null, this return leaves onClick without opening
                        // anything.
                        sims = (resultCard ?: return).sims[position]
                        // Installation is checked by package name; the app is given the skuId as a
                        // string, while the web fallback also gets skuName.
                        if (AppLauncher.isAppInstalled(this@AiResultActivity, "com.jingdong.app.mall")) {
                            val shopId = sims.skuId.toString()
                            AppLauncher.openJdApp(this@AiResultActivity, shopId)
                        } else {
                            showToast("您未安装京东App")
                            //未安装京东时改为打开网页
                            val shopId = sims.skuId.toString()
                            val shopName = sims.skuName
                            AppLauncher.openJdWebPage(this@AiResultActivity, shopId, shopName)
                        }
                    }
                }
            }
        })
        dialog?.setTitle("提示")
        dialog?.setContent("智能扫描助理要打开京东商城")
        dialog?.setLeft("取消")
        dialog?.setRight("打开")
        dialog?.show()
    }

    // PhotoViewer calls show to load a URL into its ImageView; as a nested class it has no
    // activity reference, so Glide is bound to the view's context.
    class GlideImageLoader : PhotoViewer.ShowImageViewInterface {
        override fun show(iv: ImageView, url: String) {
            Glide.with(iv.context)
                .load(url)
                .into(iv)
        }
    }

    override fun onClick(v: View?) {
        // Taps that the click filter reports as too fast are ignored, which stops double opens of
        // the viewer or WebActivity.
        if (ClickUtils.isFastClick(v)) {
            return
        }
        when (v?.id) {
            R.id.iv_left_icon-> onBackPressed()
            R.id.iv_img -> resultCard?.let {
                PhotoViewer.setClickSingleImg(it.innerUrl, iv_img)
                        .setShowImageViewInterface(GlideImageLoader())
                        .start(this)
            }
            R.id.tv_jump_web -> resultCard?.let {
                openActivity(WebActivity::class.java, Bundle().also { bundle ->

                    bundle.putString("web_title", it.wiki.name)
                    bundle.putString("web_url", it.wiki.baikeUrl)
                })
            }
        }
    }


    // Reads the serialized card under the key result_card_activity_bean; a null bundle leaves
    // resultCard null.
    override fun readArguments(bundle: Bundle?) {
        super.readArguments(bundle)
        bundle?.let {
            // The card is read before initViews runs, which relies on it already being set.
            resultCard = it.getSerializable("result_card_activity_bean") as ResultCardBean?
        }
    }
}
