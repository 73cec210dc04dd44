/*
 * Runs each of the start's jobs as a host app would: it launches through LaunchHelper against a
 * VerificationStub server, then checks screens, the stub's recorded requests and global SDK state.
 * A new stub is started before each test, and it and any launch are closed afterwards, so every
 * test begins with a fresh server and no open activity. Tests that change process-wide state, such
 * as the default uncaught-exception handler, system properties or Sentry, put it back themselves.
 * Small helpers read string resources from the launched activity and post messages the way the web
 * step's page does.
 */
package start

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import app.common.GlobalStringHolder
import app.koin.KoinContext
import app.verification2.VerificationMetadata
import com.bravirex.metamap_sdk.R
import com.bravirex.sdk_components.featue_common.ui.common.AttemptsExhaustedFragment
import com.bravirex.sdk_components.featue_common.ui.common.ExitFragment
import com.bravirex.sdk_components.featue_common.ui.common.VerificationSuccessFragment
import com.bravirex.sdk_components.feature.fenlevik.fragment.IpCountryRestrictedFragment
import com.bravirex.sdk_components.feature.prefetch.DataPrefetchFragment
import com.bravirex.sdk_components.feature.start_verification.LanguageSelectFragment
import com.bravirex.sdk_components.feature.start_verification.StartVerificationFragment
import com.bravirex.sdk_components.feature.webcontainer.AndroidBridge
import com.bravirex.sdk_components.feature.webcontainer.WebVerificationFragment
import com.bravirex.sdk_components.widget.MetamapIconButton
import io.ktor.client.HttpClient
import io.sentry.Sentry
import kotlinx.coroutines.isActive
import locale.LocaleManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import platform.PlatformProvider
import stubs.VerificationStub
import testing.LaunchHelper
import java.io.File
import java.net.ServerSocket

