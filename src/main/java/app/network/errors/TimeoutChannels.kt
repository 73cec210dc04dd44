/*
 * Builds a byte channel whose close cause is rewritten: a socket timeout at the root becomes a
 * Ktor timeout that carries the request, and any other cause passes through unchanged.
 */
package app.network.errors

import io.ktor.client.request.HttpRequestData
import io.ktor.utils.io.ByteChannel
import java.net.SocketTimeoutException
import io.ktor.util.InternalAPI
import io.ktor.util.rootCause

@OptIn(InternalAPI::class)
internal fun withSocketTimeoutMapping(request: HttpRequestData): ByteChannel = ByteChannel { cause ->
    cause?.let { e -> e.rootCause }.takeIf { e -> e is SocketTimeoutException }?.let {
        io.ktor.client.features.SocketTimeoutException(request, cause)
    } ?: cause
}
