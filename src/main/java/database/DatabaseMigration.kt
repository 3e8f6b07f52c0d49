package database

import com.squareup.sqldelight.db.SqlDriver

/**
 * A database layout written against the app's driver: [onCreate] builds the current layout on an
 * empty database, [onUpgrade] moves a stored layout from one version to a newer one. It serves as
 * the SQLDelight schema that opens the database.
 */
interface DatabaseMigration : SqlDriver.Schema {
    fun onCreate(db: app.collect.SqlDriver)

    fun onUpgrade(db: app.collect.SqlDriver, oldVersion: Int, newVersion: Int)

    override fun create(driver: SqlDriver) = onCreate(driver as app.collect.SqlDriver)

    override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) =
        onUpgrade(driver as app.collect.SqlDriver, oldVersion, newVersion)
}
