/*
 * Five-argument function whose kind picks between two unrelated jobs. Kind 0 reports a migration
 * event. It casts the arguments to event, trigger, result, book and count, then reads the
 * manager's current session. It passes a DispatchingLambda to the logger, which fills the event's
 * field map under a DiagnosticContext. Any other kind builds a ReaderPosition from title, note,
 * start, end and version.
 */
package app.drm.migration

import app.diagnostics2.LoggerHolder
import app.diagnostics2.DiagnosticContext
import app.model.ReaderPosition
import app.model.ReaderSettingsSerializerCompanion
import kotlin.jvm.functions.Function5

class DrmMigrationLambda(
    private val kind: Int,
    private val receiver: Any?,
) : Function5<Any?, Any?, Any?, Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?): Any? {
        return when (kind) {
            0 -> {
                val event = p1 as String
                val trigger = p2 as MigrationTrigger
                val result = p3 as DrmV1BookMigrationResult?
                // The scheduler passes a detail string (or null) here, never a book.
                val book = p4 as? DrmV1MigrationBook
                // p5 must be a Number; a null or non-numeric value throws here before anything is
                // logged.
                val count = (p5 as Number).toInt()
                val manager = receiver as DrmV1MigrationManager
                // The session is read at call time, so generation reflects whichever session is
                // current now.
                val session: DrmV1MigrationSession? = manager.currentSession()
                LoggerHolder.instance.captureWithContext(
                    "reader.drm.migrate",
                    DiagnosticContext(
                        operationId = com.google.android.gms.internal.play_billing.g0_2.k("toString(...)"),
                        bookId = book?.resourceId ?: "",
                        mode = "full",
                        source = "drm_migration",
                        generation = session?.generation ?: 0L,
                    ),
                    DispatchingLambda(event, trigger, count, manager, result, 0)::invoke,
                )
                Unit
            }
            else -> {
                val title = p1 as String?
                val note = p2 as String?
                val start = (p3 as Number).toInt()
                val end = (p4 as Number).toInt()
                val version = (p5 as Number).toInt()
                (receiver as ReaderSettingsSerializerCompanion).javaClass
                val position = ReaderPosition()
                // A null title is stored as an empty string, while note keeps its null.
                position.title = title ?: ""
                position.note = note
                position.start = start
                position.end = end
                position.version = version
                position
            }
        }
    }
}
