package json

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.encodeToJsonElement

/**
 * A @Serializable value as JSON, through its generated serializer.
 */
inline val <reified T> T.jsonObject: JsonElement
    get() = Json.encodeToJsonElement(this)
