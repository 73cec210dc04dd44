/*
 * Wraps the phone verification step's network calls and keeps two pieces of per-instance state:
 * the selected country, exposed as a read-only flow, and a count of SMS sends. Verification and
 * skipping both run through NetManager.processVerification with a new StatusCodeVerifier under
 * PHONE_VERIFICATION.
 */
package app.phoneverification2

import app.phoneverification.PhoneInputApi
import com.bravirex.sdk_components.common.models.clean.Country
import app.verification.parser.StatusCodeVerifier
import api.SkipApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import verification.network.NetManager
import model.FeatureType

internal class PhoneVerificationRepo(
    private val netManager: NetManager,
    private val phoneInputApi: PhoneInputApi,
    private val skipApi: SkipApi
) {
    /**
     * Incremented only after sendSms returns; a call that throws is not counted.
     */
    private var sendCount = 0
    /**
     * Null until selectCountry is called; setting an equal value again does not re-emit.
     */
    private val countryFlow = MutableStateFlow<Country?>(null)

    fun observeCountry(): Flow<Country?> = countryFlow.asStateFlow()

    fun getSendCount() = sendCount

    /**
     * Non-digit characters are dropped, so "+1 (555) 010" is sent as "1555010".
     */
    suspend fun sendSms(verificationId: String, selectedCountry: Country, phoneDigits: String) = phoneInputApi.sendSms(
        verificationId = verificationId,
        phoneNumber = phoneDigits.filter { it.isDigit() },
        selectedCountry = selectedCountry
    ).also {
        sendCount += 1
    }

    fun selectCountry(givenCountry: Country) {
        countryFlow.value = givenCountry
    }

    /**
     * Flagged as a skip step, and the request sends the feature's id rather than any user input.
     */
    suspend fun skip(verificationId: String) = netManager.processVerification(
        verificationType = FeatureType.PHONE_VERIFICATION,
        mapper = StatusCodeVerifier(),
        null,
        isSkipStep = true
    ) {
        skipApi.skip(
            verificationId,
            FeatureType.PHONE_VERIFICATION.id
        )
    }

    suspend fun verifyPhoneNumber(
        verificationId: String,
        phoneNumber: String,
        country: Country,
        code: String
    ) = netManager.processVerification(FeatureType.PHONE_VERIFICATION, StatusCodeVerifier()) {
        // Unlike sendSms, the phone number is passed through here without filtering.
        phoneInputApi.processVerification(
            verificationId = verificationId,
            phoneNumber = phoneNumber,
            selectedCountry = country,
            code = code
        )
    }
}
