/*
 * Analytics state event carrying the fixed name locationIntelligence.
 */
package verification.types

import app.analytics.events.StateEvent

class LocationIntelligenceType : StateEvent("locationIntelligence")
