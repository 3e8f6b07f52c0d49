/*
 * Carries one book's migration outcome plus optional errno, bytes, timing and attempts.
 */
package app.drm.migration

data class DrmV1BookMigrationResult(
    val outcome: MigrationResult,
    val errno: Int = 0,
    val cleanupDeferred: Boolean = false,
    val bytes: Long = 0L,
    val elapsedMillis: Long = 0L,
    val attempts: Int = 0,
)
