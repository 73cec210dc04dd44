package app.result

import app.log.Logger

sealed class ErrorType {
    class ServerError(val responseCode: Int) : ErrorType()
    class ClientError(val responseCode: Int) : ErrorType()
    object NoInternetError : ErrorType()
    object UnknownError : ErrorType()

    companion object {
        fun fromResponseCode(responseCode: Int): ErrorType {
            when (responseCode) {
                // 402 and 403 only log a hint; they still go through the range mapping below.
                402 -> Logger.log("No sufficient funds on your account.")
                403 -> Logger.log(
                    "Incorrect FLOW_ID or CLIENT_ID, please check if they are not mixed up."
                )
            }
            // The range is inclusive, so 400 and 500 both match.
            return if (responseCode in 400..500)
                ServerError(responseCode)
            else
                ClientError(responseCode)
        }
    }
}
