package migration

import app.drm.migration.BookMigrator
import app.drm.migration.DrmV1MigrationBook
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Kind 0: the hold release of a migrated book, run under the file-use tracker's lock while the book
 * is not open. It deletes nothing: the book's legacy copy counts as released ([released] set true)
 * once its file is gone, so a book whose v1 file is still on disk stays queued for cleanup.
 */
class MigrationTask(
    val migrator: BookMigrator,
    val book: DrmV1MigrationBook,
    val released: Ref.BooleanRef,
    val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> released.element = !File(book.directory, book.filename).exists()
            else -> throw IllegalArgumentException("MigrationTask kind $kind")
        }
    }
}
