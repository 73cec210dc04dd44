/*
 * TimerMetadata describes a countdown in seconds, while CountdownTimerImpl takes milliseconds, so
 * callers convert first. The implementation wraps Android's CountDownTimer and forwards its ticks
 * and finish to the callback.
 */
package timer

import android.os.CountDownTimer

/**
 * How long a countdown runs and how often it ticks, in seconds.
 */
data class TimerMetadata(val totalTime: Int, val tickTime: Int = 1)

interface TimerCallback {
    fun onFinish()
    fun onTick(secondsRemaining: Long)
}

interface CountdownTimer {
    fun start()
    fun cancel()
}

/**
 * Counts down totalTime milliseconds on the main looper, ticking every tickTime milliseconds; a
 * cancelled timer calls back no more.
 */
class CountdownTimerImpl(
    totalTime: Long,
    tickTime: Long,
    private val callback: TimerCallback
) : CountdownTimer {
    private val timer = object : CountDownTimer(totalTime, tickTime) {
        // Truncates to whole seconds; for example, 2999 ms remaining reports 2.
        override fun onTick(millisUntilFinished: Long) = callback.onTick(millisUntilFinished / 1000)
        override fun onFinish() = callback.onFinish()
    }

    override fun start() {
        timer.start()
    }

    override fun cancel() = timer.cancel()
}
