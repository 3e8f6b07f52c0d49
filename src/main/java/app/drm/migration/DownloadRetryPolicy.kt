package app.drm.migration

import com.pelnetec.talnenia.tools.download.DownloadErrorType
import com.pelnetec.talnenia.tools.download.DrmV2DownloadFailure

/**
 * Pure-function retry-policy decisions for book migration.
 */
object DownloadRetryPolicy {

    val retryDelays = listOf(5, 10, 20, 40, 60)

    /** Retry intervals in hours. */
    val intervalHours = listOf(1, 6, 24, 24, 168)

    /**
     * Blocking statuses never appear in failedStatuses; the two sets are disjoint.
     */
    val blockingStatuses: Set<MigrationResult> = setOf(
        MigrationResult.NOT_RELEASED,
        MigrationResult.PINNED,
        MigrationResult.NO_FULL_RELEASE,
    )

    val retryableStatuses: Set<MigrationResult> = setOf(
        MigrationResult.NETWORK,
        MigrationResult.RATE_LIMITED,
        MigrationResult.SERVER_ERROR,
    )

    /**
     * Every retryable status is also a failed status, so a check against failedStatuses also
     * catches network, rate-limit and server errors.
     */
    val failedStatuses: Set<MigrationResult> = retryableStatuses + setOf(
        MigrationResult.FAILED,
        MigrationResult.DISK_LOW,
        MigrationResult.DEVICE_KEY,
        MigrationResult.NEEDS_UPGRADE,
    )

    /**
     * Adds [delay] to [now], saturating at [Long.MAX_VALUE] if the addition would exceed it.
     */
    fun addSaturated(now: Long, delay: Long): Long {
        // Compares against MAX_VALUE - delay before adding, so the sum never wraps to a negative
        // time. For example, now = MAX_VALUE - 5 and delay = 10 give MAX_VALUE.
        return if (now > Long.MAX_VALUE - delay) Long.MAX_VALUE else now + delay
    }

    /**
     * Returns the fully downloaded books whose stored next-retry time is not after [now],
     * sorted deterministically.
     */
    fun selectDueBooks(
        books: List<DrmV1MigrationBook>,
        state: DrmV1MigrationState,
        now: Long,
    ): List<DrmV1MigrationBook> = books
        .filter { book ->
            isFullyDownloaded(book) &&
                (state.books[book.fileId]?.nextRetryAt ?: 0L) <= now
        }
        .sortedWith((BookComparator() as Comparator<DrmV1MigrationBook>).thenBy { it.fileId })

    /**
     * All five conditions must hold, and a book whose current file id no longer matches fileId is
     * excluded. In selectDueBooks, a book with no stored state counts as due at once, because
     * nextRetryAt defaults to 0.
     */
    fun isFullyDownloaded(book: DrmV1MigrationBook): Boolean =
        book.complete && book.full && book.legacy && book.exists &&
            book.currentFileId == book.fileId

    /**
     * Maps a status code to a [MigrationResult].
     */
    fun statusFromHttpCode(code: Int, needsUpgrade: Boolean): MigrationResult = when {
        // The first match wins. needsUpgrade overrides any code. Exact codes are tested before the
        // 500..599 and 1750..1799 ranges, so 1753 maps to DISABLED even though it lies in
        // 1750..1799.
        needsUpgrade -> MigrationResult.NEEDS_UPGRADE
        code == 1753 -> MigrationResult.DISABLED
        code == 1705 -> MigrationResult.NOT_RELEASED
        code == -3 -> MigrationResult.NO_FULL_RELEASE
        code == 1702 -> MigrationResult.NO_RIGHTS
        code in 600..603 || code == 1306 || code == 401 || code == 527 ->
            MigrationResult.SESSION
        code == 429 || code == 604 -> MigrationResult.RATE_LIMITED
        code in 500..599 || code in 1750..1799 -> MigrationResult.SERVER_ERROR
        // Only -1 maps to NETWORK and -3 to NO_FULL_RELEASE; any other negative code falls through
        // to FAILED.
        code == -1 -> MigrationResult.NETWORK
        else -> MigrationResult.FAILED
    }

    /**
     * Maps a [DrmV2DownloadFailure] to a [MigrationResult].
     */
    fun statusFromResult(failure: DrmV2DownloadFailure): MigrationResult = when (failure.kind) {
        DownloadErrorType.NETWORK -> MigrationResult.NETWORK
        // Only 429 and 5xx HTTP statuses become retryable; every other status is FAILED.
        DownloadErrorType.HTTP -> when (failure.httpStatus) {
            429 -> MigrationResult.RATE_LIMITED
            in 500..599 -> MigrationResult.SERVER_ERROR
            else -> MigrationResult.FAILED
        }
        // Only a storage error with noSpace set becomes DISK_LOW. Other storage errors and
        // unlisted kinds are FAILED.
        DownloadErrorType.STORAGE -> when {
            failure.noSpace -> MigrationResult.DISK_LOW
            else -> MigrationResult.FAILED
        }
        else -> MigrationResult.FAILED
    }

    /**
     * Maps a status code to a [MigrationResult] without an upgrade requirement.
     */
    fun statusFromCode(code: Int): MigrationResult = statusFromHttpCode(code, false)

    /**
     * Returns the number of elements matching [block].
     */
    fun <T> countMatching(items: Iterable<T>, block: (T) -> Boolean): Long {
        var count = 0
        for (item in items) {
            if (block(item)) count += 1
        }
        return count.toLong()
    }

    /**
     * Checks whether at least one day has passed since the last inventory of [state].
     *
     * @param state The migration state.
     * @param now Current time in milliseconds.
     * @return True if there was no inventory yet or the cooldown has elapsed.
     */
    fun isCooldownElapsed(state: DrmV1MigrationState, now: Long): Boolean {
        val last = state.lastInventoryAt ?: return true
        // A last inventory later than now keeps the cooldown closed instead of counting the gap as
        // elapsed. 86_400_000 = 24 × 60 × 60 × 1000.
        if (now < last) return false
        // one day in milliseconds
        return now - last >= 86_400_000L
    }

    /**
     * Checks whether a [MigrationGate] allows scheduling at [now].
     *
     * @param gate The gate state.
     * @param now Current time in milliseconds.
     * @return True if the gate is ready for scheduling.
     */
    fun isScheduleReady(gate: MigrationGate, now: Long): Boolean =
        gate.registered && gate.foreground && gate.unmetered &&
            !gate.userDownload && gate.pausedUntil <= now

    /**
     * A book counts as eligible when the gate is ready and the book would be picked by
     * [selectDueBooks] at [now].
     */
    fun isBookDue(book: DrmV1MigrationBook, ready: Boolean, state: DrmV1MigrationState, now: Long): Boolean =
        ready && isFullyDownloaded(book) && (state.books[book.fileId]?.nextRetryAt ?: 0L) <= now

    /** A book is failing while its last outcome was a failure and its retry time is still ahead. */
    fun isFailing(book: DrmV1MigrationBook, state: DrmV1MigrationState, now: Long): Boolean {
        val bookState = state.books[book.fileId] ?: return false
        return bookState.lastOutcome in failedStatuses && bookState.nextRetryAt > now
    }
}
