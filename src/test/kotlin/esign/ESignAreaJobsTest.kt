/*
 * Runs whole verification flows in an activity under Robolectric against a VerificationStub, one
 * flow per test: e-signature, location, web verification, and the connection checks for IP country
 * and VPN. Each test starts the stub before it runs and launches a flow through start, which also
 * presses the primary button on the start screen. The test then drives the screens through
 * LaunchHelper's waits and clicks. The launch is kept in a field so that stop can close it before
 * stopping the stub, even when a test fails part way. The location tests steer providers,
 * permissions, dialogs and the main looper's clock through Robolectric shadows.
 */
package esign

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.Activity
import android.app.Application
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.feature.esign.ESignHostFragment
import com.bravirex.sdk_components.feature.fenlevik.fragment.IpCountryRestrictedFragment
import com.bravirex.sdk_components.feature.fenlevik.fragment.VpnDetectedFragment
import com.bravirex.sdk_components.feature.location.fragment.LocationFetchTimeOutErrorFragment
import com.bravirex.sdk_components.feature.location.fragment.VerifyLocationFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import com.bravirex.sdk_components.feature.webcontainer.AndroidBridge
import com.bravirex.sdk_components.feature.webcontainer.WebVerificationFragment
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.util.Locale
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.VerificationStub
import testing.LaunchHelper

