/*
 * Defines the single authentication action, a login that carries an email.
 */
package helpcenter

import mvi.ScreenAction

internal sealed class AuthAction : ScreenAction {
    data class Login(val email: String) : AuthAction()
}
