package camera

import capture.CaptureMode

/**
 * Back modes map to 1 and front modes to 0; any other mode throws.
 */
fun CaptureMode.toLensFacingIndex(): Int =
    when (this) {
        CaptureMode.BACK_PRIMARY, CaptureMode.BACK_SECONDARY, CaptureMode.BACK_TERTIARY -> 1

        CaptureMode.FRONT_PRIMARY, CaptureMode.FRONT_SECONDARY -> 0

        else -> throw UnsupportedOperationException()
    }
