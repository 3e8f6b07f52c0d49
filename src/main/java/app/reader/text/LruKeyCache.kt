package app.reader.text

// Access-ordered cache of known ids, holding at most 512 entries.
class LruKeyCache(
    val owner: KnownIdRegistry,
) : LinkedHashMap<String, Unit>(16, 0.75f, true) {
    /**
     * Evicting an id that isSimpleKey rejects makes the combined knownIdPattern stale.
     */
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Unit>): Boolean {
        val evict = size > 512
        if (evict && !JsonEncoder.isSimpleKey(eldest.key)) {
            owner.dirty = true
        }
        return evict
    }
}
