/*
 * Runs the chat screen around the module's shared state. onCreate starts the Koin context, settles
 * which customer the cached chat belongs to, and wires the header, transcript and typing input.
 * onStart loads the chat envelope and only then connects Pusher, and onStop disconnects it. While
 * started, renderChatState feeds ChatState's flows into the header and the transcript. It also
 * asks PusherService to subscribe again whenever the network is connected. The envelope's team is
 * kept so the header can go back to it when an assigned agent goes away.
 */
package com.melvinia.beacon.internal.presentation.ui.chat

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.Uri
import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chat.view.ChatEventAdapter
import app.dalnerex.addDebouncedTextListener
import app.dalnerex.getStringExtraOrEmpty
import app.di.BeaconKoinComponent
import app.network.NetworkState
import chatflow.ChatState
import chatstore.ChatDatastore
import chatstore.ChatRepository
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.data.remote.chat.CustomerApi
import com.melvinia.beacon.internal.data.remote.chat.UserApi
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderView
import com.melvinia.beacon.ui.R
import com.melvinia.common.network.NetworkStateMonitor
import datasource.DataSource
import datastore.BeaconStore
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.inject
import permissions.PermissionChecker
import resources.StringResolver

/**
 * The chat screen. It starts the module's Koin context, shows the header and the transcript,
 * keeps the Pusher connection while it is started, and sends the customer's typing.
 * A host app opens it with [intent].
 */
class ChatActivity : AppCompatActivity(), BeaconKoinComponent {

    /**
     * inject resolves lazily on first read, so none of these is looked up until onCreate has
     * started the context.
     */
    private val pusherService: PusherService by inject()
    private val chatState: ChatState by inject()
    private val chatRepository: ChatRepository by inject()
    private val chatDatastore: ChatDatastore by inject()
    private val stringResolver: StringResolver by inject()
    private val foregroundMonitor: ChatActivityForegroundStatusMonitor by inject()
    private val networkMonitor: NetworkStateMonitor by inject()
    private val connectionState: MutableStateFlow<NetworkState> by inject()
    private val store: BeaconStore by inject()

    /**
     * Set in onCreate; reading either one earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var header: ChatHeaderView
    internal lateinit var adapter: ChatEventAdapter

    /**
     * The team from the envelope. It stays empty until onStart's load finishes and is what
     * renderAgent hands back to the header.
     */
    private var agents: List<BeaconAgent> = emptyList()
    /**
     * Records whether an agent was shown, so a null agent clears the header only after an
     * assignment.
     */
    private var wasAssigned = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before any injected field is read. It does nothing when
        // the context already exists.
        BeaconKoin.start(applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_chat)
        // An email handed in identifies the customer; the customer is whom the store identifies.
        getStringExtraOrEmpty(EXTRA_EMAIL).ifEmpty { null }
            ?.let { store.setIdentity(it, getStringExtraOrEmpty(EXTRA_NAME).ifEmpty { null }) }
        // Read after any identity handed in was stored. With no extras, the customer is whoever
        // the store already identifies.
        val user = store.getBeaconUser()
        val customer = CustomerApi(name = user.name, email = user.email)
        // Another customer's chat: start from no cached chat and an empty transcript.
        if (customer != chatDatastore.customer) {
            chatDatastore.envelope = null
            chatState.clear()
        }
        // Recorded after the comparison, so the next onCreate compares against this customer.
        chatDatastore.customer = customer

        header = ChatHeaderView.create(this, ChatMotionSceneDelegate(findViewById(R.id.chatMotionLayout)))
        header.onBackClick { finish() }
        header.onExitClick { finish() }
        // Only a recreated activity has a bundle; a fresh one keeps the header's initial state.
        savedInstanceState?.let(header::restoreState)

