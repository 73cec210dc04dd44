/*
 * Drives ReplyActivity the way a host app opens it, with an Intent for a conversation, against a
 * started ChatStub. The stub records what is sent per conversation. Helpers play the document
 * picker, close the screen and poll the main looper while uploads and sends finish on other
 * threads. JUnit builds a new instance per test, so each test gets its own stub and host;
 * `tearDown` stops BeaconKoin and the stub. `open` replaces `reply`, and the view getters always
 * look up the latest screen.
 */
package com.melvinia.beacon

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import app.drafts.DraftStore
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.internal.presentation.ui.reply.ReplyActivity
import com.melvinia.beacon.ui.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.ChatStub

/** The example host app's way to the reply screen: an Intent for a conversation. */
class ReplyHostActivity : Activity() {
    /**
     * The host only starts the Intent, and the tests pull that Intent back out of the host's
     * shadow.
     */
    fun openReply(conversationId: String) = startActivity(ReplyActivity.intent(this, conversationId))
}

@RunWith(RobolectricTestRunner::class)
class ReplyJobsTest {
    private val stub = ChatStub().start().applySettings()
    private val host = Robolectric.buildActivity(ReplyHostActivity::class.java).setup().get()
    /**
     * Set by `open`; the getters below throw until the first `open`.
     */
    private lateinit var reply: ReplyActivity

    @After
    fun tearDown() {
        BeaconKoin.stop()
        stub.stop()
    }

    private fun open(conversationId: String): ReplyActivity {
        host.openReply(conversationId)
        reply = Robolectric.buildActivity(ReplyActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        return reply
    }

    /**
     * Getters look the view up on every use, so they follow the screen that the latest `open`
     * created.
     */
    private val message get() = reply.findViewById<EditText>(R.id.replyMessage)
    private val send get() = reply.findViewById<Button>(R.id.replySend)
    /**
     * Each child of the attachment list is expected to be a TextView; the cast throws otherwise.
     */
    private fun attachmentRows() = reply.findViewById<LinearLayout>(R.id.replyAttachments)
        .let { rows -> (0 until rows.childCount).map { rows.getChildAt(it) as TextView } }

    /** Taps attach and plays the document picker, which answers with [fileName] holding [content]. */
    private fun attach(fileName: String, content: String) {
        reply.findViewById<Button>(R.id.replyAttach).performClick()
        // Idling lets the click's work run, so the picker start has been recorded before it is
        // read.
        idle()
        val picker = shadowOf(reply).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val uri = Uri.parse("content://com.example.documents/picked/$fileName")
        // Reading this content URI through the resolver yields `content`, which is what the upload
        // then sends.
        shadowOf(reply.contentResolver).registerInputStreamSupplier(uri) { content.byteInputStream() }
        // Delivers the picker's answer with the URI as data, just as a completed pick does.
        shadowOf(reply).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun close() = reply.findViewById<android.view.View>(R.id.replyClose).performClick()

    @Test
    fun repliesWithAnAttachmentAndKeepsTheDraftUntilSent() {
        val conversation = stub.openConversation()
        open(conversation)
        message.setText("Thanks, here is the log")
        // Closing with text in the field is what should store the draft and show the toast.
        close()
        await("closed") { reply.isFinishing }
        assertEquals("Your reply was saved as a draft.", ShadowToast.getTextOfLatestToast())

        open(conversation)
        idle()
        // The reopened screen shows the draft saved on close.
        assertEquals("Thanks, here is the log", message.text.toString())
        attach("app.log", "E/crash at start")
        await("uploaded") { attachmentRows().size == 1 }
        send.performClick()
        await("sent") { reply.isFinishing }

        // `getValue` throws if the stub has no entry for the conversation, and `single()` requires
        // exactly one message.
        val sent = stub.conversations.getValue(conversation).single()
        assertEquals("Thanks, here is the log", sent.message)
        assertEquals(listOf("app.log"), sent.attachments.map { it.fileName })
        assertEquals("E/crash at start", sent.attachments.single().content)
        // After a send the draft is an empty string, not merely unset.
        assertEquals("", BeaconKoin.koin.get<DraftStore>().getDraft(conversation))
        open(conversation)
        idle()
        assertEquals("", message.text.toString())
    }

    @Test
    fun takesAtMostThreeAttachmentsAndOneCanBeRemoved() {
        open(stub.openConversation())
        listOf("a.txt", "b.txt", "c.txt").forEachIndexed { i, name ->
            attach(name, "file $name")
            // Each upload must finish before the next attach, so rows appear in file order.
            await("upload $name") { attachmentRows().size == i + 1 }
        }
        reply.findViewById<Button>(R.id.replyAttach).performClick()
        idle()
        // At three attachments, a tap starts no picker. The next started activity may be absent,
        // hence the safe calls.
        assertNotEquals(Intent.ACTION_OPEN_DOCUMENT, shadowOf(reply).nextStartedActivityForResult?.intent?.action)
        assertEquals("A reply holds at most three attachments.", ShadowToast.getTextOfLatestToast())

        // Removes the second row, b.txt.
        attachmentRows()[1].performClick()
        idle()
        // A row's text begins with the file name followed by a space, so `substringBefore`
        // isolates the name.
        assertEquals(listOf("a.txt", "c.txt"), attachmentRows().map { it.text.toString().substringBefore(" ") })
        // After a removal, a third attachment fits again.
        attach("d.txt", "file d")
        await("upload d.txt") { attachmentRows().size == 3 }
    }

    @Test
    fun refusesABlankReplyAndReportsAFailedUpload() {
        val conversation = stub.openConversation()
        open(conversation)
        message.setText("   ")
        idle()
        // Whitespace alone leaves send disabled, yet the click below still brings the toast.
        assertFalse(send.isEnabled)
        send.performClick()
        idle()
        assertEquals("Write a message or attach a file.", ShadowToast.getTextOfLatestToast())

        // An empty file is refused at upload: no row appears and nothing is sent.
        attach("empty.txt", "")
        await("upload refused") { ShadowToast.getTextOfLatestToast() == "The file could not be uploaded." }
        assertTrue(attachmentRows().isEmpty())
        assertTrue(stub.conversations.getValue(conversation).isEmpty())
    }

    @Test
    fun aFailedSendLeavesTheScreenUsableAndCloseStillSavesTheDraft() {
        // An id the stub does not know makes the send fail.
        open("conversation-the-server-does-not-know")
        message.setText("Are you there?")
        send.performClick()
        await("send failed") { ShadowToast.getTextOfLatestToast() == "Something went wrong. Please try again." }
        // After the failure both the button and the field are usable again.
        assertTrue(send.isEnabled && message.isEnabled)

        close()
        await("closed") { reply.isFinishing }
        // The draft is kept under the id even though the send failed.
        assertEquals("Are you there?", BeaconKoin.koin.get<DraftStore>().getDraft("conversation-the-server-does-not-know"))
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until [condition] holds (uploads and sends run on other threads). */
    private fun await(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
        // The condition is tried at least once before the deadline is checked; between tries the
        // loop sleeps 20 ms.
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
