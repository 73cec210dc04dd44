/*
 * Takes the middle segment of the dot-separated token, decodes it as unpadded base64url, and
 * parses the resulting JSON with the given format into IdToken.
 */
package prefetch.data.mapper

import android.util.Base64
import app.serialization.JsonFormat
import com.bravirex.sdk_components.feature_data.prefetch.data.remote.model.response.NewAuthorizationTokenResponse
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString

/**
 * Reads the merchant claims of the token response's id_token, a JWT whose second part is the
 * base64url JSON of its claims. No id_token gives no claims.
 */
object IdTokenMapper {
    /**
     * Both claims default to null, so a token lacking either one still yields an IdToken.
     */
    @Serializable
    data class IdToken(val merchantId: String? = null, val merchantName: String? = null)

    fun parse(response: NewAuthorizationTokenResponse, json: JsonFormat): IdToken {
        /**
         * A token with fewer than two segments also gives empty claims instead of failing.
         */
        val claims = response.idToken?.split('.')?.getOrNull(1) ?: return IdToken()
        /**
         * Malformed base64 makes Base64.decode throw IllegalArgumentException, and nothing here
         * catches it.
         */
        val bytes = Base64.decode(claims, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
        return json.decodeFromString(String(bytes, Charsets.UTF_8))
    }
}
