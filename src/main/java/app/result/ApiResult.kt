package app.result

/**
 * Covariant T lets Error, an ApiResult<Nothing>, serve as any ApiResult<T>.
 */
sealed class ApiResult<out T> {
    class Success<T : Any>(
        val data: T
    ) : ApiResult<T>()

    class Error(
        val requestErrorType: ErrorType, private val errorMessage: String? = ""
    ) : ApiResult<Nothing>()
}
