/*
 * Bundles a dispatcher provider, an app coroutine scope holder and an optional MviExceptionHandler
 * into one value.
 */
package mvi

import core.dispatch.CoroutineScopeHolder
import core.dispatch.DispatcherProvider

data class MviCoroutineConfig(
    val dispatcherProvider: DispatcherProvider,
    val appCoroutineScope: CoroutineScopeHolder,
    val coroutineExceptionHandler: MviExceptionHandler?,
)
