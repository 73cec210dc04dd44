/*
 * Tests NetManager.processVerification against a real SocketManager whose inputs and eventPayload
 * flows the tests set by hand. Each verdict runs on Dispatchers.IO with a 5 s timeout and passes
 * when its error is null.
 */
package verification.network

import app.result.ApiResult
import app.socket.SocketManager
import app.upload.status.ProcessingStatus
import app.verification.VerificationStepBuilder
import app.verification.parser.StatusCodeVerifier
import com.bravirex.sdk_components.common.models.clean.input.Input
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import model.FeatureType
import org.json.JSONObject
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.PlatformProvider
import prefetch.PrefetchDataHolder

@RunWith(RobolectricTestRunner::class)
class NetManagerTest {

    @Test
    fun anInputsUpdateWithoutTheInputIsPassedOverUntilOneHasIt() = runBlocking {
        val socket = socket()
        val verdict = selfieVerdict(socket)
        socket.inputs.value = listOf(Input(FeatureType.DOCUMENT.id, ProcessingStatus.SUCCESS))
        // Gives the listener time to see and pass over the document-only update. Without it, the
        // state flow could replace that value before it was ever collected.
        Thread.sleep(200)
        socket.inputs.value = listOf(Input(FeatureType.SELFIE.id, ProcessingStatus.SUCCESS))

        assertNull(verdict.await().error)
    }

    @Test
    fun anAnswerThatComesBeforeTheListenerStartsIsStillTheResult() = runBlocking {
        val socket = socket()
        val verdict = async(Dispatchers.IO) {
            NetManager(socket).processVerification(FeatureType.SELFIE, StatusCodeVerifier(), timeout = 5_000) {
                // The server answers on the socket before the request's own response is back
                socket.eventPayload.value = JSONObject().put("data", JSONObject().put("inputId", FeatureType.SELFIE.id))
                ApiResult.Success(Unit)
            }
        }

        assertNull(verdict.await().error)
    }

    @Test
    fun cancellingTheCallerStopsListeningToTheSocket() = runBlocking<Unit> {
        val socket = socket()
        val verdict = selfieVerdict(socket)
        verdict.cancelAndJoin()

        // Both subscription counts reaching zero shows that the collectors were removed;
        // withTimeout fails the test if either is still above zero after 2 s.
        withTimeout(2_000) {
            socket.inputs.subscriptionCount.first { it == 0 }
            socket.eventPayload.subscriptionCount.first { it == 0 }
        }
    }

    /**
     * Each test gets a fresh holder and socket manager, so no flow values carry over between
     * tests.
     */
    private fun socket() = PrefetchDataHolder().let { SocketManager(it, VerificationStepBuilder(PlatformProvider(it)), Json) }

    /** A selfie verdict awaited on [socket], once NetManager listens to its inputs. */
    private suspend fun CoroutineScope.selfieVerdict(socket: SocketManager) = async(Dispatchers.IO) {
        // The async starts at once on IO. The trailing also then waits until inputs has a
        // collector, so values the test sets afterwards are not set before NetManager listens.
        NetManager(socket).processVerification(FeatureType.SELFIE, StatusCodeVerifier(), timeout = 5_000) {
            ApiResult.Success(Unit)
        }
    }.also { socket.inputs.subscriptionCount.first { it > 0 } }
}
