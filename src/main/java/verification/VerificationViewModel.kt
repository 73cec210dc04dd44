/*
 * Runs one verification session: on creation it saves the prefetched data into the saved state,
 * forwards analytics events to the socket, installs the crash handler and connects the socket if
 * it is not already connected. Two coroutines in viewModelScope then watch the socket and keep
 * inputsFlow current, either swapping in the connection-data input from each result or replacing
 * the whole list when a room is joined. onCleared undoes the setup and clears the holder.
 */
package verification

import analytics.AnalyticsRegistry
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.input.InputError
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow
import com.bravirex.sdk_components.crash_reporter.reporter.CrashReporter
import app.koin.KoinComponentHost
import app.verification3.VerificationEvent
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import org.koin.core.component.inject
import prefetch.PrefetchDataHolder
import prefetch.PrefetchDataSaveStateHandler
import app.socket.SocketManager
import app.upload.status.ProcessingStatus

internal class VerificationViewModel(
   private val analytics: AnalyticsRegistry,
   private val savedState: SavedStateHandle,
   private val prefetchSaveState: PrefetchDataSaveStateHandler,
   private val prefetchHolder: PrefetchDataHolder,
   private val socket: SocketManager,
) : ViewModel(), KoinComponentHost {


   private val crashReporter by inject<CrashReporter>()
   /**
    * Seeded from the holder's inputs the first time it is read, and then changed only by socket
    * events.
    */
   private val inputsFlow by lazy { MutableStateFlow(prefetchHolder.inputs) }
   private val errorSignal by lazy { MutableSharedFlow<Boolean>() }

   val verificationFlow: VerificationFlow by lazy { prefetchHolder.verificationFlow }
   /**
    * A fixed snapshot of the holder's inputs, which socket events never change; observeInputs
    * gives the live list.
    */
   val inputs: List<Input> by lazy { prefetchHolder.inputs }
   val prefetchedData: PrefetchedData by lazy { prefetchHolder.prefetchedData }

   init {
      // Runs before the collectors are launched, so the socket connect is already under way when
      // they subscribe.
      startVerification()

      with(viewModelScope) {
         launch {
            socket.verificationResult.collect { value ->
               if (value != null) {
                  errorSignal.emit(true)
               }
            }
         }
         launch {
            socket.state.collect { value ->
               if (value is VerificationEvent.VerificationResultEvent) {
                  val result = value.verificationResult
                  // Results with no connectionMeta, or with a different inputId, are ignored here.
                  if (result.connectionMeta?.inputId == "connection-data") {
                     val connectionError = result.connectionError
                     val newInput: Input = if (connectionError != null) {
                        Input(
                           inputId = "connection-data",
                           status = ProcessingStatus.ERROR,
                           error = InputError(
                              code = connectionError.code,
                              optional = result.optional ?: false,
                           ),
                        )
                     } else {
                        Input(inputId = "connection-data", status = ProcessingStatus.SUCCESS)
                     }
                     // Replace the connection-data input with the new result
                     inputsFlow.value = inputsFlow.value.map { input ->
                        if (input.id == "connection-data") newInput else input
                     }
                  }
               }
               if (value is VerificationEvent.RoomJoinedEvent) {
                  // Overwrites the whole list, so any connection-data update applied earlier is
                  // lost unless the new list has it.
                  inputsFlow.value = value.inputs
               }
            }
         }
      }
   }

   private fun startVerification() {
      prefetchSaveState.save(prefetchHolder, savedState)
      // Every analytics event is then passed to socket.trackEvent.
      analytics.register(socket::trackEvent)
      crashReporter.registerUncaughtExceptionHandler()

      if (!socket.isConnected()) {
         socket.connect()
      }
   }

   /**
    * Teardown happens in this order: remove the crash handler, close the socket, then empty the
    * shared holder.
    */
   override fun onCleared() {
      crashReporter.unregisterUncaughtExceptionHandler()
      socket.disconnect()
      prefetchHolder.clear()
      super.onCleared()
   }

   fun observeInputs(): StateFlow<List<Input>> = inputsFlow

   /**
    * Writes the holder into savedState again, so changes made after startup are saved too.
    */
   fun savePrefetchState() {
      prefetchSaveState.save(prefetchHolder, savedState)
   }
}
