// View properties of layout activity_web, looked up by id (what the Kotlin Android Extensions plugin generated).
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.seltalia.library.widgets.BrowserLayout
import com.seltalia.smartscan.R

/**
 * Looked up on every read, nothing cached; the id must belong to the layout this screen has set.
 */
val Activity.pb_web: ProgressBar
    get() = findViewById(R.id.pb_web)

val Activity.tv_activity_title: TextView
    get() = findViewById(R.id.tv_activity_title)

val Activity.browser_layout: BrowserLayout
    get() = findViewById(R.id.browser_layout)

val Activity.tv_activity_back: TextView
    get() = findViewById(R.id.tv_activity_back)

val Activity.iv_activity_quit: ImageView
    get() = findViewById(R.id.iv_activity_quit)
