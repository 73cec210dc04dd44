/*
 * Plain value types. Both details and the message inside it are nullable, so readers must handle
 * either being absent.
 */
package app.connection

/**
 * The error part of a socket result: its code, whether a retry is allowed and the server's text.
 */
data class ConnectionError(
    val code: String,
    val retry: Boolean,
    val details: ConnectionErrorDetails?
)

data class ConnectionErrorDetails(val message: String?)
