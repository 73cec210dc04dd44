/*
 * Runs the chat screen as a host app would, with each test starting from a ChatSession opened in
 * @Before and closed in @After. ChatStub serves the chat API and the realtime channels. Tests push
 * server events through it and read back what the app sent, such as the chats created and the
 * client events on each channel. Every reaction in the app is asynchronous, so checks wait with
 * await on a named condition instead of asserting at once. Transcript rows and header texts are
 * read straight from the activity's views, and the app's services are taken from BeaconKoin.
 */
package com.melvinia.beacon

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.network.NetworkState
import com.google.gson.JsonObject
import com.melvinia.beacon.ChatSession.Companion.await
import com.melvinia.beacon.internal.data.realtime.pusher.PusherService
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivityForegroundStatusMonitor
import com.melvinia.beacon.ui.R
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import stubs.ChatStub
import java.time.Duration
import java.util.concurrent.CountDownLatch

/** The chat's jobs, each run as a host app runs it: ChatActivity opened against the stand-ins. */
@RunWith(RobolectricTestRunner::class)
class ChatJobsTest {

    private lateinit var session: ChatSession
    /**
     * A getter, so it follows session when a test replaces the session with a new one.
     */
    private val stub get() = session.stub

    @Before
    fun open() {
        // Registering for network callbacks requires ACCESS_NETWORK_STATE, so it is granted before
        // the session opens the activity.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE)
        session = ChatSession.open()
    }

    @After
    fun close() = session.close()

    @Test
    fun `connects, authenticates and subscribes to the envelope's presence and private channels`() {
        // Being subscribed and presence being ready are separate conditions; presence comes later
        // and is awaited on its own.
        session.awaitSubscribed()
        val pusher = BeaconKoin.koin.get<PusherService>()
        await("presence ready") { pusher.isPresenceChannelsReady() }
        // The server-side chat was created for the email that ChatSession identifies the customer
        // with.
        assertEquals("jane@example.com", stub.chats.getValue(session.chatId).email)
        stub.addMessage(session.chatId, "Hi Jane, how can we help?")
        await("first message") { session.transcript().isNotEmpty() }
        println(session.describe())

        // The host closes the chat and opens it for another customer in the same process.
        session.reopenFor("John Roe", "john@example.com")
        // The new chat is created asynchronously, so the test waits for it before picking it out
        // by email.
        await("John's chat") { stub.chats.values.any { it.email == "john@example.com" } }
        val john = stub.chats.values.single { it.email == "john@example.com" }
        // The reopened chat must join the new chat's presence channel and not keep the previous
        // one.
        await("John's presence ready") { john.presence == pusher.presenceChannelName && pusher.isPresenceChannelsReady() }
        stub.addMessage(john.id, "Hi John")
        await("John's message") { session.transcript().any { "Hi John" in it } }
        // Messages from the first customer's chat must not carry over into the new transcript.
        assertTrue(session.transcript().none { "Hi Jane" in it })
        session.chat.findViewById<EditText>(R.id.chatInput).setText("H")
        await("John typing") { stub.clientEvents.any { it.channel == john.presence } }
        // Typing in the reopened chat announces the new customer's display name, not the earlier
        // one.
        assertTrue(stub.clientEvents.first { it.channel == john.presence }.data.contains("\"displayName\":\"John Roe\""))
    }

    @Test
    fun `server events reach the transcript and the header`() {
        session.awaitSubscribed()
        val id = stub.addMessage(session.chatId, "Hello from support")
        // Each change is awaited in turn, because the server events arrive asynchronously.
        await("message added") { session.transcript().any { "Hello from support" in it } }
        stub.updateMessage(session.chatId, id, "Hello again")
        // An update replaces the message text in its row instead of adding a new row.
        await("message updated") { session.transcript().any { "Hello again" in it } && session.transcript().none { "Hello from support" in it } }

        stub.agentJoins(session.chatId)
        // A joining agent replaces the team in the header with the assigned agent's name.
        await("agent assigned") { session.text(R.id.assignedAgentName) == "Ada Lovelace" }

        stub.agentTyping(session.chatId, typing = true)
        // Typing adds a row with loading dots after the message, at position 1; when typing stops
        // that row goes and one row is left.
        await("typing dots") { session.rows().getOrNull(1)?.findViewById<View>(R.id.chatItemLoadingDots)?.visibility == View.VISIBLE }
        stub.agentTyping(session.chatId, typing = false)
        await("typing gone") { session.transcript().size == 1 }

        stub.agentLeaves(session.chatId)
        // An agent leaving adds a bot message and returns the header to the team title, which must
        // be visible again.
        await("bot message") { session.transcript().any { "Ada Lovelace has left the chat" in it } }
        await("header back to the team") { session.text(R.id.title) == "Chat with us" }
        assertTrue(session.chat.findViewById<View>(R.id.title).isShown)

        stub.customerInactive(session.chatId)
        // Customer inactivity reported by the server adds a prompt to the transcript.
        await("inactivity prompt") { session.transcript().any { "Are you still there?" in it } }

        // index selects which agent joins, so a second, different agent can be assigned after the
        // first has left.
        stub.agentJoins(session.chatId, index = 1)
        await("second agent") { session.text(R.id.assignedAgentName) == "Grace Hopper" }
        stub.endChat(session.chatId)
        // Ending retitles the header and appends the closing message as the last row.
        await("ended") { session.text(R.id.title) == "Chat ended" && session.transcript().last() == "This chat has ended." }
    }

