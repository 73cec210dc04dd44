/*
 * Thin wrappers over android.util.Log that all write under one tag; log and debug both write at
 * debug level.
 */
package logging

import android.util.Log

/**
 * The SDK's debug log.
 */
object Logger {
    /**
     * Every level uses this tag, so filtering logcat by it shows all of the SDK's output.
     */
    private const val TAG = "MetamapSdk"

    fun log(message: String) {
        Log.d(TAG, message)
    }

    fun debug(message: String) {
        Log.d(TAG, message)
    }

    fun verbose(message: String) {
        Log.v(TAG, message)
    }

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun warn(message: String) {
        Log.w(TAG, message)
    }

    fun warn(throwable: Throwable?, message: String) {
        Log.w(TAG, message, throwable)
    }

    fun error(throwable: Throwable?, message: String) {
        Log.e(TAG, message, throwable)
    }
}
