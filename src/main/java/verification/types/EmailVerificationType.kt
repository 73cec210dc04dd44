/*
 * Analytics state event carrying the fixed name emailVerification.
 */
package verification.types

import app.analytics.events.StateEvent

class EmailVerificationType : StateEvent("emailVerification")
