package app.analytics

import db.SqlStatement
import kotlin.jvm.functions.Function1

/**
 * `Function1` over a single captured [count]; [kind] selects the body.
 *
 * @property count captured count
 * @property kind selects the lambda body below
 */
class RunningCountRecorder(
    @JvmField val count: Int,
    @JvmField val kind: Int,
) : Function1<Any?, Any?> {
    @Suppress("CyclomaticComplexMethod", "LongMethod", "UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? =
        when (kind) {
            0 -> {
                (p1 as MutableMap<String, Any?>).apply { put("n_running", count) }
                Unit
            }
            // True only for 0 <= p1 < count, so a count of 0 or less makes every value false.
            1 -> p1 as Int in 0 until count
            else -> {
                (p1 as SqlStatement).apply {
                    // Positions 1 and 3 always get 1, and count goes to position 2.
                    bindLong(1, 1L)
                    bindLong(2, count.toLong())
                    bindLong(3, 1L)
                }
                Unit
            }
        }
}
