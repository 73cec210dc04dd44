/*
 * Uses the interface default, so coroutines run on Dispatchers.Default.
 */
package core.dispatch

class DefaultDispatcherProvider : DispatcherProvider
