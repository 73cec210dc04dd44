package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import crashshield.CrashShield
import diagnostics.AnrReport
import diagnostics.AnrUtils
import sdk.SdkState
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Polls the system's list of processes in an error state every 500 ms and reports an ANR of this
 * app's own main thread.
 */
internal object AnrWatcher {
    private val uid = Process.myUid()
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Holds the last reported stack trace, so the same hang is not sent again on each poll.
     */
    private var lastMessage = ""
    private val anrCheckTask = Runnable {
        runAnrCheck()
    }

    @JvmStatic
    private fun runAnrCheck() {
        if (CrashShield.isObjectCrashing(AnrWatcher::class.java)) return

        try {
            val am = SdkState.context().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            checkProcessErrors(am)
        } catch (ignored: Exception) {
            // Failures while checking are ignored
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, AnrWatcher::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(am: ActivityManager?) {
        if (CrashShield.isObjectCrashing(AnrWatcher::class.java)) return

        try {
            am?.processesInErrorState?.forEach { info ->
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    // Only entries with this process's uid are reported.
                    if (info.uid == uid) {
                        val thread = Looper.getMainLooper().thread
                        val report = AnrUtils.stackTraceOf(thread)
                        // A report is sent only when the stack differs from the previous one and
                        // the main thread is judged blocked.
                        if (report != lastMessage && AnrUtils.isMainThreadBlocked(thread)) {
                            lastMessage = report

                            val anrReport = AnrReport.Factory.create(info.shortMsg, report)
                            anrReport.send()
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            CrashShield.handleThrowable(th, AnrWatcher::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShield.isObjectCrashing(AnrWatcher::class.java)) return

        try {
            // The first check runs at once, then every 500 ms on the single scheduler thread. Each
            // call to start adds another periodic task.
            scheduler.scheduleAtFixedRate(anrCheckTask, 0, 500, TimeUnit.MILLISECONDS)
        } catch (throwable: Throwable) {
            CrashShield.handleThrowable(throwable, AnrWatcher::class.java)
        }
    }
}
