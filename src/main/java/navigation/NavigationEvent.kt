/*
 * Analytics event that records a screen being opened or reopened. Under the event name
 * res/navigation, its payload pairs the current screen name with the navigation state's string id.
 */
package navigation

import analytics.Event
import com.bravirex.sdk_components.analytics.events.navigation.NavigationAnalyticsEventData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

internal class NavigationEvent(
    private val currentScreen: String,
    private val navigationState: NavigationState
) : Event<NavigationAnalyticsEventData>(
    name = "res/navigation",
    serializer = serializer(typeOf<NavigationAnalyticsEventData>()) as KSerializer<NavigationAnalyticsEventData>
) {
    override fun payload(): NavigationAnalyticsEventData = NavigationAnalyticsEventData(
        currentScreen = currentScreen,
        navigationState = navigationState.id
    )
}
