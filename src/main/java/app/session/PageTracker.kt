package app.session

import android.content.Context
import com.umeng.analytics.MobclickAgent

object PageTracker {

    /**
     * Pair every onResume with an onPause on the same context.
     */
    fun onResume(context: Context) {
        MobclickAgent.onResume(context)
    }

    fun onPause(context: Context) {
        MobclickAgent.onPause(context)
    }
}
