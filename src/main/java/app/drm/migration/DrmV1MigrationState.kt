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
) {
    /**
     * The state after one migration attempt of [book] ended with [result] at [now]: the book's
     * record (attempts, failures, next retry time, last outcome), the migrated count, and the
     * pause with its backoff step.
     */
    fun withBookOutcome(book: DrmV1MigrationBook, result: DrmV1BookMigrationResult, now: Long): DrmV1MigrationState {
        val outcome = result.outcome
        val previous = books[book.fileId]
        val failed = outcome in DownloadRetryPolicy.failedStatuses
        val failures = if (failed) (previous?.failures ?: 0) + 1 else 0
        // Failures wait 1 h, 6 h, 24 h, 24 h, then a week; blocked books are looked at again after
        // a day; anything else is due again at once.
        val retryHours = when {
            failed -> DownloadRetryPolicy.intervalHours[minOf(failures, DownloadRetryPolicy.intervalHours.size) - 1]
            outcome in DownloadRetryPolicy.blockingStatuses || outcome == MigrationResult.NO_RIGHTS -> 24
            else -> 0
        }
        val nextRetryAt = if (retryHours == 0) 0L else DownloadRetryPolicy.addSaturated(now, retryHours * 3_600_000L)
        val record = BookMigrationState(result.attempts, failures, nextRetryAt, outcome)
        // Disabled migration, low disk and server-side trouble pause every book, with a backoff
        // of 5, 10, 20, 40 and then 60 minutes; a migrated book ends the backoff.
        val pauses = outcome == MigrationResult.DISABLED || outcome == MigrationResult.DISK_LOW ||
            outcome in DownloadRetryPolicy.retryableStatuses
        return when {
            pauses -> {
                val step = minOf(backoffStep, DownloadRetryPolicy.retryDelays.size - 1)
                copy(
                    books = books + (book.fileId to record),
                    pausedUntil = DownloadRetryPolicy.addSaturated(now, DownloadRetryPolicy.retryDelays[step] * 60_000L),
                    backoffStep = step + 1,
                    pauseReason = outcome,
                )
            }
            outcome == MigrationResult.MIGRATED -> copy(
                books = books + (book.fileId to record),
                migratedTotal = migratedTotal + 1,
                backoffStep = 0,
                pauseReason = null,
            )
            else -> copy(books = books + (book.fileId to record))
        }
    }
}
