/*
 * Serializable analytics payloads: one for an action on a screen element, with the upload state
 * kept as raw JSON, and one for a change of selection.
 */
package com.bravirex.sdk_components.analytics.events.userAction

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * What the user did (uploadState), on which screen and on which element.
 */
@Serializable
class UserActionAnalyticsEventData(
    private val uploadState: JsonElement,
    private val currentScreen: String,
    private val uiElement: String,
)

@Serializable
class UserSelectionEventData(
    private val action: String,
    private val newItem: String,
)
