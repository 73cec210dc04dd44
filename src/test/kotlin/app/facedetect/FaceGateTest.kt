/*
 * Drives FaceDetectorProcessor with frames built from dynamic proxies and checks both the
 * detection reports and the number of frames closed.
 */
package app.facedetect

import android.media.Image
import android.os.Looper
import androidx.camera.core.ImageInfo
import androidx.camera.core.ImageProxy
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy

/**
 * The selfie camera's face gate: what the detector reports for camera frames, and that it closes
 * every frame (an unclosed frame stops CameraX's analysis). Robolectric's renderer can't turn a
 * YUV frame into a picture, so a frame here takes the detector's "unsupported format" path, which
 * reports a face once.
 */
@RunWith(RobolectricTestRunner::class)
class FaceGateTest {
    /**
     * Counts close calls across every frame the test makes.
     */
    private var closed = 0

    /**
     * close counts, getImage returns the fake image or null, image info reports rotation 0, and
     * every other call returns null.
     */
    private fun frame(withImage: Boolean) = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageProxy::class.java)) { _, method, _ ->
        when (method.name) {
            "close" -> closed++.let { null }
            "getImage" -> if (withImage) cameraImage else null
            "getImageInfo" -> Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ImageInfo::class.java)) { _, m, _ -> if (m.name == "getRotationDegrees") 0 else null }
            else -> null
        }
    } as ImageProxy

    private val cameraImage = object : Image() {
        override fun getFormat() = android.graphics.ImageFormat.YUV_420_888
        override fun getWidth() = 640
        override fun getHeight() = 480
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        // No planes, so the frame carries no pixel data.
        override fun getPlanes(): Array<Plane> = emptyArray()
        override fun close() = Unit
    }

    /** Runs one frame through the processor; its report is posted to the main thread, which runs meanwhile. */
    private fun FaceDetectorProcessor.feed(frame: ImageProxy) = runBlocking {
        // The processor runs on a background dispatcher while the loop idles the main looper, so
        // reports posted there are delivered and the run can finish.
        val done = async(kotlinx.coroutines.Dispatchers.Default) { processImageProxy(frame) }
        while (!done.isCompleted) shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun everyFrameIsClosedAndOnlyAChangeIsReported() {
        val processor = FaceDetectorProcessor()
        val reports = mutableListOf<Boolean>()
        processor.setFaceDetectionBody { reports += it }
        // Frames within 300 ms of the last analysed one are dropped.
        processor.feed(frame(withImage = true))
        // Waits past the 300 ms window so the next frame is analysed again.
        Thread.sleep(310)
        // Analysed again, but it finds the same face, so no second report is added.
        processor.feed(frame(withImage = true))
        // Arrives within 300 ms of the last analysed frame and is dropped, yet still closed.
        processor.feed(frame(withImage = true))
        processor.feed(frame(withImage = false))
        processor.release()
        // Fed after release, and still closed.
        processor.feed(frame(withImage = true))
        assertEquals(listOf(true), reports)
        // Five frames fed and five closed, whatever path each one took.
        assertEquals(5, closed)
    }
}
