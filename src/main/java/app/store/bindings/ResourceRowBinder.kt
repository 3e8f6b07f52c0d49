/*
 * Writes one resource row's values into a prepared statement by 1-based parameter index.
 */
package app.store.bindings

import db.SqlStatement

internal class ResourceRowBinder(
    private val sortKey: Long,
    private val name: String,
    private val localPath: String,
    private val sizeBytes: Long,
    private val revision: Long,
) : (SqlStatement) -> Unit {
    /**
     * The order here is sort key, name, path, size, revision.
     */
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, sortKey)
        statement.bindString(2, name)
        statement.bindString(3, localPath)
        statement.bindLong(4, sizeBytes)
        statement.bindLong(5, revision)
    }
}

internal class ResourceKeyRowBinder(
    private val sortKey: Long,
    private val sizeBytes: Long,
    private val revision: Long,
    private val name: String,
    private val localPath: String,
) : (SqlStatement) -> Unit {
    /**
     * Binds the same values as ResourceRowBinder in a different order, so each binder must match
     * the placeholder order of its own SQL.
     */
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, sortKey)
        statement.bindLong(2, sizeBytes)
        statement.bindLong(3, revision)
        statement.bindString(4, name)
        statement.bindString(5, localPath)
    }
}
