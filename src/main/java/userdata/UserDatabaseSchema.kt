package userdata

import app.userdata.ReaderDatabaseMigration
import com.squareup.sqldelight.db.SqlDriver

/**
 * Schema of a user's own database (notes, bookmarks, shelf, sync state). The layout comes from
 * [ReaderDatabaseMigration]; its last upgrade step leads to version 21.
 */
object UserDatabaseSchema : SqlDriver.Schema {
    override val version: Int
        get() = 21

    override fun create(driver: SqlDriver) {
        ReaderDatabaseMigration.INSTANCE.onCreate(driver as app.collect.SqlDriver)
    }

    override fun migrate(driver: SqlDriver, oldVersion: Int, newVersion: Int) {
        ReaderDatabaseMigration.INSTANCE.onUpgrade(driver as app.collect.SqlDriver, oldVersion, newVersion)
    }
}
