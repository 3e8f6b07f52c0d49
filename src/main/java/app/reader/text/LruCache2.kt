package app.reader.text

/**
 * Access-ordered map that drops its eldest entry once it holds more than
 * 512 entries ([kind] 0) or 30 entries (any other [kind]).
 */
class LruCache2<K, V>(owner: Any?, initialCapacity: Int, @JvmField val kind: Int) :
    LinkedHashMap<K, V>(
        initialCapacity, 0.75f, true,
    ) {
    override fun removeEldestEntry(eldest: MutableMap.MutableEntry<K, V>): Boolean =
        when (kind) {
            0 -> size > 512
            else -> size > 30
        }
}
