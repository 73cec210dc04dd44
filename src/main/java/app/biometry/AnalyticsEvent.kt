/*
 * Builds a "biometryUpload" analytics event whose payload pairs the upload state, rendered by its
 * toJson, with the biometry type string.
 */
package app.biometry

import analytics.Event
import app.analytics.events.Event as UploadState
import com.bravirex.sdk_components.analytics.events.biometric.BiometryVerificationAnalyticsEventData
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlin.reflect.typeOf

/**
 * The reflected serializer is cast to the payload type that the Event base class expects.
 */
class AnalyticsEvent(
    private val uploadState: UploadState,
    private val biometryType: String,
) : Event<BiometryVerificationAnalyticsEventData>(
    "biometryUpload",
    serializer(typeOf<BiometryVerificationAnalyticsEventData>()) as KSerializer<BiometryVerificationAnalyticsEventData>
) {
    /**
     * Built anew from both constructor values on each call.
     */
    override fun payload(): BiometryVerificationAnalyticsEventData =
        BiometryVerificationAnalyticsEventData(
            uploadState.toJson(),
            biometryType
        )
}
