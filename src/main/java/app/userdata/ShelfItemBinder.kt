/*
 * Binds a shelf item's ten captured values to statement parameters 1 to 11.
 */
package app.userdata

import db.SqlStatement
import kotlin.jvm.functions.Function1

internal class ShelfItemBinder(
    private val itemId: String,
    private val resourceId: String,
    private val clientArchiveId: String,
    private val resourceName: String,
    private val status: Int,
    private val cover: String,
    private val uploadStatus: Int,
    private val syncKey: Int,
    private val createTime: Long,
    private val lastUpdateTime: Long,
) : Function1<SqlStatement, Unit> {
    override fun invoke(statement: SqlStatement): Unit {
        statement.bindString(1, itemId)
        statement.bindString(2, resourceId)
        statement.bindString(3, clientArchiveId)
        statement.bindString(4, resourceName)
        statement.bindLong(5, status.toLong())
        statement.bindString(6, cover)
        statement.bindLong(7, uploadStatus.toLong())
        // syncKey is held as an Int here and widened for bindLong.
        statement.bindLong(8, syncKey.toLong())
        // Parameter 9 gets the constant 1 rather than a field value. That is why ten fields fill
        // eleven parameters and every later index is shifted by one.
        statement.bindLong(9, 1L)
        statement.bindLong(10, createTime)
        statement.bindLong(11, lastUpdateTime)
    }
}
