/*
 * Sorts request failures for ApiResult.Error into HTTP server or client errors, plus fixed cases
 * for no connection and unknown failures.
 */
package app.result

import logging.Logger

sealed class ErrorType {
    class ServerError(val responseCode: Int) : ErrorType()
    class ClientError(val responseCode: Int) : ErrorType()
    object NoInternetError : ErrorType()
    object UnknownError : ErrorType()

    companion object {
        fun fromResponseCode(responseCode: Int): ErrorType {
            // 402 and 403 only log a hint, then still fall through, so 403 gives ClientError(403).
            when (responseCode) {
                402 -> Logger.log("No sufficient funds on your account.")
                403 -> Logger.log(
                    "Incorrect FLOW_ID or CLIENT_ID, please check if they are not mixed up."
                )
            }
            // 5xx codes are the server's; every other code counts as a client error.
            return if (responseCode in 500..599)
                ServerError(responseCode)
            else
                ClientError(responseCode)
        }
    }
}