/** The e-signature, location, web and connection jobs, each run from the start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ESignAreaJobsTest {
    /**
     * Started fresh before each test; some tests change its connection state with setConnection.
     */
    private lateinit var stub: VerificationStub
    /**
     * Stays null until start is called, so stop closes a launch only when a test made one.
     */
    private var launch: LaunchHelper? = null

    @Before
    fun startStub() {
        stub = VerificationStub().start()
    }

    @After
    fun stop() {
        // The launch is closed before the stub stops.
        launch?.close()
        stub.stop()
    }

    /**
     * Launches the given flow for a fixed client and records it for stop. It then waits for the
     * start screen and presses its primary button to begin the flow.
     */
    private fun start(flowId: String): LaunchHelper =
        LaunchHelper.launch(stub, "stub-client-esign", flowId).also { launch = it }.apply {
            waitFor<StartVerificationFragment>().requireView().findViewById<View>(R.id.btnActionPrimary).performClick()
        }

    private fun LaunchHelper.click(id: Int) = activity.findViewById<View>(id).performClick()

    @Test
    fun eSignatureReadsEachDocumentToItsEndThenSigns() {
        val l = start("flow-esign")
        val host = l.waitFor<ESignHostFragment>()
        // Signed on a device whose digits are not ASCII: the times sent stay ISO instants.
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        for (doc in listOf("stub-terms", "stub-privacy")) {
            // The host shows one document page at a time as its only child fragment; single fails
            // if there are none or several.
            val page = host.childFragmentManager.fragments.single().requireView()
            val pages = page.findViewById<RecyclerView>(R.id.rvPdf)
            // The pages arrive later, so the loop waits until the list's adapter holds at least
            // one item.
            l.waitUntil(what = "$doc's pages") { (pages.adapter?.itemCount ?: 0) > 0 }
            // The first document moves on with Next, and the last one ends with Sign.
            val next = page.findViewById<View>(if (doc == "stub-terms") R.id.btnNext else R.id.btnSign)
            assertTrue("$doc: the button has a word", (next as TextView).text.toString() in words(R.string.metamap_label_esign_next, R.string.metamap_label_esign_sign))
            page.findViewById<EditText>(R.id.etName).setText("Ana Stand-in")
            assertFalse("$doc: no action before its end is reached", next.isEnabled)

            // Opening the PDF starts an ACTION_VIEW activity whose data ends in a path segment
            // that begins with the document's name.
            page.findViewById<View>(R.id.tvOpenPDF).performClick()
            val viewer = shadowOf(l.activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, viewer.action)
            assertTrue("$doc opened: ${viewer.data}", viewer.data!!.lastPathSegment!!.startsWith(doc))

            // A 10,000 pixel scroll goes past the end of the pages, and reaching the end is what
            // turns the button on.
            pages.smoothScrollBy(0, 10_000)
            l.waitUntil(what = "$doc scrolled to its end") { next.isEnabled }
            next.performClick()
            // Only after the first document, the loop waits until the host's child view is no
            // longer this page, so the next pass reads the new document.
            if (doc == "stub-terms") l.waitUntil(what = "the next document") { host.childFragmentManager.fragments.singleOrNull()?.view !== page }
        }
        l.waitFor<VerificationSuccessFragment>()
    }

    /**
     * These are getters, so each use reads from the application of the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<Application>()
    private fun words(vararg ids: Int) = ids.map(app::getString)
    private val locationManager get() = app.getSystemService(LocationManager::class.java)

    /**
     * Location off: no provider gives a fix (Robolectric would otherwise offer its passive one). Set
     * on the application's and the verification screen's location manager, which Robolectric may
     * keep apart.
     */
    private fun gps(on: Boolean) = listOfNotNull(locationManager, launch?.activity?.getSystemService(LocationManager::class.java)).forEach {
        shadowOf(it).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        shadowOf(it).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on)
        shadowOf(it).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, on)
    }

    /** A fix from the provider the location service listens to (the best coarse one). */
    private fun fix(accuracy: Float) = Location(locationManager.getBestProvider(Criteria().apply { this.accuracy = Criteria.ACCURACY_COARSE }, true)).apply {
        latitude = 19.43; longitude = -99.13; this.accuracy = accuracy
        // Both clocks are set to the present moment, so the fix carries current times on each time
        // base.
        time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    @Test
    fun locationAsksPermissionOnTheFirstVisitThenUploadsAFixWithinTheStepsAccuracy() {
        // Providers are turned off before launch, so no fix can come; at this point only the
        // application's manager is reached, because no activity exists yet.
        gps(false)
        val l = start("flow-location")
        l.waitFor<VerifyLocationFragment>()
        assertTrue(app.getString(R.string.metamap_label_skip_this_step) in l.screenTexts())
        // Called again now that the activity exists, so its location manager is switched off too.
        gps(false)
        // This is the request the screen made by itself on the first visit, and it asks for fine
        // location only.
        val denied = shadowOf(l.activity).lastRequestedPermission
        assertEquals(listOf(ACCESS_FINE_LOCATION), denied.requestedPermissions.toList())
        // A plain denial brings the screen back to the front: it offers the prompt, without raising
        // it again by itself.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true)
        // Answers the permission request activity with a denial, while a rationale is allowed.
        shadowOf(l.activity).receiveResult(shadowOf(l.activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, denied.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, intArrayOf(PackageManager.PERMISSION_DENIED)))
        l.pauseAndResume()
        l.waitUntil { l.activity.findViewById<TextView>(R.id.btnPrimaryAction).text == app.getString(R.string.metamap_grant_location_access) }
        // The same request object means that resuming raised no new permission request; only the
        // click below makes one.
        assertSame(denied, shadowOf(l.activity).lastRequestedPermission)
        l.click(R.id.btnPrimaryAction)
        val request = shadowOf(l.activity).lastRequestedPermission
        assertNotSame(denied, request)
        // Grants the permission and reports it to the activity, which turns the button into
        // Continue.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        l.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        l.waitUntil { l.activity.findViewById<android.widget.TextView>(R.id.btnPrimaryAction).text == app.getString(R.string.metamap_label_continue) }

        // With every provider off, Continue raises the dialog that asks for GPS to be turned on.
        l.click(R.id.btnPrimaryAction)
        l.waitUntil(what = "the GPS dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Providers are turned on before the positive button is pressed, so they are on when the
        // step resumes.
        gps(true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Walks the activities started for a result, passing over permission request intents, to
        // the first other one; the sequence ends at the first null, and first throws if nothing
        // matches.
        val settings = generateSequence { shadowOf(l.activity).nextStartedActivityForResult }
            .first { it.intent.action != "android.content.pm.action.REQUEST_PERMISSIONS" }
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.action)
        // Returns from settings with a cancel while the providers are already on, and the step
        // then goes on to wait for a fix.
        shadowOf(l.activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)

        // The step waits 10 s: a fix too coarse is passed over, one within 50 m just in time is
        // uploaded, and the timer it stopped does not fire during the upload.
        shadowOf(locationManager).simulateLocation(fix(80f))
        // 9.8 of the 10 s pass and the screen is still shown; the 20 m fix then arrives, and the
        // extra second passes the 10 s mark, so reaching success shows the stopped timer did not
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9_800))
        assertTrue(l.currentScreen() is VerifyLocationFragment)
        // The latitude is moved by 0.001, so this fix differs from the earlier one in place as
        // well as in accuracy.
        shadowOf(locationManager).simulateLocation(fix(20f).apply { latitude += 0.001 })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        l.waitFor<VerificationSuccessFragment>()
    }

    @Test
    fun locationTimeoutScreenRetriesAndAFixInTimeGoesOn() {
        // Permission is granted and providers are on, but no fix is simulated, so the step's wait
        // runs out and the timeout screen appears; the test allows up to 30 s for this.
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        gps(true)
        val l = start("flow-location")
        l.waitFor<LocationFetchTimeOutErrorFragment>(timeoutMs = 30_000)

        l.click(R.id.btnPrimaryAction)
        // A retry disables the primary button while it works; a fix sent during that time leads on
        // to success.
        l.waitUntil(what = "the retry's progress") { !l.activity.findViewById<View>(R.id.btnPrimaryAction).isEnabled }
        shadowOf(locationManager).simulateLocation(fix(20f))
        l.waitFor<VerificationSuccessFragment>()
    }

    @Test
    fun locationSkipGoesOnThroughTheSkipOfTheInput() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        gps(true)
        val l = start("flow-location")
        l.waitFor<LocationFetchTimeOutErrorFragment>(timeoutMs = 30_000)
        // The timeout screen shows exactly these four texts, in this order.
        val texts = words(R.string.metamap_could_not_access_location, R.string.metamap_label_location_timeout_description, R.string.metamap_label_try_again, R.string.metamap_label_skip_this_step)
        assertEquals(texts, l.screenTexts())
        l.click(R.id.utvSkip)
        l.waitFor<VerificationSuccessFragment>()
    }

    @Test
    fun webVerificationLoadsTheStepsPageAndFollowsItsMessages() {
        val l = start("flow-web")
        val screen = l.waitFor<WebVerificationFragment>()
        val web = screen.requireView().findViewById<WebView>(R.id.wvWebVerification)
        // The step loads the stub's web path for this step.
        assertEquals(stub.httpUrl + "web/stub-web-check", shadowOf(web).lastLoadedUrl)
        (shadowOf(web).getJavascriptInterface("AndroidBridge") as AndroidBridge).postMessage("Handshake", null)
        l.waitUntil(what = "the handshake answer") { shadowOf(web).lastEvaluatedJavascript?.contains("Handshake") == true }

        // Two history entries let the first back press go back inside the page instead of leaving
        // it.
        shadowOf(web).pushEntryToHistory(stub.httpUrl + "web/stub-web-check")
        shadowOf(web).pushEntryToHistory(stub.httpUrl + "web/stub-web-check#step2")
        l.activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(web).goBackInvocations)
        // The second back press reaches ExitFragment, and the third dismisses it so that the step
        // opens again.
        l.activity.onBackPressedDispatcher.onBackPressed()
        l.waitFor<ExitFragment>()
        l.activity.onBackPressedDispatcher.onBackPressed()

        // The reopened step has a new WebView that loads the same URL; a Skip message through its
        // bridge then moves the flow on to the e-signature step.
        val again = l.waitFor<WebVerificationFragment>().requireView().findViewById<WebView>(R.id.wvWebVerification)
        assertNotSame(web, again)
        assertEquals(stub.httpUrl + "web/stub-web-check", shadowOf(again).lastLoadedUrl)
        (shadowOf(again).getJavascriptInterface("AndroidBridge") as AndroidBridge).postMessage("Skip", null)
        l.waitFor<ESignHostFragment>()
    }

    @Test
    fun ipCountryRestrictedScreenClosesOnceTheConnectionIsAllowed() {
        val l = start("flow-ip-restricted")
        l.waitFor<IpCountryRestrictedFragment>()
        // The optional check shows Skip and hides Close.
        assertTrue(l.activity.findViewById<View>(R.id.btnSkip).isShown)
        assertFalse(l.activity.findViewById<View>(R.id.btnClose).isShown)

        // After the connection's country changes, the screen closes by itself and goes back to the
        // start screen.
        stub.setConnection(country = "CO")
        l.waitFor<StartVerificationFragment>()

        // The same optional check arriving live still offers Skip.
        stub.setConnection(country = "MX")
        // Waits until the view model's inputs carry an error, which shows that the verdict arrived
        // while the start screen was up, before pressing the primary button.
        l.waitUntil(what = "the live verdict") { l.activity.verificationViewModel.observeInputs().value.any { it.error != null } }
        l.click(R.id.btnActionPrimary)
        l.waitFor<IpCountryRestrictedFragment>()
        assertTrue(l.activity.findViewById<View>(R.id.btnSkip).isShown)
        assertFalse(l.activity.findViewById<View>(R.id.btnClose).isShown)
    }

    @Test
    fun ipCountryRestrictedScreenWhenCriticalOnlyClosesTheVerification() {
        val l = start("flow-ip-critical")
        l.waitFor<IpCountryRestrictedFragment>()
        // When the check is critical, the screen shows only the title, the description and Close.
        assertEquals(words(R.string.metamap_label_ip_title, R.string.metamap_label_ip_description, R.string.metamap_label_close), l.screenTexts())
        assertFalse(l.activity.findViewById<View>(R.id.btnSkip).isShown)
        l.click(R.id.btnClose)
        // Close ends the verification by finishing the activity.
        l.waitUntil(what = "the verification's end") { l.activity.isFinishing }
    }

    @Test
    fun vpnDetectedScreenChecksTheConnectionAgainAndClosesWhenClear() {
        // VPN is set on before launch, so the flow opens on the VPN screen.
        stub.setConnection(vpn = true)
        val l = start("flow-esign")
        l.waitFor<VpnDetectedFragment>()
        val tryAgain = l.activity.findViewById<View>(R.id.btnActionTryAgain)
        assertTrue(tryAgain.isShown)
        val texts = words(R.string.metamap_label_vpn_title, R.string.metamap_label_vpn_description, R.string.metamap_label_try_again, R.string.metamap_label_skip_this_step)
        assertEquals(texts, l.screenTexts())

        // While the connection is checked again, skip is off and shows it; it looks as before once back on.
        val skip = l.activity.findViewById<View>(R.id.btnActionSkip)
        // The tint is saved so it can be compared once the check ends.
        val skipTint = skip.backgroundTintList
        l.click(R.id.btnActionTryAgain)
        // Right after the click, while the check is still running, skip shows the disabled color.
        assertEquals(app.getColor(R.color.metamap_color_disabled), skip.backgroundTintList!!.defaultColor)
        l.waitUntil(what = "skip on again") { skip.isEnabled }
        assertEquals(skipTint, skip.backgroundTintList)

        // With VPN off, another try passes and the flow returns to the start screen.
        stub.setConnection(vpn = false)
        tryAgain.performClick()
        l.waitFor<StartVerificationFragment>()
    }
}
