package app.adapters

import com.squareup.sqldelight.db.SqlPreparedStatement

/**
 * Binds the two parameters of the widget statements of [CategoryWidgetQuery]; [kind] 0 is
 * getWidgetCombineEntity (containerId, status), kind 2 is getWidgetDetailEntity (status, detailId).
 * Placeholders are 1-based and bound in the order the ? marks appear in the SQL.
 */
class WidgetQueryBinder(
    private val kind: Int,
    private val query: CategoryWidgetQuery
) : (SqlPreparedStatement) -> Unit {
    override fun invoke(statement: SqlPreparedStatement) {
        when (kind) {
            0 -> {
                statement.bindLong(1, query.longArg)
                statement.bindLong(2, query.code.toLong())
            }
            else -> {
                statement.bindLong(1, query.code.toLong())
                statement.bindLong(2, query.longArg)
            }
        }
    }
}
