package app.biometry

import app.analytics.Event
import app.upload.UploadState
import com.bravirex.sdk_components.analytics.events.biometric.BiometryVerificationAnalyticsEventData
import cp.b_2
import cp.d
import kotlin.reflect.typeOf

/**
 * Reports a biometry upload as "biometryUpload"; the payload pairs the upload state as JSON with
 * the biometry type.
 */
class AnalyticsEvent(
    private val uploadState: UploadState,
    private val biometryType: String,
) : Event<BiometryVerificationAnalyticsEventData>(
    "biometryUpload",
    d(typeOf<BiometryVerificationAnalyticsEventData>()) as b_2<BiometryVerificationAnalyticsEventData>
) {
    override fun payload(): BiometryVerificationAnalyticsEventData =
        BiometryVerificationAnalyticsEventData(
            uploadState.toJson(),
            biometryType
        )
}
