/*
 * Turns the current row of a CursorReader into a value by reading fixed column positions and
 * passing them to a mapper lambda.
 */
package app.store.bindings

import cursors.CursorColumns
import db.CursorReader

internal class CursorMapper<T>(private val mapper: (String?, String?, Int?, Int?, Int?) -> T) :
    (CursorReader) -> T {
    /**
     * Columns 2 to 4 go through requireLong and then toInt, which keeps only the low 32 bits of
     * larger values.
     */
    override fun invoke(cursor: CursorReader): T {
        return mapper(
            cursor.getString(0),
            cursor.getString(1),
            CursorColumns.requireLong(cursor, 2).toInt(),
            CursorColumns.requireLong(cursor, 3).toInt(),
            CursorColumns.requireLong(cursor, 4).toInt()
        )
    }
}

internal class SevenColumnCursorMapper<T>(
    private val mapper: (String, String, String, String?, String, String?, Long) -> T,
) : (CursorReader) -> T {
    /**
     * Columns 1, 2, 4 and 6 use !!, so a null there throws NullPointerException before reaching
     * the mapper.
     */
    override fun invoke(cursor: CursorReader): T {
        return mapper(
            CursorColumns.requireString(cursor, "cursor", 0),
            cursor.getString(1)!!,
            cursor.getString(2)!!,
            cursor.getString(3),
            cursor.getString(4)!!,
            cursor.getString(5),
            cursor.getLong(6)!!
        )
    }
}
