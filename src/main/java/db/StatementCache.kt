/*
 * Closes a statement only when it is evicted. Statements that are removed or replaced stay open.
 */
package db

import android.util.LruCache

class StatementCache(
    maxSize: Int
) : LruCache<Int, SqlStatement>(maxSize) {

    override fun entryRemoved(
        evicted: Boolean,
        key: Int,
        oldValue: SqlStatement,
        newValue: SqlStatement?
    ) {
        if (evicted) {
            oldValue.close()
        }
    }
}
