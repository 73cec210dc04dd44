/*
 * Builds a prefetched verification session by chaining two remote calls. First an auth token is
 * created for the client, then its access token authorises a verification request, and both
 * responses are merged into a Ready state. createAuthTokenIfNeeded is the public entry point, and
 * createVerificationIfNeeded runs only after the token call succeeds. API errors become Failed
 * with their error type mapped. Signals data is sent separately through the same API.
 */
package prefetch.data.repo

import app.initialization.InitializationApi
import app.mapping.mapErrorType
import app.result.ApiResult
import prefetch2.PrefetchState
import app.serialization.JsonFormat
import app.verification3.VerificationError
import com.bravirex.sdk_components.common.models.api.request.signals.SignalsDataBody
import com.bravirex.sdk_components.common.models.clean.MetadataProxy
import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import com.bravirex.sdk_components.common.models.clean.prefetch.Merchant
import com.bravirex.sdk_components.common.models.clean.prefetch.PrefetchedData
import com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response.NewAuthorizationTokenResponse
import prefetch.data.mapper.ConsentDataMapper
import prefetch.data.mapper.IdTokenMapper

/**
 * json is used only to parse the id token out of the token response.
 */
class DataPrefetchRepo(
    private val initializationApi: InitializationApi,
    private val json: JsonFormat
) {
    suspend fun createAuthTokenIfNeeded(
        clientId: String?,
        flowId: String?,
        metadataProxy: MetadataProxy?,
        config: Config?
    ): PrefetchState {
        // A null client ID fails with OTHER before any network call is made.
        if (clientId == null) {
            return PrefetchState.Failed(VerificationError.OTHER)
        }
        // The token must come first because the verification request is authorised with its access
        // token. A failure at either step is mapped to Failed, so callers only ever see Ready
        // or Failed.
        return when (val authResult = initializationApi.createAuthToken(clientId, flowId)) {
            is ApiResult.Success -> createVerificationIfNeeded(
                authResult.data,
                clientId,
                flowId,
                metadataProxy,
                config
            )
            is ApiResult.Error -> PrefetchState.Failed(authResult.requestErrorType.mapErrorType())
        }
    }

    /**
     * The token response supplies both the access token stored in the result and the id token that
     * holds the merchant fields.
     */
    private suspend fun createVerificationIfNeeded(
        response: NewAuthorizationTokenResponse,
        clientId: String,
        flowId: String?,
        metadataProxy: MetadataProxy?,
        config: Config?
    ): PrefetchState {
        // With no config, identityId is sent as null and only flowId identifies the flow.
        return when (
            val result = initializationApi.createVerification(
                accessToken = response.accessToken,
                flowId = flowId,
                identityId = config?.identityId,
                metadataProxy = metadataProxy
            )
        ) {
            is ApiResult.Success -> {
                val verification = result.data
                // A successful verification without verificationId or identityId fails with OTHER,
                // as a missing client ID does.
                if (verification.verificationId == null || verification.identityId == null) {
                    return PrefetchState.Failed(VerificationError.OTHER)
                }
                // Parsing runs only after the ID check passes. Its merchantId and merchantName
                // fill Merchant, so merchant data comes from the token call, not from the
                // verification.
                val idToken = IdTokenMapper.parse(response, json)
                // Ready combines clientId from the caller, accessToken from the token response,
                // and verificationId and identityId from the verification, which are known
                // non-null here. It also carries the caller's config unchanged and consent data
                // mapped from the verification, and voiceDataText travels beside PrefetchedData.
                PrefetchState.Ready(
                    prefetchedData = PrefetchedData(
                        clientId = clientId,
                        accessToken = response.accessToken,
                        verificationId = verification.verificationId,
                        identityId = verification.identityId,
                        config = config,
                        consentData = ConsentDataMapper.map(verification),
                        merchant = Merchant(
                            merchantId = idToken.merchantId,
                            merchantName = idToken.merchantName
                        )
                    ),
                    voiceDataText = verification.voiceDataText
                )
            }
            is ApiResult.Error -> PrefetchState.Failed(result.requestErrorType.mapErrorType())
        }
    }

    // Failures while sending signals are ignored.
    suspend fun sendSignalsData(signalsDataBody: SignalsDataBody) {
        // The Result from runCatching is discarded and the function returns Unit, so callers
        // cannot tell whether the signals were delivered.
        runCatching { initializationApi.sendSignalsData(signalsDataBody = signalsDataBody) }
    }
}
