package app.analytics

import db.SqlStatement

/**
 * Binds [value] to the statement's only placeholder (position 1). [kind] is the number its makers give
 * it (16: the repair rows' page cursor, 17: the checkpoint's sync key); the binding is the same for both.
 */
internal class LongArgBinder(
    private val value: Long,
    @Suppress("UNUSED_PARAMETER") kind: Int,
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, value)
    }
}
