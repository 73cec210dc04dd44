package feature.location.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.DispatcherProvider
import app.location.LocationCallback
import app.location.LocationService
import app.media.PermissionUtils.secondsToMillis
import app.media.PermissionUtils.setIfChanged
import com.bravirex.sdk_components.common.models.clean.verification.LocationIntelligenceFlowData
import com.bravirex.sdk_components.common.models.clean.verification.VerificationError
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import location.toRequestBody
import app.location.data.LocationInfo
import repository.LocationRuntimeRepository
import repository.LocationUploadRepository
import timer.CountdownTimer
import timer.CountdownTimerImpl
import timer.TimerCallback
import timer.TimerMetadata

/**
 * Acts as its own LocationCallback and TimerCallback: the first fix accurate enough is uploaded,
 * otherwise the timer marks the step skipped.
 */
internal class LocationViewModel(
    private val locationUploadRepository: LocationUploadRepository,
    private val dispatcher: DispatcherProvider,
    private val locationRuntimeRepo: LocationRuntimeRepository,
    private val locationService: LocationService
) : ViewModel(), TimerCallback, LocationCallback {
    private val permissionState = MutableStateFlow<PermissionState>(PermissionState.PermissionIdle)

    private val uploadState = MutableStateFlow<UploadState>(UploadState.UploadIdle)

    private var timerJob: CountdownTimer? = null

    /**
     * Read by onLocationReceived; until startLocationUpdates sets it, only fixes with accuracy 0
     * or less pass.
     */
    private var desiredAccuracy = 0f

    sealed class PermissionState {
        object PermissionIdle : PermissionState()
        data class Granted(val permission: String? = null) : PermissionState()
        data class Deny(val permission: String? = null) : PermissionState()
        data class NeverAskAgain(val permission: String? = null) : PermissionState()
    }

    sealed class UploadState {
        object UploadIdle : UploadState()
        object Uploading : UploadState()
        object Uploaded : UploadState()
        object UploadSkipped : UploadState()
        data class Error(val error: VerificationError) : UploadState()
    }

    fun getUploadState(): StateFlow<UploadState> = uploadState

    fun getDispatcher(): CoroutineDispatcher = dispatcher.main

    fun setPermissionState(newState: PermissionState) {
        permissionState.setIfChanged(newState)
    }

    fun setUploadState(state: UploadState) {
        uploadState.setIfChanged(state)
    }

    fun getPermissionState(): StateFlow<PermissionState> = permissionState

    fun isLocationEnabled() = locationRuntimeRepo.isEnabled()

    fun isPermissionGranted() =
        getPermissionState().value is PermissionState.Granted

    fun startLocationUpdates(
        callback: LocationCallback,
        accuracy: Float
    ) {
        // Set before starting updates so the first fix is already checked against the new
        // threshold.
        desiredAccuracy = accuracy
        locationService.start(callback)
    }

    fun stopLocationUpdates() {
        locationService.stop()
    }

    /**
     * Initiates continuous location tracking.
     * Starts location updates and a countdown timer.
     *
     * @param timerMetadata The metadata for the timer.
     * @param accuracy The desired accuracy for location updates.
     */
    fun startTracking(timerMetadata: TimerMetadata, accuracy: Float) {
        // Passing this routes fixes through onLocationReceived and processGpsLocation.
        startLocationUpdates(this, accuracy)
        startTimer(timerMetadata)
    }

    /**
     * Resets the location data by stopping location updates and canceling timers.
     */
    fun resetLocation() {
        stopLocationUpdates()
        cancelTimer()
    }

    /**
     * Processes location data received from the GPS.
     * Checks for accuracy and uploads the location if it meets the criteria.
     *
     * @param locationDataFromGPS The location data from the GPS.
     * @param accuracy The desired accuracy for the location.
     */
    fun processGpsLocation(locationDataFromGPS: LocationInfo, accuracy: Float) {
        if (isAccurate(locationDataFromGPS, accuracy)) {
            // Updates and the timer stop first, so later fixes or onFinish cannot start a second
            // upload or overwrite the state with UploadSkipped.
            resetLocation()
            uploadLocation(locationDataFromGPS, false)
        }
    }

    fun isAccurate(locationDataFromGPS: LocationInfo, accuracy: Float): Boolean {
        // A fix without accuracy never counts; the bound is inclusive, so 10 passes a limit of 10
        // and 10.5 fails.
        return (locationDataFromGPS.accuracyInMeter
            ?: return false) <= accuracy
    }

    /**
     * Uploads the provided location data to the server.
     *
     * @param locationData The location data to be uploaded.
     * @param isSkipStep A flag indicating whether the upload should be considered a skipped step.
     */
    fun uploadLocation(locationData: LocationInfo, isSkipStep: Boolean) {
        // Uploading is set on the caller's thread before launch, so observers see it before any
        // network work.
        setUploadState(UploadState.Uploading)
        // The upload runs on the io dispatcher; the final state is also set from there.
        viewModelScope.launch(dispatcher.io) {
            val requestBody = locationData.toRequestBody()
            val result = locationUploadRepository.upload(
                requestBody = requestBody,
                skipStep = isSkipStep
            )
            // Any non-null error counts as failure and marks location as not enabled; otherwise it
            // is marked enabled.
            val newState = result.error?.let {
                setLocationStatus(false)
                UploadState.Error(it)
            } ?: run {
                setLocationStatus(true)
                UploadState.Uploaded
            }

            setUploadState(newState)
        }
    }

    fun setLocationStatus(value: Boolean) {
        locationRuntimeRepo.setEnabled(value)
    }

    override fun onLocationReceived(locationData: LocationInfo) {
        processGpsLocation(locationData, desiredAccuracy)
    }

    override fun onError(exception: Exception) {
    }

    /**
     * Starts a countdown timer using the provided timer metadata.
     * Upon completion, updates the upload state and cancels the timer.
     *
     * @param timerMetadata The metadata for the timer, including total and tick times.
     */
    fun startTimer(timerMetadata: TimerMetadata) {
        // Metadata is in seconds while the timer takes milliseconds.
        timerJob = createTimer(
            totalTime = timerMetadata.totalTime.secondsToMillis().toLong(),
            tickTime = timerMetadata.tickTime.secondsToMillis().toLong(),
            callback = this
        ).also {
            it.start()
        }
    }

    /**
     * Called when the timer finishes counting down.
     * Updates the upload state to indicate that the upload was skipped and cancels the timer.
     */
    override fun onFinish() {
        // Reached only if no accurate fix arrived first, since processGpsLocation cancels the
        // timer.
        setUploadState(UploadState.UploadSkipped)
        cancelTimer()
    }

    override fun onTick(secondsRemaining: Long) {
    }

    /**
     * Cancels the currently running timer.
     */
    fun cancelTimer() {
        timerJob?.cancel()
        // Clearing the reference makes a second cancelTimer call a no-op.
        timerJob = null
    }

    /**
     * Creates a new countdown timer instance.
     *
     * @param totalTime The total time for the timer in milliseconds.
     * @param tickTime The interval at which to tick in milliseconds.
     * @param callback The callback to handle timer events.
     * @return A new instance of [CountdownTimer].
     */
    fun createTimer(
        totalTime: Long,
        tickTime: Long,
        callback: TimerCallback
    ): CountdownTimer {
        return CountdownTimerImpl(totalTime, tickTime, callback)
    }

    fun uploadLocationData(locationData: LocationInfo, isSkipStep: Boolean) {
        uploadLocation(locationData, isSkipStep)
    }

    fun resetUploadState() {
        setUploadState(UploadState.UploadIdle)
    }

    /**
     * Float.MIN_VALUE is the smallest positive float, not a negative value, unlike Int.MIN_VALUE.
     */
    fun createEmptyFlowData() = LocationIntelligenceFlowData(
        false,
        Float.MIN_VALUE,
        Int.MIN_VALUE
    )
}
