package app.collect

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.db.SqlPreparedStatement
import db.CursorReader
import db.ExecuteFunction
import db.ExecuteQueryFunction
import db.MigrationCallback
import db.SqlStatement
import db.StatementCache
import db.StatementFactory
import com.squareup.sqldelight.db.SqlDriver as SqlDelightDriver

/**
 * The app's SQL driver: runs the generated statements on an androidx.sqlite database. Statements
 * that carry an identifier are kept in an LRU cache of [cacheSize] entries and reused. Exactly one
 * of [openHelper] and [database] is given: a helper opens its database on first use, a bare
 * database (as handed to the migration callback) is used as it is.
 */
class SqlDriver(
    private val openHelper: SupportSQLiteOpenHelper?,
    database: SupportSQLiteDatabase?,
    private val cacheSize: Int
) : SqlDelightDriver {

    /**
     * Opens (and creates or migrates through [schema]) the database file [name] of [context].
     */
    constructor(schema: SqlDelightDriver.Schema, context: Context, name: String?, cacheSize: Int = DEFAULT_CACHE_SIZE) : this(
        FrameworkSQLiteOpenHelperFactory().create(
            SupportSQLiteOpenHelper.Configuration.builder(context)
                .name(name)
                .callback(MigrationCallback(schema))
                .build()
        ),
        null,
        cacheSize
    )

    init {
        require((openHelper != null) xor (database != null)) { "Give either an open helper or a database" }
    }

    /** The current transaction of each thread; nested transactions point at their enclosing one. */
    val transactions = ThreadLocal<Transacter.Transaction>()

    val database: SupportSQLiteDatabase by lazy { openHelper?.writableDatabase ?: database!! }

    private val statements = StatementCache(cacheSize)

    override fun newTransaction(): Transacter.Transaction {
        val enclosing = transactions.get()
        val transaction = Transaction(enclosing)
        transactions.set(transaction)
        // Only the outermost transaction opens a database transaction.
        if (enclosing == null) {
            database.beginTransactionNonExclusive()
        }
        return transaction
    }

    override fun currentTransaction(): Transacter.Transaction? = transactions.get()

    inner class Transaction(
        override val enclosingTransaction: Transacter.Transaction?
    ) : Transacter.Transaction() {
        override fun endTransaction(successful: Boolean) {
            if (enclosingTransaction == null) {
                if (successful) {
                    database.setTransactionSuccessful()
                }
                database.endTransaction()
            }
            transactions.set(enclosingTransaction)
        }
    }

    private fun <T> execute(
        identifier: Int?,
        createStatement: () -> SqlStatement,
        binders: (SqlStatement.() -> Any?)?,
        result: (SqlStatement) -> T
    ): T {
        var statement: SqlStatement? = null
        if (identifier != null) {
            statement = statements.remove(identifier)
        }
        if (statement == null) {
            statement = createStatement()
        }
        try {
            if (binders != null) {
                statement.binders()
            }
            return result(statement)
        } finally {
            // A statement with an identifier goes back to the cache for reuse; any other is closed.
            if (identifier != null) {
                statements.put(identifier, statement)?.close()
            } else {
                statement.close()
            }
        }
    }

    override fun execute(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?
    ) = execute(identifier, StatementFactory(this, sql), binders, ExecuteFunction)

    /**
     * [execute] for binders given as any function of the statement (the generated binder classes
     * take their argument untyped).
     */
    @Suppress("UNCHECKED_CAST")
    fun execute(identifier: Int?, sql: String, parameters: Int, binders: Any?) =
        execute(identifier, StatementFactory(this, sql), binders as (SqlStatement.() -> Any?)?, ExecuteFunction)

    /** [execute] without the parameter count, which this driver does not need. */
    fun execute(identifier: Int?, sql: String, binders: (SqlStatement.() -> Any?)?) =
        execute(identifier, StatementFactory(this, sql), binders, ExecuteFunction)

    override fun executeQuery(
        identifier: Int?,
        sql: String,
        parameters: Int,
        binders: (SqlPreparedStatement.() -> Unit)?
    ): CursorReader = execute(identifier, StatementFactory(sql, this), binders, ExecuteQueryFunction)

    /** [executeQuery] for binders given as any function of the statement. */
    @Suppress("UNCHECKED_CAST")
    fun executeQuery(identifier: Int?, sql: String, parameters: Int, binders: Any?): CursorReader =
        execute(identifier, StatementFactory(sql, this), binders as (SqlStatement.() -> Any?)?, ExecuteQueryFunction)

    override fun close() {
        statements.evictAll()
        if (openHelper != null) {
            openHelper.close()
        } else {
            database.close()
        }
    }

    companion object {
        const val DEFAULT_CACHE_SIZE = 20
    }
}
