package app.analytics

import app.verification3.ErrorAction
import app.verification3.VerificationError
import com.bravirex.sdk_components.featue_common.ui.error.ErrorScreenAnalyticsData

/**
 * The error screen is reported under the error's id, its button by what it does.
 */
internal fun VerificationError.errorScreenAnalyticsData() = ErrorScreenAnalyticsData(
    primaryButtonName = if (verificationErrorAction == ErrorAction.CLOSE) "closeButton" else "tryAgainButton",
    errorScreenName = id,
)
