/*
 * Builds a new statement on each call. The (driver, name) constructor compiles the SQL into an
 * executable statement. The (name, driver) constructor builds a PreparedStatement, which supports
 * queries only.
 */
package db

import app.collect.SqlDriver as w0_2

class StatementFactory private constructor(
    private val kind: Int,
    private val name: String,
    private val driver: w0_2
) : () -> SqlStatement {

    constructor(name: String, driver: w0_2) : this(1, name, driver)

    constructor(driver: w0_2, name: String) : this(0, name, driver)

    override fun invoke(): SqlStatement {
        return when (kind) {
            // Kind 0 compiles the SQL into a statement, any other kind builds a query
            0 -> SqlStatementImpl(driver.database.compileStatement(name))
            else -> {
                val database = driver.database
                PreparedStatement(name, database)
            }
        }
    }
}
