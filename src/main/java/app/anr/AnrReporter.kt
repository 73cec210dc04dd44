/*
 * Uploads stored ANR reports and starts the watcher that records new ones. initialize does its
 * work only on the first call: it sends pending reports when automatic app-event logging is on,
 * then starts AnrWatcher in either case. sendAnrReports loads the report files, keeps the valid
 * ones, sorts them, puts at most five into a JSON array and posts them as "anr_reports". Its
 * callback clears the sorted reports only when the response carries no error and a true "success"
 * flag. Every method returns at once while CrashShieldHandler marks the object as crashing, and
 * passes any Throwable to it.
 */
package app.anr

import com.facebook.FacebookSdk
import com.facebook.GraphResponse
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import org.json.JSONArray
import org.json.JSONException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.min

internal object AnrReporter {
    /**
     * Set by the first initialize call, so later calls return without sending again or starting a
     * second watcher.
     */
    private val reportsSent = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun initialize() {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return
        try {
            // getAndSet returns the old value, so only the first caller goes on; the flag stays
            // true even if a later step throws.
            if (reportsSent.getAndSet(true)) return
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                sendAnrReports()
            }
            // Runs whether or not auto logging is enabled, so new ANRs are still recorded.
            AnrWatcher.start()
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    @JvmStatic
    fun sendAnrReports() {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return
        try {
            // When data processing is restricted, nothing is read from disk or sent.
            if (Utility.isDataProcessingRestricted) {
                return
            }
            val reports = InstrumentUtility.listAnrReportFiles().map { InstrumentData.Builder.load(it) }
            val validReports = reports.filter { it.isValid }
            // Invalid reports are dropped and the rest are ordered by InstrumentData's compareTo.
            val filteredReports = validReports.sortedWith { o1, o2 ->
                compareReports(o1, o2)
            }
            val reportsArray = JSONArray()
            // With eight valid reports, indices 0 to 4 are added; with three, all three are added.
            for (i in 0 until min(filteredReports.size, 5)) {
                reportsArray.put(filteredReports[i])
            }
            InstrumentUtility.sendReports("anr_reports", reportsArray) { response ->
                handleUploadResponse(filteredReports, response)
            }
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }

    @JvmStatic
    private fun compareReports(o1: InstrumentData, o2: InstrumentData): Int {
        // Returning 0 makes the sort treat the pair as equal instead of failing.
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return 0
        return try {
            o1.compareTo(o2)
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
            0
        }
    }

    @JvmStatic
    private fun handleUploadResponse(list: List<InstrumentData>, response: GraphResponse) {
        if (CrashShieldHandler.isObjectCrashing(AnrReporter::class.java)) return
        try {
            try {
                // A null JSON body or a false flag leaves the reports in place; a missing
                // "success" key throws JSONException, which is caught below.
                if (response.error == null) {
                    val json = response.jsonObject
                    if (json?.getBoolean("success") == true) {
                        list.forEach { it.clear() }
                    }
                }
            } catch (ignored: JSONException) {
                // Malformed response: the reports are kept
            }
        } catch (throwable: Throwable) {
            CrashShieldHandler.handleThrowable(throwable, AnrReporter::class.java)
        }
    }
}
