// View properties of layout fragment_main_my, looked up by id (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.fragment_main_my

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.seltalia.smartscan.R

/**
 * requireView() throws while the fragment has no view. The same name as Activity tv_title
 * elsewhere, but with a Fragment receiver.
 */
val Fragment.tv_title: TextView
    get() = requireView().findViewById(R.id.tv_title)

val Fragment.ll_my_vip: LinearLayout
    get() = requireView().findViewById(R.id.ll_my_vip)

val Fragment.iv_my_back: ImageView
    get() = requireView().findViewById(R.id.iv_my_back)

val Fragment.iv_my_we: ImageView
    get() = requireView().findViewById(R.id.iv_my_we)

val Fragment.iv_my_order: ImageView
    get() = requireView().findViewById(R.id.iv_my_order)

val Fragment.iv_my_set: ImageView
    get() = requireView().findViewById(R.id.iv_my_set)

val Fragment.tv_my_status: TextView
    get() = requireView().findViewById(R.id.tv_my_status)
