/*
 * Screen-specific sealed states, such as ReplyState, implement this interface beside the shared
 * cases.
 */
package mvi

/** A state a reducer emits to its screen; the states every screen shares are nested here. */
interface ViewState {
    data class Error(val throwable: Throwable) : ViewState
    object UnsupportedAction : ViewState
    object FormNotLoaded : ViewState
}
