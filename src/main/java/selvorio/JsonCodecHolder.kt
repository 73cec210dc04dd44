/*
 * Builds one Moshi instance when the object is first accessed. Its two helpers build parameterized
 * types, so generic collections get adapters that know their element types.
 */
package selvorio

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import json.JsonParser
import java.lang.reflect.Type

/** The module's one JSON codec (Moshi with Kotlin classes), shared by its stores and clients. */
object JsonCodecHolder {
    /**
     * KotlinJsonAdapterFactory reads Kotlin classes by reflection, honouring nullability and
     * constructor default values.
     */
    val parser: JsonParser = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()

    /** The adapter of [raw] parameterized by [typeArgs], e.g. `Map` of `String` to `String`. */
    fun adapterFor(raw: Class<*>, vararg typeArgs: Type): JsonAdapter<Any> =
        parser.adapter(Types.newParameterizedType(raw, *typeArgs))
}

/** The adapter of [raw] parameterized by [typeArgs], e.g. `List` of `BeaconAgent`. */
fun <T> JsonParser.adapter(raw: Class<*>, vararg typeArgs: Type): JsonAdapter<T> =
    adapter(Types.newParameterizedType(raw, *typeArgs))
