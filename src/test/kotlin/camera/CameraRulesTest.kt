/*
 * Checks two helpers the camera screens use: selectLensFacing on a CameraProvider, which picks the
 * lens to open, and toAspectRatio on a recording Quality. provider builds a CameraProvider whose
 * hasCamera answers true only for the selectors passed in, so each case controls which lenses
 * exist. Its other members return empty or fixed values.
 */
package camera

import androidx.camera.core.CameraInfo
import androidx.camera.core.CameraPresenceListener
import androidx.camera.core.CameraProvider
import androidx.camera.core.CameraSelector
import androidx.camera.video.Quality
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.Executor

/** The camera screens' lens choice and the preview aspect ratio they take from the recording quality. */
class CameraRulesTest {

    private fun provider(vararg present: CameraSelector) = object : CameraProvider {
        // Matching is by equality against present, so a call with no arguments gives a provider
        // with no camera at all.
        override fun hasCamera(cameraSelector: CameraSelector) = cameraSelector in present
        override val availableCameraInfos: List<CameraInfo> = emptyList()
        override val availableConcurrentCameraInfos: List<List<CameraInfo>> = emptyList()
        override val isConcurrentCameraModeOn = false
        override fun addCameraPresenceListener(executor: Executor, listener: CameraPresenceListener) = Unit
        override fun removeCameraPresenceListener(listener: CameraPresenceListener) = Unit
        override val configImplType = 0
    }

    @Test
    fun theWantedLensWinsElseTheOtherElseNone() {
        val both = provider(CameraSelector.DEFAULT_FRONT_CAMERA, CameraSelector.DEFAULT_BACK_CAMERA)
        // When both lenses exist, the requested one is returned unchanged.
        assertEquals(CameraSelector.LENS_FACING_FRONT, both.selectLensFacing(CameraSelector.LENS_FACING_FRONT))
        assertEquals(CameraSelector.LENS_FACING_BACK, both.selectLensFacing(CameraSelector.LENS_FACING_BACK))
        // A phone with a back camera only still records a selfie, on the back lens.
        assertEquals(CameraSelector.LENS_FACING_BACK, provider(CameraSelector.DEFAULT_BACK_CAMERA).selectLensFacing(CameraSelector.LENS_FACING_FRONT))
        assertEquals(CameraSelector.LENS_FACING_FRONT, provider(CameraSelector.DEFAULT_FRONT_CAMERA).selectLensFacing(CameraSelector.LENS_FACING_BACK))
        // With no camera at all, the result is -1 and no exception is thrown.
        assertEquals(-1, provider().selectLensFacing(CameraSelector.LENS_FACING_FRONT))
    }

    @Test(expected = IllegalStateException::class)
    fun aLensOtherThanFrontOrBackIsRefused() {
        // 2 is neither LENS_FACING_FRONT nor LENS_FACING_BACK, so selectLensFacing throws
        // IllegalStateException even though a front camera exists.
        provider(CameraSelector.DEFAULT_FRONT_CAMERA).selectLensFacing(2)
    }

    @Test
    fun previewRatioFollowsTheRecordingQuality() {
        // UHD, FHD and HD share the ratio value 1, and SD alone gets 0.
        assertEquals(listOf(1, 1, 1, 0), listOf(Quality.UHD, Quality.FHD, Quality.HD, Quality.SD).map { it.toAspectRatio() })
    }

    @Test(expected = UnsupportedOperationException::class)
    fun aQualityWithoutAFixedRatioIsRefused() {
        // LOWEST names no fixed resolution, so toAspectRatio has no ratio for it and throws
        // UnsupportedOperationException.
        Quality.LOWEST.toAspectRatio()
    }
}
