/*
 * Serializable pair of name and biometryType strings, both encoded despite being private.
 */
package com.bravirex.sdk_components.analytics.events.verification.models

import kotlinx.serialization.Serializable

@Serializable
class BiometricVerificationData(private val name: String, private val biometryType: String)
