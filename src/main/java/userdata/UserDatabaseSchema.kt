package userdata

import app.userdata.ReaderDatabaseMigration
import com.squareup.sqldelight.db.SqlDriver

/**
 * Schema of a user's own database (notes, bookmarks, shelf, sync state): the layout and version
 * of [ReaderDatabaseMigration].
 */
object UserDatabaseSchema : SqlDriver.Schema by ReaderDatabaseMigration.INSTANCE
