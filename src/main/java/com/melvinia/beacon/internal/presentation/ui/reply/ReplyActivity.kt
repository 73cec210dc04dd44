/*
 * Works as a thin view over ComposeReplyReducer. Every click, text change and picker result
 * becomes a ConversationAction dispatched to the reducer. The activity only renders the states it
 * publishes and reacts to its one-shot events. The last Form state is kept so that sending can
 * read its attachments and setEnabled can read its validity. The views are bound before the
 * observers are added, because render and reactTo use them.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import app.dalnerex.addAfterTextChangedListener
import app.dalnerex.getStringExtraOrEmpty
import app.dalnerex.openDocumentPicker
import app.dalnerex.setTextAndMoveCursor
import app.di.BeaconKoinComponent
import com.melvinia.beacon.internal.di.BeaconKoin
import com.melvinia.beacon.ui.R
import event.EventObserver
import helpcenter.ConversationAction
import model.Attachment
import mvi.ViewState
import org.koin.core.component.inject
import replyscreen.ReplyEvent
import replyscreen.ReplyState

/**
 * The reply screen of a conversation: the reply text, its attachments (each removed by a tap),
 * attach, send and close. Closing keeps unsent text as the conversation's draft, shown again
 * the next time the screen opens for it. A host app opens it with [intent].
 */
class ReplyActivity : AppCompatActivity(), BeaconKoinComponent {

    /**
     * inject resolves lazily, so the reducer is first created inside onCreate after
     * BeaconKoin.start.
     */
    private val reducer: ComposeReplyReducer by inject()

    private lateinit var conversationId: String
    private lateinit var message: EditText
    private lateinit var send: Button
    private lateinit var attach: Button
    private lateinit var attachments: LinearLayout
    /**
     * Stays null until the first Form state arrives. While it is null, send dispatches an empty
     * attachment list and setEnabled keeps the send button disabled.
     */
    private var form: ReplyState.Form? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Starts the dependency graph before anything resolves the reducer.
        BeaconKoin.start(applicationContext)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.hs_beacon_activity_reply)
        conversationId = getStringExtraOrEmpty(EXTRA_CONVERSATION_ID)
        message = findViewById(R.id.replyMessage)
        send = findViewById(R.id.replySend)
        attach = findViewById(R.id.replyAttach)
        attachments = findViewById(R.id.replyAttachments)

        // Cancel is the reducer's "another attachment" action: it answers with the picker or the limit.
        attach.setOnClickListener { reducer.dispatch(ConversationAction.Cancel) }
        send.setOnClickListener {
            // Sends the attachments of the last rendered Form, so the reducer's own list is echoed
            // back with the reply.
            val picked = form?.attachments?.values.orEmpty().toList()
            reducer.dispatch(ConversationAction.SendReply(conversationId, message.text.toString(), picked))
        }
        findViewById<View>(R.id.replyClose).setOnClickListener { close() }
        // Back takes the same path as the close button, so the reducer gets the chance to keep a
        // draft instead of the activity just finishing.
        onBackPressedDispatcher.addCallback(this) { close() }

        reducer.state.observe(this, ::render)
        // EventObserver hands each reaction (picker, toast, finish) over only once, so a value
        // replayed after recreation is not acted on again.
        reducer.events.observe(this, EventObserver(::reactTo))
        // Asks for this conversation's form, and the Form state that answers carries the saved
        // draft and the attachments.
        reducer.dispatch(ConversationAction.LoadForm(conversationId))
        // Each edit dispatches ValidateForm with the full text. This includes a draft that render
        // writes into the field, because the listener is already attached by the time states are
        // delivered.
        message.addAfterTextChangedListener { reducer.dispatch(ConversationAction.ValidateForm(it.toString())) }
    }

    @Deprecated("openDocumentPicker answers through onActivityResult")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // Only a successful result for the picker's own request code that carries a Uri is passed
        // on. A cancelled picker and unrelated results are ignored.
        if (requestCode == PICK_DOCUMENT_REQUEST && resultCode == Activity.RESULT_OK && uri != null) {
            reducer.dispatch(ConversationAction.AttachmentSelected(uri))
        }
    }

    /**
     * Passes the current text along as a possible draft. The screen finishes only when the Closed
     * event comes back, not here.
     */
    private fun close() = reducer.dispatch(ConversationAction.CloseScreen(conversationId, message.text.toString()))

    private fun render(state: ViewState) {
        when (state) {
            is ReplyState.Form -> {
                form = state
                // The draft fills the field only while the field is empty, so later Form states
                // never overwrite text the user is typing.
                if (state.originalDraft.isNotEmpty() && message.text.isEmpty()) message.setTextAndMoveCursor(state.originalDraft)
                // The attachment rows are rebuilt on every Form state, so the list always mirrors
                // the state's map.
                renderAttachments(state.attachments.values)
                setEnabled(true)
            }
            // Disables input while a send is in flight, so the same reply cannot be edited or sent
            // twice.
            ReplyState.Sending -> setEnabled(false)
            ReplyState.Sent -> finish()
            is ViewState.Error -> {
                toast(getString(R.string.hs_beacon_reply_failed))
                setEnabled(true)
            }
            else -> Unit
        }
    }

    private fun renderAttachments(values: Collection<Attachment>) {
        // Clears the rows first so that an attachment dropped from the state also disappears from
        // the screen.
        attachments.removeAllViews()
        values.forEach { attachment ->
            attachments.addView(TextView(this).apply {
                text = getString(R.string.hs_beacon_reply_remove_attachment, attachment.fileName)
                // Asks for removal by file name, not by position in the list.
                setOnClickListener { reducer.dispatch(ConversationAction.DeleteAttachment(attachment.fileName)) }
            })
        }
    }

    private fun setEnabled(enabled: Boolean) {
        message.isEnabled = enabled
        attach.isEnabled = enabled
        // Send needs both enabled input and a valid last Form. For example, a Form with
        // isFormValid false leaves message and attach enabled but send disabled.
        send.isEnabled = enabled && form?.isFormValid == true
    }

    private fun reactTo(event: Any) {
        when (event) {
            // The reducer chooses between this and the limit event in answer to the attach click.
            // The picker's result comes back through onActivityResult with PICK_DOCUMENT_REQUEST.
            ReplyEvent.PickAttachment -> openDocumentPicker()
            ReplyEvent.AttachmentLimitReached -> toast(getString(R.string.hs_beacon_reply_attachment_limit))
            is ReplyEvent.AttachmentUploadFailed -> toast(getString(R.string.hs_beacon_reply_upload_failed))
            ReplyEvent.InvalidReply -> toast(getString(R.string.hs_beacon_reply_invalid))
            is ReplyEvent.Closed -> {
                // Closing always finishes the screen, and the toast only appears when unsent text
                // was kept.
                if (event.hasDraft) toast(getString(R.string.hs_beacon_reply_draft_saved))
                finish()
            }
        }
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    companion object {
        // The key onCreate reads the conversation id from, and the key intent writes it under.
        const val EXTRA_CONVERSATION_ID = "com.melvinia.beacon.EXTRA_CONVERSATION_ID"
        /** The request code openDocumentPicker starts the picker with. */
        internal const val PICK_DOCUMENT_REQUEST = 1009

        /** The Intent that opens the reply screen for a conversation. */
        fun intent(context: Context, conversationId: String): Intent =
            Intent(context, ReplyActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId)
    }
}
