package stableid

/** Stable RecyclerView item ids made from a row's identifying text. */
object StableIdUtils {

    /**
     * The id of a row of [kind] ("resource", "archive") identified by [value], which came from
     * [field] ("resourceId", "position", ...): the 64-bit FNV-1a hash of "kind:field:value", so the
     * same row keeps its id across reloads and different fields of equal value do not collide.
     */
    @JvmStatic
    fun generate(kind: String, field: String, value: String): Long {
        var hash = -0x340d631b7bdddcdbL // FNV-1a 64-bit offset basis
        for (b in "$kind:$field:$value".toByteArray(Charsets.UTF_8)) {
            hash = hash xor (b.toLong() and 0xff)
            hash *= 0x100000001b3L // FNV-1a 64-bit prime
        }
        return hash
    }
}
