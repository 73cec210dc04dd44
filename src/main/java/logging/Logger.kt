package logging

import android.util.Log

/**
 * The SDK's debug log.
 */
object Logger {
    private const val TAG = "MetamapSdk"

    fun log(message: String) {
        Log.d(TAG, message)
    }
}
