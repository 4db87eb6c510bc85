// View properties of layout activity_settings, looked up by id (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.activity_settings

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.seltalia.smartscan.R

/**
 * Looked up on every read, nothing cached. tv_title and iv_left_icon repeat in other layouts'
 * packages; import from this layout's package only.
 */
val Activity.tv_title: TextView
    get() = findViewById(R.id.tv_title)

val Activity.iv_left_icon: ImageView
    get() = findViewById(R.id.iv_left_icon)

val Activity.btn_switch: Button
    get() = findViewById(R.id.btn_switch)

/**
 * The item_ rows are typed as plain View, so code using them can rely on View members only.
 */
val Activity.item_phone: View
    get() = findViewById(R.id.item_phone)

val Activity.item_wechat: View
    get() = findViewById(R.id.item_wechat)

val Activity.item_invitedCode: View
    get() = findViewById(R.id.item_invitedCode)

val Activity.item_cleanCache: View
    get() = findViewById(R.id.item_cleanCache)

val Activity.item_userAgree: View
    get() = findViewById(R.id.item_userAgree)

val Activity.item_privacyAgree: View
    get() = findViewById(R.id.item_privacyAgree)

val Activity.item_aboutUs: View
    get() = findViewById(R.id.item_aboutUs)

val Activity.item_cancel: View
    get() = findViewById(R.id.item_cancel)
