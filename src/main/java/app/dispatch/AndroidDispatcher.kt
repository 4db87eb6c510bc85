package app.dispatch

import kotlinx.coroutines.MainCoroutineDispatcher

/**
 * Common base for main-thread dispatchers, so callers don't depend on the Handler-backed
 * implementation.
 */
abstract class AndroidDispatcher : MainCoroutineDispatcher()
