package steps

import com.bravirex.sdk_components.common.models.clean.Document
import com.bravirex.sdk_components.common.models.clean.verification.DocumentVerificationStep
import com.bravirex.sdk_components.common.models.clean.verification.VerificationFlow

/**
 * The documents each document step of the flow accepts, in step order.
 */
fun VerificationFlow.toDocumentTypes(): List<List<Document>> =
    verificationSteps.filterIsInstance<DocumentVerificationStep>().map { it.acceptableDocuments }

/**
 * The document uploads retried so far in this flow, over every page.
 */
fun VerificationFlow.toTotalDocumentRetries(): Int = documentRetries.values.sum()
