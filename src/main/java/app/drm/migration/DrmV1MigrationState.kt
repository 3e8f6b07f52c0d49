package app.drm.migration

/**
 * Defaults describe a user with no book records, zero backoff step and no pause reason.
 */
data class DrmV1MigrationState(
    val books: Map<String, BookMigrationState> = emptyMap(),
    val pausedUntil: Long = 0L,
    val backoffStep: Int = 0,
    val lastInventoryAt: Long? = null,
    val migratedTotal: Long = 0L,
    val pauseReason: MigrationResult? = null
)
