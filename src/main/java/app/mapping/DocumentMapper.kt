/*
 * Turns a verification flow response into ordered groups of clean Document models, one inner list
 * per verification step. Built-in step ids become fixed document types. Ids starting with
 * "custom-" are looked up in the flow's custom document config, decoded with the caller's Json
 * instance, and then converted through mapCustomDoc.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.CustomDoc
import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.DrivingLicense
import com.bravirex.sdk_components.common.models.clean.NationalId
import com.bravirex.sdk_components.common.models.clean.Passport
import com.bravirex.sdk_components.common.models.clean.ProofOfResidency
import com.bravirex.sdk_components.common.models.socket.response.join_room.CustomDocumentResponse
import com.bravirex.sdk_components.common.models.socket.response.join_room.VerificationFlowResponse
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.decodeFromJsonElement

fun CustomDocumentResponse.mapCustomDoc(): CustomDoc {
    // The main image comes first, followed by the hint image when there is one
    val imageUrls = mutableListOf(images.mainImage.url)
    images.hintImage?.let { imageUrls.add(it.url) }
    // Arguments are positional, so their order must match the CustomDoc constructor.
    return CustomDoc(id, name, description, isSingleFile, imageUrls, pagesCount, isOptional)
}

internal fun VerificationFlowResponse.mapDocumentGroups(json: Json): List<List<Document>> {
    val flowSteps = mutableListOf<List<Document>>()
    // A null step list gives an empty result, and an empty step stays as an empty group.
    verificationSteps?.forEach { stepIds ->
        flowSteps.add(stepIds.map {
            when (it) {
                "passport" -> Passport()
                "driving-license" -> DrivingLicense()
                "national-id" -> NationalId()
                "proof-of-residency" -> ProofOfResidency()
                else -> {
                    // An unknown id aborts the whole mapping with IllegalArgumentException. So
                    // does a custom id when the flow has no custom config.
                    if (!it.startsWith("custom-") || customDocumentConfig == null) throw IllegalArgumentException(
                        "Unhandled document id"
                    )
                    // Custom documents are described in the flow's config under their id
                    json.decodeFromJsonElement<CustomDocumentResponse>(
                        json.parseToJsonElement(customDocumentConfig[it].toString())
                    ).mapCustomDoc()
                }
            }
        })
    }

    return flowSteps.toList()
}
