package cursors

import com.squareup.sqldelight.db.SqlCursor

/**
 * Column reads of the generated row mappers. Each read of a column declared NOT NULL fails with a
 * NullPointerException when the row holds NULL there; [name] is the mapper's parameter name.
 */
object CursorColumns {
    @JvmStatic
    fun checkedString(cursor: SqlCursor, name: String, index: Int): String =
        cursor.getString(index) ?: throw NullPointerException("$name: column $index is null")

    @JvmStatic
    fun requireString(cursor: SqlCursor, name: String, index: Int): String = checkedString(cursor, name, index)

    @JvmStatic
    fun requireStringColumn(cursor: SqlCursor, name: String, index: Int): String = checkedString(cursor, name, index)

    @JvmStatic
    fun checkedLong(cursor: SqlCursor, name: String, index: Int): Long =
        cursor.getLong(index) ?: throw NullPointerException("$name: column $index is null")

    @JvmStatic
    fun requireLong(cursor: SqlCursor, name: String, index: Int): Long = checkedLong(cursor, name, index)

    @JvmStatic
    fun requireColumn(cursor: SqlCursor, name: String, index: Int): Long = checkedLong(cursor, name, index)

    @JvmStatic
    fun readColumn(cursor: SqlCursor, name: String, index: Int): Long = checkedLong(cursor, name, index)

    @JvmStatic
    fun requireLong(cursor: SqlCursor, index: Int): Long = checkedLong(cursor, "cursor", index)

    @JvmStatic
    fun requireLongValue(cursor: SqlCursor, index: Int): Long = checkedLong(cursor, "cursor", index)

    @JvmStatic
    fun longAt(cursor: SqlCursor, index: Int): Long = checkedLong(cursor, "cursor", index)

    /**
     * Reads column [index] of a pair whose first column was read into [previous]: both must be
     * non-null.
     */
    @JvmStatic
    fun longAfter(previous: Long?, cursor: SqlCursor, index: Int): Long {
        if (previous == null) throw NullPointerException("cursor: column ${index - 1} is null")
        return checkedLong(cursor, "cursor", index)
    }

    @JvmStatic
    fun requireLongAfter(previous: Long?, cursor: SqlCursor, index: Int): Long = longAfter(previous, cursor, index)

    @JvmStatic
    fun nextLong(previous: Long?, cursor: SqlCursor, index: Int): Long = longAfter(previous, cursor, index)

    @JvmStatic
    fun requireNextLong(previous: Long?, cursor: SqlCursor, index: Int): Long = longAfter(previous, cursor, index)
}
