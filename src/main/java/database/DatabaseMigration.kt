package database

import app.collect.SqlDriver

/**
 * Builds a database layout: [onCreate] on an empty database, [onUpgrade] from a stored version to
 * a newer one.
 */
interface DatabaseMigration {
    fun onCreate(db: SqlDriver)

    fun onUpgrade(db: SqlDriver, oldVersion: Int, newVersion: Int)
}
