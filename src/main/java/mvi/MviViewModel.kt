/*
 * Wraps an MviReducer in a ViewModel. The reducer receives viewModelScope, its states are mirrored
 * into viewStateLiveData, and its events into effectLiveData. Each action goes to the reducer
 * together with the last state held here, and saving and restoring state is delegated to the
 * reducer.
 */
package mvi

import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.melvinia.common.mvi.MviReducer
import event.Event

open class MviViewModel<A : Any, S : Parcelable, E : Any>(
    private val reducer: MviReducer<A, S, E>
) : ViewModel() {

    val viewStateLiveData = MediatorLiveData<MviViewState<S>>()
    val effectLiveData = MediatorLiveData<Event<E>>()


    init {
        reducer.attachScope(viewModelScope)
        // Seeding a value before any source emits keeps the non-null assertion in dispatch from
        // failing.
        viewStateLiveData.setValue(MviViewState(reducer.getLatestState()))
        viewStateLiveData.addSource(reducer.observeViewState(), viewStateLiveData::setValue)
        effectLiveData.addSource(reducer.events) {
            // Failing effects are rethrown instead of being delivered to the view
            val effect = it.peekContent()
            if (effect is FailableEffect && effect.shouldThrow())
                // The throw happens inside the LiveData source callback, so the effect never
                // reaches effectLiveData.
                throw effect.getError()
            effectLiveData.setValue(it)
        }
    }

    open fun bindLifecycle(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.addObserver(reducer)
    }

    open fun dispatch(action: A) {
        reducer.reduce(action, viewStateLiveData.value!!.viewState)
    }

    open fun saveState(bundle: Bundle) {
        reducer.saveToBundle(bundle)
    }

    open fun restoreState(bundle: Bundle) {
        reducer.restoreFromBundle(bundle)
    }
}
