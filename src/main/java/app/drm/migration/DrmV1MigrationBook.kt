/*
 * Holds one book's file ids, location, state flags and last-read time as an immutable value, which
 * is paired with a session to build a BookMigrator.
 */
package app.drm.migration

data class DrmV1MigrationBook(
    val fileId: String,
    val resourceId: String,
    val directory: String,
    val filename: String,
    val complete: Boolean,
    val full: Boolean,
    val legacy: Boolean,
    val exists: Boolean,
    val currentFileId: String?,
    val lastReadAt: Long,
    val held: Boolean,
    val localKey: Boolean,
    val v2: Boolean,
    val legacyResidual: Boolean,
    val ownedLegacyFile: Boolean
)
