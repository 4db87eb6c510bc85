/*
 * Shows membership plans in a RecyclerView, one row per plan, with a title, an optional top label,
 * the current price and a struck-through old price. One row is styled as selected.
 * selectedPosition starts at the first plan with activityType 1, or at 0 when no plan matches.
 * Tapping a row calls the registered listener and then redraws every row, so any change the
 * listener makes to selectedPosition shows at once. The context used for colors is captured in
 * onCreateViewHolder, and setItemClickListener must be called before any tap.
 */
package app.adapter

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.seltalia.smartscan.R
import com.seltalia.smartscan.mvp.model.VipBean

class VipAdapter(private val vipList: List<VipBean.ListBean>) :
    RecyclerView.Adapter<VipAdapter.VipViewHolder>() {
    lateinit var mOnItemClickListener: OnItemClickListener
    lateinit var context: Context
    /**
     * The field is public so callers can move the highlight. It is only compared with row
     * positions, so a value outside the list range highlights no row.
     */
    var selectedPosition = 0

    init {
        // Preselect the first item whose activityType is 1
        for (i in vipList.indices) {
            if (vipList[i].activityType == 1) {
                selectedPosition = i
                break
            }
        }
    }

    inner class VipViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootLayout: LinearLayout = view.findViewById(R.id.rlVipItemRoot)
        val curMoneyView: TextView = view.findViewById(R.id.tvVipItemCurMoney)
        val moneyView: TextView = view.findViewById(R.id.tvVipItemMoney)
        val titleView: TextView = view.findViewById(R.id.tvVipItemTitle)
        val labelView: TextView = view.findViewById(R.id.tvVipItemLable)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setItemClickListener(onItemClickListener: OnItemClickListener) {
        this.mOnItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VipViewHolder {
        context = parent.context
        val view = LayoutInflater.from(context).inflate(R.layout.item_rv_vip, parent, false)
        return VipViewHolder(view)
    }

    override fun onBindViewHolder(holder: VipViewHolder, position: Int) {
        holder.titleView.text = vipList[position].title
        // INVISIBLE rather than GONE keeps the label's space, so rows with and without a label
        // line up.
        if (TextUtils.isEmpty(vipList[position].topTitle)) {
            holder.labelView.visibility = View.INVISIBLE
        } else {
            holder.labelView.text = vipList[position].topTitle
            holder.labelView.visibility = View.VISIBLE
        }
        // A price of exactly 0.0 shows a fixed label. Any other price is appended as a Double, so
        // 19.9 becomes "￥19.9".
        if (vipList[position].price == 0.0) {
            holder.curMoneyView.text = "免费试用"
        } else {
            holder.curMoneyView.text = "￥" + vipList[position].price
        }
        if (vipList[position].oldPrice > 0) {
            holder.moneyView.visibility = View.VISIBLE
            // Assigning flags replaces all of the paint's existing flags, leaving only
            // strike-through. The old price is shown only when it is positive.
            holder.moneyView.paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
            holder.moneyView.text = "原价：${vipList[position].oldPrice}"
        } else {
            holder.moneyView.visibility = View.INVISIBLE
        }
        holder.rootLayout.setOnClickListener {
            mOnItemClickListener.onItemClick(position)
            notifyDataSetChanged()
        }
        // Both branches set the background and both text colors, so a recycled holder never keeps
        // the selected styling of another row.
        if (selectedPosition == position) {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter)
            holder.titleView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_7A5546
                )
            )
            holder.curMoneyView.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_7A4436
                )
            )
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.shape_vip_adapter_none)
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.color_656567))
            holder.curMoneyView.setTextColor(ContextCompat.getColor(context, R.color.black))
        }
        holder.itemView.tag = position
    }

    override fun getItemCount(): Int {
        return vipList.size
    }
}
