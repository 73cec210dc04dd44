package androidx.camera.video

import android.net.Uri
import java.io.File

/**
 * The event CameraX's Recorder hands its listener when a recording to [file] ends with [error]
 * (0 for none). Recording can't run under Robolectric; this package reaches the library's own
 * package-private factories.
 */
fun recordingFinalized(file: File, error: Int): VideoRecordEvent.Finalize {
    val options = FileOutputOptions.Builder(file).build()
    val stats = RecordingStats.of(0L, file.length(), AudioStats.of(AudioStats.AUDIO_STATE_DISABLED, null, 0.0, 0L))
    val results = OutputResults.of(Uri.fromFile(file))
    return if (error == VideoRecordEvent.Finalize.ERROR_NONE) VideoRecordEvent.finalize(options, stats, results)
    else VideoRecordEvent.finalizeWithError(options, stats, results, error, RuntimeException("recording ended with $error"))
}
