// A stand-in for the app's splash-ad wrapper over the ByteDance GroMore SDK, not that wrapper: no
// ad network is reached and no ad is shown, so the splash screen's own timeout moves on.
package ads

import android.widget.FrameLayout
import listeners.SplashAdListener

object AdManager {

    /** True while an ad covers the screen; never, as no ad is shown. */
    var isAdShowing: Boolean = false
        private set

    /** Would load a splash ad into [container]; no ad is filled, so [listener] is not called. */
    fun show(container: FrameLayout?, listener: SplashAdListener) {
        isAdShowing = false
    }
}
