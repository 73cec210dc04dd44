/*
 * Tests call these helpers either before a launch (permissions, the camera, media players) or
 * while a screen is showing (the camera app's answer, a recording's end, a tap). All of them
 * change state in Robolectric's shadows or in CameraX's process-wide provider, so the effect lasts
 * for the rest of the test. The camera must be set up before the SDK first asks CameraX for its
 * provider.
 */
package testing

import android.app.Activity
import android.app.Application
import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.provider.MediaStore
import android.util.Size
import androidx.camera.camera2.Camera2Config
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.VideoRecordEvent
import androidx.camera.video.recordingFinalized
import androidx.core.util.Consumer
import androidx.test.core.app.ApplicationProvider
import com.bravirex.sdk_components.featue_common.ui.camera.VideoCameraFragment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit
import javax.imageio.ImageIO

/**
 * The devices and apps the biometry screens use, as Robolectric plays them: permissions, a front
 * camera that CameraX finds but can't bind a preview to, the system camera app answering with a
 * photo, and the recorder's last event for a clip.
 */
internal object BiometryDevices {
    /**
     * The getter reads on each use, so it always returns the application of the test now running.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /**
     * One front camera with a single 640x480 stream size: CameraX initialises with it, and binding
     * a preview fails ("no available output size"), as on a camera it can't drive.
     */
    fun frontCameraThatCannotBind() {
        // Shutting down the process-wide provider first, waiting at most 10 seconds, drops
        // whatever CameraX found earlier, so the camera added below is the one it finds.
        ProcessCameraProvider.shutdown().get(10, TimeUnit.SECONDS)
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        Shadow.extract<ShadowCameraCharacteristics>(characteristics).apply {
            set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT)
            set(CameraCharacteristics.SENSOR_ORIENTATION, 270)
            set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
            // 33, 34 and 35 are the HAL formats of JPEG (BLOB), PRIVATE and YUV_420_888.
            set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(33, Size(640, 480)).addOutputSize(34, Size(640, 480)).addOutputSize(35, Size(640, 480)).build())
        }
        // The camera is registered under id "1" with the shadow CameraManager that Camera2
        // queries.
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("1", characteristics)
        // configureInstance must follow shutdown, so the next getInstance initialises with Camera2
        // and sees the camera added above.
        ProcessCameraProvider.configureInstance(Camera2Config.defaultConfig())
    }

    /** A 600x750 picture (the short side the SDK keeps as it is): a checker board, or one flat grey, which the stand-in sees as no face. */
    fun picture(flat: Boolean) = BufferedImage(600, 750, BufferedImage.TYPE_INT_RGB).apply {
        // The squares are 40 pixels wide: a pixel is light grey when x/40 + y/40 is even and dark
        // otherwise, so (0,0) is light and (40,0) is dark. With flat set, every pixel is light
        // grey.
        for (x in 0 until width) for (y in 0 until height) setRGB(x, y, if (flat || (x / 40 + y / 40) % 2 == 0) 0x808080 else 0x202020)
    }

    /** Answers the screen's ACTION_IMAGE_CAPTURE as the camera app does: the photo into EXTRA_OUTPUT, then RESULT_OK. */
    fun answerCameraApp(launch: LaunchHelper, photo: BufferedImage) {
        val activity = shadowOf(launch.activity)
        // Peek leaves the request in place, so nextStartedActivityForResult below can still take
        // it.
        launch.waitUntil(what = "the camera app") { activity.peekNextStartedActivityForResult()?.intent?.action == MediaStore.ACTION_IMAGE_CAPTURE }
        val request = activity.nextStartedActivityForResult.intent
        // The screen chooses the output URI, and the photo is written to it through the content
        // resolver.
        val output = request.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        launch.activity.contentResolver.openOutputStream(output)!!.use { ImageIO.write(photo, "jpg", it) }
        // The data Intent is null, as the camera app returns it when it has written to
        // EXTRA_OUTPUT.
        activity.receiveResult(request, Activity.RESULT_OK, null)
    }

    /** A clip as the recorder writes it: an MP4 box header, or other bytes, which the stand-in refuses. */
    fun clip(name: String, video: Boolean) = File(app.filesDir, "metaMapData/$name.mp4").apply {
        parentFile!!.mkdirs()
        // Both forms go to the same path, so a test chooses which one the server receives with the
        // video flag alone.
        writeBytes(if (video) byteArrayOf(0, 0, 0, 24) + "ftypisom".toByteArray() + ByteArray(12) else "not a video".toByteArray())
    }

    /**
     * Robolectric's MediaPlayer comes with a one-second clip, so a seek before the player's source
     * is set does nothing, as on a device (the upload screen seeks on resume).
     */
    fun mediaPlayersWithAClip() {
        val clip = DataSource.toDataSource("clip")
        // MediaInfo(1_000, 0) gives the clip a 1,000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(clip, ShadowMediaPlayer.MediaInfo(1_000, 0))
        // The create listener sets this source on every MediaPlayer created from now on, as soon
        // as it is created.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.doSetDataSource(clip) }
    }

    /** A user's tap, which comes more than a second after the device started (the buttons drop faster taps). */
    fun tap(view: View) {
        // The 1.1-second idle exceeds the one-second gap the buttons require, so the click is not
        // dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1_100))
        view.performClick()
    }

    /** Hands [screen]'s recording listener the end of a recording, as CameraX's Recorder does. */
    @Suppress("UNCHECKED_CAST")
    fun finishRecording(screen: VideoCameraFragment, clip: File, error: Int = VideoRecordEvent.Finalize.ERROR_NONE) {
        // The field is private and read by reflection, so renaming or retyping it in
        // VideoCameraFragment breaks this helper only when it runs.
        val listener = VideoCameraFragment::class.java.getDeclaredField("recordingListener").apply { isAccessible = true }
        (listener.get(screen) as Consumer<VideoRecordEvent>).accept(recordingFinalized(clip, error))
    }
}
