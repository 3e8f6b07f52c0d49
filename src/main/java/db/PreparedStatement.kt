/*
 * Query-only statement that stores each binding as a deferred action and replays those actions
 * when the database asks the query to bind. Calling execute throws UnsupportedOperationException.
 */
package db

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

class PreparedStatement(
    override val sql: String,
    private val database: SupportSQLiteDatabase
) : SupportSQLiteQuery,
    SqlStatement {

    /**
     * Bindings are keyed by parameter index. Binding the same index again replaces the earlier
     * value, so argCount counts distinct indices.
     */
    private val bindings = mutableMapOf<Int, ((SupportSQLiteProgram) -> Unit)>()

    override fun close() {}

    override fun executeQuery(): CursorReader {
        val cursor = database.query(this)
        return CursorReader(cursor)
    }

    override val argCount: Int
        get() = bindings.size

    override fun bindTo(binder: SupportSQLiteProgram) {
        // database.query(this) calls this method to apply the bindings. A null value binds SQL
        // NULL.
        bindings.values.forEach { it(binder) }
    }

    override fun bindBytes(index: Int, value: ByteArray?) {
        bindings[index] = { binder -> if (value == null) binder.bindNull(index) else binder.bindBlob(index, value) }
    }

    override fun bindLong(index: Int, value: Long?) {
        bindings[index] = { binder -> if (value == null) binder.bindNull(index) else binder.bindLong(index, value) }
    }

    override fun bindDouble(index: Int, value: Double?) {
        bindings[index] = { binder -> if (value == null) binder.bindNull(index) else binder.bindDouble(index, value) }
    }

    override fun bindString(index: Int, value: String?) {
        bindings[index] = { binder -> if (value == null) binder.bindNull(index) else binder.bindString(index, value) }
    }

    override fun execute() {
        throw UnsupportedOperationException()
    }

    override fun toString(): String {
        return sql
    }
}
