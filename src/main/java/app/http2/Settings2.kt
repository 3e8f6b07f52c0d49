/*
 * Stores settings by id 0..9 with a bitmask of the ids that were set; merge copies only another
 * instance's set ids, and set ignores ids out of range.
 */
package app.http2

class Settings2 {
    val values: IntArray = IntArray(10)
    var presentFlags: Int = 0

    fun initialWindowSize(): Int {
        val flags = presentFlags
        // Reads id 7, or 65535 when it was never set.
        return if ((flags and 0x80) != 0) values[7] else 65535
    }

    fun merge(other: Settings2) {
        for (i in 0..9) {
            if ((other.presentFlags and (1 shl i)) != 0) {
                set(i, other.values[i])
            }
        }
    }

    operator fun set(id: Int, value: Int) {
        if (id in 0..values.lastIndex) {
            presentFlags = presentFlags or (1 shl id)
            values[id] = value
        }
    }
}
