/*
 * Analytics state event carrying the fixed name phoneVerification.
 */
package verification.types

import app.analytics.events.StateEvent

class PhoneVerificationType : StateEvent("phoneVerification")
