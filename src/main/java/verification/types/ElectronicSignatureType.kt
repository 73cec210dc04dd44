/*
 * Analytics state event carrying the fixed name electronicSignature.
 */
package verification.types

import app.analytics.events.StateEvent

class ElectronicSignatureType : StateEvent("electronicSignature")
