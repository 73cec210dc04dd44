package mvi

import android.os.Parcelable

/**
 * Pairs a state with a flag telling MviViewBinder whether to call render.
 */
data class MviViewState<S : Parcelable>(
    val viewState: S,
    // Set this to false in order to avoid re-rendering view
    val updateUi: Boolean = true
)
