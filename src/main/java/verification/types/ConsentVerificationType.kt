/*
 * Analytics state event carrying the fixed name consentVerification.
 */
package verification.types

import app.analytics.events.StateEvent

class ConsentVerificationType : StateEvent("consentVerification")
