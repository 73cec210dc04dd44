/*
 * Declares the suspend server calls of the email verification step. Each call returns
 * ApiResult<String>, so callers handle success and failure through one type.
 */
package app.emailverification.domain

import model.ApiResult

/**
 * The email step's server calls: submit the address (which sends a code), verify a code, send the
 * code again and skip the step. Each result is the server's verdict on the email input.
 */
interface EmailVerificationRepository {
    /** The result's data is [labelState], the address the code went to. */
    suspend fun submitEmail(verificationId: String, labelState: String): ApiResult<String>

    /**
     * The email comes first and the verification ID last here, unlike the other calls, so callers
     * passing arguments by position must follow this order.
     */
    suspend fun verifyEmail(email: String, code: String, verificationId: String): ApiResult<String>

    /** Posts the same address again, as the phone step does for another SMS. */
    suspend fun resendCode(verificationId: String, email: String): ApiResult<String>

    suspend fun skip(verificationId: String): ApiResult<String>
}
