/*
 * Tests the ANR reporter that the SDK's start-up provider launches. A hung main thread leaves one
 * report file holding this process's reason and the main thread's stack. At the next start, stored
 * reports go to the Graph instruments endpoint in one request: at most the newest five valid ones,
 * newest first. They are deleted on success and kept on failure. Shadows provide the network and
 * the system's error list, and each test clears old report files and the reporter's flag before it
 * starts.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import org.robolectric.RobolectricTestRunner
import app.upload.StagingUploader
import com.bravirex.metamap_sdk.SdkStartUpProvider
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.InstrumentUtility
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import stubs.ShadowGraphConnection
import stubs.ShadowProcessesInErrorState
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AnrReportingTest {

    @Before
    fun hostWithFacebookSettings() {
        // What a host app gives facebook-core (its manifest meta-data there); no id is built in.
        FacebookSdk.setExecutor(Executor { it.run() })
        // Skipped when an earlier test already initialized the SDK, so the id and token are set
        // only once.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId("stand-in-app")
            FacebookSdk.setClientToken("stand-in-token")
            FacebookSdk.sdkInitialize(ApplicationProvider.getApplicationContext())
        }
        // Report files left by an earlier test would change the counts and order asserted below.
        InstrumentUtility.listAnrReportFiles().forEach { it.delete() }
        // Resets the network shadow, whose settings such as reachable are changed by some tests.
        ShadowGraphConnection.reset()
        // SdkStartUpProvider already started the reporter when this test's app was created, and
        // initialize() lets one call per process through: each test's start is a new process's.
        AnrReporter::class.java.getDeclaredField("reportsSent")
            .apply { isAccessible = true }
            .let { (it.get(null) as AtomicBoolean).set(false) }
    }

    @Test
    fun mainThreadHangIsStoredOnceWithItsStack() {
        nextStart()
        val main = Looper.getMainLooper().thread
        val am = FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val system = Shadow.extract<ShadowProcessesInErrorState>(am)
        val gate = CountDownLatch(1)
        // The fake Graph connection blocks on this latch, keeping the main thread stuck until the
        // watcher thread releases it.
        ShadowGraphConnection.gate = gate
        // The system's side: once the main thread hangs it reports the ANR (another app's first),
        // and the watcher is given time for several more polls before the network answers.
        val watcher = thread {
            try {
                // Waits until the main thread is blocked inside the fake connection, so the ANR is
                // reported only during a real hang.
                waitUntil { main in ShadowGraphConnection.waiting && main.state == Thread.State.WAITING }
                // The list holds another uid first, so the reporter must match this process's uid
                // rather than take the first entry.
                system.setProcessesInErrorState(
                    listOf(errorState(Process.myUid() + 1, "ANR in other.app"), errorState(Process.myUid(), "ANR in this app"))
                )
                waitUntil { InstrumentUtility.listAnrReportFiles().isNotEmpty() }
                // A duplicate write during this window would make the single-file assertion below
                // fail.
                Thread.sleep(1600)
            } finally {
                // finally clears the error state and opens the gate even if a wait times out, so
                // the main thread never stays blocked.
                system.setProcessesInErrorState(null)
                gate.countDown()
            }
        }
        // The hang: a Graph upload run on the main thread while the network does not answer.
        val image = File.createTempFile("staging", ".png")
        StagingUploader.uploadImage(null, Uri.fromFile(image), null).executeAndWait()
        watcher.join()

        val files = InstrumentUtility.listAnrReportFiles()
        assertEquals(1, files.size)
        val report = JSONObject(InstrumentData.Builder.load(files[0]).toString())
        assertEquals("ANR in this app", report.getString("reason"))
        // The stored stack must be the main thread's, which includes this test method's frame.
        assertTrue(report.getString("callstack").contains("mainThreadHangIsStoredOnceWithItsStack"))
    }

    @Test
    fun storedReportsGoOutAtTheNextStartAndSuccessDeletesThem() {
        storeReport("first hang", 1_700_000_001)
        storeReport("second hang", 1_700_000_002)

        nextStart()
        shadowOf(Looper.getMainLooper()).idle()

        val request = ShadowGraphConnection.received.single()
        assertEquals("/${FacebookSdk.getGraphApiVersion()}/stand-in-app/instruments", request.path)
        assertEquals(listOf("second hang", "first hang"), uploaded(request).map { it.getString("reason") })
        assertTrue(InstrumentUtility.listAnrReportFiles().isEmpty())
    }

    @Test
    fun failedUploadKeepsTheReports() {
        storeReport("kept hang", 1_700_000_003)
        // With the network unreachable the upload fails, so the file must survive under its
        // original name.
        ShadowGraphConnection.reachable = false

        nextStart()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("anr_log_1700000003.json"), InstrumentUtility.listAnrReportFiles().map { it.name })
    }

    @Test
    fun newestFiveValidReportsGoOutNewestFirst() {
        (1L..7L).forEach { storeReport("hang $it", 1_700_000_000 + it) }
        // An empty JSON object is not a valid report, so although it is the newest file it is left
        // out of the upload.
        InstrumentUtility.writeFile("anr_log_1700000009.json", "{}")

        nextStart()
        shadowOf(Looper.getMainLooper()).idle()

        val reports = uploaded(ShadowGraphConnection.received.single())
        // Seven valid reports leave timestamps 7 down to 3 after the newest-five cut; 1 and 2 are
        // not sent.
        assertEquals((7L downTo 3L).map { 1_700_000_000 + it }, reports.map { it.getLong("timestamp") })
    }

    /** The SDK's start as the system runs it in a new process: its start-up provider is created. */
    private fun nextStart() {
        Robolectric.setupContentProvider(SdkStartUpProvider::class.java)
    }

    private fun errorState(uid: Int, message: String) = ActivityManager.ProcessErrorStateInfo().apply {
        condition = ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING
        this.uid = uid
        shortMsg = message
    }

    /** A report a previous run's watcher left, as the library writes it, at the given second. */
    private fun storeReport(reason: String, timestamp: Long) {
        // The report is built by the library itself, then given the timestamp field that the
        // upload order and assertions read.
        val json = JSONObject(InstrumentData.Builder.build(reason, "[\"at Main.run\"]").toString())
        InstrumentUtility.writeFile("anr_log_$timestamp.json", json.put("timestamp", timestamp).toString())
    }

    private fun uploaded(request: ShadowGraphConnection.Received): List<JSONObject> {
        val reports = JSONArray(request.fields.getValue("anr_reports"))
        return (0 until reports.length()).map { JSONObject(reports.getString(it)) }
    }

    private fun waitUntil(condition: () -> Boolean) {
        // Polls every 20 ms for up to 10 s and fails with "timed out" after that.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
