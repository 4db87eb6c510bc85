package app.dispatch

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import java.lang.reflect.Constructor

/**
 * Builds the main-thread dispatcher on a Handler that uses asynchronous messages where the
 * platform allows.
 */
object MainHandlers {

    @Volatile
    private var choreographer: Choreographer? = null

    /**
     * Async messages are not held back by sync barriers. With async false, or below Jelly Bean,
     * this returns an ordinary Handler.
     */
    fun Looper.asHandler(async: Boolean): Handler {
        if (async && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Reflection keeps the call compiling whatever the compile SDK is.
                return Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, this) as Handler
            }

            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java,
                    Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType
                )
            } catch (e: NoSuchMethodException) {
                // Hidden constructor absent. Fall back to non-async constructor.
                return Handler(this)
            }
            return constructor.newInstance(this, null, true)
        }
        return Handler(this)
    }

    /**
     * Null when any step fails, including reflection errors, so callers must handle no dispatcher.
     */
    val MAIN_DISPATCHER: AndroidDispatcher? = try {
        HandlerDispatcher(Looper.getMainLooper().asHandler(async = true))
    } catch (e: Throwable) {
        null
    }
}
