package app.dispatch

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

/**
 * Coroutine dispatcher that runs blocks by posting them to one Handler, with an immediate variant
 * that skips posting on the handler's own thread.
 */
class HandlerDispatcher private constructor(
    private val handler: Handler,
    private val name: String?,
    private val isImmediate: Boolean
) : AndroidDispatcher() {

    public constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    /**
     * The immediate instance refers to itself, so asking for immediate on it never creates a third
     * dispatcher.
     */
    @Volatile
    private var _immediate: HandlerDispatcher? = if (isImmediate) this else null

    override val immediate: HandlerDispatcher =
        _immediate ?: HandlerDispatcher(handler, name, true).also { _immediate = it }

    // An immediate dispatcher only posts when called from a thread other than the handler's looper thread
    override fun isDispatchNeeded(context: CoroutineContext): Boolean {
        return !isImmediate || Looper.myLooper() != handler.looper
    }

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    /**
     * Plain and immediate dispatchers over the same handler are unequal. The hash ignores the
     * flag, so both share one bucket.
     */
    override fun equals(other: Any?): Boolean = other is HandlerDispatcher && other.handler == handler && other.isImmediate == isImmediate

    override fun hashCode(): Int = System.identityHashCode(handler)

    @OptIn(InternalCoroutinesApi::class)
    override fun toString(): String =
        toStringInternalImpl() ?: (name ?: handler.toString()).let {
            if (isImmediate) "$it.immediate" else it
        }
}
