/*
 * Analytics state event whose name the caller supplies at construction.
 */
package verification.types

import app.analytics.events.StateEvent

class GenericVerificationType(private val type: String) : StateEvent(type)
