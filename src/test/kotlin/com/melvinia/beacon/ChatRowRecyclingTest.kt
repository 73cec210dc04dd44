/*
 * Builds one row holder from ChatEventAdapter and binds it to one item after another, the way
 * recycling does, then clicks it or reads its views to check that only the latest item counts. The
 * adapter's callbacks append file names to `opened` and `failed`, which the assertions read.
 * `holder()` starts BeaconKoin on every call and `stop()` ends it after each test, so each test
 * builds exactly one holder. The agent test attaches the row to a window and pauses frames so that
 * only work the row posts runs when the looper idles.
 */
package com.melvinia.beacon

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Animatable
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.model.AttachmentEventUi
import app.chat.view.AgentMessageViewHolder
import app.chat.view.AttachmentViewHolder
import app.chat.view.ChatEventAdapter
import app.chat.view.ImageViewHolder
import chatui.AuthorUi
import chatui.MessageEventUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.data.remote.chat.ChatEventType
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper

/** A transcript row re-bound to another item keeps nothing of the item it showed before. */
@RunWith(RobolectricTestRunner::class)
class ChatRowRecyclingTest {

    /**
     * File names that reached the open callback, in call order; `failed` holds those that reached
     * the upload-failure callback.
     */
    private val opened = mutableListOf<String>()
    private val failed = mutableListOf<String>()
    private val customer = AuthorUi("Jane", "J", null, authoredByCustomer = true)

    /**
     * The name fills two constructor arguments and ends the URL, so two items differ only by name,
     * status and MIME type.
     */
    private fun item(name: String, status: ChatEventStatus, mime: String) =
        AttachmentEventUi(name, customer, name, "http://files/$name", mimeType = mime, eventStatus = status)

    private fun holder(viewType: Int): RecyclerView.ViewHolder {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // Must run before the adapter is built; `stop()` undoes it after the test.
        BeaconKoin.start(context)
        val adapter = ChatEventAdapter(
            messageFailToDeliverCallback = {},
            onOpenAttachment = { opened += it.fileName() },
            attachmentUploadFailsListener = { failed += it.fileName() },
            onImageTap = { _, _ -> }
        )
        // The parent is used only for inflation and has no adapter, so tests call `bind` on the
        // holder directly instead of going through `onBindViewHolder`.
        val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        // A layout id is passed as the view type, and the result is cast to the holder class that
        // layout is expected to produce.
        return adapter.onCreateViewHolder(parent, viewType)
    }

    @After
    fun stop() = BeaconKoin.stop()

    @Test
    fun `a file row reports or opens only its current item`() {
        val row = holder(R.layout.hs_beacon_chat_item_customer_attachment_generic) as AttachmentViewHolder
        // Binding the failed item first means a stale failure listener would still be set if
        // `bind` did not replace it.
        row.bind(item("failed.txt", ChatEventStatus.FAILED, "text/plain"))
        row.bind(item("good.txt", ChatEventStatus.DELIVERED, "text/plain"))
        // Each item gets two clicks, on the row and on its name. The expected lists hold one entry
        // each, so exactly one of the two clicks reaches a callback per item, and failed.txt never
        // does.
        row.itemView.performClick()
        row.itemView.findViewById<View>(R.id.attachmentName).performClick()
        row.bind(item("failed2.txt", ChatEventStatus.FAILED, "text/plain"))
        row.itemView.findViewById<View>(R.id.attachmentName).performClick()
        row.itemView.performClick()
        assertEquals(listOf("good.txt"), opened)
        assertEquals(listOf("failed2.txt"), failed)
    }

    @Test
    fun `an image row drops the failed bubble and report of its last item`() {
        val row = holder(R.layout.hs_beacon_chat_item_customer_attachment_image) as ImageViewHolder
        // The failed item comes first so that its bubble styling and failure click would linger if
        // the second bind did not clear them.
        row.bind(item("failed.png", ChatEventStatus.FAILED, "image/png"))
        row.bind(item("good.png", ChatEventStatus.DELIVERED, "image/png"))
        row.itemView.performClick()
        assertEquals(emptyList<String>(), failed)
        // A null background means the delivered item shows none of the failed item's bubble
        // styling.
        assertNull(row.itemView.findViewById<View>(R.id.chatItemBubble).background)
    }

    @Test
    fun `an agent row that showed typing dots stops them for a message`() {
        val row = holder(R.layout.hs_beacon_chat_item_agent_message) as AgentMessageViewHolder
        // Setting the row as the activity's content attaches it to a window, so the dots' drawable
        // can run its animation.
        Robolectric.buildActivity(Activity::class.java).setup().get().setContentView(row.itemView)
        // Frames then wait for the clock, so idling runs only what the row posts.
        ShadowChoreographer.setPaused(true)
        val dots = row.itemView.findViewById<ImageView>(R.id.chatItemLoadingDots)
        val agent = AuthorUi("Sam", "S", null)
        row.bind(MessageEventUi("t", ChatEventType.isTypingMessage, "", agent))
        // A frame drawn in software runs the dots' animation on the main thread.
        dots.draw(Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)))
        assertTrue((dots.drawable as Animatable).isRunning)
        row.bind(MessageEventUi("m", ChatEventType.message, "Hello", agent))
        // Runs whatever the second `bind` posted. With frames paused, the animation stops only if
        // the row stopped it.
        ShadowLooper.idleMainLooper()
        assertFalse((dots.drawable as Animatable).isRunning)
    }
}
