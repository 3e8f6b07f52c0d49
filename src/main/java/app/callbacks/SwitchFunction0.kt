/*
 * Runs a callback chosen by kind: 0 starts a suspend block in a scope, and 5 runs a book migration
 * task only while the file has no recorded uses, returning whether the task set its scheduled
 * flag.
 */
package app.callbacks

import android.app.Application
import com.pelnetec.talnenia.drm.FileUseTracker
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import app.drm.migration.BookMigrator
import app.drm.migration.DrmV1MigrationBook
import migration.MigrationTask

// Each kind selects one of the bundled callbacks; first and second are its captured values.
class SwitchFunction0(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : Function0<Any?> {

    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val scope = first as CoroutineScope
                val block = second as suspend () -> Unit
                // Runs the block on this thread until its first suspension.
                scope.launch(start = CoroutineStart.UNDISPATCHED) { block() }
                Unit
            }
            5 -> {
                val migrator = first as BookMigrator
                val book = second as DrmV1MigrationBook
                val scheduled = Ref.BooleanRef()
                val tracker = migrator.dependencies.fileUseTracker as FileUseTracker
                val bookId = book.fileId
                val task = MigrationTask(migrator, book, scheduled, 0)
                // Check and task share one lock, so code that also takes it cannot change the
                // count between them; a missing entry is treated as 0.
                synchronized(tracker.lock) {
                    val count = tracker.counts.get(bookId) as Int?
                    if ((count ?: 0) <= 0) {
                        task.invoke()
                    }
                }
                // Stays false when a positive count kept the task from running.
                scheduled.element
            }
            else -> throw IllegalArgumentException("SwitchFunction0 kind $kind")
        }
    }

    constructor(scope: CoroutineScope, block: suspend () -> Unit) : this(0, scope, block)
}
