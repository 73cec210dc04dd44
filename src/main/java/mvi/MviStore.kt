/*
 * Declares a state holder that takes actions of type A, keeps a Parcelable state S and emits
 * one-off events E through the inherited ViewEventSink. Besides the synchronous currentState and
 * getLatestState, it exposes state as LiveData of MviViewState, which carries an updateUi flag.
 * MviStoreDefaults offers static helpers that only forward to the store's own members.
 */
package mvi

import android.os.Parcelable
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope

interface MviStore<A : Any, S : Parcelable, E : Any> : ViewEventSink<E> {
    object MviStoreDefaults {
        fun <A : Any, S : Parcelable, E : Any> getState(store: MviStore<A, S, E>): S =
            store.currentState

        fun <A : Any, S : Parcelable, E : Any> send(
            store: MviStore<A, S, E>,
            viewEvent: E
        ) = ViewEventSink.ViewEventSinkDefaults.send(store, viewEvent)

        fun <A : Any, S : Parcelable, E : Any> applyState(
            store: MviStore<A, S, E>,
            viewState: S,
            updateUi: Boolean
        ) = store.updateState(viewState, updateUi)

        /**
         * Unlike applyState, this goes through postState and always forces updateUi to true.
         */
        fun <A : Any, S : Parcelable, E : Any> pushState(
            store: MviStore<A, S, E>,
            viewState: S
        )  = store.postState(viewState, true)
    }

    fun updateState(viewState: S, updateUi: Boolean)
    val currentState: S
    fun postState(viewState: S, updateUi: Boolean = true)
    fun getLatestState() : S
    fun reduce(action: A, previousState: S)
    fun observeViewState(): LiveData<MviViewState<S>>
    fun emitEvent(viewEvent: E, coroutineScope: CoroutineScope?)
}
