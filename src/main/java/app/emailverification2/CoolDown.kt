/*
 * Runs a cooldown countdown inside a coroutine, pushing the formatted time left to a callback each
 * tick and firing a finish callback once time runs out.
 */
package app.emailverification2

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Reports the remaining time as "mm:ss" about once a second until [coolDownUntil] is reached,
 * then calls [onFinish] if the coroutine is still active.
 */
internal suspend fun trackCoolDown(
    coolDownUntil: Long,
    onEachSecond: (timeLeft: String) -> Unit,
    onFinish: () -> Unit
) {
    var millisUntilFinished = coolDownUntil - System.currentTimeMillis()
    if (millisUntilFinished > 0) {
        // UTC keeps the remaining milliseconds from being shifted by the device time zone, so
        // 90000 ms formats as "01:30".
        val simpleDateFormat = SimpleDateFormat("mm:ss", Locale.getDefault()).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        val date = Date()
        do {
            date.time = millisUntilFinished
            val formatted = simpleDateFormat.format(date)
            onEachSecond(formatted)
            delay(1000)
            millisUntilFinished = coolDownUntil - System.currentTimeMillis()
        } while (millisUntilFinished > 0 && coroutineContext.isActive)
    }
    // Also reached with no ticks when coolDownUntil has already passed, so onFinish still runs
    // unless the coroutine was cancelled.
    if (coroutineContext.isActive) {
        onFinish()
    }
}
