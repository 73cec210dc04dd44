/*
 * Keeps two socket.io connections to the verification server, one for the verification flow and
 * one for stats, and turns server messages into VerificationEvent values. The server URL, access
 * token and room id are all read lazily from PrefetchDataHolder, so prefetching must finish before
 * connect() or disconnect() touches the sockets. After the verification socket connects it asks to
 * join the room. The join, countries and input-processed listeners decode their payloads and emit
 * events on one shared flow. Analytics events go into a queue that is drained whenever the stats
 * socket is connected.
 */
package app.socket

import app.events.EventQueue
import logging.Logger
import app.mapping.mapCountries
import app.mapping.mapInputs
import app.mapping.mapSdkConfig
import app.mapping.toVerificationFlow
import app.mapping.toVerificationResult
import app.mapping.toWebContainerConfigs
import prefetch.PrefetchDataHolder
import app.verification.VerificationStepBuilder
import app.verification3.VerificationEvent
import com.bravirex.metamap_sdk.metadata.Environment
import com.bravirex.sdk_components.common.models.clean.input.Input
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.common.models.socket.response.countries.CountryResponse
import com.bravirex.sdk_components.common.models.socket.response.join_room.JoinRoomResponse
import com.bravirex.sdk_components.common.models.socket.response.join_room.VerificationResultResponse
import io.socket.client.IO
import io.socket.client.Manager
import io.socket.client.Socket
import io.socket.emitter.Emitter
import java.net.URI
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement
import platform.PlatformProvider
import org.json.JSONArray
import org.json.JSONObject

