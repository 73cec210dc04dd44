/*
 * Serializable record of a name, an integer group and a list of AcceptedDocumentType entries, each
 * nested as its own object.
 */
package com.bravirex.sdk_components.analytics.events.verification.models

import kotlinx.serialization.Serializable

@Serializable
class DocumentVerificationData(
  private val name: String,
  private val group: Int,
  private val acceptedDocumentTypes: List<AcceptedDocumentType>,
)
