package app.network.errors

import io.ktor.client.request.HttpRequestData
import io.ktor.utils.io.ByteReadChannel
import io.ktor.utils.io.copyAndClose
import io.ktor.utils.io.writer
import kotlinx.coroutines.CoroutineScope
import io.ktor.util.PlatformUtils

// Copies the engine's body into a channel that reports socket timeouts together with the request
internal fun CoroutineScope.mapEngineExceptions(input: ByteReadChannel, request: HttpRequestData): ByteReadChannel =
    if (PlatformUtils.IS_NATIVE) input else withSocketTimeoutMapping(request).also { replacementChannel ->
        writer(channel = replacementChannel) {
            // A failure while copying cancels the engine's input with the same cause instead of
            // escaping the writer.
            try {
                input.copyAndClose(replacementChannel)
            } catch (cause: Throwable) {
                input.cancel(cause)
            }
        }
    }
