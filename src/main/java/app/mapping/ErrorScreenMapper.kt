/*
 * Maps request error types onto VerificationError values and builds the error screen input from a
 * VerificationError. The screen input carries the error itself alongside its resolved texts.
 */
package app.mapping

import android.content.Context
import app.analytics.errorScreenAnalyticsData
import app.result.ErrorType
import app.verification3.VerificationError
import com.bravirex.sdk_components.featue_common.ui.error.ErrorScreenInputData

/**
 * Title, subtitle and button label are string resource ids resolved with the given context; a
 * subtitle id of 0 gives no subtitle.
 */
internal fun VerificationError.mapErrorScreenInput(context: Context) = ErrorScreenInputData(
    drawableResource = iconId,
    heading = context.getString(title),
    subHeading = subtitle.takeIf { it != 0 }?.let { context.getString(it) },
    primaryButtonName = context.getString(primaryButtonLabel),
    analytics = errorScreenAnalyticsData(),
    mediaVerificationId = id,
    verificationError = this
)

/**
 * responseCode is set on the returned shared value itself. The fallback branch resets it to null,
 * so a code from an earlier mapping is not carried over.
 */
fun ErrorType.mapErrorType() = when (this) {
    is ErrorType.ServerError -> VerificationError.SERVER_ERROR.also { it.responseCode = responseCode }
    is ErrorType.NoInternetError -> VerificationError.NO_INTERNET_CONNECTION
    is ErrorType.ClientError -> VerificationError.OTHER.also { it.responseCode = responseCode }
    else -> VerificationError.OTHER.also { it.responseCode = null }
}
