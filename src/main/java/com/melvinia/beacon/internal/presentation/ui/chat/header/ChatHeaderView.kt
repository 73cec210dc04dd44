/*
 * Binds the header part of the chat motion layout to an injected MVI view model. Public methods
 * turn calls from the activity into ChatHeaderAction dispatches. render draws each state onto the
 * header views, and reactTo passes one-off events to the motion scene delegate, which runs the
 * transitions. Instances are built only through create, which finds the container in the activity
 * and binds the view to it. Construction also installs click handlers, applies theme colours, and
 * dispatches Dismiss when the screen is landscape or whenever the keyboard appears.
 */
package com.melvinia.beacon.internal.presentation.ui.chat.header

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.graphics.drawable.DrawableCompat
import chatui.AuthorUi
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStateType
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.common.widget.AgentsView
import com.melvinia.beacon.internal.presentation.common.widget.AvatarView
import com.melvinia.beacon.internal.presentation.ui.chat.ChatActivity
import com.melvinia.beacon.internal.presentation.ui.chat.ChatMotionSceneDelegate
import com.melvinia.beacon.ui.R
import app.di.BeaconKoinComponent
import app.dalnerex.applyTextColor
import app.dalnerex.isLandscape
import app.dalnerex.setTintedDrawable
import keyboard.KeyboardVisibility
import logging.Logger
import mvi.MviView
import mvi.MviViewModel
import org.koin.core.component.inject
import org.koin.core.qualifier.named
import colors.BeaconColors
import resources.StringResolver
import viewstate.ChatHeaderState

/**
 * Chat header has 3 main states:
 * 1. Joined agents - keeps track of multiple agents that have joined the conversation
 * 2. Assigned agent - a single agent has been assigned
 * 3. Ended - the conversation has ended
 */
