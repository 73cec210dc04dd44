package camera

import androidx.camera.core.t_2
import androidx.camera.core.u_2

// Prefers the camera for the requested lens and falls back to the other one; -1 when neither is available.
fun t_2.selectLensFacing(desiredLens: Int): Int {
    return when (desiredLens) {
        0 -> {
            when {
                a(u_2.b) -> 0
                a(u_2.c) -> 1
                else -> -1
            }
        }
        1 -> {
            when {
                a(u_2.c) -> 1
                a(u_2.b) -> 0
                else -> -1
            }
        }
        else -> {
            // Only 0 and 1 are valid; any other value is a caller error, unlike a missing camera,
            // which yields -1.
            throw IllegalStateException("Camera lens facing cannot have other value than 0 or 1")
        }
    }
}
