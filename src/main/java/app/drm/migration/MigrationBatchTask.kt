package app.drm.migration

import app.sync3.FileDownloadRepository

/**
 * Run on the session's download records after a full scan (kind 1): counts the listed books that
 * still wait for migration, i.e. full-access v1 books whose file is on disk and whose download
 * record is still there.
 */
class MigrationBatchTask(
    val books: List<*>,
    val manager: DrmV1MigrationManager,
    val session: DrmV1MigrationSession,
    val kind: Int,
) : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = when (kind) {
        1 -> {
            val repository = p1 as FileDownloadRepository
            books.count { item ->
                val book = item as DrmV1MigrationBook
                book.full && book.legacy && book.exists && !book.v2 && repository.findFile(book.fileId) != null
            }
        }
        else -> throw IllegalArgumentException("MigrationBatchTask kind $kind")
    }
}
