/*
 * Android view helpers for permission checks, a pulsing fade, fitting video to a TextureView, JSON
 * lookup, debounced clicks and email checks.
 */
package app.media

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.media.MediaPlayer
import android.os.Build
import android.os.SystemClock
import android.util.Patterns
import android.view.TextureView
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import org.json.JSONObject

internal fun Context.hasRecordAudioPermission(): Boolean = ContextCompat.checkSelfPermission(
    this,
    Manifest.permission.RECORD_AUDIO
) == PackageManager.PERMISSION_GRANTED

/**
 * Before API 23, permissions are granted at install time, so no runtime check is made.
 */
internal fun Context.hasCameraPermission(): Boolean = when {
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M -> {
        true
    }

    else -> {
        ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.CAMERA
        ) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * The animation repeats forever and reverses each time, so the view pulses between invisible and
 * opaque.
 */
internal fun View.fadeIn(duration: Long) {
    AlphaAnimation(0f, 1f).apply {
        this.duration = duration
        startOffset = 20
        repeatMode = Animation.REVERSE
        repeatCount = Animation.INFINITE
    }.also { startAnimation(it) }
}

/**
 * For example, a 1920x1080 video in a 1080x1080 view gives scaleX 1.78, so the view widens; a
 * 1080x1920 video gives 0.56, so scaleY becomes 1.78. A negative x scale mirrors the video.
 */
internal fun TextureView.fitTextureToVideo(mp: MediaPlayer, mirrored: Boolean) {
    val ratio = mp.let { it.videoWidth.toFloat() / it.videoHeight }

    var selfieScaleX = if (mirrored) -1f else 1f
    val scaleX = ratio / (width.toFloat() / height)
    if (scaleX >= 1f) {
        selfieScaleX *= scaleX
    } else {
        this.scaleY = 1f / scaleX
    }
    this.scaleX = selfieScaleX
}

fun JSONObject.optJsonValue(key: String): Any? = if (has(key)) {
    get(key)
} else {
    null
}

internal fun View.setOnDebouncedClickListener(
    debounceDelay: Long = 1000L,
    listener: (View) -> Unit
) {
    // Each listener keeps its own lastClickTime; a click within debounceDelay of the last accepted
    // one, such as 600 ms later with the default, is dropped.
    var lastClickTime = 0L

    setOnClickListener {
        if (isDebounceElapsed(debounceDelay, lastClickTime)) {
            lastClickTime = SystemClock.elapsedRealtime()
            listener(it)
        }
    }
}

internal fun isDebounceElapsed(
    freezePeriod: Long,
    lastClickTime: Long
) = (SystemClock.elapsedRealtime() - lastClickTime) > freezePeriod

internal fun String.isValidEmail(): Boolean {
    return this.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
