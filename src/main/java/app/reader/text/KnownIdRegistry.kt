/*
 * Collects id strings found in scrubbed text into an access-ordered cache, and flags when the
 * combined pattern for ids that are not simple keys must be rebuilt.
 */
package app.reader.text

class KnownIdRegistry {
    // Set when the ids that need knownIdPattern have changed.
    var dirty = false
    var knownIdPattern: Regex? = null
    val cache = LruKeyCache(this)

    fun register(id: String?) {
        if (id == null || id.length < 4) return
        if (id.all { it in '0'..'9' }) return
        if (id.startsWith('<')) return
        for (char in id) {
            if (char.isWhitespace()) return
        }
        val lowered = id.lowercase()
        if (STOP_WORDS.contains(lowered)) return
        // put returns null only for a new id, so seeing an id again just refreshes its recency.
        if (cache.put(id, Unit) == null && !JsonEncoder.isSimpleKey(id)) {
            dirty = true
        }
    }

    companion object {
        val STOP_WORDS = setOf("null", "undefined")
    }
}
