package queries

import com.squareup.sqldelight.Query
import com.squareup.sqldelight.db.SqlCursor
import com.squareup.sqldelight.db.SqlDriver

/**
 * Builds the generated queries that take no arguments.
 */
object QueryFactory {
    /**
     * A query running [sql] on [driver], cached under [identifier], registered in [queries] and
     * labelled "[fileName]:[label]"; each row goes through [mapper].
     */
    @JvmStatic
    fun <T : Any> create(
        identifier: Int,
        queries: MutableList<Query<*>>,
        driver: SqlDriver,
        fileName: String,
        label: String,
        sql: String,
        mapper: (SqlCursor) -> T
    ): Query<T> = Query(identifier, queries, driver, fileName, label, sql, mapper)
}
