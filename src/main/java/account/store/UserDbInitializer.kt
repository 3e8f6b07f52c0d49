package account.store

import app.core.TextCodec
import app.logging.EventLogger
import app.userdata.SyncDatabase

/**
 * Opens the reader-text protection of one user's database. The first time a reader-text key is
 * available it seals every stored BookProgress summary (each checked to read back to the same
 * text), records phase 1 in ReaderTextProtectionState and runs [vacuum] so that no plain copy
 * stays in free pages. [vacuum] reports whether free pages still remain.
 */
class UserDbInitializer(val database: SyncDatabase, val codec: TextCodec, private val vacuum: () -> Boolean) {

    @Volatile
    private var isProtected = false

    /** True while the stored reader text is not sealed (no protection phase recorded). */
    fun isUnprotected(): Boolean = !isProtected

    fun initialize() {
        val dao = database.syncDao
        val driver = dao.driver
        var phase = driver.executeQuery(null, "SELECT phase FROM ReaderTextProtectionState WHERE id = 1", 0, null).use { c ->
            if (c.next()) c.getLong(0) else null
        }
        if (phase == null && codec.hasKey) {
            codec.setActive(true)
            dao.transaction(false) {
                val rows = driver.executeQuery(null, "SELECT resourceId, summary FROM BookProgress WHERE summary IS NOT NULL", 0, null).use { c ->
                    buildList { while (c.next()) add(c.getString(0)!! to c.getString(1)!!) }
                }
                for ((resourceId, summary) in rows) {
                    val sealed = codec.encode(summary, codec.keyFor("summary", resourceId, ""))
                    check(codec.decode(resourceId, sealed) == summary) { "Reader text verification failed" }
                    driver.execute(null, "UPDATE BookProgress SET summary = ? WHERE resourceId = ?") {
                        bindString(1, sealed)
                        bindString(2, resourceId)
                    }
                }
                driver.execute(null, "INSERT OR REPLACE INTO ReaderTextProtectionState(id, phase) VALUES (1, ?)") { bindLong(1, 1L) }
            }
            phase = 1L
            if (vacuum()) EventLogger.warn("Free pages remain after VACUUM", "UserDb")
        }
        isProtected = phase != null
        codec.setActive(isProtected)
        if (!isProtected) EventLogger.warn("No reader text key: reading summaries are stored unprotected", "UserDb")
    }
}
