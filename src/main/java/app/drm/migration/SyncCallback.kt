/*
 * Packs three two-argument callbacks for a DrmV1MigrationManager: rebuilding one book through a
 * new pipeline, forwarding a telemetry event, and running a batch of books on a runner.
 */
package app.drm.migration

import app.callbacks.DelegatingFunction1
import app.callbacks.SwitchFunction0
import app.core3.BookStoreHelper
import app.tts4.AppTelemetry
import drm.EpochBlockingRunner

/**
 * Two-argument callbacks selected by [kind].
 */
class SyncCallback(val syncer: DrmV1MigrationManager, val kind: Int) : Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind) {
        0 -> {
            val current = p1 as DrmV1MigrationSession
            val book = p2 as DrmV1MigrationBook
            val pipeline = syncer.createPipeline(current, book)
            val sdk = pipeline.state.config as BookStoreHelper
            val switcher = SwitchFunction0(5, pipeline, book)
            // A missing holder or a null result counts as false, as in MigrateTask's rebuild step.
            val holder = sdk.holder as EpochBlockingRunner?
            (holder?.awaitValue(DelegatingFunction1(2, switcher)) as Boolean?) ?: false
        }
        1 -> {
            val name = p1 as String; val fields = p2 as Map<String, Any?>
            AppTelemetry.track(name, fields)
            Unit
        }
        else -> {
            // Any kind other than 0 or 1 lands here; a null holder from loadBook or a null count
            // yields 0.
            val current = p1 as DrmV1MigrationSession; val books = p2 as List<*>
            val batch = MigrationBatchTask(books, syncer, current, 1)
            val holder = syncer.loadBook(current)
            (holder?.awaitValue(batch) as Int?) ?: 0
        }
    }
}
