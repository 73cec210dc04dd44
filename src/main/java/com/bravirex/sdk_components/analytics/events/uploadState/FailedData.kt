/*
 * Serializable failure details; errorMessage may be null but has no default, so it must always be
 * passed.
 */
package com.bravirex.sdk_components.analytics.events.uploadState

import kotlinx.serialization.Serializable

@Serializable
class FailedData(
    private val name: String,
    private val errorCode: String,
    private val retryCount: Int,
    private val errorMessage: String?,
)
