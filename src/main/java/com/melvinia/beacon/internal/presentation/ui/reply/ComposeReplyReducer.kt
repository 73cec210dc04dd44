/*
 * Turns reply-screen actions into emitted states and events, keeping one in-memory Form that each
 * edit replaces with an updated copy. LoadForm is expected first: it builds the form from the
 * contact form config and the stored draft, and before that updateFormMessage only emits
 * FormNotLoaded. Attachment uploads and sends run as coroutines on GlobalScope, whose exception
 * handler turns uncaught failures into an Error state. The sending flag ties sending to closing:
 * while a send is in flight, CloseScreen emits Sending instead of saving the draft.
 */
package com.melvinia.beacon.internal.presentation.ui.reply

import helpcenter.ConversationAction
import android.net.Uri
import com.melvinia.beacon.internal.domain.model.AttachmentUploadException
import com.melvinia.beacon.internal.presentation.mvi.legacy.BaseBeaconViewStateReducer
import app.drafts.DraftStore
import files.AttachmentHelper
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import logging.Logger
import model.Attachment
import mvi.ScreenAction
import mvi.ViewState
import replyscreen.ReplyEvent
import replyscreen.ReplyState
import datastore.BeaconStore
import usecase.SendReplyUseCase

internal class ComposeReplyReducer(
    private val sendReplyUseCase: SendReplyUseCase,
    private val datastore: BeaconStore,
    private val draftsProvider: DraftStore,
    private val attachmentHelper: AttachmentHelper,
    private val uiContext: CoroutineContext = Dispatchers.Main,
    private val ioContext: CoroutineContext = Dispatchers.IO
) : BaseBeaconViewStateReducer() {

  private val emptyText = ""
  private lateinit var originalDraft: String
  private lateinit var form: ReplyState.Form
  private var sending: Boolean = false

  /**
   * Any exception that escapes a coroutine launched on coroutineScope ends here, including a
   * failed send after its finally block has run, and is shown as ViewState.Error.
   */
  private val exceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
      CoroutineExceptionHandler {
    override fun handleException(
        context: CoroutineContext,
        exception: Throwable
    ) {
      Logger.error(exception, "BeaconComposeReplyReducer CoroutineExceptionHandler Caught $exception")
      emitState(ViewState.Error(exception))
    }
  }

  /**
   * Coroutines launched here are not tied to the reducer's lifetime, so an upload or send keeps
   * running and emitting after the screen closes.
   */
  private val coroutineScope = GlobalScope + exceptionHandler

  override fun reduce(
      action: ScreenAction,
      previousState: ViewState
  ) {

    when (action) {
      is ConversationAction.LoadForm -> loadDraft(action.conversationId)
      is ConversationAction.SendReply -> sendReply(action.conversationId, action.message, action.attachments)
      is ConversationAction.Cancel -> emitSubmitState()
      is ConversationAction.AttachmentSelected -> attachmentSelected(action.fileUri)
      is ConversationAction.DeleteAttachment -> removeAttachment(action.fileName)
      is ConversationAction.ValidateForm -> updateFormMessage(action.message)
      is ConversationAction.CloseScreen -> onDraftChanged(action.conversationId, action.draft)
      else -> emitState(ViewState.UnsupportedAction)
    }
  }

  fun setSending(value: Boolean) {
    sending = value
  }

  private fun updateFormMessage(message: String) {
    if (::form.isInitialized) {
      // editing the message clears the original draft text
      form.copy(
          message = message,
          isFormValid = isReplyValid(message, form.attachments.values.toList()),
          originalDraft = emptyText
      )
          .also { newFormState ->
            form = newFormState
            emitState(newFormState)
          }
    } else {
      emitState(ViewState.FormNotLoaded)
    }
  }

  private fun emitSubmitState() {
    // The Cancel action leads to this attachment check, so it emits either AttachmentLimitReached
    // or PickAttachment depending on how many attachments the form holds.
    emitEvent(if (isAttachmentLimitReached()) ReplyEvent.AttachmentLimitReached else ReplyEvent.PickAttachment)
  }

  // a reply holds at most three attachments
  private fun isAttachmentLimitReached(): Boolean {
    return form.attachments.size == 3
  }

  private fun attachmentSelected(uri: Uri) {
    coroutineScope.launch(ioContext) {
      try {
        // The upload runs on ioContext. Only AttachmentUploadException becomes an event; any other
        // exception goes to the scope's handler.
        attachmentHelper.upload(uri).also(::addAttachment)
      } catch (exception: AttachmentUploadException) {
        emitEvent(ReplyEvent.AttachmentUploadFailed(exception))
      }
    }
  }

  private fun addAttachment(attachment: Attachment) {
    form
        .run {
          // Attachments are keyed by file name, so a second upload named "a.png" replaces the
          // first instead of adding one. Validity is recomputed, so an empty message with one
          // attachment makes the form valid.
          attachments.toMutableMap()
              .apply {
                set(attachment.fileName, attachment)
              }
              .let { newAttachmentMap ->
                copy(
                    attachments = newAttachmentMap,
                    isFormValid = isReplyValid(message, newAttachmentMap.values.toList())
                )
              }
        }
        .also {
          form = it
          emitState(it)
        }
  }

  private fun removeAttachment(filename: String) {
    form
        .run {
          attachments.toMutableMap()
              .apply {
                // Removing a name that is not present leaves the map unchanged, but the form is
                // still copied and emitted again.
                remove(filename)
              }
              .let { newAttachmentMap ->
                copy(
                    attachments = newAttachmentMap,
                    isFormValid = isReplyValid(message, newAttachmentMap.values.toList())
                )
              }
        }
        .also {
          form = it
          emitState(it)
        }
  }

  private fun onDraftChanged(
      conversationId: String,
      draft: String
  ) {
    // The flag is true from the start of sendReply until its call returns or throws.
    if (sending) {
      emitState(ReplyState.Sending)
    } else {
      saveDraft(conversationId, draft)
    }
  }

  private fun sendReply(conversationId: String, message: String, attachments: List<Attachment>) {

    // A message of "   " with no attachments fails this check, so only InvalidReply is emitted and
    // nothing is launched.
    if (!isReplyValid(message, attachments)) {
      emitEvent(ReplyEvent.InvalidReply)
    } else {
      coroutineScope.launch(uiContext) {
        setSending(true)

        emitState(ReplyState.Sending)

        // The state returned by the use case is emitted from the IO context, not from uiContext.
        withContext(ioContext) {
          try {
            sendReplyUseCase.sendReply(conversationId, message, attachments)
          } finally {
            // The sending flag is cleared before the result state (or the failure) is emitted, so
            // a close after either saves the draft.
            setSending(false)
          }.let {
            emitState(it)
          }
        }
      }
    }

  }

  /**
   * A reply is valid if it has at least one attachment or a message containing some non-whitespace
   * character.
   */
  private fun isReplyValid(message: String, attachments: List<Attachment>) = attachments.isNotEmpty() || !message.isBlank()

  private fun loadDraft(conversationId: String) {
    // Later LoadForm actions re-emit the cached form without reading the draft again, whatever
    // conversationId they carry.
    if (::form.isInitialized) {
      emitState(form)
    } else {
      val replyToList = datastore.getContactFormConfig()
      originalDraft = draftsProvider.getDraft(conversationId)
      ReplyState.Form(
          replyToList = replyToList,
          message = emptyText,
          attachments = emptyMap(),
          isFormValid = originalDraft.isNotEmpty(),
          originalDraft = originalDraft
      ).let {
        form = it
        emitState(it)
      }
    }
  }

  private fun saveDraft(conversationId: String, draftText: String) {
    draftsProvider.saveDraft(conversationId, draftText)

    // Closed reports whether the saved draft had any non-whitespace text.
    emitEvent(ReplyEvent.Closed(!draftText.isBlank()))
  }
}
