/*
 * Shows one recognition result passed in a Bundle as a ResultCardBean: a list of key/value cards
 * when showType is 0, otherwise the bean's fontText in an editable field, with the bean's image
 * above either one. readArguments must fill the bean before initViews builds the content; while
 * the bean is null, every content and action method returns without doing anything. The toolbar
 * buttons copy everything, collapse or expand the image, open it full screen, or share it, and
 * tapping a card copies that card's values.
 */
package com.seltalia.smartscan.ui.activitys

import app.adapter.ResultCardAdapter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.seltalia.smartscan.R
import com.seltalia.smartscan.manager.SystemShare
import com.seltalia.smartscan.mvp.model.ResultCardBean
import com.seltalia.smartscan.ui.activitys.base.BaseActivity
import com.wanglu.photoviewerlibrary.PhotoViewer
import com.seltalia.smartscan.utils.ClipboardUtils
import com.seltalia.smartscan.utils.ImageLoader

class ResultCardActivity : BaseActivity(),View.OnClickListener,ResultCardAdapter.OnResultClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_result_card
    }

    companion object{
        const val KEY_ARG = "result_card_activity_bean"
    }

    override fun shouldSetPrimaryBackground() = false

    /**
     * Null until readArguments finds it under KEY_ARG; each use below checks for null first.
     */
    private var resultCardBean: ResultCardBean ?= null

    private lateinit var resultCardAdapter:ResultCardAdapter

    /**
     * Builds the text to copy from the current showType, puts it on the clipboard and returns it;
     * with no bean, or an empty card list, it returns "" and skips the clipboard.
     */
    private fun copyCardContent():String{
        if (resultCardBean == null)return ""
        // For showType 0, every entry of every card map becomes "key:value\n" in map order; a
        // single card {"name":"A","no":"7"} gives "name:A\nno:7\n".
        val copyText: String = if (resultCardBean!!.showType == 0){
            val cardList = this.resultCardBean!!.cardList
            if (cardList.size <= 0) return ""
            val strBuilder = StringBuilder().also {
                for (item in cardList) {
                    for ((key, value) in item) {
                        it.append(key)
                        it.append(":")
                        it.append(value)
                        it.append("\n")
                    }
                }
            }
            strBuilder.toString()
        }else{
            // Any showType other than 0 copies fontText exactly as it is.
            resultCardBean!!.fontText
        }
        ClipboardUtils.copyText(copyText)
        return copyText
    }

    override fun readArguments(savedInstanceState: Bundle?) {
        super.readArguments(savedInstanceState)
        if (savedInstanceState != null){
            // Only the extras replace the bean; with a null bundle it stays as it was, and
            // initCardContent then shows nothing.
            resultCardBean = savedInstanceState.getSerializable(KEY_ARG) as ResultCardBean?
        }
    }

    private fun setClickListeners(){
        findViewById<ImageView>(R.id.ivResultCardImg).setOnClickListener(this)
        findViewById<TextView>(R.id.tvResultCopy).setOnClickListener(this)
        findViewById<TextView>(R.id.tvResultPutImg).setOnClickListener(this)
        findViewById<TextView>(R.id.tvResultShare).setOnClickListener(this)
    }

    /**
     * Called only from the showType 0 branch of initCardContent, so the lateinit adapter stays
     * unassigned for text results.
     */
    private fun initCardList() {
        if (resultCardBean == null )return
        findViewById<RecyclerView>(R.id.rvResultCard).layoutManager = LinearLayoutManager(this)
        // The adapter is handed the bean's own cardList, so onResultClick's positions index the
        // same list.
        resultCardAdapter = ResultCardAdapter(resultCardBean!!.cardList)
        findViewById<RecyclerView>(R.id.rvResultCard).adapter = resultCardAdapter
        resultCardAdapter.setOnItemClickListener(this)
    }

    /**
     * Only the view that matches showType is made visible here.
     */
    private fun initCardContent(){
        if (resultCardBean==null)return
        if (resultCardBean!!.showType == 0){
            findViewById<RecyclerView>(R.id.rvResultCard).visibility = View.VISIBLE
            initCardList()
        }else{
            findViewById<EditText>(R.id.edResutltCard).visibility = View.VISIBLE
            findViewById<EditText>(R.id.edResutltCard).setText(resultCardBean?.fontText)
        }
        // The image loads for both show types, from innerUrl.
        ImageLoader.loadImage(this,resultCardBean!!.innerUrl,findViewById(R.id.ivResultCardImg))
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_title).text = "识别结果"
        findViewById<ImageView>(R.id.iv_left_icon).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left_icon).setImageResource(R.mipmap.ic_arrow_back)
        findViewById<ImageView>(R.id.iv_left_icon).setOnClickListener(this)
        // Content is filled in before click listeners are set, and both rely on resultCardBean
        // read earlier in readArguments.
        initCardContent()
        setClickListeners()
    }

    /**
     * Loads the URL that PhotoViewer hands over into its full-screen ImageView with Glide.
     */
    class ResultImageLoader : PhotoViewer.ShowImageViewInterface{
        override fun show(iv: ImageView, url: String) {
            Glide.with(iv.context).load(url).into(iv)
        }

    }

    /**
     * Copies every value of the tapped card, ignoring its keys, with one toast per entry.
     */
    override fun onResultClick(position: Int) {
        if (resultCardBean == null)return
        val itemCard = resultCardBean!!.cardList[position]
        itemCard.forEach { (_, value) ->
            showToast("复制成功")
            ClipboardUtils.copyText(value)
        }
    }


    override fun onClick(v: View?) {
        when(v?.id){
            R.id.iv_left_icon -> {
                finish()
            }
            R.id.tvResultCopy ->{
                // The toast appears before copying, even when copyCardContent returns "" and
                // copies nothing.
                showToast("复制成功")
                copyCardContent()
            }
            R.id.tvResultPutImg ->{
                val drawerText = findViewById<TextView>(R.id.tvResultPutImg)
                // The label itself holds the toggle state: "收起图片" means the image is showing now,
                // so this tap hides it and switches the label.
                if (TextUtils.equals(drawerText.text,"收起图片")){
                    drawerText.text = "打开图片"
                    findViewById<ImageView>(R.id.ivResultCardImg).visibility = View.GONE
                }else{
                    drawerText.text = "收起图片"
                    findViewById<ImageView>(R.id.ivResultCardImg).visibility = View.VISIBLE
                }
            }
            R.id.ivResultCardImg ->{
                if (resultCardBean == null) return
                // Opens the image full screen from innerUrl, using the small ImageView as its
                // source view.
                PhotoViewer.setClickSingleImg(resultCardBean!!.innerUrl, findViewById<ImageView>(R.id.ivResultCardImg)).setShowImageViewInterface(ResultImageLoader()).start(this)
            }
            R.id.tvResultShare -> {
                // Shares the image at innerUrl as the IMAGE share type; with no bean, the tap does
                // nothing.
                resultCardBean?.let {
                    SystemShare.downloadAndShare(

                        context,
                        it.innerUrl,
                        SystemShare.ShareType.IMAGE.name,
                        "图片"
                    )
                }
            }
        }

    }
}