        adapter = ChatEventAdapter(
            messageFailToDeliverCallback = { toast(stringResolver.messageNotDeliveredText()) },
            onOpenAttachment = { open(it.url()) },
            attachmentUploadFailsListener = { toast(stringResolver.attachmentUploadFailedText()) },
            onImageTap = { url, _ -> open(url) }
        )
        findViewById<RecyclerView>(R.id.chatTranscript).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
        // The input's debounced listener reports typing to sendTyping with a 3000 ms debounce.
        findViewById<EditText>(R.id.chatInput).addDebouncedTextListener(TYPING_DEBOUNCE_MS, ::sendTyping)

        foregroundMonitor.observeLifecycle(this)
        // Writes into the shared connection flow that renderChatState watches.
        networkMonitor.observe(
            lifecycleOwner = this,
            connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            permissionChecker = PermissionChecker(this),
            connectionState = connectionState,
            networkRequest = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
        )
        // Called once here. repeatOnLifecycle inside it restarts the collectors on every start.
        renderChatState()
    }

    override fun onStart() {
        super.onStart()
        lifecycleScope.launch {
            try {
                // Cache first; the server is asked only when the cache has no envelope. Any
                // exception, including a failed fetch, is logged and leaves Pusher unconnected
                // until the next onStart.
                val envelope = chatRepository.getChatEnvelope(DataSource.CACHE)
                    ?: chatRepository.getChatEnvelope(DataSource.REMOTE)
                // No envelope gives an empty team.
                agents = envelope?.agents.orEmpty().map { BeaconAgent(it.id, it.name, it.photo) }
                // The team is shown only while no agent is assigned, so it never replaces an
                // assigned agent.
                if (!chatState.isAssigned()) header.updateAgents(agents)
                pusherService.connect()
            } catch (e: Exception) {
                Logger.error(e, "Cannot start the chat")
            }
        }
    }

    override fun onStop() {
        // Disconnects before super.onStop, so the connection lasts only while the screen is
        // started.
        pusherService.disconnect()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saved here so onCreate can restore the header after recreation.
        header.saveState(outState)
    }

    private fun renderChatState() {
        lifecycleScope.launch {
            // The collectors are cancelled at onStop and launched again at onStart.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { chatState.agent.collect(::renderAgent) }
                // Back online: subscribe again if an authorization failed while offline.
                launch { connectionState.collect { if (it.isConnected) pusherService.refreshConnectionIfNeeded() } }
                launch {
                    // A null reason is ignored; any non-null reason ends the chat in the header.
                    chatState.endReason.collect { reason -> if (reason != null) header.endChat() }
                }
                // combine waits until all four flows have emitted once, then rebuilds the
                // transcript whenever any of them emits. The ended text is added only for a
                // non-null reason.
                combine(chatState.events, chatState.agent, chatState.agentTyping, chatState.endReason) { events, agent, typing, reason ->
                    transcriptOf(events, agent, typing, reason?.let(stringResolver::chatEndedText))
                }.collect(adapter::submitEvents)
            }
        }
    }

    private fun renderAgent(agent: UserApi?) {
        // A non-null agent marks the chat as assigned and shows that agent.
        if (agent != null) {
            wasAssigned = true
            header.assignAgent(agent.toAuthorUi())
        } else if (wasAssigned) {
            wasAssigned = false
            header.removeAgents(agents)
        }
    }

    /** Sent only once the presence channel is subscribed; before that the typing is dropped. */
    private fun sendTyping(isTyping: Boolean) {
        // The typing event carries the envelope's customer, a UserApi, not the CustomerApi. With
        // no envelope loaded yet, the call returns without sending.
        val customer = chatDatastore.envelope?.customer ?: return
        if (pusherService.isPresenceChannelsReady()) {
            pusherService.sendUserTyping(customer, isTyping)
        }
    }

    private fun open(url: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    companion object {
        const val EXTRA_NAME = "com.melvinia.beacon.EXTRA_NAME"
        const val EXTRA_EMAIL = "com.melvinia.beacon.EXTRA_EMAIL"
        // The debounce passed to the chat input's text listener.
        private const val TYPING_DEBOUNCE_MS = 3000L

        /** The Intent a host app starts to open the chat for a customer. */
        fun intent(context: Context, name: String? = null, email: String? = null): Intent =
            Intent(context, ChatActivity::class.java)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email)
    }
}
