package network.json

import kotlinx.serialization.json.JsonBuilder

object JsonConfig {

    /**
     * Turns on encodeDefaults and explicitNulls on the passed builder in place.
     */
    fun configure(json: JsonBuilder) {
        json.encodeDefaults = true
        json.explicitNulls = true
    }

}