class SocketManager(
    private val prefetchDataHolder: PrefetchDataHolder,
    private val merlinManager: VerificationStepBuilder,
    private val jsonBuilder: Json
) {
    /**
     * Read once, on first access; every lazy value below depends on it.
     */
    private val prefetchedData: PrefetchedData by lazy {
        prefetchDataHolder.prefetchedData
    }

    /**
     * Sent as the token query parameter on both sockets.
     */
    private val token: String by lazy {
        prefetchedData.accessToken
    }

    /**
     * The room id sent in the joinRoom request.
     */
    private val roomId: String by lazy {
        prefetchedData.verificationId
    }

    private val serverUrl by lazy {
        buildUrl(prefetchedData.config?.environment)
    }

    /**
     * forceNew gives this socket its own Manager, so it does not share a connection with
     * statsSocket; reconnection is on, and the timeout is in milliseconds.
     */
    private val verificationSocket: Socket by lazy {
        val socketHost = URI(serverUrl)
        val options = IO.Options().apply {
            path = SOCKET_CONTEXT_PATH
            reconnection = true
            query = "token=$token"
            timeout = SOCKET_TIMEOUT_MILLI_SECONDS
            transports = arrayOf(SOCKET_TRANSPORT_WEB_SOCKET)
            forceNew = true
        }

        Manager(socketHost, options).socket(SOCKET_VERIFICATION_NAMESPACE)
    }

    /**
     * Same options as verificationSocket, but on the stats namespace, with a separate Manager.
     */
    private val statsSocket: Socket by lazy {
        val socketHost = URI(serverUrl)
        val options = IO.Options().apply {
            path = SOCKET_CONTEXT_PATH
            reconnection = true
            query = "token=$token"
            timeout = SOCKET_TIMEOUT_MILLI_SECONDS
            transports = arrayOf(SOCKET_TRANSPORT_WEB_SOCKET)
            forceNew = true
        }

        Manager(socketHost, options).socket(SOCKET_STATS_NAMESPACE)
    }

    // A shared flow keeps every event for each collector; a state flow keeps only the latest, so the
    // countries list that follows joinRoom.completed at once would hide the joined room.
    private val mutableState = MutableSharedFlow<VerificationEvent>(1, 64, BufferOverflow.DROP_OLDEST)
        .apply { tryEmit(VerificationEvent.InitialEvent) }
    /**
     * Holds analytics events until the stats socket can send them, in the order they were added.
     */
    private val eventQueue = EventQueue<JSONObject>()

    /**
     * The raw payload of the last verification.input.processed message, set after its event is
     * emitted.
     */
    val eventPayload = MutableStateFlow<JSONObject?>(null)
    /**
     * A replay of 1 gives a new collector only the latest event, at first InitialEvent; the extra
     * buffer of 64 with DROP_OLDEST means tryEmit never fails.
     */
    internal val state: SharedFlow<VerificationEvent> = mutableState

    /**
     * Set by the joinRoom.completed listener; stays null when the room has no inputs.
     */
    val inputs = MutableStateFlow<List<Input>?>(null)
    internal val verificationResult: StateFlow<VerificationEvent?> = MutableStateFlow(null)

    /**
     * Listeners are attached before either connect() call, so events that arrive right after
     * connecting are caught.
     */
    fun connect() {
        verificationSocket.on(
            SOCKET_EVENT_JOIN_ROOM_COMPLETED,
            onJoinRoomCompletedListener
        )

        verificationSocket.on(
            SOCKET_EVENT_VERIFICATION_INPUT_PROCESSED,
            onVerificationInputProcessedListener
        )

        verificationSocket.on(
            SOCKET_EVENT_CONNECT,
            onRoomConnected
        )

        verificationSocket.on(
            SOCKET_EVENT_ON_COUNTRIES_LIST,
            onCountriesListListener
        )

        statsSocket.on(
            SOCKET_EVENT_CONNECT,
            onStatsConnected
        )

        statsSocket.connect()
        verificationSocket.connect()
    }

    fun isConnected(): Boolean {
        // True only when both sockets are up.
        return verificationSocket.connected() && statsSocket.connected()
    }

    fun disconnect() {
        // Without prefetched data, touching the sockets would start their lazy creation, which
        // reads prefetched data, so this returns first.
        if (!prefetchDataHolder.hasPrefetchedData()) return
        // off() removes all listeners, so no callback runs during or after the disconnect.
        verificationSocket.off()
        verificationSocket.disconnect()

        statsSocket.off()
        statsSocket.disconnect()
    }

    fun trackEvent(event: String, analyticsData: JSONObject) {
        eventQueue.add(event, analyticsData)
        // If the stats socket is down, the event stays queued until onStatsConnected flushes it.
        flushEvents()
    }

    /**
     * Runs on each stats connect, including reconnects, and sends the backlog.
     */
    private val onStatsConnected = Emitter.Listener {
        flushEvents()
    }

    /**
     * Synchronized because it is called both from trackEvent callers and from socket listener
     * threads. Each event is removed only after it is emitted. If the socket drops partway
     * through, the loop stops and the rest stay queued.
     */
    @Synchronized
    private fun flushEvents() {
        while (!eventQueue.isEmpty() && statsSocket.connected()) {
            val queuedEvent = eventQueue.peek()
            emitEvent(queuedEvent.eventName, queuedEvent.payload)
            eventQueue.remove()
        }
    }

    private fun emitEvent(eventName: String, payload: JSONObject) {
        // Pretty-prints the payload with an indent of 2 only when the prefetched config has
        // logging enabled.
        val config = prefetchDataHolder.config
        if (config != null && config.isLoggingEnabled) {
            Logger.log("SocketManager $eventName ${payload.toString(2)}")
        }

        statsSocket.emit(eventName, payload)
    }

    companion object {
        /** The server's socket URL: the "verification.server" setting, else the environment's host. */
        internal fun buildUrl(env: Environment?): String {
            // A server setting from the platform overrides the environment.
            PlatformProvider.serverSetting()?.let { return it }
            // A null environment falls to else and recurses once with Production. Devel puts
            // envName into the host.
            return when (env) {
                is Environment.Staging -> {
                    "wss://api.stage.identity.example"
                }

                is Environment.Production -> {
                    "wss://api.identity.example"
                }

                is Environment.Devel -> {
                    "wss://api.${env.envName}.identity-dev.example"
                }
                // No metadata, so no environment: production, as for HTTP
                else -> buildUrl(Environment.Production)
            }
        }

        private const val SOCKET_TIMEOUT_MILLI_SECONDS = 843L
        private const val SOCKET_CONTEXT_PATH = "/ws/socket.io"
        private const val SOCKET_EVENT_CONNECT = "connect"
        private const val SOCKET_EVENT_ON_COUNTRIES_LIST = "countries.list"
        private const val SOCKET_EVENT_JOIN_ROOM_COMPLETED = "joinRoom.completed"
        private const val SOCKET_EVENT_VERIFICATION_INPUT_PROCESSED = "verification.input.processed"
        private const val SOCKET_TRANSPORT_WEB_SOCKET = "websocket"
        private const val SOCKET_VERIFICATION_NAMESPACE = "/verification-flow"
        private const val SOCKET_STATS_NAMESPACE = "/sdk-stats"
        /**
         * Together with SOCKET_EVENT_ROOM, this forms the request joinRoom {"room": roomId}.
         */
        private const val SOCKET_JOIN_ROOM = "joinRoom"
        private const val SOCKET_EVENT_ROOM = "room"
    }

    /**
     * A missing or null first argument is ignored. A payload without a "data" array makes
     * getJSONArray throw JSONException.
     */
    private val onCountriesListListener = Emitter.Listener { args ->
        val firstArg = args.firstOrNull() as JSONObject?

        firstArg?.let {
            Logger.log("SocketManager countries.list ${it.toString(2)}")

            // The org.json array is turned back into text and parsed into a kotlinx JsonElement so
            // it can be decoded into CountryResponse.
            val countries: JSONArray = firstArg.getJSONArray("data")

            val mapper = jsonBuilder
            val countriesResponse: List<CountryResponse> = mapper.decodeFromJsonElement<List<CountryResponse>>(
                mapper.parseToJsonElement(countries.toString())
            )

            mutableState.tryEmit(
                VerificationEvent.CountriesLoadedEvent(
                    countries = countriesResponse.mapCountries()
                ))
        }
    }

    /**
     * Fires on every connect, reconnects included, so the room is joined again after a reconnect.
     */
    private val onRoomConnected = Emitter.Listener {
        verificationSocket.emit(
            SOCKET_JOIN_ROOM,
            JSONObject()
                .put(SOCKET_EVENT_ROOM, roomId)
        )
    }

    private val onJoinRoomCompletedListener = Emitter.Listener { args ->
        (args.firstOrNull() as JSONObject?)?.let {
            Logger.log("SocketManager joinRoom.completed ${it.toString(2)}")

            // The !! throws if the payload has no "data" object.
            val data = it.optJSONObject("data")!!

            val mapper = jsonBuilder
            val jsonNode = mapper.parseToJsonElement(data.toString())
            val room = mapper.decodeFromJsonElement<JoinRoomResponse>(jsonNode)
            val inputs = room.inputs?.mapInputs(mapper)
            val sdkConfig = room.sdkConfigResponse?.mapSdkConfig()
            val webContainerConfigs = room.webContainerConfigs.toWebContainerConfigs()
            val mappedFlow = room.verificationFlowResponse.toVerificationFlow(mapper)
            // The mapped flow is kept, but its steps are replaced with steps rebuilt from the
            // inputs and web container configs.
            val verificationFlow = mappedFlow.copy(
                verificationSteps = merlinManager.buildSteps(
                    stepsList = mappedFlow.verificationSteps,
                    inputs = inputs,
                    webContainerConfig = webContainerConfigs,
                )
            )
            // The event carries an empty list when inputs are null, while the inputs flow below
            // keeps the null.
            mutableState.tryEmit(
                VerificationEvent.RoomJoinedEvent(
                    verificationFlow = verificationFlow,
                    inputs = inputs.orEmpty(),
                    webContainerConfigs = webContainerConfigs,
                    sdkConfig = sdkConfig
                ))
            // this.inputs is the property; the local inputs shadows it.
            this.inputs.value = inputs
        }
    }

    private val onVerificationInputProcessedListener = Emitter.Listener { args ->
        val firstArg = args.firstOrNull() as JSONObject?
        firstArg?.let {
            Logger.log("SocketManager verification.input.processed}  ${it.toString(2)}")

            val mapper = jsonBuilder
            // Unlike the other listeners, this decodes the whole payload, not a "data" field.
            val jsonNode = mapper.parseToJsonElement(it.toString())
            val verificationResultResponse = mapper.decodeFromJsonElement<VerificationResultResponse>(jsonNode)
            val verificationResult = verificationResultResponse.toVerificationResult(mapper)

            mutableState.tryEmit(
                VerificationEvent.VerificationResultEvent(
                    verificationResult = verificationResult
                ))
            eventPayload.value = firstArg
        }
    }
}
