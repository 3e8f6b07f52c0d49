/*
 * Turns eleven untyped column values into one of four row model types, chosen by the integer kind
 * fixed at construction. The class implements an eleven-argument function type, so a caller passes
 * the values read from one row and gets back a model object. Each branch casts every positional
 * value to the type its constructor expects. A value of the wrong type, or a null where a non-null
 * type is cast, throws at that cast rather than producing a partial object. Several kinds share a
 * constructor and identical casts, and any unlisted kind falls back to Bookmark.
 */
package app.adapters

import app.library.BookProgress
import app.library.Bookmark
import app.library.ProtectedSummaries
import app.library.ShelfResourceState
import user.stats.LoginHistory

/**
 * Builds the row model selected by [kind] from eleven column values.
 */
class RowMapper11(
    val kind: Int,
) : (Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?, Any?) -> Any {
    /**
     * Values are positional: arg7 is the seventh value, rhs the eighth, and p7, p8 and p9 the
     * ninth to eleventh, so callers must pass columns in exactly that order.
     */
    override fun invoke(
        p1: Any?,
        p2: Any?,
        p3: Any?,
        p4: Any?,
        p5: Any?,
        p6: Any?,
        arg7: Any?,
        rhs: Any?,
        p7: Any?,
        p8: Any?,
        p9: Any?,
    ): Any {
        when (kind) {
            // Kinds 0 and 1 build LoginHistory with the same casts; only the first, fourth and
            // fifth values must be non-null strings, and every other value may be null.
            0 -> {
                return LoginHistory(
                    p1 as String,
                    p2 as Long?,
                    p3 as String?,
                    p4 as String,
                    p5 as String,
                    p6 as String?,
                    arg7 as Long?,
                    rhs as Long?,
                    p7 as String?,
                    p8 as String?,
                    p9 as Long?
                )
            }
            1 -> {
                return LoginHistory(
                    p1 as String,
                    p2 as Long?,
                    p3 as String?,
                    p4 as String,
                    p5 as String,
                    p6 as String?,
                    arg7 as Long?,
                    rhs as Long?,
                    p7 as String?,
                    p8 as String?,
                    p9 as Long?
                )
            }
            2 -> {
                // Bookmark needs non-null strings at positions 1, 2 and 6, non-null ints at 5, 7,
                // 8 and 9, and non-null longs at 10 and 11; only positions 3 and 4 accept null.
                return Bookmark(
                    p1 as String,
                    p2 as String,
                    p3 as String?,
                    p4 as String?,
                    p5 as Int,
                    p6 as String,
                    arg7 as Int,
                    rhs as Int,
                    p7 as Int,
                    p8 as Long,
                    p9 as Long
                )
            }
            3 -> {
                // BookProgress takes three strings, two ints, a nullable string, two ints and
                // three longs; the sixth value is the only one allowed to be null.
                return BookProgress(
                    p1 as String,
                    p2 as String,
                    p3 as String,
                    p4 as Int,
                    p5 as Int,
                    p6 as String?,
                    arg7 as Int,
                    rhs as Int,
                    p7 as Long,
                    p8 as Long,
                    p9 as Long
                )
            }
            4 -> {
                // ProtectedSummaries has the same column shape as BookProgress, except that the
                // sixth value is cast to a non-null String, so a null there throws.
                return ProtectedSummaries(
                    p1 as String,
                    p2 as String,
                    p3 as String,
                    p4 as Int,
                    p5 as Int,
                    p6 as String,
                    arg7 as Int,
                    rhs as Int,
                    p7 as Long,
                    p8 as Long,
                    p9 as Long
                )
            }
            5 -> {
                // ShelfResourceState mixes types differently from the other models: the eighth
                // value is a String, the tenth a Long and the eleventh an Int.
                return ShelfResourceState(
                    p1 as String,
                    p2 as String,
                    p3 as Int,
                    p4 as Int,
                    p5 as Int,
                    p6 as String,
                    arg7 as Int,
                    rhs as String,
                    p7 as Int,
                    p8 as Long,
                    p9 as Int
                )
            }
            6 -> {
                // Kind 6 repeats kind 3 exactly, so both kinds yield BookProgress from the same
                // column layout.
                return BookProgress(
                    p1 as String,
                    p2 as String,
                    p3 as String,
                    p4 as Int,
                    p5 as Int,
                    p6 as String?,
                    arg7 as Int,
                    rhs as Int,
                    p7 as Long,
                    p8 as Long,
                    p9 as Long
                )
            }
            7 -> {
                // Kind 7 repeats kind 2 and yields Bookmark.
                return Bookmark(
                    p1 as String,
                    p2 as String,
                    p3 as String?,
                    p4 as String?,
                    p5 as Int,
                    p6 as String,
                    arg7 as Int,
                    rhs as Int,
                    p7 as Int,
                    p8 as Long,
                    p9 as Long
                )
            }
        }
        // Any kind outside 0 to 7, for example 8 or -1, lands here and is treated like kind 2, so
        // an unexpected kind only fails if a cast does not match the Bookmark shape.
        return Bookmark(
            p1 as String,
            p2 as String,
            p3 as String?,
            p4 as String?,
            p5 as Int,
            p6 as String,
            arg7 as Int,
            rhs as Int,
            p7 as Int,
            p8 as Long,
            p9 as Long
        )
    }
}
