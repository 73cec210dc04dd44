/*
 * Gives a screen one reduce entry point and two LiveData outputs. Every emission is posted to the
 * main looper, so the values are set there in the order they were emitted.
 */
package com.melvinia.beacon.internal.presentation.mvi.legacy

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import event.Event
import mvi.ScreenAction
import mvi.ViewState

/**
 * The older reducer base: a screen hands each action to [reduce] and observes [state] and the
 * one-shot [events]. Subclasses emit from any thread; each value is posted to the main thread in
 * order, so none is dropped.
 */
abstract class BaseBeaconViewStateReducer {
    private val main = Handler(Looper.getMainLooper())
    private val stateData = MutableLiveData<ViewState>()
    private val eventData = MutableLiveData<Event<Any>>()

    val state: LiveData<ViewState> get() = stateData
    val events: LiveData<Event<Any>> get() = eventData

    abstract fun reduce(action: ScreenAction, previousState: ViewState)

    /** Hands [action] to [reduce] with the last state emitted ([ViewState.FormNotLoaded] before any). */
    fun dispatch(action: ScreenAction) = reduce(action, stateData.value ?: ViewState.FormNotLoaded)

    /**
     * Posts instead of setting, so any thread may call it. dispatch reads stateData.value, so an
     * action dispatched before a posted state runs reduces against the older state.
     */
    fun emitState(state: ViewState) {
        main.post { stateData.value = state }
    }

    /**
     * Each event gets a fresh Event wrapper.
     */
    fun emitEvent(event: Any) {
        main.post { eventData.value = Event(event) }
    }
}
