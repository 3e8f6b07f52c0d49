package app.api

import kotlinx.serialization.json.Json

/**
 * Holds the JSON format that the app uses for its entities, intents and stored payloads.
 */
object ApiHolder {
    /**
     * Lenient and tolerant of keys that an entity does not declare, so that fields the server
     * adds later do not break decoding; defaults are written out so a payload reads back the same.
     */
    @JvmField
    val json: Json = Json {
        ignoreUnknownKeys = true
        isLenient = true
        encodeDefaults = true
    }
}
