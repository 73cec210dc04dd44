/*
 * Keeps one value and a handled flag. The first getContentIfNotHandled call returns the value and
 * sets the flag, which nothing resets.
 */
package event

/**
 * A value that is handed out once: the first reader gets it, later readers get null.
 */
class Event<out T>(private val content: T) {
    private var handled = false

    fun getContentIfNotHandled(): T? = if (handled) null else content.also { handled = true }

    /** The value whether or not it was handled; reading it does not mark it handled. */
    fun peekContent(): T = content
}