    @Test
    fun `a chat ended before any agent was assigned ends as stale`() {
        session.awaitSubscribed()
        // An end with reason ENDED and no agent ever assigned shows the stale message instead of
        // the normal closing line.
        stub.endChat(session.chatId, reason = "ENDED")
        await("stale end") { session.transcript().lastOrNull()?.startsWith("No one was available") == true }
        assertEquals("Chat ended", session.text(R.id.title))
    }

    @Test
    fun `typing sends the customer's typing events to the presence channel once it is ready`() {
        session.close()
        // A fresh session whose stub holds back subscriptions until the latch counts down, so
        // input can be typed before the chat has connected.
        session = ChatSession(ChatStub().start().applySettings().apply { subscriptionsHeld = CountDownLatch(1) })
        val input = session.chat.findViewById<EditText>(R.id.chatInput)
        // Typed before the chat has connected: the presence channel is not ready, nothing is sent.
        input.setText("H")
        // Releasing the latch lets the held subscriptions complete.
        stub.subscriptionsHeld!!.countDown()
        session.awaitSubscribed()
        await("presence ready") { BeaconKoin.koin.get<PusherService>().isPresenceChannelsReady() }
        // The early keystroke sent nothing, even once presence was ready.
        assertTrue(stub.clientEvents.isEmpty())
        // Moving the clock four seconds ahead lets the typing-stop timer fire; its stopped-typing
        // event is the only one sent so far.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        await("stopped relayed") { stub.clientEvents.size == 1 }

        input.setText("He")
        input.setText("Hel")
        // Two quick changes send a single typing event, not one per change.
        await("typing relayed") { stub.clientEvents.size == 2 }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        // Another four seconds without typing sends the second stopped-typing event.
        await("stopped relayed again") { stub.clientEvents.size == 3 }
        assertEquals(
            listOf("client-user.stopped-typing", "client-user.typing", "client-user.stopped-typing"),
            stub.clientEvents.map { it.event }
        )
        val typing = stub.clientEvents[1]
        // Typing events go to the chat's presence channel, whose name is built from the chat id.
        assertEquals("presence-chat-${session.chatId}", typing.channel)
        assertTrue(typing.data, typing.data.contains("\"displayName\":\"Jane Doe\""))
    }

    @Test
    fun `header shows the team, then the agent, then the end, and survives recreation`() {
        session.awaitSubscribed()
        // The header shows one avatar per team member, two here, once the agents arrive.
        await("team") { session.chat.findViewById<LinearLayout>(R.id.headerAvatars).childCount == 2 }
        assertEquals("Chat with us", session.text(R.id.title))
        assertEquals("We usually reply in a few minutes", session.text(R.id.subtitle1))
        assertEquals(View.VISIBLE, session.chat.findViewById<View>(R.id.headerAvatars).visibility)

        stub.agentJoins(session.chatId)
        await("agent") { session.text(R.id.assignedAgentName) == "Ada Lovelace" }
        assertEquals(View.VISIBLE, session.chat.findViewById<View>(R.id.headerAssignedSection).visibility)

        // Cleared so that subscriptions seen after the recreate come from the new activity.
        stub.subscriptions.clear()
        session.controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The assigned agent is back right after the recreate, before the new activity has
        // subscribed again.
        assertEquals("Ada Lovelace", session.text(R.id.assignedAgentName))
        session.awaitSubscribed()

        stub.endChat(session.chatId)
        await("ended") { session.text(R.id.title) == "Chat ended" }

        session.chat.findViewById<View>(R.id.btnExit).performClick()
        // The exit button finishes the activity once the chat has ended.
        assertTrue(session.chat.isFinishing)
    }

