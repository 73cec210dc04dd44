package app.mapping

import android.content.Context
import app.analytics.errorScreenAnalyticsData
import app.network.ErrorType
import app.verification3.VerificationError2
import com.bravirex.sdk_components.featue_common.ui.error.ErrorScreenInputData

/**
 * Title, subtitle and button label are string resource ids resolved with the given context.
 */
fun VerificationError2.mapErrorScreenInput(context: Context) = ErrorScreenInputData(
    icon = iconId(),
    title = context.getString(title()),
    subtitle = context.getString(subtitle()),
    primaryButtonLabel = context.getString(primaryButtonLabel()),
    analyticsEvent = errorScreenAnalyticsData(),
    errorCode = id(),
    error = this
)

/**
 * Server and client errors set their response code on the returned constant. Any other type
 * becomes OTHER with no code set.
 */
fun ErrorType.mapErrorType() = when (this) {
    is ErrorType.ServerError -> VerificationError2.SERVER_ERROR.also { it.setResponseCode(code) }
    is ErrorType.NoInternetError -> VerificationError2.NO_INTERNET_CONNECTION
    is ErrorType.ClientError -> VerificationError2.OTHER.also { it.setResponseCode(code) }
    else -> VerificationError2.OTHER
}
