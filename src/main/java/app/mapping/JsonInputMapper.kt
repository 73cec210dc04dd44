package app.mapping

import com.bravirex.sdk_components.common.models.clean.input.Input
import org.json.JSONObject
import model.ApiResult

/**
 * Base class for input mappers, parsing either an [Input] or a [JSONObject].
 */
abstract class JsonInputMapper<T> {

    /**
     * Both entry points produce the same ApiResult of T.
     */
    abstract fun parseInput(input: Input): ApiResult<T>

    abstract fun parseJson(obj: JSONObject): ApiResult<T>
}
