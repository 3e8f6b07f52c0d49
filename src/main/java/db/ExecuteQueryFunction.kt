/*
 * Function object that runs a statement's query and returns its CursorReader.
 */
package db

object ExecuteQueryFunction : (SqlStatement) -> CursorReader {
    override fun invoke(statement: SqlStatement) = statement.executeQuery()
}
