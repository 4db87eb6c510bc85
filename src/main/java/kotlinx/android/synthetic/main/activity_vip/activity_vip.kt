// View properties of layout activity_vip, looked up by id (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.activity_vip

import android.app.Activity
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltalia.smartscan.R

/**
 * Looked up on every read, nothing cached. tv_title and iv_left_icon repeat in other layouts'
 * packages; import only from this layout's package.
 */
val Activity.tv_title: TextView
    get() = findViewById(R.id.tv_title)

val Activity.iv_left_icon: ImageView
    get() = findViewById(R.id.iv_left_icon)

val Activity.cbVipAgreement: CheckBox
    get() = findViewById(R.id.cbVipAgreement)

/**
 * The shimmer views are typed as plain View, so anything beyond View needs a cast.
 */
val Activity.shimmer_text: View
    get() = findViewById(R.id.shimmer_text)

val Activity.shimmer_bottom: View
    get() = findViewById(R.id.shimmer_bottom)

val Activity.tvVipPay: TextView
    get() = findViewById(R.id.tvVipPay)

val Activity.tvVipBottom: TextView
    get() = findViewById(R.id.tvVipBottom)

val Activity.tvVipAgreement: TextView
    get() = findViewById(R.id.tvVipAgreement)

/**
 * Pay-method rows and their icons have separate ids, so a click target and its mark are two
 * lookups.
 */
val Activity.ll_vip_alipay: LinearLayout
    get() = findViewById(R.id.ll_vip_alipay)

val Activity.ll_vip_wx: LinearLayout
    get() = findViewById(R.id.ll_vip_wx)

val Activity.iv_vip_alipay: ImageView
    get() = findViewById(R.id.iv_vip_alipay)

val Activity.iv_vip_wx: ImageView
    get() = findViewById(R.id.iv_vip_wx)

val Activity.rvVip: RecyclerView
    get() = findViewById(R.id.rvVip)

val Activity.tv_vip_hint: TextView
    get() = findViewById(R.id.tv_vip_hint)
