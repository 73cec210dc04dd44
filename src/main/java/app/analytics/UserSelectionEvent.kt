/*
 * Wraps one chosen item in a data event whose data always carries the action "selected" next to
 * that item.
 */
package app.analytics

import app.analytics.events.DataEvent
import com.bravirex.sdk_components.analytics.events.userAction.UserSelectionEventData
import kotlinx.serialization.serializer

internal class UserSelectionEvent(private val newItem: String) : DataEvent<UserSelectionEventData>(
    serializer<UserSelectionEventData>()
) {
    override fun createData() = UserSelectionEventData(action = "selected", newItem = newItem)
}
