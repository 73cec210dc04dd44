/*
 * Checks ValdeNorVm's local address validation. A fake repository records every submitEmail call,
 * the prefetched data supplies the verification id, and Unconfined dispatchers run the view
 * model's coroutines inline, so its state is final when validateAndSubmit returns.
 */
package valdenor

import app.common.DispatcherProvider
import app.emailverification.domain.EmailVerificationRepository
import com.bravirex.sdk_components.common.models.clean.prefetch.Merchant
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import model.ApiResult
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefetch.PrefetchDataHolder

/** The email entry's address check: a malformed address is refused before any server call. */
@RunWith(RobolectricTestRunner::class)
class ValdeNorVmTest {
    private val submitted = mutableListOf<Pair<String, String>>()

    private val repository = object : EmailVerificationRepository {
        override suspend fun submitEmail(verificationId: String, labelState: String): ApiResult<String> {
            // Records both arguments of each call, in order; the test expects the second one to be
            // the address.
            submitted += verificationId to labelState
            return ApiResult<String>().copy(data = labelState)
        }
        // The other calls fail the test if the view model makes them.
        override suspend fun verifyEmail(email: String, code: String, verificationId: String) = error("not called")
        override suspend fun resendCode(verificationId: String, email: String) = error("not called")
        override suspend fun skip(verificationId: String) = error("not called")
    }

    private val vm = ValdeNorVm(
        repository,
        PrefetchDataHolder().apply {
            prefetchedData = PrefetchedData("client", "token", "verification-1", "identity-1", null, null, Merchant("m", "Shop"))
        },
        object : DispatcherProvider {
            // Unconfined runs on the calling thread until the first suspension, and the fake never
            // suspends.
            override val main: CoroutineDispatcher = Dispatchers.Unconfined
            override val io: CoroutineDispatcher = Dispatchers.Unconfined
        }
    )

    @Test
    fun aMalformedAddressIsRefusedLocallyAndAWellFormedOneIsSubmitted() {
        // The cases are: empty, no domain, no @, a domain without a dot, and a space in the local
        // part.
        for (address in listOf("", "user@", "user.example.com", "user@example", "us er@example.com")) {
            vm.validateAndSubmit(address)
            // The address is the assertion message, so it names the case that failed.
            assertEquals(address, ValdeNorVm.ValdeNorState.InvalidEmailState, vm.getState().value)
        }
        assertEquals(emptyList<Pair<String, String>>(), submitted)

        vm.validateAndSubmit("user@example.com")
        assertEquals(listOf("verification-1" to "user@example.com"), submitted)
        assertEquals(ValdeNorVm.ValdeNorState.Success("user@example.com"), vm.getState().value)
    }
}
