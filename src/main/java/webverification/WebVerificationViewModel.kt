/*
 * Drives a web step's screen state. start arms a 30-second timer, and each bridge callback moves
 * the state on and cancels that timer. url builds the page address from the prefetched configs and
 * the server URL. The screen observes stateFlow, and calling start again resets the state to
 * Loading and re-arms the timer.
 */
package webverification

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import io.ktor.http.URLBuilder
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import platform.PlatformProvider
import prefetch.PrefetchDataHolder

/**
 * The web step of the given type (its input id): the page is its web container config's path on
 * the verification server, and the page's bridge messages become screen states.
 */
class WebVerificationViewModel(
    private val verificationType: String,
    private val prefetchDataHolder: PrefetchDataHolder,
    private val platformProvider: PlatformProvider,
) : ViewModel() {

    private val state = MutableStateFlow<State>(State.Loading)
    private var timeoutJob: Job? = null

    fun stateFlow(): Flow<State> = state

    /**
     * The page loads afresh: Loading until the page's handshake, Timeout if none comes in time.
     */
    fun start() {
        state.value = State.Loading
        // Cancels the timer from an earlier start, so only the newest load can time out.
        timeoutJob?.cancel()
        timeoutJob = viewModelScope.launch {
            delay(LOAD_TIMEOUT_MILLIS)
            // Leaves alone any state a callback already set; only a load still waiting turns into
            // Timeout.
            if (state.value == State.Loading) state.value = State.Timeout
        }
    }

    fun url(): String {
        // first throws NoSuchElementException when no config has this input id.
        val path = prefetchDataHolder.webContainerConfigs.first { it.inputId == verificationType }.retrieveUri
        // encodedPath replaces the server URL's path with the config's path as given, without
        // re-encoding it; scheme, host and port stay.
        return URLBuilder(platformProvider.url).apply { encodedPath = path }.buildString()
    }

    private fun moveTo(newState: State) {
        timeoutJob?.cancel()
        state.value = newState
    }

    /** What the page's messages do; AndroidBridge calls it from the page's script. */
    inner class WebCallback {
        fun onHandshake() = moveTo(State.Ready)
        fun onClose() = moveTo(State.Close)
        fun onInterrupt() = moveTo(State.Completed)
        fun onError() = moveTo(State.Error)
        fun onSkip() = moveTo(State.Next)
    }

    sealed class State {
        object Loading : State()
        object Ready : State()
        object Next : State()
        object Completed : State()
        object Timeout : State()
        object Close : State()
        object Error : State()
    }

    private companion object {
        const val LOAD_TIMEOUT_MILLIS = 30_000L
    }
}
