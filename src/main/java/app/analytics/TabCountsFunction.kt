/*
 * One function object has two jobs, and the constructor used fixes the mode. Mode 0 fills an event
 * attribute map with the elapsed time, the item, book and archive counts, and the shelf tab. Mode
 * 1 binds two strings and the three counts to a SQL statement. first and second are stored untyped
 * and cast back per mode, so invoking with the wrong argument type throws ClassCastException.
 */
package app.analytics

import app.dialog.DialogResultCallback
import app.shelf2.ShelfFilter
import db.SqlStatement

class TabCountsFunction private constructor(
    val mode: Int,
    val itemCount: Int,
    val bookCount: Int,
    val archiveCount: Int,
    val first: Any?,
    val second: Any?
) : (Any?) -> Any {

    /**
     * Mode 1: first and second bind to parameters 1 and 2, and itemCount, bookCount and
     * archiveCount bind to 3, 4 and 5.
     */
    constructor(itemCount: Int, bookCount: Int, archiveCount: Int, first: String, second: String) :
        this(1, itemCount, bookCount, archiveCount, first, second)

    constructor(first: DialogResultCallback, itemCount: Int, bookCount: Int, archiveCount: Int, second: ShelfFilter) :
        this(0, itemCount, bookCount, archiveCount, first, second)

    @Suppress("SMALL_INDEX", "UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> {
                first as DialogResultCallback
                second as ShelfFilter
                p1 as MutableMap<String, Any?>
                p1["n_elapsed_ms"] = first.elapsedMillis()
                p1["n_item_count"] = itemCount
                p1["n_book_count"] = bookCount
                p1["n_archive_count"] = archiveCount
                // As a when expression with no else, it must cover every ShelfFilter value. A new
                // filter value stops compilation here until it gets a label. TRIAL is reported as
                // "pending_purchase".
                p1["e_tab"] = when (second) {
                    ShelfFilter.ALL -> "all"
                    ShelfFilter.CATEGORY -> "categories"
                    ShelfFilter.TRIAL -> "pending_purchase"
                    ShelfFilter.PURCHASED -> "purchased"
                }
                return Unit
            }
            else -> {
                first as String
                second as String
                p1 as SqlStatement
                p1.bindString(1,first)
                p1.bindString(2,second)
                p1.bindLong(3,itemCount.toLong())
                p1.bindLong(4,bookCount.toLong())
                p1.bindLong(5,archiveCount.toLong())

            }
        }
        return Unit
    }
}