internal class ChatHeaderView private constructor(
    val containerView: MotionLayout,
    private val motionSceneDelegate: ChatMotionSceneDelegate
) : MviView<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>,
    BeaconKoinComponent {
  /**
   * The "CV_CHAT_HEADER" qualifier selects which view model definition is injected; it is resolved
   * lazily on first use.
   */
  override val viewModel: MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent> by inject(
      named("CV_CHAT_HEADER")
  )
  private val theme: BeaconColors by inject()
  private val stringResolver: StringResolver by inject()

  private val context = containerView.context

  /**
   * Every view is looked up once at construction, so the container must contain all these ids,
   * because a null result cannot be held by these non-null types.
   */
  private val btnBack: ImageView = containerView.findViewById(R.id.btnBack)
  private val btnExit: ImageView = containerView.findViewById(R.id.btnExit)
  private val headerAvatars: AgentsView = containerView.findViewById(R.id.headerAvatars)
  private val title: TextView = containerView.findViewById(R.id.title)
  private val subtitle1: TextView = containerView.findViewById(R.id.subtitle1)
  private val assignedAgentName: TextView = containerView.findViewById(R.id.assignedAgentName)
  private val assignedAgent: AvatarView = containerView.findViewById(R.id.assignedAgent)
  private val toolbarHeader: View = containerView.findViewById(R.id.toolbarHeader)
  private val headerCollapsibleSection: View = containerView.findViewById(R.id.headerCollapsibleSection)
  private val headerCurvedSection: View = containerView.findViewById(R.id.headerCurvedSection)

  /**
   * Stored apart from the click handlers so onBackClick and onExitClick can replace or clear them
   * at any time; while null, a click does nothing.
   */
  private var onBackClickListener: ((View) -> Unit)? = null
  private var onExitClickListener: ((View) -> Unit)? = null

  init {
    btnBack.contentDescription = stringResolver.closeDescription()
    // The lambda reads the field at click time, so a listener set after construction still takes
    // effect.
    btnBack.setOnClickListener { onBackClickListener?.invoke(it) }

    // The exit button reuses the same close description as the back button.
    btnExit.contentDescription = stringResolver.closeDescription()
    btnExit.setOnClickListener { onExitClickListener?.invoke(it) }

    headerAvatars.setConfig(AgentsView.Config.AdaptiveMode.HEADER)
    applyTheme()
    observeKeyboard()
    // Orientation is checked only once, here at construction.
    closeIfLandscape()
  }

  private fun dispatchClose() = viewModel.dispatch(ChatHeaderAction.Dismiss)

  private fun closeIfLandscape() {
    // If the context is not an Activity, the cast yields null and the header is not closed.
    val activity = context as? Activity
    if (activity?.isLandscape() == true) {
      dispatchClose()
    }
  }

  /**
   * Keyboard visibility is also observed only when the context is an Activity.
   */
  private fun observeKeyboard() {
    val activity = context as? Activity

    // Closes the header when the keyboard shows up
    activity?.let { a ->
      KeyboardVisibility.observe(a) { visible ->
        if (visible) {
          // Only the keyboard appearing dispatches Dismiss; hiding the keyboard does not reopen
          // the header.
          dispatchClose()
        }
      }
    }
  }

  private fun applyTheme() {
    title.applyTextColor(theme)
    subtitle1.applyTextColor(theme)
    assignedAgentName.applyTextColor(theme)

    toolbarHeader.setBackgroundColor(theme.headerColor)
    headerCollapsibleSection.setBackgroundColor(theme.headerColor)

    // Tints the existing background drawable instead of replacing it with a colour, so the
    // drawable's shape is kept.
    DrawableCompat.setTint(headerCurvedSection.background, theme.headerColor)

    btnBack.setTintedDrawable(R.drawable.hs_beacon_ic_back, theme.iconColor)
    btnExit.setTintedDrawable(R.drawable.hs_beacon_ic_exit, theme.iconColor)
  }

  /**
   * Listens for the viewModel events.
   */
  override fun reactTo(event: ChatHeaderEvent) {
    // Each event maps to one delegate call; only AvatarsVisibility passes a value through.
    when (event) {
      is ChatHeaderEvent.AnimateAssigned -> motionSceneDelegate.animateAgentAssigned()
      is ChatHeaderEvent.AvatarsVisibility -> motionSceneDelegate.setAvatarsVisibility(event.visible)
      is ChatHeaderEvent.ShowAvatars -> motionSceneDelegate.showAvatars()
      is ChatHeaderEvent.HideAvatars -> motionSceneDelegate.hideAvatars()
      is ChatHeaderEvent.AnimateEnded -> motionSceneDelegate.animateEnded()
      is ChatHeaderEvent.Dismiss -> motionSceneDelegate.dismiss()
    }
  }

  /**
   * Renders the viewModel state.
   */
  override fun render(state: ChatHeaderState) {

    // Invalid states are dropped before any view is touched, so the header keeps showing its last
    // valid state.
    if (state.isInvalid) {
      Logger.warn("ChatHeaderViewState ignored as it was invalid")
      return
    }

    // INITIAL and any other unlisted type fall through to the branch that renders nothing.
    when (state.type) {
      // Both types share one branch because the reducer fills title, subtitle and agents for each
      // of them.
      ChatHeaderStateType.AGENTS, ChatHeaderStateType.AGENT_LEFT -> {
        title.text = state.title
        subtitle1.text = state.subtitle

        // A null agents model leaves the avatars as they were last rendered.
        state.agents?.let(headerAvatars::renderAgents)
      }

      ChatHeaderStateType.AGENT_ASSIGNED -> {
        assignedAgentName.text = state.assignedAgentName

        state.assignedAgent?.let { avatar ->
          assignedAgent.renderAvatarOrInitials(
              imageUrl = avatar.avatarUrl,
              authorName = avatar.authorName
          )
        }
      }

      // Only the title changes here; every other view keeps its last content.
      ChatHeaderStateType.ENDED -> title.text = state.title

      else -> Unit
    }
  }

  /**
   * Pass null to remove the back-click listener.
   */
  fun onBackClick(listener: ((View) -> Unit)?) {
    onBackClickListener = listener
  }

  fun onExitClick(listener: ((View) -> Unit)?) {
    onExitClickListener = listener
  }

  fun updateAgents(agents: List<BeaconAgent>) {
    viewModel.dispatch(ChatHeaderAction.AgentsChanged(agents))
  }

  fun assignAgent(assignedAgent: AuthorUi) {
    viewModel.dispatch(ChatHeaderAction.AgentAssigned(assignedAgent))
  }

  /**
   * The reducer ignores this action unless an agent is currently assigned.
   */
  fun removeAgents(agents: List<BeaconAgent>) {
    viewModel.dispatch(ChatHeaderAction.AgentLeft(agents))
  }

  /**
   * Animates by default; pass false to switch to the ended state without the animation event.
   */
  fun endChat(shouldAnimate: Boolean = true) {
    viewModel.dispatch(ChatHeaderAction.EndChat(shouldAnimate))
  }

  /**
   * Bundle persistence is handed to the view model, and restoreState reads from it the same way.
   */
  fun saveState(bundle: Bundle) {
    viewModel.saveState(bundle)
  }

  fun restoreState(bundle: Bundle) {
    viewModel.restoreState(bundle)
  }

  companion object {
    /**
     * The activity must contain chatMotionLayout; the new view is bound to chatActivity through
     * MviViewBinder before it is returned.
     */
    fun create(
        chatActivity: ChatActivity,
        motionSceneDelegate: ChatMotionSceneDelegate
    ): ChatHeaderView =
        ChatHeaderView(
            containerView = chatActivity.findViewById(R.id.chatMotionLayout),
            motionSceneDelegate = motionSceneDelegate
        ).also { MviView.MviViewBinder.bind(it, chatActivity) }
  }
}
