/*
 * Runs ChatHeaderReducer inside an MviViewModel and checks, for each scenario, the one-shot events
 * it emits and the header state it ends in. run observes both LiveData objects forever and
 * dispatches the actions one at a time, draining the main looper after each. That way every action
 * is fully reduced before the next, and each event is collected once through
 * getContentIfNotHandled. state reads the latest published view state and fails if none has been
 * published. The last test uses a bare MviReducer to check that a FailableEffect asking to throw
 * comes out as an uncaught exception on the main thread and does not reach observers.
 */
package com.melvinia.beacon

import android.os.Bundle
import android.os.Looper
import android.os.Parcelable
import androidx.test.core.app.ApplicationProvider
import chatheader.ChatHeaderAction
import chatheader.ChatHeaderEvent
import chatheader.ChatHeaderStateType
import chatui.AuthorUi
import com.melvinia.beacon.internal.domain.model.BeaconAgent
import com.melvinia.beacon.internal.presentation.ui.chat.header.ChatHeaderReducer
import com.melvinia.common.mvi.MviReducer
import core.dispatch.CoroutineScopeHolder
import core.dispatch.DefaultDispatcherProvider
import kotlinx.parcelize.Parcelize
import mvi.FailableEffect
import mvi.MviCoroutineConfig
import mvi.MviViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import resources.StringResolver
import viewstate.ChatHeaderState

@RunWith(RobolectricTestRunner::class)
class ChatHeaderReducerTest {

    /**
     * The same DefaultDispatcherProvider feeds both the config and its CoroutineScopeHolder.
     */
    private val config = DefaultDispatcherProvider().let { MviCoroutineConfig(it, CoroutineScopeHolder(it), null) }
    /**
     * Texts resolve from the application's resources, so the titles asserted below are the app's
     * own strings.
     */
    private val strings = StringResolver(ApplicationProvider.getApplicationContext())
    /**
     * Two agents, so a stored team can be told apart from an empty one by its size.
     */
    private val team = listOf(BeaconAgent("a1", "Ada Lovelace"), BeaconAgent("a2", "Grace Hopper"))
    private val ada = AuthorUi("Ada Lovelace", "AL", null)

    /**
     * Each call gives a fresh view model that starts from the reducer's initial state.
     */
    private fun header() = MviViewModel(ChatHeaderReducer(config, strings))

    private fun MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>.run(vararg actions: ChatHeaderAction): List<ChatHeaderEvent> {
        val events = mutableListOf<ChatHeaderEvent>()
        // Observed as the header view observes it: dispatch reads the state the view was given.
        viewStateLiveData.observeForever { }
        // getContentIfNotHandled hands each event out only once, so this observer takes every
        // event before any other could.
        effectLiveData.observeForever { it.getContentIfNotHandled()?.let(events::add) }
        actions.forEach {
            dispatch(it)
            // Idling after each dispatch keeps the actions in order and lets the state the view
            // observes update before the next action is reduced.
            shadowOf(Looper.getMainLooper()).idle()
        }
        return events
    }

    private val MviViewModel<ChatHeaderAction, ChatHeaderState, ChatHeaderEvent>.state get() = viewStateLiveData.value!!.viewState

    @Test
    fun `agents show the team once, the same team again changes nothing and an empty one hides it`() {
        val header = header()
        // The repeated team emits nothing; the empty list emits HideAvatars, yet the state type
        // stays AGENTS and the title keeps its default.
        val events = header.run(ChatHeaderAction.AgentsChanged(team), ChatHeaderAction.AgentsChanged(team), ChatHeaderAction.AgentsChanged(emptyList()))
        assertEquals(listOf(ChatHeaderEvent.ShowAvatars, ChatHeaderEvent.HideAvatars), events)
        assertEquals(ChatHeaderStateType.AGENTS, header.state.type)
        assertEquals("Chat with us", header.state.title)
    }

