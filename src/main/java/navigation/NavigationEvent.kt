package navigation

import analytics.Event
import com.bravirex.sdk_components.analytics.events.navigation.NavigationAnalyticsEventData
import cp.b_2
import cp.k_2
import kotlin.reflect.typeOf

/**
 * Adapter is built from typeOf<NavigationAnalyticsEventData>(), so payload() must return exactly
 * that type.
 */
internal class NavigationEvent(
    private val currentScreen: String,
    private val navigationState: NavigationState
) : Event<NavigationAnalyticsEventData>(
    name = "res/navigation",
    eventDataAdapter = k_2.d(typeOf<NavigationAnalyticsEventData>()) as b_2<NavigationAnalyticsEventData>
) {
    /**
     * State is sent as the enum's id string, not its constant name.
     */
    override fun payload(): NavigationAnalyticsEventData = NavigationAnalyticsEventData(
        currentScreen = currentScreen,
        state = navigationState.id
    )
}
