/*
 * Uses elapsedRealtime, which ignores wall-clock changes, and synchronizes so that concurrent
 * calls see one decision.
 */
package throttle

import android.os.SystemClock

/**
 * Runs a block only when at least [intervalMs] passed since the last block it ran; calls in
 * between are dropped.
 */
class Throttler(private val intervalMs: Int = 500) {
    private var lastRun = 0L
    /**
     * Lets the very first call through even when elapsedRealtime is still below intervalMs.
     */
    private var ran = false

    @Synchronized
    fun throttle(block: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (ran && now - lastRun < intervalMs) return
        ran = true
        lastRun = now
        // Runs while holding the lock, so a slow block holds up other callers.
        block()
    }
}
