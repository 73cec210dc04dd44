/*
 * Integration tests of the network layer through Koin, run against a local VerificationStub
 * server. They cover the token and verification prefetch, device signals, the socket room with its
 * flow, inputs and countries, document upload, skipping an input and translations. The stub starts
 * once per class and its URL goes into the server property before any Koin app is built. Each test
 * builds a fresh Koin app and closes it afterwards, disconnecting the socket first.
 */
package app.di

import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import api.SkipApi
import app.device.BatteryInfo
import app.device.BluetoothInfo
import app.device.CpuInfo
import app.device.DeviceInfo
import app.device.LocaleInfo
import app.device.HardwareInfo
import app.device.NetworkInfo
import app.device.SensorInfo
import app.device.StorageInfo
import app.device.TelephonyInfo
import app.network2.DocumentUploadApi
import app.socket.SocketManager
import app.translations.TranslationsRepository
import app.verification.VerificationStepBuilder
import app.verification.parser.DocUploadVerifier
import app.verification.parser.StatusCodeFallbackVerifier
import app.verification3.VerificationError
import app.verification3.VerificationEvent
import com.bravirex.sdk_components.common.models.api.request.signals.SignalsDataBody
import com.bravirex.sdk_components.common.models.clean.Country
import com.bravirex.sdk_components.common.models.clean.DocPage
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.common.models.clean.verification.WebVerificationStep
import com.bravirex.sdk_components.feature_data.document.data.remote.model.DocUploadResponse
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import model.FeatureType
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import platform.PlatformProvider
import prefetch.PrefetchDataHolder
import prefetch.data.repo.DataPrefetchRepo
import prefetch2.PrefetchState
import stubs.VerificationStub
import storage.StorageAggregate
import verification.network.NetManager
import java.io.File

/**
 * The network layer as SdkStartUpProvider joins it (CoreModule plus the definitions of the other
 * modules it needs), pointed at the stand-in server by the "verification.server" setting.
 */
@RunWith(RobolectricTestRunner::class)
class CoreModuleTest {
    /**
     * Rebuilt for every test, so singletons such as the socket and the data holder never leak
     * between tests.
     */
    private lateinit var app: KoinApplication
    private val koin: Koin get() = app.koin

    @Before
    fun startKoin() {
        app = koinApplication {
            androidContext(ApplicationProvider.getApplicationContext<Application>())
            // Koin singles are created lazily on first get, so one app shares one instance of each
            // within a test.
            modules(CoreModule.getModule() + module {
                // ignoreUnknownKeys and isLenient let the parsers accept fields and formats the
                // models do not declare.
                single { Json { ignoreUnknownKeys = true; isLenient = true } }
                single { PrefetchDataHolder() }
                single { PlatformProvider(dataHolder = get()) }
                single { VerificationStepBuilder(get()) }
                single { NetManager(get()) }
                single { SocketManager(get(), get(), get()) }
                single { DataPrefetchRepo(get(), get()) }
                single { TranslationsRepository(get()) }
            })
        }
    }

    @After
    fun stopKoin() {
        // Disconnects before close so no socket keeps running into the next test.
        koin.get<SocketManager>().disconnect()
        app.close()
    }

    /**
     * createAuthTokenIfNeeded returns a PrefetchState; callers cast it to Ready or Failed as each
     * case expects.
     */
    private fun prefetch(clientId: String, flowId: String, config: Config? = null) = runBlocking {
        koin.get<DataPrefetchRepo>().createAuthTokenIfNeeded(clientId, flowId, null, config)
    }

    /** Prefetches, then joins the verification's room as DataPrefetchViewModel does. */
    private fun joinRoom(clientId: String, flowId: String): VerificationEvent.RoomJoinedEvent = runBlocking {
        // The holder is set before connect, and verificationId below reads it from there.
        val data = (prefetch(clientId, flowId) as PrefetchState.Ready).prefetchedData
        koin.get<PrefetchDataHolder>().prefetchedData = data
        val socket = koin.get<SocketManager>()
        socket.connect()
        // Waits at most 10 s for the room-joined event, skipping earlier socket states; a timeout
        // fails the test.
        withTimeout(10_000) { socket.state.first { it is VerificationEvent.RoomJoinedEvent } as VerificationEvent.RoomJoinedEvent }
    }

    /**
     * A getter, so it reads the holder on each use; in this class the holder is filled only by
     * joinRoom.
     */
    private val verificationId get() = koin.get<PrefetchDataHolder>().verificationId

    @Test
    fun tokenAndVerificationAreFetchedAndAnUnknownClientEndsInTheMappedError() {
        // Config's identityId is passed through to the prefetched data unchanged.
        val ready = prefetch("stub-client-documents", "flow-documents", Config(identityId = "identity-7")) as PrefetchState.Ready
        val data: PrefetchedData = ready.prefetchedData
        assertTrue(data.verificationId.isNotEmpty() && data.accessToken.isNotEmpty())
        assertEquals("identity-7", data.identityId)
        assertEquals("Stand-in Bank", data.merchant.merchantName)
        assertEquals(listOf("data-processing"), data.consentData?.map { it.type })

        // An unknown client id makes the stub refuse the token, and the error maps to OTHER
        // carrying the 401 response code.
        val failed = prefetch("unknown-client", "flow-documents") as PrefetchState.Failed
        assertEquals(VerificationError.OTHER, failed.error)
        assertEquals(401, failed.error.responseCode)
    }

