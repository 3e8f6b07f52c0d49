package validation

import app.drm.migration.DrmV1MigrationState

/**
 * Checks a DRM v1 migration state before it is stored.
 */
object MigrationStateValidator {

    /** Counts, steps and times can't be negative, and every book record needs a non-blank file id. */
    fun isValid(state: DrmV1MigrationState): Boolean =
        state.pausedUntil >= 0 && state.backoffStep >= 0 && state.migratedTotal >= 0 &&
            (state.lastInventoryAt ?: 0L) >= 0 &&
            state.books.all { (fileId, book) ->
                fileId.isNotBlank() && book.attempts >= 0 && book.failures >= 0 && book.nextRetryAt >= 0
            }
}
