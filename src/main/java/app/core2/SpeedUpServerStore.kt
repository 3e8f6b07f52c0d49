package app.core2

import app.collect.SqlDriver
import app.model.SpeedUpServerEntity
import app.store.bindings.DatabaseMigrations
import app.store.bindings.ServiceHolder
import com.pelnetec.talnenia.base.APP
import com.squareup.sqldelight.db.SqlCursor

/**
 * The speed-up servers the user added by QR code: the SpeedUpServer table of the API-server
 * database (schema DatabaseMigrations), opened on first use.
 */
object SpeedUpServerStore {

    private const val DATABASE_NAME = "api_server.db"

    val database: ServiceHolder by lazy {
        ServiceHolder(SqlDriver(DatabaseMigrations.INSTANCE, APP.context!!, DATABASE_NAME))
    }

    private val driver: SqlDriver get() = database.state.database

    private fun row(cursor: SqlCursor) = SpeedUpServerEntity(
        cursor.getLong(0)!!,
        cursor.getString(1)!!,
        cursor.getString(2)!!,
        cursor.getLong(3)!!,
        cursor.getLong(4)!!,
    )

    /** All servers, oldest first. */
    fun list(): List<SpeedUpServerEntity> {
        val result = ArrayList<SpeedUpServerEntity>()
        driver.executeQuery(
            null,
            "SELECT serverId, title, key, createTime, lastUpdateTime FROM SpeedUpServer\nORDER BY createTime",
            0,
            null,
        ).use { cursor -> while (cursor.next()) result.add(row(cursor)) }
        return result
    }

    /** The server whose address is [key], or null. */
    fun find(key: String): SpeedUpServerEntity? =
        app.adapters.SelectQuery(database.state, key) { cursor: SqlCursor -> row(cursor) }
            .executeAsOneOrNull() as SpeedUpServerEntity?

    /** Adds the server [title] at [key] under the next free id. */
    fun add(title: String, key: String) {
        val now = System.currentTimeMillis()
        driver.execute(
            null,
            "INSERT INTO SpeedUpServer(serverId, title, key, createTime, lastUpdateTime)\n" +
                "VALUES ((SELECT IFNULL(MAX(serverId), 0) + 1 FROM SpeedUpServer), ?, ?, ?, ?)",
        ) {
            bindString(1, title)
            bindString(2, key)
            bindLong(3, now)
            bindLong(4, now)
        }
    }

    /** Removes the server [serverId]. */
    fun delete(serverId: Long) {
        driver.execute(null, "DELETE FROM SpeedUpServer WHERE serverId = ?") { bindLong(1, serverId) }
    }
}