    @Test
    fun deviceSignalsReachTheServer() {
        val data = (prefetch("stub-client-documents", "flow-documents") as PrefetchState.Ready).prefetchedData
        val a = ApplicationProvider.getApplicationContext<Application>()
        // ANDROID_ID is set before collecting so the androidId signal can be compared.
        Settings.Secure.putString(a.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val signals = StorageAggregate(
            BluetoothInfo(a), DeviceInfo(a), NetworkInfo(a), LocaleInfo(a), TelephonyInfo(a),
            HardwareInfo(a), SensorInfo(a), StorageInfo(a), BatteryInfo(a), CpuInfo()
        ).collectSignals()
        runBlocking { koin.get<DataPrefetchRepo>().sendSignalsData(SignalsDataBody(data.verificationId, signals)) }

        // last, because the stub runs for the whole class and may hold signals from other tests.
        val received = stub.signals.last()
        assertEquals(data.verificationId, received["verificationId"])
        assertEquals("device-1", (received["signals"] as Map<*, *>)["androidId"])
    }

    @Test
    fun socketDeliversTheFlowInputsAndCountriesAndSendsStats() {
        val joined = joinRoom("stub-client-contact", "flow-contact")
        val socket = koin.get<SocketManager>()
        assertEquals("flow-contact", joined.verificationFlow.id)
        // The contact flow ends with a web step, which the translations test uses too.
        assertTrue(joined.verificationFlow.verificationSteps.last() is WebVerificationStep)
        assertEquals(listOf("connection-data", "stub-web-check"), joined.inputs.map { it.id })
        // Countries arrive as a separate socket event, so the test waits for that one as well.
        val countries = runBlocking {
            withTimeout(10_000) { socket.state.first { it is VerificationEvent.CountriesLoadedEvent } }
        } as VerificationEvent.CountriesLoadedEvent
        assertEquals(listOf("MX", "CO"), countries.countries.map { it.code })

        // The stats reach the stub asynchronously, so the loop polls for up to 10 s before
        // asserting.
        socket.trackEvent("screenOpened", JSONObject().put("screen", "start"))
        val deadline = System.currentTimeMillis() + 10_000
        while (stub.stats.none { it.name == "screenOpened" } && System.currentTimeMillis() < deadline) Thread.sleep(50)
        assertEquals(mapOf("screen" to "start"), stub.stats.single { it.name == "screenOpened" }.payload)
    }

    @Test
    fun anUploadedPageGetsTheServersVerdictAndAFailedUploadTheMappedError() {
        joinRoom("stub-client-documents", "flow-documents")
        // A tiny temporary .jpg file is the page to upload; only its path goes to the API.
        val jpeg = File.createTempFile("page", ".jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 1, 2, 3)) }
        val page = DocPage(Passport(Country("MX", "Mexico")), 1)
        // processVerification runs the upload and maps its response to a result through
        // DocUploadVerifier.
        fun upload(id: String) = runBlocking {
            koin.get<NetManager>().processVerification(FeatureType.DOCUMENT, DocUploadVerifier()) {
                koin.get<DocumentUploadApi>().uploadDocument(id, jpeg.path, page)
            }
        }

        // With the joined verification's id the stub accepts the page and answers with the input
        // id and document type.
        val verdict = upload(verificationId)
        assertNull(verdict.error)
        assertEquals(DocUploadResponse("document-photo", "passport", isBackPageOptional = true), verdict.data)

        // An unknown verification id gets 404 from the stub, which maps to OTHER carrying that
        // code.
        val failed = upload("no-such-verification")
        assertEquals(VerificationError.OTHER, failed.error?.type)
        assertEquals(404, failed.error?.type?.responseCode)
    }

    @Test
    fun anOptionalInputIsSkippedAndAWebStepsTranslationsAreFetched() {
        val webStep = joinRoom("stub-client-contact", "flow-contact").verificationFlow.verificationSteps.last() as WebVerificationStep
        val skipped = runBlocking {
            koin.get<NetManager>().processVerification(FeatureType.PHONE_VERIFICATION, StatusCodeFallbackVerifier(), isSkipStep = true) {
                koin.get<SkipApi>().skip(verificationId, FeatureType.PHONE_VERIFICATION.id)
            }
        }
        // The server marks a skipped input with input.skipped, which the screens take as done.
        assertEquals(VerificationError.INPUT_SKIPPED, skipped.error?.type)

        // Fetches the web step's translationURI and checks the English entry of the returned map.
        val translations = runBlocking { koin.get<TranslationsRepository>().fetchTranslationsForMerlin(webStep.translationURI) }
        assertEquals("Web check", translations?.get("en"))
    }

    companion object {
        /**
         * One stub server for the whole class, started before any test and stopped after all of
         * them.
         */
        private lateinit var stub: VerificationStub

        @BeforeClass
        @JvmStatic
        fun startStub() {
            stub = VerificationStub().start()
            // Set before any Koin app starts, so PlatformProvider takes the stub's URL as the
            // server.
            System.setProperty(PlatformProvider.SERVER_SETTING, stub.httpUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopStub() {
            // Cleared first so no later test class sees this server URL.
            System.clearProperty(PlatformProvider.SERVER_SETTING)
            stub.stop()
        }
    }
}
