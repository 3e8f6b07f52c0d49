package database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.Transacter
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.TransactionWithReturn
import com.squareup.sqldelight.TransactionWithoutReturn
import com.squareup.sqldelight.db.SqlDriver

/**
 * Base of the app's generated database and query holder classes: runs transactions on [driver]
 * (through SQLDelight's [TransacterImpl]) and lets the code that runs the writes notify the live
 * queries. [kind] is the generated class id that every subclass passes; it does not change the
 * behaviour.
 */
abstract class DatabaseBase(kind: Int, driver: SqlDriver) : Transacter {

    private val transacter = object : TransacterImpl(driver) {
        fun notify(identifier: Int, queryList: () -> List<Query<*>>) = notifyQueries(identifier, queryList)
    }

    override fun transaction(noEnclosing: Boolean, body: TransactionWithoutReturn.() -> Unit) =
        transacter.transaction(noEnclosing, body)

    override fun <R> transactionWithResult(noEnclosing: Boolean, bodyWithReturn: TransactionWithReturn<R>.() -> R): R =
        transacter.transactionWithResult(noEnclosing, bodyWithReturn)

    /**
     * Marks the queries that [queryList] yields (a list of the live queries of the changed
     * tables) as changed: at once outside a transaction, or when the current transaction commits.
     */
    fun notifyQueries(identifier: Int, queryList: () -> Any?) {
        transacter.notify(identifier) { (queryList() as List<*>).map { it as Query<*> } }
    }
}
