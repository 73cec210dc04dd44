/*
 * Base class for reducers that keep a Parcelable view state in a StateFlow, expose that state and
 * one-off events as LiveData, and save or restore the state through a bundle store. Every state
 * write, including postState and setState, goes through updateState. That method hands the state
 * to the sink if one is set and then replaces the flow value. Events are emitted from a coroutine
 * launched in the given scope, or in viewModelScope when none is given. attachScope must run
 * before any call that falls back to viewModelScope.
 */
package com.melvinia.common.mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import core.dispatch.CoroutineScopeHolder
import core.dispatch.ResultFlow
import event.Event
import mvi.BundleViewStateStore
import mvi.MviCoroutineConfig
import mvi.MviExceptionHandler
import mvi.MviStore
import mvi.MviViewState
import mvi.StateConsumer
import mvi.ViewStateStore
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

abstract class MviReducer<ActionT : Any, StateT, EventT : Any>(
    coroutineConfig: MviCoroutineConfig,
    viewStateStore: ViewStateStore<StateT>? = null
) : MviStore<ActionT, StateT, EventT>, DefaultLifecycleObserver
    where StateT : Parcelable {

    abstract val reducerName: String

    // Wraps the configured handler so failures are reported under this reducer's name. It is null
    // when no handler is configured, and attachScope then uses the scope unchanged.
    private val exceptionHandler: CoroutineExceptionHandler? = coroutineConfig.coroutineExceptionHandler?.let {
        MviReducerExceptionHandler(CoroutineExceptionHandler.Key, it, this)
    }

    lateinit var viewModelScope: CoroutineScope

    val appCoroutineScope: CoroutineScopeHolder = coroutineConfig.appCoroutineScope

    // Lazy, so the abstract reducerName is read only after the subclass has been constructed.
    private val store by lazy {
        viewStateStore ?: BundleViewStateStore(reducerName)
    }

    // Lazy for the same reason, since initialState is abstract and may use subclass fields.
    private val viewStateFlow by lazy {
        MutableStateFlow(MviViewState(initialState()))
    }

    private val viewStateLiveData: LiveData<MviViewState<StateT>> by lazy {
        viewStateFlow.asLiveData()
    }

    private var viewStateSink: StateConsumer<StateT>? = null

    private val eventChannel = ResultFlow<EventT>()
    private val eventsLiveData: LiveData<Event<EventT>> = eventChannel.getFlow().asLiveData()

    // The state flow's replay cache holds the latest view state
    override val currentState: StateT
        get() = viewStateFlow.replayCache.last().viewState

    override fun observeViewState(): LiveData<MviViewState<StateT>> = viewStateLiveData

    // The caller does not wait for delivery. With no scope given, viewModelScope must already be
    // attached or this throws.
    override fun emitEvent(viewEvent: EventT, coroutineScope: CoroutineScope?) {
        (coroutineScope ?: viewModelScope).launch {
            eventChannel.emit(viewEvent)
        }
    }

    // The sink sees the state before flow collectors do. The whole wrapper is replaced, so the new
    // state is stored together with its updateUi flag.
    override fun updateState(viewState: StateT, updateUi: Boolean) {
        viewStateSink?.accept(viewState)
        viewStateFlow.update { MviViewState(viewState, updateUi) }
    }

    fun restoreFromBundle(bundle: Bundle) {
        // A null from the store leaves the initial state in place. A restored state replaces the
        // current one through postState.
        store.restore(bundle)?.let { postState(it) }
    }

    fun saveToBundle(bundle: Bundle) {
        store.save(bundle, stateToSave())
    }

    // Fire-and-forget, so the action's result is dropped. The default scope is read at call time,
    // so calling this before attachScope throws.
    fun <T> runAsync(
        scope: CoroutineScope = viewModelScope,
        action: suspend () -> T
    ) {
        scope.launch {
            action.invoke()
        }
    }

    // Adding the handler to the scope's context makes every coroutine launched from this scope
    // carry it.
    fun attachScope(scope: CoroutineScope) {
        var newScope = scope
        exceptionHandler?.let {
            newScope += it
        }
        viewModelScope = newScope
    }

    open val events: LiveData<Event<EventT>>
        get() = eventsLiveData

    abstract fun initialState(): StateT

    /** The state written to the bundle on save; the current state unless a reducer narrows it. */
    open fun stateToSave(): StateT = currentState

    // The state flow is thread-safe, so posting from a worker thread is the same as setting.
    override fun postState(viewState: StateT, updateUi: Boolean) = updateState(viewState, updateUi)

    override fun getLatestState(): StateT = currentState

    override fun pushEvent(viewEvent: EventT, coroutineScope: CoroutineScope?) = emitEvent(viewEvent, coroutineScope)

    fun setState(viewState: StateT) = updateState(viewState, true)

    fun onEvent(viewEvent: EventT) = emitEvent(viewEvent, null)

    // Context element that forwards uncaught coroutine failures to the configured handler, tagged
    // with the owning reducer's name.
    class MviReducerExceptionHandler (
        key: CoroutineExceptionHandler.Key,
        private val handler: MviExceptionHandler,
        private val reducer: MviReducer<*, *, *>
    ) : CoroutineExceptionHandler, AbstractCoroutineContextElement(key) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            handler.handleError(reducer.reducerName, context, exception)
        }
    }
}
