package app.result

/**
 * Contravariant T lets Error, an ApiResult<Any>, serve as any ApiResult<T>.
 */
sealed class ApiResult<in T> {
    class Success<T : Any>(
        val data: T
    ) : ApiResult<T>()

    class Error(
        val requestErrorType: ErrorType, private val errorMessage: String? = ""
    ) : ApiResult<Any>()
}
