package com.melvinia.beacon

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.chat.model.AttachmentEventUi
import app.chat.view.AttachmentViewHolder
import app.chat.view.ChatEventAdapter
import app.chat.view.ImageViewHolder
import chatui.AuthorUi
import com.melvinia.beacon.internal.data.remote.chat.ChatEventStatus
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A transcript row re-bound to another item keeps nothing of the item it showed before. */
@RunWith(RobolectricTestRunner::class)
class ChatRowRecyclingTest {

    private val opened = mutableListOf<String>()
    private val failed = mutableListOf<String>()
    private val customer = AuthorUi("Jane", "J", null, authoredByCustomer = true)

    private fun item(name: String, status: ChatEventStatus, mime: String) =
        AttachmentEventUi(name, customer, name, "http://files/$name", mimeType = mime, eventStatus = status)

    private fun holder(viewType: Int): RecyclerView.ViewHolder {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        BeaconKoin.start(context)
        val adapter = ChatEventAdapter(
            messageFailToDeliverCallback = {},
            onOpenAttachment = { opened += it.fileName() },
            attachmentUploadFailsListener = { failed += it.fileName() },
            onImageTap = { _, _ -> }
        )
        val parent = RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }
        return adapter.onCreateViewHolder(parent, viewType)
    }

    @After
    fun stop() = BeaconKoin.stop()

    @Test
    fun `a file row reports or opens only its current item`() {
        val row = holder(R.layout.hs_beacon_chat_item_customer_attachment_generic) as AttachmentViewHolder
        row.bind(item("failed.txt", ChatEventStatus.FAILED, "text/plain"))
        row.bind(item("good.txt", ChatEventStatus.DELIVERED, "text/plain"))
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
        row.bind(item("failed.png", ChatEventStatus.FAILED, "image/png"))
        row.bind(item("good.png", ChatEventStatus.DELIVERED, "image/png"))
        row.itemView.performClick()
        assertEquals(emptyList<String>(), failed)
        assertNull(row.itemView.findViewById<View>(R.id.chatItemBubble).background)
    }
}
