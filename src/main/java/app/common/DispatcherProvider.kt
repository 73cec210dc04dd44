/*
 * Exposes a main and an IO coroutine dispatcher for implementations such as
 * DefaultDispatcherProvider to supply.
 */
package app.common

import kotlinx.coroutines.CoroutineDispatcher

interface DispatcherProvider {
    val main: CoroutineDispatcher
    val io: CoroutineDispatcher
}
