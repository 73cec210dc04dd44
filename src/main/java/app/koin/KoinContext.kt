package app.koin

import org.koin.core.KoinApplication

/**
 * Holds one context shared by every caller. Setting or clearing it changes what every host reads.
 */
object KoinContext {
    private var currentContext: KoinApplication? = null

    /**
     * Returns the current context, if any
     */
    fun getCurrentContext(): KoinApplication? {
        return currentContext
    }

    /**
     * Checks whether a current context is set
     */
    fun hasCurrentContext(): Boolean {
        return currentContext != null
    }

    /**
     * Sets the current context
     */
    fun setCurrentContext(context: KoinApplication?) {
        currentContext = context
    }

    /**
     * Clears the current context
     */
    fun clearCurrentContext() {
        currentContext = null
    }
}
