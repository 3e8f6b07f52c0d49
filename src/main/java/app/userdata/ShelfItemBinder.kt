package app.userdata

import db.SqlStatement
import kotlin.jvm.functions.Function1

/**
 * Binds the 11 placeholders of a shelf item statement, whose columns must appear in this order.
 */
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
        statement.bindString(index = 1, value = itemId)
        statement.bindString(index = 2, value = resourceId)
        statement.bindString(index = 3, value = clientArchiveId)
        statement.bindString(index = 4, value = resourceName)
        statement.bindLong(index = 5, value = status.toLong())
        statement.bindString(index = 6, value = cover)
        statement.bindLong(index = 7, value = uploadStatus.toLong())
        // syncKey is an Int widened to Long without loss.
        statement.bindLong(index = 8, value = syncKey.toLong())
        // Index 9 is always 1, whatever the constructor received.
        statement.bindLong(index = 9, value = 1L)
        statement.bindLong(index = 10, value = createTime)
        statement.bindLong(index = 11, value = lastUpdateTime)
    }
}
