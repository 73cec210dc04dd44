/*
 * Declares a suspending call that fetches a verification by id and path and returns an untyped
 * ApiResult.
 */
package app.countries

import model.ApiResult

internal interface VerificationService {
    suspend fun fetchVerification(
        verificationId: String,
        path: String
    ): ApiResult<*>
}