/** The start's jobs, each run as a host app runs it: from VerificationLauncher.start against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartJobsTest {
    private lateinit var stub: VerificationStub
    /**
     * This is nullable so stop() can skip the close when a test never launched; launch() stores
     * every helper it creates here.
     */
    private var launch: LaunchHelper? = null

    @Before
    fun startStub() {
        stub = VerificationStub().start()
    }

    @After
    fun stop() {
        launch?.close()
        stub.stop()
    }

    private fun launch(clientId: String, flowId: String?, metadata: VerificationMetadata? = null) =
        LaunchHelper.launch(stub, clientId, flowId, metadata).also { launch = it }

    /**
     * This needs a launch first, and the activity's resources return the text in the current
     * locale.
     */
    private fun string(id: Int) = launch!!.activity.getString(id)

    /** Posts a message as the web step's page script does through its bridge. */
    private fun LaunchHelper.postFromPage(type: String) {
        // The WebView comes from whichever screen is current, so the web step must be showing.
        // Robolectric's shadow returns the object registered as "AndroidBridge", and calling
        // postMessage on it is the page script's call without running any JavaScript.
        val webView = currentScreen()!!.requireView().findViewById<WebView>(R.id.wvWebVerification)
        (shadowOf(webView).getJavascriptInterface("AndroidBridge") as AndroidBridge).postMessage(type, null)
    }

    @Test
    fun manifestProviderInitialisesTheSdkAndFinishingClearsKoinAndClosesHttp() {
        // The holder is reset so the assertion below proves that the launch itself wrote the
        // value.
        GlobalStringHolder.value = ""
        // This counts live threads named "RequestHandler". Comparing with the count taken before
        // the launch checks that this launch's thread ended, regardless of threads other tests
        // left running.
        fun prefetchThreads() = Thread.getAllStackTraces().keys.count { it.name == "RequestHandler" }
        val threadsBefore = prefetchThreads()
        val l = launch("stub-client-documents", "flow-documents")
        assertEquals("3.22.6", GlobalStringHolder.value)
        l.waitFor<StartVerificationFragment>()
        // The client is taken while the Koin context still exists, so it can be checked after the
        // context is gone.
        val client = KoinContext.getCurrentContext()!!.koin.get<HttpClient>()

        // Back from the start screen finishes this run, and that is what starts the teardown
        // checked below.
        l.activity.onBackPressedDispatcher.onBackPressed()
        l.deliverResult()
        // Ktor's HttpClient is a CoroutineScope, so isActive becomes false once the client has
        // been closed.
        l.waitUntil(what = "the HTTP client closed") { !client.isActive }
        assertFalse(KoinContext.hasCurrentContext())
        l.waitUntil(what = "the prefetch thread ended") { prefetchThreads() <= threadsBefore }
    }

    @Test
    fun reservedMetadataKeysTakeEffectAndTheOthersReachTheServer() {
        // The first four keys are reserved ones the SDK applies itself; customerRef is the only
        // one that should reach the server as metadata.
        val metadata = VerificationMetadata.MetadataBuilder()
            .putField("MetaMapServer", "staging")
            .putField("fixedLanguage", "es")
            .putField("buttonColor", "#FF0000")
            .putField("identityId", "identity-7")
            .putField("customerRef", "c-42")
            .build()
        val l = launch("stub-client-documents", "flow-documents", metadata)
        val start = l.waitFor<StartVerificationFragment>()

        // The stub records each creation request. Exactly one is expected, with identityId sent as
        // its own field and not inside metadata.
        val created = stub.created.single()
        assertEquals("identity-7", created["identityId"])
        assertEquals(mapOf("customerRef" to "c-42"), created["metadata"])
        val startButton = start.requireView().findViewById<MetamapIconButton>(R.id.btnActionPrimary)
        // The button colour "#FF0000" must arrive as Color.RED in the start button's tint.
        assertEquals(Color.RED, startButton.backgroundTintList!!.defaultColor)
        assertEquals("es", LocaleManager.getDefaultLanguage())
        // With a fixed language, the language picker icon is not shown.
        assertFalse(l.activity.findViewById<View>(R.id.ivLanguage).isShown)
        System.clearProperty(PlatformProvider.SERVER_SETTING)
        // The expected host belongs to the staging server chosen through the metadata's server
        // key.
        assertEquals("api.stage.identity.example", KoinContext.getCurrentContext()!!.koin.get<PlatformProvider>().url.host)
    }

    @Test
    fun unreachableServerShowsTheErrorScreenAndRetryGoesOnOnceItAnswers() {
        stub.stop()
        // ServerSocket(0) gets a free port from the system and releases it at once. The stub is
        // built on that port, started and stopped straight away, so the launch finds nothing
        // listening there, and the same stub can be started again later on that port.
        stub = VerificationStub(port = ServerSocket(0).use { it.localPort }).start().apply { stop() }
        val l = launch("stub-client-documents", "flow-documents")
        // The try-again label marks the error state of the prefetch screen.
        l.waitUntil(what = "the error screen") { string(R.string.metamap_label_try_again) in l.screenTexts() }
        assertTrue(l.currentScreen() is DataPrefetchFragment)

        // Restarting on the same port lets the retry reach the server.
        stub.start()
        l.click(R.id.btnActionPrimary)
        l.waitFor<StartVerificationFragment>()
        // Exactly one signals request means only the retry got through, since nothing reached the
        // stub while it was stopped.
        assertEquals(1, stub.signals.size)
    }

    @Test
    fun startScreenShowsTheStepsAgreementAndWebCaptionsAndStartOpensTheFirstStep() {
        val l = launch("stub-client-start", "flow-web-only")
        l.waitFor<StartVerificationFragment>()
        // The web step's caption is waited for rather than read at once, because it can appear
        // after the screen does.
        l.waitUntil(what = "the web step's caption") { "Web check" in l.screenTexts() }
        assertTrue(l.screenTexts().containsAll(listOf(string(R.string.metamap_label_start_title), string(R.string.metamap_label_agreement))))

        l.click(R.id.btnActionPrimary)
        l.waitFor<WebVerificationFragment>()
    }

    @Test
    fun startScreenLeavesConsentsOutAndOpensThePrivacyLink() {
        val l = launch("stub-client-contact", "flow-contact")
        l.waitFor<StartVerificationFragment>()
        // The steps are awaited so the terms text is set before its spans are read.
        l.waitUntil(what = "the steps") { string(R.string.metamap_label_sms_check_action) in l.screenTexts() }
        val terms = l.currentScreen()!!.requireView().findViewById<android.widget.TextView>(R.id.tvTermAndCondition)
        // single() fails the test unless the terms text holds exactly one clickable link.
        val link = (terms.text as android.text.Spanned).getSpans(0, terms.text.length, android.text.style.ClickableSpan::class.java).single()
        link.onClick(terms)
        val opened = shadowOf(l.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // The expected link is the stub's base URL followed by "privacy", so it must come from
        // what the stub served.
        assertEquals("${stub.httpUrl}privacy", opened.data.toString())
    }

    @Test
    fun flowWithNoStepsShowsTheInvalidConfigurationScreen() {
        val l = launch("stub-client-start", "flow-empty")
        // A flow with no steps ends on AttemptsExhaustedFragment, the screen used here for an
        // invalid configuration.
        l.waitFor<AttemptsExhaustedFragment>()
    }

    @Test
    fun restrictedConnectionOpensTheIpScreenBeforeTheFirstStep() {
        val l = launch("stub-client-esign", "flow-ip-restricted")
        l.waitFor<StartVerificationFragment>()
        l.click(R.id.btnActionPrimary)
        // The restriction screen appears only after the start tap, before any step screen.
        l.waitFor<IpCountryRestrictedFragment>()
    }

    @Test
    fun chosenLanguageRebuildsTheActivityAndLocalisesTheWebCaption() {
        val l = launch("stub-client-start", "flow-web-only")
        l.waitFor<StartVerificationFragment>()
        l.click(R.id.ivLanguage)
        val languages = l.waitFor<LanguageSelectFragment>()
        // Language rows are tagged with their codes, and the list fills after the screen opens, so
        // the test waits for the "es" row.
        l.waitUntil(what = "the language list") { languages.requireView().findViewWithTag<View>("es") != null }
        languages.requireView().findViewWithTag<View>("es").performClick()
        l.click(R.id.startButton)

        // The choice becomes LocaleManager's default, and the rebuilt activity shows the start
        // screen again, now in Spanish.
        assertEquals("es", LocaleManager.getDefaultLanguage())
        l.waitFor<StartVerificationFragment>()
        l.waitUntil(what = "the Spanish caption") { "Verificación web" in l.screenTexts() }
    }

    @Test
    fun lastStepLeadsToSuccessAndDoneReturnsTheIdsToTheHost() {
        val identity = VerificationMetadata.MetadataBuilder().putField("identityId", "identity-9").build()
        val l = launch("stub-client-start", "flow-web-only", identity)
        l.waitFor<StartVerificationFragment>()
        // A file is planted in the metaMapData directory under filesDir, and the last wait checks
        // that the whole directory is deleted once the run has ended.
        val sdkFile = File(l.activity.filesDir, "metaMapData/selfie.jpg").apply { parentFile!!.mkdirs(); writeText("x") }
        l.click(R.id.btnActionPrimary)
        l.waitFor<WebVerificationFragment>()
        // The page's "Interrupt" message ends the web step, the flow's only step, so the success
        // screen follows.
        l.postFromPage("Interrupt")
        l.waitFor<VerificationSuccessFragment>()

        l.click(R.id.btnActionPrimary)
        l.deliverResult()
        val (requestCode, resultCode, data) = l.host.results.single()
        assertEquals(2576, requestCode)
        assertEquals(Activity.RESULT_OK, resultCode)
        // The identity given as metadata comes back to the host unchanged, beside the verification
        // id the stub issued.
        assertEquals("identity-9", data!!.getStringExtra("ARG_IDENTITY_ID"))
        assertEquals(stub.signals.single()["verificationId"], data.getStringExtra("ARG_VERIFICATION_ID"))
        l.waitUntil(what = "the SDK's files removed") { !sdkFile.parentFile!!.exists() }
    }

    @Test
    fun closeOpensTheExitScreenWhereContinueGoesBackAndCancelEnds() {
        val l = launch("stub-client-start", "flow-web-only")
        l.waitFor<StartVerificationFragment>()
        l.click(R.id.btnActionPrimary)
        l.waitFor<WebVerificationFragment>()

        // Both Close and Back open the exit screen; its Continue button returns to the step and
        // its primary button cancels the run.
        l.click(R.id.ivClose)
        l.waitFor<ExitFragment>()
        l.click(R.id.btnActionContinueToVerification)
        l.waitFor<WebVerificationFragment>()
        l.activity.onBackPressedDispatcher.onBackPressed()
        l.waitFor<ExitFragment>()
        l.click(R.id.btnActionPrimary)
        l.deliverResult()
        // The second element of the result triple is the result code.
        assertEquals(Activity.RESULT_CANCELED, l.host.results.single().second)
    }

    @Test
    fun screenClickAndVerificationEventsReachTheStatsSocket() {
        val l = launch("stub-client-start", "flow-web-only")
        l.waitFor<StartVerificationFragment>()
        l.click(R.id.btnActionPrimary)
        l.waitFor<WebVerificationFragment>()
        l.postFromPage("Interrupt")
        l.waitFor<VerificationSuccessFragment>()
        l.click(R.id.btnActionPrimary)

        // A verification event matches by searching its payload's text for "state=", so any
        // payload form carrying that text counts.
        fun verification(state: String) = stub.stats.any { it.name == "verification" && "state=$state" in it.payload.toString() }
        // Stats arrive asynchronously, so the test waits until all four kinds are present: the
        // navigation event, a user action, and the verification's start and completion.
        l.waitUntil(what = "the events on /sdk-stats") {
            val names = stub.stats.map { it.name }
            "res/navigation" in names && "userAction" in names && verification("started") && verification("completed")
        }
    }

    @Test
    fun crashDuringTheVerificationReachesSentryAndTheHandlerBeforeIt() {
        // The handler in place before the test is restored in finally, so later tests are
        // unaffected.
        val original = Thread.getDefaultUncaughtExceptionHandler()
        val caught = mutableListOf<Throwable>()
        // This handler is installed before the launch, and it must still receive crashes after the
        // SDK installs its own.
        val before = Thread.UncaughtExceptionHandler { _, e -> caught += e }
        Thread.setDefaultUncaughtExceptionHandler(before)
        // This points Sentry's DSN at the stub, with "key" as the user part and project 1 as the
        // path, so crash envelopes are posted to the stub.
        System.setProperty("verification.sentry.dsn", stub.httpUrl.replace("http://", "http://key@") + "1")
        try {
            val l = launch("stub-client-start", "flow-web-only")
            l.waitFor<StartVerificationFragment>()
            val crash = IllegalStateException("crash inside a verification")
            // This calls whatever default handler is now installed, the SDK's own, as the runtime
            // would for an uncaught crash.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            // The crash must reach the earlier handler exactly once, passed on unchanged.
            assertEquals(listOf(crash), caught)
            l.waitUntil(what = "the crash report") { stub.envelopes.any { "crash inside a verification" in it } }

            l.activity.onBackPressedDispatcher.onBackPressed()
            l.deliverResult()
            // Once the run has ended, the SDK must have put back the very handler it found.
            assertSame(before, Thread.getDefaultUncaughtExceptionHandler())
        } finally {
            // Closing Sentry and clearing the DSN keeps crash reporting from spilling into later
            // tests.
            Sentry.close()
            System.clearProperty("verification.sentry.dsn")
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
