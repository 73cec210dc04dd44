/*
 * Runs the prefetch step of a verification flow. On creation it either marks the step Skipped,
 * when saved state already has the ARG_DATA_PREFETCH key, or asks the repository for an auth token
 * on a dedicated single-thread dispatcher. A Ready result fills the shared PrefetchDataHolder and
 * verification-id holder, starts a signals upload, then connects the socket and copies its events
 * into the holder. Observers follow progress through getFlowState, which reaches Pending once the
 * room is joined.
 */
package prefetch

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import app.countries.VerificationIdHolder
import app.koin.KoinComponentHost
import locale.LocaleManager
import storage.StorageAggregate
import app.socket.SocketManager
import app.verification3.VerificationEvent

import com.bravirex.sdk_components.common.models.api.request.signals.SignalsDataBody
import com.bravirex.sdk_components.common.models.clean.MetadataProxy
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep

import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

import prefetch.data.repo.DataPrefetchRepo
import prefetch2.PrefetchState

internal class DataPrefetchViewModel(
    private val savedState: SavedStateHandle,
    private val socketManager: SocketManager,
    private val dataPrefetchRepo: DataPrefetchRepo,
    private val biometricRuntimeRepo: VerificationIdHolder,
    private val prefetchDataSaveStateHandler: PrefetchDataSaveStateHandler,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val signalsManager: StorageAggregate,
    private val drawablePrefetchUtil: DrawablePrefetchUtil,
) : ViewModel(),
    KoinComponentHost {
    /**
     * The request coroutine runs on this one thread; onCleared closes it.
     */
    private val requestDispatcher = newSingleThreadContext("RequestHandler")
    private val metadata by lazy { savedState.get<MetadataProxy>("ARG_METADATA") }
    private val clientId by lazy { savedState.get<String>("ARG_CLIENT_ID") }
    private val flowId by lazy { savedState.get<String>("ARG_FLOW_ID") }
    val config by lazy { metadata?.config }

    init {
        // Reading config forces the lazy metadata lookup, so ARG_METADATA is read during
        // construction.
        prefetchDataHolder.config = config
        config?.language?.let { LocaleManager.applyLanguage(it.id) }
    }

    private val flowState = MutableStateFlow<PrefetchState>(PrefetchState.Unset)

    fun getFlowState(): StateFlow<PrefetchState> = flowState

    /**
     * Must stay below the flowState declaration, because initializers run in source order and this
     * block writes flowState.
     */
    init {
        if (savedState.contains("ARG_DATA_PREFETCH")) {
            flowState.value = PrefetchState.Skipped
        } else {
            loadFlowData()
        }
    }

    fun loadFlowData() {
        viewModelScope.launch(context = requestDispatcher) {
            // A repeated call first drops the state back to Unset while the new request runs.
            if (flowState.value !is PrefetchState.Unset) {
                flowState.value = PrefetchState.Unset
            }

            val state =
                dataPrefetchRepo.createAuthTokenIfNeeded(
                    clientId,
                    flowId,
                    metadata,
                    config,
                )

            flowState.value = state

            // Only Ready goes on; any other result stays published and nothing connects.
            if (state is PrefetchState.Ready) {
                biometricRuntimeRepo.verificationId = state.voiceDataText
                prefetchDataHolder.prefetchedData = state.prefetchedData

                // Launched as a child so the upload does not hold up connectAndCollect below.
                launch {
                    // Signals are sent even if the surrounding scope gets cancelled.
                    withContext(context = NonCancellable) {
                        dataPrefetchRepo.sendSignalsData(
                            buildSignalsData(prefetchDataHolder.verificationId),
                        )
                    }
                }

                // StateFlow keeps only the latest value, so collectors may never see Ready at all.
                flowState.value = PrefetchState.Skipped

                connectAndCollect()
            }
        }
    }

    /**
     * Pairs the id with whatever signals StorageAggregate gathers at call time.
     */
    private fun buildSignalsData(verificationId: String): SignalsDataBody {
        return SignalsDataBody(verificationId, signalsManager.collectSignals())
    }

    /**
     * Each prefetchImage call is awaited before the next, so icons load one after another.
     */
    private suspend fun fetchAndHoldWebContainerImages() {
        prefetchDataHolder.verificationFlow
            .verificationSteps
            .filterIsInstance<WebVerificationStep>()
            .forEach {
                drawablePrefetchUtil.prefetchImage(it.iconURI)
            }
    }

    private suspend fun connectAndCollect() {
        // The holder is saved before connecting, and restore receives it again once the room is
        // joined, after the event's fields have been written.
        prefetchDataSaveStateHandler.save(prefetchDataHolder, savedState)

        socketManager.connect()

        socketManager.state.collect {
            when (it) {
                is VerificationEvent.RoomJoinedEvent -> {
                    prefetchDataHolder.verificationFlow = it.verificationFlow
                    prefetchDataHolder.inputs = it.inputs
                    prefetchDataHolder.webContainerConfigs = it.webContainerConfigs
                    // Runs inside the collector, so further socket events are not handled until
                    // every icon is fetched.
                    fetchAndHoldWebContainerImages()

                    // A null sdkConfig leaves any earlier value in place.
                    it.sdkConfig?.let { config ->
                        prefetchDataHolder.sdkConfig = config
                    }

                    prefetchDataSaveStateHandler.restore(prefetchDataHolder, savedState)

                    // After Pending, onCleared leaves the socket and holder untouched.
                    flowState.value = PrefetchState.Pending
                }

                is VerificationEvent.CountriesLoadedEvent -> {
                    prefetchDataHolder.countries = it.countries
                }

                else -> {}
            }
        }
    }

    override fun onCleared() {
        if (flowState.value !is PrefetchState.Pending) {
            socketManager.disconnect()

            prefetchDataHolder.clear()
        }
        // Closed in every case, even when the socket is kept open.
        requestDispatcher.close()

        super.onCleared()
    }
}