    @Test
    fun `transcript shows messages, attachments and previews and opens or reports them on tap`() {
        session.awaitSubscribed()
        // Events close together may be handled in any order, so each is awaited before the next.
        fun add(rows: Int, send: () -> Unit) {
            send()
            await("$rows rows") { session.transcript().size == rows }
        }
        add(1) { stub.addMessage(session.chatId, "Agent says hi") }
        add(2) { stub.addMessage(session.chatId, "Customer says hi", byCustomer = true) }
        add(3) { stub.addMessage(session.chatId, null, type = "attachment", extra = attachment("photo.png", "image/png")) }
        add(4) { stub.addMessage(session.chatId, null, type = "attachment", extra = attachment("invoice.pdf", "application/pdf")) }
        add(5) {
            stub.addMessage(session.chatId, null, type = "unfurledMedia", byCustomer = true, extra = JsonObject().apply {
                add("unfurledMedia", JsonObject().apply { addProperty("title", "Docs page"); addProperty("description", "How to") })
            })
        }
        add(6) { stub.addMessage(session.chatId, null, type = "attachment", byCustomer = true, status = "FAILED", extra = attachment("notes.txt", "text/plain")) }
        val rows = session.transcript()
        // Agent rows begin with the agent's initials, the image attachment row has no text and the
        // document row shows its file name.
        assertEquals(listOf("AL Agent says hi", "Customer says hi", "", "invoice.pdf"), rows.take(4))
        assertEquals("Docs page How to", rows[4])
        // A failed customer upload shows its file name followed by the retry hint.
        assertEquals("notes.txt Upload failed. Tap to retry.", rows[5])

        val list = session.chat.findViewById<RecyclerView>(R.id.chatTranscript)
        list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.chatItemImage).performClick()
        // Tapping the image starts an activity for the image's URL.
        assertEquals("${stub.chatServerUrl}files/photo.png", shadowOf(session.chat).nextStartedActivity.data.toString())
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.attachmentName).performClick()
        val opened = shadowOf(session.chat).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("${stub.chatServerUrl}files/invoice.pdf", opened.data.toString())
        // Tapping the failed upload row shows the retry hint as a toast and opens nothing.
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        assertEquals("Upload failed. Tap to retry.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun `foreground flag follows the screen and connectivity turns offline and back`() {
        val cm = session.chat.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val foreground = BeaconKoin.koin.get<ChatActivityForegroundStatusMonitor>()
        val state = BeaconKoin.koin.get<MutableStateFlow<NetworkState>>()
        assertTrue(foreground.isForeground())
        // Exactly one network callback is registered while the chat is resumed.
        assertEquals(1, shadowOf(cm).networkCallbacks.size)

        val network = cm.activeNetwork!!
        val info = cm.activeNetworkInfo
        val callback = shadowOf(cm).networkCallbacks.single()
        // Losing the network clears the active network info and is reflected in NetworkState at
        // once.
        shadowOf(cm).setActiveNetworkInfo(null)
        callback.onLost(network)
        assertFalse(state.value.isConnected)

        // The connection counts as restored only with a network that has the internet capability
        // and whose active info is back.
        shadowOf(cm).setNetworkCapabilities(network, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        })
        shadowOf(cm).setActiveNetworkInfo(info)
        callback.onAvailable(network)
        assertTrue(state.value.isConnected)

        // Pausing clears only the foreground flag; stopping unregisters the callback and starting
        // again registers exactly one.
        session.controller.pause()
        assertFalse(foreground.isForeground())
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
        session.controller.stop()
        assertEquals(0, shadowOf(cm).networkCallbacks.size)
        session.controller.start().resume()
        assertEquals(1, shadowOf(cm).networkCallbacks.size)
    }

    /**
     * Builds the attachment payload for addMessage, with a URL under the server's files path so
     * that taps can be checked against it.
     */
    private fun attachment(name: String, mime: String) = JsonObject().apply {
        add("attachment", JsonObject().apply {
            addProperty("fileName", name)
            addProperty("url", "${stub.chatServerUrl}files/$name")
            addProperty("mimeType", mime)
        })
    }
}
