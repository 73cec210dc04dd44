/*
 * Opens the chat screen through a host activity's Intent, as an app would, against a started
 * ChatStub, and reads what the screen shows. ChatSession holds the current ActivityController;
 * `reopenFor` destroys that screen and opens a new one, and `chat` always follows the latest. The
 * realtime side answers on other threads, so `await` keeps idling the main looper until a
 * condition holds. `close()` ends the session: it destroys the screen, stops BeaconKoin and then
 * stops the stub.
 */
package com.melvinia.beacon

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.ui.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import stubs.ChatStub

/** The example host app: one screen whose only job is to open the chat for its customer. */
class ExampleHostActivity : Activity() {
    /**
     * The default name and email are what every session opened with `open()` uses.
     */
    fun openChat(name: String = "Jane Doe", email: String = "jane@example.com") =
        startActivity(ChatActivity.intent(this, name = name, email = email))
}

/** Opens the chat as a host app does, against a started [ChatStub]. */
class ChatSession(val stub: ChatStub) {
    /**
     * Declared before `controller` because Kotlin initializes properties in order, and
     * `openFromHost` needs the host to start the chat.
     */
    val host: ExampleHostActivity = Robolectric.buildActivity(ExampleHostActivity::class.java).setup().get()
    var controller: ActivityController<ChatActivity> = openFromHost { host.openChat() }
        private set
    /**
     * A getter, not a stored value, so after `reopenFor` it returns the new activity.
     */
    val chat: ChatActivity get() = controller.get()

    /** The chat screen is closed, and the host opens it again for another customer. */
    fun reopenFor(name: String, email: String) {
        // The old screen goes through pause, stop and destroy before the new controller replaces
        // it.
        controller.pause().stop().destroy()
        controller = openFromHost { host.openChat(name, email) }
    }

    private fun openFromHost(hostOpensChat: () -> Unit): ActivityController<ChatActivity> {
        hostOpensChat()
        // Takes the Intent the host just started, so `hostOpensChat` must start exactly one
        // activity.
        return Robolectric.buildActivity(ChatActivity::class.java, shadowOf(host).nextStartedActivity).setup()
    }

    /**
     * `single()` throws unless the stub holds exactly one chat.
     */
    val chatId: String get() = stub.chats.keys.single()

    fun awaitSubscribed() = await("subscribed") {
        // The size check comes first, and `&&` short-circuits, so `chatId` is read only once
        // `single()` can succeed; both channel names must be subscribed.
        stub.chats.size == 1 && stub.subscriptions.containsAll(listOf("presence-chat-$chatId", "private-chat-$chatId"))
    }

    /** The texts the transcript shows, row by row. */
    fun transcript(): List<String> = rows().map { texts(it).joinToString(" ") }

    /** The transcript's rows in adapter order, laid out. */
    fun rows(): List<View> {
        val list = chat.findViewById<RecyclerView>(R.id.chatTranscript)
        // With no item animator, the layout below places rows in their final positions at once.
        list.itemAnimator = null
        // A fixed 1080 by 4000 pixel size. Rows past that height are not laid out, their holder
        // lookup returns null, and `mapNotNull` leaves them out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
    }

    fun text(id: Int): String = chat.findViewById<TextView>(id).text.toString()

    /** The chat screen as a reader sees it: header, team, transcript. */
    fun describe(): String = "Chat screen: ${text(R.id.title)} / ${text(R.id.subtitle1)}; " +
        "team avatars ${chat.findViewById<ViewGroup>(R.id.headerAvatars).childCount}; transcript ${transcript()}"

    fun close() {
        // Failures from the lifecycle calls are swallowed so that BeaconKoin and the stub are
        // stopped in any case.
        runCatching { controller.pause().stop().destroy() }
        BeaconKoin.stop()
        stub.stop()
    }

    companion object {
        /**
         * The stub is started and given its settings before the session opens the chat.
         */
        fun open(): ChatSession = ChatSession(ChatStub().start().applySettings())

        /**
         * Depth first, in child order. A TextView counts only if its own visibility is VISIBLE and
         * its text is not empty; its parents' visibility is not checked.
         */
        fun texts(view: View): List<String> = when (view) {
            is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() && view.visibility == View.VISIBLE }
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Runs the main looper until [condition] holds (realtime events arrive on other threads). */
        fun await(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
            // The looper is idled and the condition checked before the deadline, so the condition
            // is tried at least once even with a zero timeout.
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                shadowOf(Looper.getMainLooper()).idle()
                if (condition()) return
                if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
                // The pause lets other threads deliver before the next idle.
                Thread.sleep(20)
            }
        }
    }
}
