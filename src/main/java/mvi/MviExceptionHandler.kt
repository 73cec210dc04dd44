/*
 * Receives an exception with a reducer label and the coroutine context where it surfaced.
 */
package mvi

import kotlin.coroutines.CoroutineContext

interface MviExceptionHandler {
    fun handleError(
        reducer: String,
        coroutineContext: CoroutineContext,
        exception: Throwable
    )
}
