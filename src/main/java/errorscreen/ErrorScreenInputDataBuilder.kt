package errorscreen

import androidx.annotation.DrawableRes
import app.analytics.errorScreenAnalyticsData
import app.verification3.VerificationError
import com.bravirex.sdk_components.featue_common.ui.error.ErrorScreenInputData

/**
 * An error screen with the given image and texts; the error decides the analytics names and
 * whether the button retries or closes.
 */
internal fun buildErrorScreenInputData(
    @DrawableRes icon: Int,
    heading: String,
    subHeading: String?,
    buttonLabel: String,
    error: VerificationError = VerificationError.OTHER,
) = ErrorScreenInputData(icon, heading, subHeading, buttonLabel, error.errorScreenAnalyticsData(), error.id, error)
