/*
 * Copies the type, text and items of each consent, keeping their order. A response without
 * consents gives null rather than an empty list.
 */
package prefetch.data.mapper

import com.bravirex.sdk_components.common.models.clean.prefetch.ConsentData
import com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response.CreateVerificationResponse

/**
 * The consents of a new verification, as the screens hold them.
 */
object ConsentDataMapper {
    fun map(response: CreateVerificationResponse): List<ConsentData>? =
        response.consents?.map { ConsentData(it.type, it.text, it.items) }
}
