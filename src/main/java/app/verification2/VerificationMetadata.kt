package app.verification2

import com.bravirex.sdk_components.common.models.clean.prefetch.Config
import org.json.JSONObject

/**
 * Metadata handed to the verification screen, backed by a [Config].
 */
class VerificationMetadata(val v2Config: Config) {
    private val configJson: JSONObject by lazy { v2Config.toJson() }

    class MetadataBuilder {

        private val reservedJsonMetadata: JSONObject = JSONObject()
        private val customJsonMetadata: JSONObject = JSONObject()

        /**
         * Add one property. If the property is one of the reserved properties, it will set on the reserved property json, otherwise the property will be set on custom metadata json
        Reserved properties when setting properties.
        This is the list: MetaMapServer, sdkType, identityId, showAnalyticsLogs, fixedLanguage, buttonColor, buttonTextColor
         * @param key property name
         * @param value property value
         * @return MetadataBuilder updated builder instance
         */
        fun putField(key: String, value: Any): MetadataBuilder {

            // Matching is exact and case-sensitive. A reserved key goes only into the reserved
            // JSON, never into the custom metadata.
            if (getReservedKeys().contains(key)) {
                // JSONObject.put replaces an earlier value for the same key, so the last call for
                // a key wins.
                reservedJsonMetadata.put(key, value)
            } else {
                customJsonMetadata.put(key, value)
            }
            return this
        }

        /**
         * Reserved keys become the Config fields. All custom keys are serialized together as one
         * JSON string in optionalSDKMetaData. Each call builds from the builder's current state,
         * so fields added later show up only in later builds.
         */
        fun build(): VerificationMetadata {
            return VerificationMetadata(
                Config.fromJson(
                    reservedJsonMetadata.toString()
                ).copy(
                    optionalSDKMetaData = customJsonMetadata.toString()
                )
            )
        }

        /**
         * Same as [putField].
         */
        fun withField(key: String, value: Any): MetadataBuilder {
            putField(key, value)
            return this
        }
    }

    companion object {

        private val reservedKeys: List<String> = listOf(
            "MetaMapServer",
            "sdkType",
            "identityId",
            "showAnalyticsLogs",
            "fixedLanguage",
            "buttonColor",
            "buttonTextColor"
        )

        /**
         * Provides the keys that go into the reserved metadata
         */
        fun getReservedKeys(): List<String> = reservedKeys

    }
}
