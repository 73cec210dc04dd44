/*
 * Builds the userAction analytics event, whose payload joins an upload state turned into JSON with
 * the current screen and the UI element.
 */
package app.analytics

import analytics.Event
import com.bravirex.sdk_components.analytics.events.userAction.UserActionAnalyticsEventData
import kotlinx.serialization.serializer

internal class UserActionEvent(
    private val uploadState: app.analytics.events.Event,
    private val currentScreen: String,
    private val uiElement: String,
) : Event<UserActionAnalyticsEventData>(
    name = "userAction",
    serializer = serializer<UserActionAnalyticsEventData>()
) {
    /**
     * A new payload is built on each call, so it holds uploadState's JSON as it is at that moment.
     */
    override fun payload() = UserActionAnalyticsEventData(
        uploadState.toJson(),
        currentScreen,
        uiElement
    )
}
