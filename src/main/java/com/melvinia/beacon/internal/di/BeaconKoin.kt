/*
 * Builds the chat module's object graph in its own Koin context and reads the servers' locations
 * from system properties. BeaconKoin holds that context. start must run before anything reads
 * koin, which throws until then. stop closes the context, so the next start creates every single
 * afresh.
 */
package com.melvinia.beacon.internal.di

import android.content.Context
import app.drafts.DraftStore
import app.network.NetworkState
import chatevents.AgentTypingUseCase
import chatevents.MessageAddedUseCase
import chatevents.MessageUpdatedUseCase
import chatflow.ChatState
import chatflow.HelpBot
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatstart.StartChatUseCase
import chatstore.ChatDatastore
import chatstore.ChatRepository
import colors.BeaconColors
import com.melvinia.beacon.internal.data.realtime.RealtimeEventHandler
import com.melvinia.beacon.internal.data.realtime.RealtimeEventParser
import com.melvinia.beacon.internal.data.realtime.pusher.PusherAuthorizer
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPresenceChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherPrivateChannelEventListener
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.ChatApiClient
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import com.melvinia.beacon.internal.presentation.ui.reply.ComposeReplyReducer
import com.melvinia.common.network.NetworkStateMonitor
import com.pusher.client.Pusher
import com.pusher.client.PusherOptions
import com.squareup.moshi.Moshi
import core.dispatch.CoroutineScopeHolder
import core.dispatch.DefaultDispatcherProvider
import datastore.BeaconStore
import files.AttachmentHelper
import kotlinx.coroutines.flow.MutableStateFlow
import mvi.MviCoroutineConfig
import mvi.MviViewModel
import okhttp3.OkHttpClient
import org.koin.android.ext.koin.androidContext
import org.koin.core.Koin
import org.koin.core.KoinApplication
import org.koin.core.qualifier.named
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import resources.StringResolver
import selvorio.BeaconPreferences
import selvorio.JsonCodecHolder
import usecase.SendReplyUseCase
import viewstate.ChatHeaderState
import java.net.URI

/**
 * Where the chat's servers are. Both are system properties: `beacon.chat.server`, the chat HTTP
 * API's base URL (also the Pusher channel authorization), and `beacon.pusher.server`, the Pusher
 * websocket as `ws://host:port` (or `wss://`); `beacon.pusher.key` is the Pusher app key.
 */
internal object BeaconSettings {
    /**
     * Read on every call, not cached. ChatApiClient, AttachmentHelper and SendReplyUseCase each
     * read it when Koin creates them. A missing property throws IllegalStateException at that
     * moment, not at start.
     */
    fun chatServer(): String = setting("beacon.chat.server")
    /**
     * URI throws URISyntaxException for a malformed value. A value without a scheme gives a null
     * scheme, which leaves TLS off below.
     */
    fun pusherServer(): URI = URI(setting("beacon.pusher.server"))
    /**
     * The only setting with a fallback, so a missing key never throws.
     */
    fun pusherKey(): String = System.getProperty("beacon.pusher.key") ?: "beacon"

    private fun setting(name: String): String =
        checkNotNull(System.getProperty(name)) { "Set the system property $name to the chat's server" }
}

/**
 * Koin creates each single on its first request and keeps it for the context's life. Each factory
 * builds a new instance on every request. Each get() picks its definition by the parameter's type.
 */
internal val beaconModule = module {
    single<Moshi> { JsonCodecHolder.parser }
    single { OkHttpClient() }
    // Gets the OkHttpClient and the Moshi defined above.
    single { ChatApiClient(BeaconSettings.chatServer(), get(), get()) }
    single { ChatDatastore() }
    single { ChatRepository(get(), get()) }
    // One ChatState per context, so every class here that asks for ChatState gets the same object.
    single { ChatState() }
    single { StringResolver(androidContext()) }
    single { BeaconColors.from(androidContext()) }
    single { HelpBot(get(), get()) }
    single { StartChatUseCase(get(), get()) }
    single { MessageAddedUseCase(get(), get()) }
    single { MessageUpdatedUseCase(get(), get()) }
    single { AgentTypingUseCase(get()) }
    single { RealtimeEventParser(get()) }
    // Nine dependencies, each resolved by its parameter's type.
    single { RealtimeEventHandler(get(), get(), get(), get(), get(), get(), get(), get(), get()) }
    // The presence listener subclasses the private one, but each definition is keyed by its own
    // class. The two are separate instances, each with its own authError.
    single { PusherPresenceChannelEventListener(get()) }
    single { PusherPrivateChannelEventListener(get()) }
    single { PusherAuthorizer(get()) }
    // The Pusher client uses PusherAuthorizer for its private and presence channels. TLS is on
    // only for a wss scheme.
    single {
        val server = BeaconSettings.pusherServer()
        val options = PusherOptions()
            .setHost(server.host)
            .setUseTLS(server.scheme == "wss")
            .setChannelAuthorizer(get<PusherAuthorizer>())
        // URI.port is -1 when the value names no port, and then the library's default ports stay.
        // When a port is named, both the plain and the TLS port take it.
        if (server.port > 0) options.setWsPort(server.port).setWssPort(server.port)
        Pusher(BeaconSettings.pusherKey(), options)
    }
    single { PusherService(get(), get(), get(), get(), get(), get()) }
    single { ChatActivityForegroundStatusMonitor() }
    // Koin keys definitions by class, not type arguments, so this one flow is what every
    // MutableStateFlow request here receives.
    single { MutableStateFlow(NetworkState()) }
    // A factory, so each ChatActivity gets its own monitor.
    factory { NetworkStateMonitor() }
    single {
        // One dispatcher provider is shared by the scope holder and the config.
        val dispatchers = DefaultDispatcherProvider()
        MviCoroutineConfig(dispatchers, CoroutineScopeHolder(dispatchers), null)
    }
    factory { ChatHeaderReducer(get(), get()) }
    // Only a request made with this same qualifier finds this definition, and each request builds
    // a new reducer and view model.
    factory<MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>>(named("CV_CHAT_HEADER")) {
        MviViewModel(get<ChatHeaderReducer>())
    }
    // the store, the reply drafts and the reply screen's reducer
    single<BeaconStore> {
        // The store lives in one private preferences file, which this context reuses on every
        // start.
        BeaconPreferences(androidContext().getSharedPreferences("com.melvinia.beacon.prefs", Context.MODE_PRIVATE))
    }
    single { DraftStore(androidContext(), get()) }
    // These factories read the chat server setting each time they are built.
    factory { AttachmentHelper(androidContext(), BeaconSettings.chatServer(), get(), get()) }
    factory { SendReplyUseCase(BeaconSettings.chatServer(), get(), get(), get()) }
    factory { ComposeReplyReducer(get(), get(), get(), get()) }
}

/** The help-chat module's own Koin context, started by the first chat screen. */
object BeaconKoin {
    /**
     * Null while stopped; start and stop are the only writers.
     */
    private var application: KoinApplication? = null

    val koin: Koin
        get() = checkNotNull(application) { "The chat's Koin context is not started" }.koin

    /**
     * Synchronized, so two screens starting at once create only one context. Later calls do
     * nothing.
     */
    @Synchronized
    fun start(context: Context) {
        if (application == null) {
            application = koinApplication {
                // The application context is kept, so the context never holds on to the activity
                // that started it.
                androidContext(context.applicationContext)
                modules(beaconModule)
            }
        }
    }

    /** Closes the context; the next chat screen starts a fresh one. */
    @Synchronized
    fun stop() {
        // Closing releases the singles, and the next start creates new ones.
        application?.close()
        application = null
    }
}
