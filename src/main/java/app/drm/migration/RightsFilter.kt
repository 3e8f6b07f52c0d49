package app.drm.migration

/**
 * Predicate over DrmV1MigrationBook. Kind 0 matches outcomes listed in DownloadRetryPolicy.blockingStatuses, and other
 * kinds match NO_RIGHTS. A book with no state has a null outcome.
 */
class RightsFilter(
    val owner: DrmV1MigrationState,
    val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(obj: Any?): Any? {
        val book = obj as DrmV1MigrationBook
        when (kind) {
            0 -> {
                val state = owner.books[book.fileId]
                return DownloadRetryPolicy.blockingStatuses.contains(state?.lastOutcome)
            }

            else -> {
                val state = owner.books[book.fileId]
                return state?.lastOutcome == MigrationResult.NO_RIGHTS
            }
        }
    }
}
