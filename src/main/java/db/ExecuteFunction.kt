/*
 * Function object that runs a statement's execute and returns nothing.
 */
package db

object ExecuteFunction : (SqlStatement) -> Unit {
    override fun invoke(statement: SqlStatement) {
        statement.execute()
    }
}
