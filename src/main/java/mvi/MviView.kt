/*
 * Couples a view to its MviViewModel. bind must be called with a lifecycle owner: it registers the
 * reducer as a lifecycle observer, renders each observed state whose updateUi is set, and passes
 * effects to reactTo through an EventObserver.
 */
package mvi

import android.os.Parcelable
import androidx.lifecycle.LifecycleOwner
import event.EventObserver

interface MviView<A : Any, S : Parcelable, E : Any> {

    object MviViewBinder {

        fun <A : Any, S : Parcelable, E : Any> bind(
            view: MviView<A, S, E>,
            lifecycleOwner: LifecycleOwner
        ) = with(view) {
            viewModel.bindLifecycle(lifecycleOwner)
            viewModel.viewStateLiveData.observe(lifecycleOwner) {
                renderViewState(view, it)
            }
            viewModel.effectLiveData.observe(
                lifecycleOwner,
                EventObserver(view::reactTo)
            )
        }

        private fun <A : Any, S : Parcelable, E : Any> renderViewState(
            view: MviView<A, S, E>,
            state: MviViewState<S>
        ) = with(view) {
            // States posted with updateUi false still reach the observer but are not rendered.
            if (state.updateUi) render(state.viewState)
        }
    }

    val viewModel: MviViewModel<A, S, E>
    fun render(state: S)
    fun reactTo(event: E)
}
