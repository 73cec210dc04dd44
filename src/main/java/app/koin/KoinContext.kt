package app.koin

/**
 * Holds one context shared by every caller. Setting or clearing it changes what every host reads.
 */
object KoinContext {
    private var currentContext: lr.b_2? = null

    /**
     * Returns the current context, if any
     */
    fun getCurrentContext(): lr.b_2? {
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
    fun setCurrentContext(context: lr.b_2?) {
        currentContext = context
    }

    /**
     * Clears the current context
     */
    fun clearCurrentContext() {
        currentContext = null
    }
}
