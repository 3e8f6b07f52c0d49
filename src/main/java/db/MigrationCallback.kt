/*
 * Bridges a SqlDriver.Schema to SupportSQLiteOpenHelper. The helper's version is taken from the
 * schema. A new database gets the schema created, and an upgrade migrates from the old version to
 * the new one reported by the helper. Each call wraps the raw database in a new w0_2(null, db, 1)
 * driver.
 */
package db

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import com.squareup.sqldelight.db.AfterVersion
import com.squareup.sqldelight.db.SqlDriver
import com.squareup.sqldelight.db.migrateWithCallbacks
import app.collect.SqlDriver as w0_2

class MigrationCallback(
    private val callback: SqlDriver.Schema,
) : SupportSQLiteOpenHelper.Callback(callback.version) {

    private val callbacks: Array<AfterVersion> = emptyArray()

    override fun onCreate(db: SupportSQLiteDatabase) {
        callback.create(w0_2(null, db, 1))
    }

    override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) {
        if (callbacks.isEmpty()) {
            callback.migrate(w0_2(null, db, 1), oldVersion, newVersion)
        } else {
            // Registered callbacks run after the step of the version they follow
            callback.migrateWithCallbacks(w0_2(null, db, 1), oldVersion, newVersion, *callbacks)
        }
    }
}
