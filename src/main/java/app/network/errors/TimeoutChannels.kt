package app.network.errors

import io.ktor.client.request.HttpRequestData
import io.ktor.utils.io.ByteChannel
import java.net.SocketTimeoutException
import xk.j0_2

internal fun withSocketTimeoutMapping(request: HttpRequestData): ByteChannel = ByteChannel { cause ->
    cause?.let { e -> j0_2.a(e) }.takeIf { e -> e is SocketTimeoutException }?.let {
        io.ktor.client.features.SocketTimeoutException(request, cause)
    } ?: cause
}
