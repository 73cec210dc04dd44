/*
 * Tests how LocationViewModel chooses between uploading a fix and skipping the step. It uses a
 * fake LocationService that only records its callback, and dispatchers that never run anything.
 * Tests feed fixes through the recorded callback, move time with the main looper, then read the
 * upload state. Because the upload coroutine never runs, an accepted fix leaves the state at
 * Uploading, which shows whether the timer later overwrote it.
 */
package feature.location.viewmodel

import android.os.Looper
import api.SkipApi
import app.common.DispatcherProvider
import app.location.LocationCallback
import app.location.LocationService
import app.location.data.LocationInfo
import app.location.upload.LocationUploadApi
import io.ktor.client.HttpClient
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Runnable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefetch.PrefetchDataHolder
import repository.LocationRuntimeRepository
import repository.LocationUploadRepository
import timer.TimerMetadata

@RunWith(RobolectricTestRunner::class)
class LocationViewModelTest {

    /** Holds the upload's coroutine back, so the state stays Uploading while the timer could fire. */
    private val heldUploads = object : DispatcherProvider {
        // Drops every block it is given, so a coroutine dispatched to it never starts.
        private val never = object : CoroutineDispatcher() {
            override fun dispatch(context: CoroutineContext, block: Runnable) = Unit
        }
        override val main: CoroutineDispatcher = never
        override val io: CoroutineDispatcher = never
    }

    /**
     * start keeps the callback and stop clears it, so a null callback shows that stop was called.
     */
    private val service = object : LocationService {
        var callback: LocationCallback? = null
        override fun start(callback: LocationCallback) {
            this.callback = callback
        }
        override fun stop() {
            callback = null
        }
    }

    private val viewModel = LocationViewModel(
        LocationUploadRepository(LocationUploadApi(HttpClient()), SkipApi(HttpClient()), PrefetchDataHolder()),
        heldUploads,
        LocationRuntimeRepository(),
        service,
    )

    private fun fix(accuracy: Float?) = LocationInfo(lat = 19.4, long = -99.1, accuracyInMeter = accuracy,
        device = "device", locationUpdateTime = 0L, platform = "android", version = "35")

    @Test
    fun aFixCountsOnlyWithAnAccuracyWithinTheLimit() {
        // The limit is inclusive: a fix of 50 against a limit of 50 counts, 50.5 does not, and a
        // fix without any accuracy never counts.
        assertTrue(viewModel.isAccurate(fix(50f), 50f))
        assertTrue(viewModel.isAccurate(fix(10f), 50f))
        assertFalse(viewModel.isAccurate(fix(50.5f), 50f))
        assertFalse(viewModel.isAccurate(fix(null), 50f))
    }

    @Test
    fun anAcceptedFixStopsUpdatesAndTheTimerBeforeItsUpload() {
        viewModel.startTracking(TimerMetadata(totalTime = 5), accuracy = 50f)
        // An 80 m fix is over the 50 m limit, so the state stays idle and updates go on.
        service.callback!!.onLocationReceived(fix(80f))
        assertEquals(LocationViewModel.UploadState.UploadIdle, viewModel.getUploadState().value)

        service.callback!!.onLocationReceived(fix(20f))
        // Ten seconds pass, beyond the 5 given to the timer; the state staying Uploading shows
        // that the timer was stopped together with the updates.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS)

        assertEquals(null, service.callback)
        assertEquals(LocationViewModel.UploadState.Uploading, viewModel.getUploadState().value)
    }

    @Test
    fun withoutAnAcceptedFixTheTimerMarksTheUploadSkipped() {
        viewModel.startTracking(TimerMetadata(totalTime = 5), accuracy = 50f)
        service.callback!!.onLocationReceived(fix(80f))
        // Six seconds pass, beyond the 5, with only a rejected fix, so the timer marks the step
        // skipped.
        shadowOf(Looper.getMainLooper()).idleFor(6, TimeUnit.SECONDS)

        assertEquals(LocationViewModel.UploadState.UploadSkipped, viewModel.getUploadState().value)
    }
}
