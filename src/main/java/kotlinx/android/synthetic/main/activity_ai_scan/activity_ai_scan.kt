// View properties of layout activity_ai_scan, looked up by id (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.activity_ai_scan

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.seltalia.smartscan.R

/**
 * Looked up on every read, nothing cached. tv_title and iv_left_icon exist in other layouts'
 * packages too, so import from this layout's package only.
 */
val Activity.tv_title: TextView
    get() = findViewById(R.id.tv_title)

val Activity.iv_left_icon: ImageView
    get() = findViewById(R.id.iv_left_icon)

val Activity.iv_img: ImageView
    get() = findViewById(R.id.iv_img)

val Activity.tv_jump_web: TextView
    get() = findViewById(R.id.tv_jump_web)

val Activity.tv_title1: TextView
    get() = findViewById(R.id.tv_title1)

val Activity.appbar_layout: AppBarLayout
    get() = findViewById(R.id.appbar_layout)

/**
 * The id must belong to the layout this screen has set as its content.
 */
val Activity.tv_info: TextView
    get() = findViewById(R.id.tv_info)

val Activity.recy_shop: RecyclerView
    get() = findViewById(R.id.recy_shop)

val Activity.rl_shop: View
    get() = findViewById(R.id.rl_shop)
