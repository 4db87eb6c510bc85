// View properties of layout fragment_main_first, looked up by id (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.fragment_main_first

import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.youth.banner.Banner
import com.seltalia.smartscan.R

/**
 * requireView() throws IllegalStateException while the fragment has no view, so read these only
 * between onViewCreated and onDestroyView.
 */
val Fragment.iv_main_vip: ImageView
    get() = requireView().findViewById(R.id.iv_main_vip)

val Fragment.iv_main_scancount: ImageView
    get() = requireView().findViewById(R.id.iv_main_scancount)

val Fragment.iv_main_scanall: ImageView
    get() = requireView().findViewById(R.id.iv_main_scanall)

val Fragment.ll_scan_card: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_card)

val Fragment.ll_scan_translate: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_translate)

val Fragment.ll_scan_file: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_file)

val Fragment.ll_scan_text: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_text)

val Fragment.ll_scan_excel: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_excel)

val Fragment.ll_scan_heart: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_heart)

val Fragment.ll_scan_topdf: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_topdf)

val Fragment.ll_scan_area: LinearLayout
    get() = requireView().findViewById(R.id.ll_scan_area)

/**
 * The Banner's type arguments are star-projected here, so setting a typed adapter needs a cast.
 */
val Fragment.banner: Banner<*, *>
    get() = requireView().findViewById(R.id.banner)
