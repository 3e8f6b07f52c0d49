/*
 * Holds one attribute row's six values and, when invoked with a prepared statement, binds them to
 * parameters 1 to 6 in the column order given above.
 */
package userdata

import db.SqlStatement

/**
 * Binds one ResourceAttribute row, in column order: attributeId, resourceId, attributeName,
 * attributeValue, attributeDescription, status.
 */
class AttributeBinder(
    private val attributeId: Long,
    private val resourceId: String?,
    private val attributeName: String?,
    private val attributeValue: String?,
    private val attributeDescription: String?,
    private val status: Int
) : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.bindLong(1, attributeId)
        statement.bindString(2, resourceId)
        statement.bindString(3, attributeName)
        statement.bindString(4, attributeValue)
        statement.bindString(5, attributeDescription)
        // status is an Int but is bound through bindLong, so it is widened first; the value does
        // not change.
        statement.bindLong(6, status.toLong())
    }
}
