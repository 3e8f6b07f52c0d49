package app.userdata

import app.collect.SqlDriver
import database.DatabaseBase

/**
 * A user's database on [driver]; its statements are in [syncDao].
 */
class SyncDatabase(driver: SqlDriver) : DatabaseBase(8, driver) {
    @JvmField val syncDao = SyncDao(this, driver)
}
