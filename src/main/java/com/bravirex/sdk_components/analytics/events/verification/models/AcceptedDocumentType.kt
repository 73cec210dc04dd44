/*
 * Wraps one document type id, serialized as an object with an id field even though the property is
 * private.
 */
package com.bravirex.sdk_components.analytics.events.verification.models

import kotlinx.serialization.Serializable

@Serializable
class AcceptedDocumentType(private val id: String)
