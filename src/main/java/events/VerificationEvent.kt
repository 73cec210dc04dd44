/*
 * Carries the verification-level analytics event. The constructor takes everything the payload
 * needs, and payload copies it into the serializable VerificationEventData.
 */
package events

import analytics.Event
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.serializer
import app.analytics.events.Event as VerificationState

/**
 * Reports the verification as a whole starting, being completed or being cancelled: the state, the
 * step it happened on, the document types each document step accepts, the number of steps and the
 * document retries.
 */
internal class VerificationEvent(
    private val state: VerificationState,
    private val step: JsonElement,
    private val documentTypes: List<List<String>>,
    private val stepsCount: Int,
    private val totalRetries: Int,
) : Event<VerificationEventData>("verification", serializer<VerificationEventData>()) {
    /**
     * Only the state is converted here by toJson. step is already a JsonElement and passes through
     * unchanged, and the counts are sent as given.
     */
    override fun payload() = VerificationEventData(state.toJson(), step, documentTypes, stepsCount, totalRetries)
}

/**
 * kotlinx.serialization turns these property names into the payload's JSON keys, so renaming one
 * changes what is reported.
 */
@Serializable
internal data class VerificationEventData(
    val state: JsonElement,
    val step: JsonElement,
    val documentTypes: List<List<String>>,
    val stepsCount: Int,
    val totalRetries: Int,
)
