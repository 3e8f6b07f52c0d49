/*
 * Converts LocatorEnvelope to and from a flat JSON object with five keys. Writing stores the
 * render mode by its serializedValue. Reading returns null on a parse failure, a missing or
 * non-Int field, an unknown mode or a value outside the accepted rules, so callers get either a
 * valid envelope or nothing.
 */
package app.reader5

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object LocatorEnvelopeJson {
    val json = Json { ignoreUnknownKeys = true }

    fun serializeEnvelope(envelope: LocatorEnvelope): String = JsonObject(
        buildMap {
            put("schemaVersion", JsonPrimitive(envelope.schemaVersion))
            put("locatorJson", JsonPrimitive(envelope.locatorJson))
            put("path", JsonPrimitive(envelope.path))
            put("offset", JsonPrimitive(envelope.offset))
            put("renderMode", JsonPrimitive(envelope.renderMode.serializedValue))
        },
    ).toString()

    fun parseEnvelope(value: String?, expectedMode: ReaderViewMode): LocatorEnvelope? {
        val text = value ?: return null
        // runCatching turns malformed text or a non-object root into null.
        val root = runCatching { json.parseToJsonElement(text).jsonObject }.getOrNull() ?: return null
        val schemaVersion = root.int("schemaVersion") ?: return null
        val locatorJson = root.string("locatorJson") ?: return null
        val path = root.string("path") ?: return null
        val offset = root.int("offset") ?: return null
        val mode = root.string("renderMode")
            ?.let { value -> ReaderViewMode.entries.find { it.serializedValue == value } }
            ?: return null
        // An envelope saved under another mode or schema version is rejected here rather than
        // reinterpreted.
        if (schemaVersion != 1 || mode != expectedMode || locatorJson.isBlank() || path.isBlank() || offset < 0) return null
        return LocatorEnvelope(locatorJson, path, offset, mode, schemaVersion)
    }

    private fun JsonObject.string(key: String): String? =
        get(key)?.jsonPrimitive?.contentOrNull

    private fun JsonObject.int(key: String): Int? =
        get(key)?.jsonPrimitive?.intOrNull
}
