/*
 * Serializable analytics payload that records the current screen and navigation state as plain
 * strings.
 */
package com.bravirex.sdk_components.analytics.events.navigation

import kotlinx.serialization.Serializable

@Serializable
data class NavigationAnalyticsEventData(
    val currentScreen: String,
    val navigationState: String,
)
