/*
 * Checks twice a second on one background thread for processes in the not-responding state and
 * saves a report holding the main thread's stack. start schedules runAnrCheck, which gets the
 * ActivityManager from the SDK's application context and passes it to checkProcessErrors.
 * lastMessage is kept between runs, so an ANR that lasts over several ticks with the same stack is
 * saved only once.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

internal object AnrWatcher {
    /**
     * Compared with each error entry's uid so that only this app's ANRs are recorded.
     */
    private val uid = Process.myUid()
    /**
     * A single thread means two checks never run at the same time.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Stack text of the last saved report, used to skip repeats.
     */
    private var lastMessage: String? = ""
    private val anrCheckTask = Runnable {
        runAnrCheck()
    }

    @JvmStatic
    private fun runAnrCheck() {
        if (CrashShieldHandler.isObjectCrashing(AnrWatcher::class.java)) return

        try {
            val am = FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Exceptions end this tick quietly; other Throwables such as Errors go to
            // CrashShieldHandler.
            checkProcessErrors(am)
        } catch (ignored: Exception) {
            // Failures while checking are ignored
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, AnrWatcher::class.java)
        }
    }

    @JvmStatic
    fun checkProcessErrors(am: ActivityManager?) {
        if (CrashShieldHandler.isObjectCrashing(AnrWatcher::class.java)) return

        try {
            // A null manager or a null error list means there is nothing to check.
            am?.processesInErrorState?.forEach { info ->
                if (info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    if (info.uid == uid) {
                        val thread = Looper.getMainLooper().thread
                        val report = InstrumentUtility.getStackTrace(thread)
                        // A report is stored only when the stack differs from the previous one and
                        // the main thread's stack runs the Graph SDK's own code.
                        if (report != lastMessage && InstrumentUtility.isSDKRelatedThread(thread)) {
                            lastMessage = report

                            val anrReport = InstrumentData.Builder.build(info.shortMsg, report)
                            anrReport.save()
                        }
                    }
                }
            }
        } catch (th: Throwable) {
            CrashShieldHandler.handleThrowable(th, AnrWatcher::class.java)
        }
    }

    @JvmStatic
    fun start() {
        if (CrashShieldHandler.isObjectCrashing(AnrWatcher::class.java)) return

        try {
            // Zero initial delay runs the first check at once; the once-only flag in AnrReporter
            // stops initialize from scheduling this twice.
            scheduler.scheduleAtFixedRate(anrCheckTask, 0, 500, TimeUnit.MILLISECONDS)
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrWatcher::class.java)
        }
    }
}
