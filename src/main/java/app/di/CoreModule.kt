/*
 * Declares the Koin module for networking: one shared HttpClient, then one instance of each API
 * built on it, each created when first requested. The client's default request fills in the server
 * from PlatformProvider and, once verification data has been prefetched, a bearer token.
 */
package app.di

import api.MediaDownloadApi
import api.MediaUploadApi
import api.SkipApi
import api.TranslationsApi
import app.esign3.ESignApi
import connection.ConnectionApi
import app.initialization.InitializationApi
import app.location.upload.LocationUploadApi
import app.network2.CustomDocUploadApi
import app.network2.DocumentUploadApi
import app.network2.UploadDocumentConsentApi
import app.phoneverification.PhoneInputApi
import email.remote.EmailProcessApi
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.features.defaultRequest
import io.ktor.client.features.json.JsonFeature
import io.ktor.client.features.json.serializer.KotlinxSerializer
import io.ktor.client.request.header
import io.ktor.http.HttpHeaders
import liveness.api.VideoLivenessApi
import api.SelfieUploadApi
import voicelivenessapi.ElneTixUploadApi
import org.koin.core.module.Module
import org.koin.dsl.module
import platform.PlatformProvider
import prefetch.PrefetchDataHolder

/**
 * The network: one HTTP client that sends every request to the server PlatformProvider names, as
 * JSON through the SDK's Json, and the APIs that use it.
 */
object CoreModule {
    private val module: Module = module {
        single {
            val platform = get<PlatformProvider>()
            val holder = get<PrefetchDataHolder>()
            HttpClient(OkHttp) {
                // The client serializes with the Json instance that Koin provides, resolved once
                // when the client is built.
                install(JsonFeature) { serializer = KotlinxSerializer(get()) }
                // defaultRequest runs for every request, so the server and the token are read at
                // send time; a changed platform url or token takes effect on the next call.
                defaultRequest {
                    val server = platform.url
                    url.protocol = server.protocol
                    url.host = server.host
                    url.port = server.port
                    // Once the verification exists, its access token authorises the inputs
                    if (holder.hasPrefetchedData() && !headers.contains(HttpHeaders.Authorization)) {
                        header(HttpHeaders.Authorization, "Bearer ${holder.prefetchedData.accessToken}")
                    }
                }
            }
        }
        // Each get() is filled by type, so every API shares the single client above.
        single { InitializationApi(get(), get()) }
        single { SkipApi(get()) }
        single { TranslationsApi(get(), get()) }
        single { MediaDownloadApi(get(), get()) }
        single { MediaUploadApi(get(), get()) }
        single { DocumentUploadApi(get(), get()) }
        single { CustomDocUploadApi(get(), get()) }
        single { UploadDocumentConsentApi(get()) }
        single { VideoLivenessApi(get(), get()) }
        single { SelfieUploadApi(get(), get()) }
        single { ElneTixUploadApi(get(), get()) }
        single { LocationUploadApi(get()) }
        single { ESignApi(get()) }
        single { ConnectionApi(get()) }
        single { PhoneInputApi(get()) }
        single { EmailProcessApi(get()) }
    }

    /**
     * Returns the same module on every call; it must be loaded into a Koin application before any
     * definition here can resolve.
     */
    fun getModule(): Module = module
}
