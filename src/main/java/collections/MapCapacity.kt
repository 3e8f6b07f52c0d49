package collections

/**
 * Initial hash map capacities for an expected number of entries, so that the map does not rehash
 * while it is filled (load factor 0.75, as the standard library sizes its maps).
 */
object MapCapacity {
    private const val MAX_POWER_OF_TWO = 1 shl (Int.SIZE_BITS - 2)

    @JvmStatic
    fun forSize(expectedSize: Int): Int = when {
        expectedSize < 0 -> expectedSize
        expectedSize < 3 -> expectedSize + 1
        expectedSize < MAX_POWER_OF_TWO -> ((expectedSize / 0.75f) + 1.0f).toInt()
        else -> Int.MAX_VALUE
    }

    @JvmStatic
    fun capacityFor(expectedSize: Int): Int = forSize(expectedSize)

    /** A read-only map holding just the one pair. */
    @JvmStatic
    fun <K, V> mapOf(pair: Pair<K, V>): Map<K, V> = java.util.Collections.singletonMap(pair.first, pair.second)
}
