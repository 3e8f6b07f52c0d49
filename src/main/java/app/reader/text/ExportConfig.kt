/*
 * Builds export settings from a map of event to field to allowed values, copying it into
 * insertion-ordered maps, and wires one hasher into a TextScrubber and a ThreadFilter built on
 * that scrubber. hashFieldName turns a field name into an "<h:...>" tag with that hasher and
 * records each hashing in the given SelectionStore.
 */
package app.reader.text

import app.diagnostics2.NetRequestCallback
import app.shelf2.SelectionStore

internal class ExportConfig(enumValuesByEvent: Map<String, Map<String, Set<String>>>, val hasher: NetRequestCallback) {
    companion object {
        val IDENTIFIER_PATTERN: Regex = Regex("[a-z][a-z0-9_]{0,63}")
        val HASH_TAG_PATTERN: Regex = Regex("<h:[0-9a-f]{8}>")
        val UUID_PATTERN: Regex = Regex("[0-9A-Fa-f]{8}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{4}-[0-9A-Fa-f]{12}")
        val RESERVED_KEYS: Set<String> = arrayOf("boot", "rsess", "op_id").toSet()
        val HASH_MODES: Set<ActionKind> =
            arrayOf(ActionKind.HASH8, ActionKind.MASK_TAIL4, ActionKind.BUCKET).toSet()
    }

    val enumValues: LinkedHashMap<String, Map<String, Any?>> = LinkedHashMap(ws.f0_2.G(enumValuesByEvent.size))

    init {
        for ((key, value) in enumValuesByEvent) {
            val byField = LinkedHashMap<String, Any?>(ws.f0_2.G(value.size))
            for ((field, values) in value) {
                byField[field] = ws.q_2.c1(values)
            }
            enumValues[key] = byField
        }
    }

    val sanitizer: TextScrubber = TextScrubber(hasher)
    /**
     * Must stay below sanitizer, since property initializers run in declaration order.
     */
    val validator: ThreadFilter = ThreadFilter(sanitizer)

    fun hashFieldName(selectionStore: SelectionStore, fieldName: String): String {
        // Already-tagged names such as "<h:0a1b2c3d>" pass through unhashed and unrecorded, so a
        // second call is harmless.
        if (HASH_TAG_PATTERN.matches(fieldName)) {
            return fieldName
        }
        selectionStore.record("EXPORT_FIELD_HASH")
        return "<h:" + hasher.invoke(fieldName) + ">"
    }
}
