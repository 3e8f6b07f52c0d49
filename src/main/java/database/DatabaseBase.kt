package database

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.db.SqlDriver

/**
 * Base of the app's generated database and query holder classes: a [TransacterImpl] on [driver]
 * whose query notification is open to the code that runs the writes. [kind] is the generated
 * class id that every subclass passes; it does not change the behaviour.
 */
abstract class DatabaseBase(kind: Int, driver: SqlDriver) : TransacterImpl(driver) {

    /**
     * Marks the queries that [queryList] yields (a list of the live queries of the changed
     * tables) as changed: at once outside a transaction, or when the current transaction commits.
     */
    @JvmName("notifyQueryList")
    fun notifyQueries(identifier: Int, queryList: () -> Any?) {
        notifyQueries(identifier) { (queryList() as List<*>).map { it as Query<*> } }
    }
}
