/*
 * Lets callers swap the coroutine dispatcher; implementations inherit Dispatchers.Default unless
 * they override it.
 */
package core.dispatch

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

interface DispatcherProvider {
    fun getDispatcher(): CoroutineDispatcher = Dispatchers.Default
}
