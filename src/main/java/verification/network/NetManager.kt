package verification.network

import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import app.verification3.VerificationError as ErrorType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext
import app.mapping.JsonInputMapper
import app.mapping.mapErrorType
import model.ApiResult
import model.FeatureType
import org.json.JSONObject
import app.result.ApiResult as NetworkResult
import app.socket.SocketManager
import app.upload.status.ProcessingStatus

/**
 * A manager class to handle network operations for various verification processes.
 * This class processes different types of verification steps using provided mapping logic and socket communication.
 *
 * @property socketManager The socket manager responsible for handling socket connections.
 */
class NetManager(private val socketManager: SocketManager) {

    companion object;

    /**
     * Processes verification data using specified parameters and request operation.
     *
     * @param T The type of the data contained in the API result.
     * @param verificationType The type of feature for which verification is to be processed.
     * @param mapper The object responsible for mapping socket events and inputs to results.
     * @param group Optional group identifier used to match the input.
     * @param isSkipStep Whether the step is skipped; selects which id field of socket events is matched.
     * @param timeout The amount of time to wait before timing out the operation.
     * @param request The suspend operation to perform the actual network call.
     * @return The first ApiResult produced, containing the processed data or an error.
     */
    suspend fun <T> processVerification(
        verificationType: FeatureType,
        mapper: JsonInputMapper<T>,
        group: Int? = null,
        isSkipStep: Boolean = false,
        timeout: Long = 40_000L,
        request: suspend () -> NetworkResult<*>,
    ): ApiResult<T> {
        // The three launches below are children of this job rather than of coroutineScope, so
        // coroutineScope returns once they start, and cancelling this job stops all of them. It is
        // a child of the caller's job, so cancelling the caller stops them too.
        val job = SupervisorJob(coroutineContext[Job])
        // Rendezvous channel: each send suspends until the single receive below takes it, so only
        // the first result is used.
        val channel = Channel<ApiResult<T>>()
        // The payload held before the request: an answer that comes before the listener starts is kept
        val payloadBefore = socketManager.eventPayload.value

        coroutineScope {
            // job to handle a timeout
            launch(Dispatchers.IO + job) {
                // If nothing else has been sent within the timeout (40 s by default), an OTHER
                // error becomes the result.
                delay(timeout)
                if (!channel.isClosedForSend) {
                    channel.send(ApiResult(error = VerificationError(ErrorType.OTHER)))
                }
            }

            // job to forward matching socket events
            launch(Dispatchers.IO + job) {
                // The payload held before the request is dropped, and only events whose resolved id
                // equals the feature id are forwarded.
                socketManager.eventPayload
                    .dropWhile { it === payloadBefore }
                    .filterNotNull()
                    .conflate()
                    .filter { it.resolveId(isSkipStep) == verificationType.id }
                    .collect {
                        if (!channel.isClosedForSend) {
                            channel.send(mapper.parseJson(it))
                        }
                    }
            }

            // job to handle network request and subsequent input updates
            launch(Dispatchers.IO + job) {
                // The request runs alongside the socket listener, so an event that arrives before
                // the response can still win.
                when (val response = request()) {
                    is NetworkResult.Success<*> -> {
                        socketManager.inputs
                            .drop(1)
                            .conflate()
                            .map { inputs ->
                                inputs?.find {
                                    // Group must match exactly; a null group only matches inputs
                                    // whose group is null.
                                    it.id == verificationType.id && group == it.group
                                }
                            }
                            .conflate()
                            // An update without this input says nothing about it, so it is not a result
                            .filterNotNull()
                            .filter { it.status?.code != ProcessingStatus.IN_PROGRESS.code }
                            .collect {
                                if (!channel.isClosedForSend) {
                                    channel.send(mapper.parseInput(it))
                                }
                            }
                    }

                    is NetworkResult.Error -> {
                        if (!channel.isClosedForSend) {
                            // Send an error result
                            channel.send(ApiResult(error = VerificationError(response.requestErrorType.mapErrorType())))
                        }
                    }
                }
            }
        }

        // wait for the first result
        return channel.receiveAsFlow().first().apply {
            // Closing and cancelling stop the other senders and collectors once the first result,
            // whether success, error or timeout, has been received.
            channel.close()
            job.cancel()
        }
    }

    /**
     * Skip steps match the top-level "id"; other steps match "data.inputId", and a missing "data"
     * yields null.
     */
    private fun JSONObject.resolveId(isSkipStep: Boolean): String? {
        return if (isSkipStep) {
            this.optString("id")
        } else {
            this.optJSONObject("data")?.optString("inputId")
        }
    }
}
