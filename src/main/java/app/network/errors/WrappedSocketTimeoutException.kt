package app.network.errors

import java.net.SocketTimeoutException

/**
 * Default [SocketTimeoutException] doesn't hold any cause, we
 * use this in case we want to include it
 */
class WrappedSocketTimeoutException(message: String, override val cause: Throwable?) :
    SocketTimeoutException(message)
