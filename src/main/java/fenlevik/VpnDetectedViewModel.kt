/*
 * Backs the screen shown when the connection-data check reports a VPN. The screen starts in a
 * Loaded state that carries a VPN-detected error built from the prefetched inputs. tryAgain
 * switches to Loading and reruns the connection-data verification through NetManager in
 * viewModelScope. It then publishes a new Loaded state from the result. Observers read the state
 * through getState as a read-only StateFlow.
 */
package fenlevik

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravirex.sdk_components.common.models.clean.verification.ErrorDetails
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import connection.ConnectionApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import prefetch.PrefetchDataHolder
import requests.ConnectionDataVerifier
import requests.restrictionDetails
import model.FeatureType
import app.verification3.VerificationError as VerificationErrorType
import verification.network.NetManager

internal class VpnDetectedViewModel(
    private val netManager: NetManager,
    private val connectionApi: ConnectionApi,
    private val prefetchDataHolder: PrefetchDataHolder
) : ViewModel() {

    /**
     * This is evaluated once, at construction. If no connection-data input exists, or its error is
     * null, the flag passed to restrictionDetails is false.
     */
    private val verificationError = VerificationError(
        type = VerificationErrorType.CONNECTION_DATA_VPM_DETECTED,
        // The connection-data input's own error says whether the server allows a retry.
        details = restrictionDetails(
            prefetchDataHolder.inputs.firstOrNull { it.id == FeatureType.CONNECTION_DATA.id }?.error?.isOptional == true
        )
    )

    private val state: MutableStateFlow<State>

    fun getState(): StateFlow<State> = state

    init {
        // Property initializers and init blocks run in declaration order, so verificationError is
        // already built here and the first state carries it.
        state = MutableStateFlow(State.Loaded(verificationError))
    }

    fun tryAgain() {
        // Loading is set synchronously, before the coroutine starts, so observers see it at once.
        state.value = State.Loading
        viewModelScope.launch {
            val apiResult = netManager.processVerification(
                verificationType = FeatureType.CONNECTION_DATA,
                mapper = ConnectionDataVerifier(),
                request = {
                    connectionApi.fetchConnectionData(prefetchDataHolder.verificationId)
                }
            )
            // An error of type OTHER becomes null, so the screen shows Loaded with no error. Any
            // other error, including a repeated VPN detection, stays on screen.
            State.Loaded(
                apiResult.error.takeUnless { it?.type == VerificationErrorType.OTHER }
            ).also { state.value = it }
        }
    }

    sealed class State {
        object Loading : State()
        data class Loaded(val error: VerificationError?) : State()
    }
}
