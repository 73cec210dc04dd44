/*
 * Holds a CoroutineScope; the provider constructor pairs a new SupervisorJob with its dispatcher,
 * so one failed child cancels no siblings.
 */
package core.dispatch

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

class CoroutineScopeHolder(override val coroutineContext: CoroutineContext) : CoroutineScope {

    constructor(dispatcherProvider: DispatcherProvider) : this(
        SupervisorJob() + dispatcherProvider.getDispatcher()
    )

}
