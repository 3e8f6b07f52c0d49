/*
 * Pairs an account's user id with the licence-index generation it was read at.
 */
package app.drm.migration

data class DrmV1MigrationSession(
    val user: String,
    val generation: Long
)
