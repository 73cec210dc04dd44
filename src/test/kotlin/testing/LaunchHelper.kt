/*
 * Drives one verification through Robolectric. launch() sets the server property, brings up the
 * app's content providers, sets up the host activity and builds the verification activity from the
 * intent the host started for a result. Tests then act with click() and wait with waitFor() or
 * waitUntil(), which run the main looper so that posted work and timers move on. Each test must
 * end with deliverResult() or close(), since both reset the process-wide state the SDK leaves
 * behind.
 */
package testing

import android.app.Application
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import analytics.EventBus
import locale.LocaleManager
import app.verification2.VerificationMetadata
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.verification.VerificationActivity
import example.ExampleHostActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.VerificationStub
import java.time.Duration

// Launches a verification from a host activity against the running stand-in and waits for screens.
internal class LaunchHelper private constructor(
    val host: ExampleHostActivity,
    private val controller: ActivityController<VerificationActivity>,
) {
    /**
     * Read through the controller each time, so after recreate() it gives the new instance the
     * controller now holds.
     */
    val activity: VerificationActivity get() = controller.get()

    /** The screen the navigation host shows now, if any. */
    fun currentScreen(): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
        ?.childFragmentManager?.primaryNavigationFragment

    /** The texts the current screen shows (labels and buttons), in layout order. */
    fun screenTexts(): List<String> {
        // Depth first, so texts come in layout order. A view that is not shown (because it or an
        // ancestor is not visible) is dropped with everything it contains. Buttons and edit fields
        // are TextViews, so their labels and typed text count.
        fun texts(v: View): List<String> = when {
            !v.isShown -> emptyList()
            v is TextView -> listOf(v.text.toString()).filter { it.isNotBlank() }
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        return currentScreen()?.view?.let(::texts).orEmpty()
    }

    /** Clicks the view [id] of the current screen, or of the toolbar. */
    fun click(id: Int) {
        // The screen is searched first, then the whole activity, where the toolbar lives; if both
        // hold the id, the screen's view is clicked.
        val view = currentScreen()?.view?.findViewById<View>(id) ?: activity.findViewById(id)
        checkNotNull(view) { "no view ${activity.resources.getResourceEntryName(id)} on ${currentScreen()}" }.performClick()
        // Runs the tasks the click posted that are due now, so any navigation it starts has
        // happened on return; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the main looper (and its clock) until [T] is the resumed screen; fails after [timeoutMs]. */
    inline fun <reified T : Fragment> waitFor(timeoutMs: Long = 15_000): T {
        // A screen that is present but not yet resumed, such as one still being added, does not
        // count.
        waitUntil(timeoutMs, "${T::class.java.simpleName}") { (currentScreen() as? T)?.takeIf { it.isResumed } != null }
        return currentScreen() as T
    }

    /** Runs the main looper (and its clock) until [condition] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 15_000, what: String = "condition", condition: () -> Boolean) {
        // The deadline is wall-clock time, while each round also moves the looper clock 10 ms. A
        // 3-second delay in app code thus needs 300 rounds, which takes over 3 s of real time. The
        // sleep gives real time to threads the looper does not drive, such as network threads.
        val deadline = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; screen is ${currentScreen()}" }
            Thread.sleep(10)
        }
    }

    /** Recreates the verification activity, as a configuration change does. */
    fun recreate() {
        controller.recreate()
    }

    /** Pauses and resumes the verification activity, as a system prompt over it does. */
    fun pauseAndResume() {
        controller.pause().resume()
    }

    /** Hands the finished verification's result to the host, as the system does. */
    fun deliverResult() {
        val shadow = shadowOf(activity)
        check(activity.isFinishing) { "the verification has not finished" }
        // Robolectric matches controller.intent to the request the host started it with, so this
        // must be the intent launch() took; the host's result callback then runs.
        shadowOf(host).receiveResult(controller.intent, shadow.resultCode, shadow.resultIntent)
        controller.pause().stop().destroy()
        ended()
    }

    /** Ends the verification activity if it still runs, which clears the SDK's Koin context. */
    fun close() {
        // After deliverResult() the activity is already destroyed, so its lifecycle is not run
        // twice; the shared state is reset either way.
        if (!activity.isDestroyed) {
            activity.finish()
            controller.pause().stop().destroy()
        }
        ended()
        System.clearProperty("verification.server")
        // The SDK's tracker stays on the process-wide event bus; the next test starts without it.
        analytics.EventBus.setTrackers(emptyList())
    }

    /**
     * The SDK leaves its analytics tracker on the process-wide bus and its language in LocaleManager
     * for the process; later tests start without either.
     */
    private fun ended() {
        EventBus.setTrackers(emptyList())
        // LocaleManager is passed as the receiver, so it is an object. Its private field language
        // is set to null by reflection, which throws NoSuchFieldException if the field is renamed.
        LocaleManager::class.java.getDeclaredField("language").apply { isAccessible = true }.set(LocaleManager, null)
    }

    companion object {
        /**
         * Android creates the manifest's content providers as the app starts (Robolectric on first
         * use); a device has an Android id (Robolectric has none).
         */
        fun startProviders() {
            val app = ApplicationProvider.getApplicationContext<Application>()
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
            app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
                app.contentResolver.acquireContentProviderClient(it.authority)?.close()
            }
        }

        /**
         * Points the SDK at [stub] (setting verification.server), starts [ExampleHostActivity] and,
         * from it, VerificationLauncher.start; the intent it starts runs as the verification activity.
         */
        fun launch(stub: VerificationStub, clientId: String, flowId: String? = null, metadata: VerificationMetadata? = null): LaunchHelper {
            System.setProperty("verification.server", stub.httpUrl)
            startProviders()
            val host = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
            host.startVerification(clientId, flowId, metadata)
            // Takes the next intent the host started for a result; if the host started none, this
            // is null and the line fails.
            val intent = shadowOf(host).nextStartedActivityForResult.intent
            return LaunchHelper(host, Robolectric.buildActivity(VerificationActivity::class.java, intent).setup())
        }
    }
}