    @Test
    fun `an assigned agent animates once and mutes later avatar events`() {
        val header = header()
        val events = header.run(
            ChatHeaderAction.AgentAssigned(ada), ChatHeaderAction.AgentAssigned(ada), ChatHeaderAction.AgentsChanged(team)
        )
        // Only the first assignment animates; the repeat and the later team change emit nothing,
        // although the two-agent team is still stored in state.
        assertEquals(listOf(ChatHeaderEvent.AnimateAssigned), events)
        assertEquals(ada, header.state.assignedAgent)
        assertEquals(2, header.state.agents!!.agents.size)
    }

    @Test
    fun `an agent leaving counts only after an assignment and shows whether a team is left`() {
        val header = header()
        val events = header.run(ChatHeaderAction.AgentLeft(team), ChatHeaderAction.AgentAssigned(ada), ChatHeaderAction.AgentLeft(emptyList()))
        // AgentLeft before any assignment emits nothing; after one, an empty team gives
        // AvatarsVisibility(false), sets AGENT_LEFT and clears the assigned agent.
        assertEquals(listOf(ChatHeaderEvent.AnimateAssigned, ChatHeaderEvent.AvatarsVisibility(false)), events)
        assertEquals(ChatHeaderStateType.AGENT_LEFT, header.state.type)
        assertNull(header.state.assignedAgent)
    }

    @Test
    fun `the end keeps the subtitle and animates only when asked`() {
        val header = header()
        val events = header.run(ChatHeaderAction.AgentsChanged(team), ChatHeaderAction.EndChat(shouldAnimate = false), ChatHeaderAction.EndChat(shouldAnimate = true))
        // EndChat without animation emits nothing and with it emits AnimateEnded; the subtitle set
        // while the team was shown survives the end.
        assertEquals(listOf(ChatHeaderEvent.ShowAvatars, ChatHeaderEvent.AnimateEnded), events)
        assertEquals("Chat ended", header.state.title)
        assertEquals("We usually reply in a few minutes", header.state.subtitle)
    }

    @Test
    fun `saved state is restored into a new header`() {
        val bundle = Bundle()
        // The first header reaches an assigned agent before its state is written into the bundle.
        header().apply { run(ChatHeaderAction.AgentAssigned(ada)) }.saveState(bundle)
        val restored = header()
        // Calling run with no actions only attaches the observers, so the restored state has
        // someone to be published to.
        restored.run()
        restored.restoreState(bundle)
        // The restore is published through the main looper, so the looper is drained before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(ada, restored.state.assignedAgent)
        assertEquals(ChatHeaderStateType.AGENT_ASSIGNED, restored.state.type)
    }

    @Parcelize
    data class Empty(val n: Int = 0) : Parcelable

    /**
     * An effect that always asks to be thrown and carries the error to throw.
     */
    data class Failing(val cause: Throwable) : FailableEffect {
        override fun shouldThrow() = true
        override fun getError() = cause
    }

    @Test
    fun `a failing effect is rethrown instead of reaching the view`() {
        val reducer = object : MviReducer<String, Empty, Failing>(config) {
            override val reducerName = "failing"
            override fun initialState() = Empty()
            // Every action turns into a Failing effect whose cause has the action as its message.
            override fun reduce(action: String, previousState: Empty) = onEvent(Failing(IllegalStateException(action)))
        }
        val viewModel = MviViewModel(reducer)
        val delivered = mutableListOf<Failing>()
        viewModel.effectLiveData.observeForever { it.getContentIfNotHandled()?.let(delivered::add) }
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        var thrown: Throwable? = null
        // The rethrow happens on the main looper, which Robolectric runs on this thread, so a
        // temporary handler catches it instead of the test failing; finally restores the previous
        // handler.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> thrown = e }
        try {
            viewModel.dispatch("boom")
            shadowOf(Looper.getMainLooper()).idle()
        } finally {
            thread.uncaughtExceptionHandler = previous
        }
        assertEquals("boom", (thrown as IllegalStateException).message)
        // The failing effect must never be delivered to the observer.
        assertEquals(emptyList<Failing>(), delivered)
    }
}
