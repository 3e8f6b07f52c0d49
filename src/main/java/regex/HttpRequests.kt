package regex

/**
 * Byte ranges as resources are read with them.
 */
object HttpRequests {
    /** [range] with a negative start moved to 0. */
    @JvmStatic
    fun normalize(range: LongRange): LongRange =
        if (range.first < 0) LongRange(0L, range.last) else range

    /** The part of [range] that lies in [bounds]; empty when they do not meet. */
    @JvmStatic
    fun intersect(range: LongRange, bounds: LongRange): LongRange =
        LongRange(maxOf(range.first, bounds.first), minOf(range.last, bounds.last))

    /** Fails when [range] holds more bytes than one array can. */
    @JvmStatic
    fun validate(range: LongRange) {
        require(range.last - range.first + 1 <= Int.MAX_VALUE) {
            "The range $range is too large to be read into one array."
        }
    }

    /** The same check as [validate]. */
    @JvmStatic
    fun checkRange(range: LongRange) = validate(range)
}
