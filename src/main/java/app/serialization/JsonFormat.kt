package app.serialization

import kotlinx.serialization.json.Json

/**
 * The SDK's one JSON set-up (the Json that AppModules provides), under the name the repositories use.
 */
typealias JsonFormat = Json
