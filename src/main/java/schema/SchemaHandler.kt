package schema

import com.squareup.sqldelight.db.SqlDriver

/**
 * A database schema written against the app's driver: [createSchema] builds the current layout on
 * an empty database, [upgradeSchema] moves a stored layout from one version to another. It serves
 * as the SQLDelight schema that opens the database.
 */
interface SchemaHandler : SqlDriver.Schema {
    fun createSchema(driver: app.collect.SqlDriver)

    fun upgradeSchema(driver: app.collect.SqlDriver, oldVersion: Int, newVersion: Int)

    override fun create(driver: SqlDriver) = createSchema(driver as app.collect.SqlDriver)

    override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) =
        upgradeSchema(driver as app.collect.SqlDriver, oldVersion, newVersion)
}
