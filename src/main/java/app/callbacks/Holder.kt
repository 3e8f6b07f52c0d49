/*
 * Packs unrelated payloads into one mutable object whose constructors fill four public fields
 * according to a fixed role number. One role builds a log tag, a bracketed prefix string and the
 * lowest enabled log level; another wraps a non-empty change list with a type and optional motion
 * event.
 */
package app.callbacks

import android.util.Log
import android.view.MotionEvent

/** Shared holder; [kind] tells which role an instance plays. */
class Holder {
    @JvmField
    val kind: Int
    @JvmField
    var value: Any? = null
    @JvmField
    var count: Int = 0
    @JvmField
    var extra: Any? = null

    /** The byte only tells this overload apart from the capacity one. */
    @Suppress("UNUSED_PARAMETER")
    constructor(kind: Int, marker: Byte) {
        this.kind = kind
    }

    constructor(value: Any?, extra: Any?, count: Int, kind: Int) {
        this.kind = kind
        this.value = value
        this.extra = extra
        this.count = count
    }

    constructor(key: String, prefixes: Array<String>) {
        kind = 17
        val seg = if (prefixes.size == 0) ""
            else buildString {
                append('[')
                prefixes.forEach { v ->
                    if (length > 1) append(",")
                    append(v)
                }
                append("] ")
            }

        this.extra = seg
        this.value = key

        require(key.length <= 23) {
            String.format("tag \"%s\" is longer than the %d character maximum", key, 23)
        }

        var lvl = 2
        // Scans Log levels 2 (VERBOSE) through 7 (ASSERT) and stops at the first loggable one; if
        // none is, count ends at 8.
        while (lvl <= 7 && !Log.isLoggable(this.value as String, lvl)) lvl++
        this.count = lvl
    }

    constructor(
        changes: ArrayList<*>,
        type: Int,
        motionEvent: MotionEvent?
    ) {
        kind = 12
        value = changes
        count = type
        extra = motionEvent
        if (changes.isEmpty()) {
            throw IllegalArgumentException("changes cannot be empty")
        }
    }

    override fun toString(): String {
        return when (kind) {
            else -> super.toString()
        }
    }
}
