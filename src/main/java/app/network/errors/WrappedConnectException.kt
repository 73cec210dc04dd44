package app.network.errors

import java.net.ConnectException

/**
 * Default [ConnectException] doesn't hold any cause, we
 * use this in case we want to include it
 */
class WrappedConnectException(message: String, override val cause: Throwable?) :
    ConnectException(message)
