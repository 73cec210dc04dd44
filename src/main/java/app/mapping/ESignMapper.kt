/*
 * Builds an electronic signature step that pairs each template id with the URL of its original
 * document. It returns null when the response has no signature data or no template ids.
 */
package app.mapping

import com.bravirex.sdk_components.common.models.clean.verification.DocToSign
import com.bravirex.sdk_components.common.models.clean.verification.ESignVerificationStep
import com.bravirex.sdk_components.common.models.socket.response.join_room.ElectronicSignatureResponse

fun ElectronicSignatureResponse.mapESignStep(): ESignVerificationStep? {
    val docs = this.eSignature ?: return null
    val docsUrls = docs.originalDocument
    val docsIds = docs.templateIds

    // Each template id is paired with the original document at the same position
    val docIdToUrlMap = docsIds.mapIndexed { index, docId -> docId to docsUrls[index].originalDocument }.toMap()

    // An empty template id list gives an empty map, so no step is created.
    docIdToUrlMap.takeIf { it.isNotEmpty() } ?: return null

    return ESignVerificationStep(docsIds.map { DocToSign(it, (docIdToUrlMap[it]?.url ?: "")) })
}
