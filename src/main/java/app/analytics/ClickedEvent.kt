/*
 * Declares a StateEvent subclass built with the fixed name "clicked".
 */
package app.analytics

import app.analytics.events.StateEvent

internal class ClickedEvent : StateEvent("clicked")
