/*
 * Pages through a list of item groups, where each page holds a vertical RecyclerView whose rows
 * come from a KindAdapter built for that group. The pager keeps one click listener and hands it to
 * a page's child adapter when that page is bound. Item taps on pages bound after the listener is
 * set reach the same OnKindClickListener.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.CountPageBean

class KindPagerAdapter(val context: Context, private val groups: List<List<CountPageBean.ListDTO>>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * A listener set after a page is bound reaches that page's child adapter only the next time
     * the page binds.
     */
    lateinit var mOnItemClickListener: KindAdapter.OnKindClickListener

    /**
     * One KindAdapter per group, at the group's position.
     */
    private var adapters = ArrayList(groups.map { KindAdapter(context, it) })

    inner class PagerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.item_rv)
    }

    /**
     * The list is in group order, so index n is the child adapter shown on page n.
     */
    fun getAdapters(): List<KindAdapter> = adapters

    fun setOnItemClickListener(listener: KindAdapter.OnKindClickListener) {
        mOnItemClickListener = listener
    }

    override fun getItemCount(): Int = groups.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PagerViewHolder) {
            // A new LinearLayoutManager is created on each bind, which lays out each page as a
            // vertical list.
            holder.recyclerView.layoutManager = LinearLayoutManager(context)
            // The page's own child adapter is reused on every bind.
            val kindAdapter = adapters[position]
            holder.recyclerView.adapter = kindAdapter
            // 设置点击事件监听器
            if (this::mOnItemClickListener.isInitialized) {
                kindAdapter.setOnItemClickListener(mOnItemClickListener)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return PagerViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.layout_vp_kind, parent, false)
        )
    }
}
