/*
 * Routes a single-argument call to one of several bodies chosen by caseId, and each body casts
 * both the captured object and the argument to fixed types. Case 7 handles a lab toggle of a
 * diagnostics flag. It saves the flag and bumps a generation counter under the controller lock. On
 * disable it detaches the tracker from lifecycle and bus callbacks, then queues an export task
 * carrying that generation. Other cases map one cursor row into nine adapter arguments, or bind
 * query fields onto an SQL statement by 1-based position.
 */
package app.support

import account.store.ReferenceAdapter9
import app.adapters.LatestWidgetVersionQuery
import app.adapters.StoreCategoryQuery
import app.diagnostics2.DiagnosticsController
import app.diagnostics2.ExportTask
import com.pelnetec.talnenia.tools.test.LabPageActivity
import cursors.CursorColumns
import db.CursorReader
import db.SqlStatement
import java.lang.ref.WeakReference

/** Shared function object; [caseId] selects which body runs against [captured]. */
class DispatchFunction(val caseId: Int, val captured: Any?) : Function1<Any?, Any?> {
    /**
     * The app builds cases 7, 17, 20, 21, 22, 24 and 26; the others are in DispatchFunctionPending, and
     * any other caseId throws. captured must be the type its case casts to, or the cast throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? {
        when (caseId) {
            // p1 is the new flag value. When the controller reports an override, the whole branch
            // is skipped, so nothing is written, counted or queued.
            7 -> return (captured as LabPageActivity).let { activity ->
                val newFlagValue = p1 as Boolean
                val controller = DiagnosticsController
                val applicationContext = activity.application
                if (!controller.isOverridden()) {
                    var generation = 0L
                    // The prefs write, the increment and the read-back share one lock, so each
                    // toggle gets its own generation. For example, 4 becomes 5, and 5 goes to
                    // ExportTask even if another toggle follows at once.
                    synchronized(controller.lock) {
                        val editor = applicationContext.applicationContext
                            .getSharedPreferences("talnenia_diagnostics", android.content.Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("diagnostics.enabledInLab", newFlagValue)
                        // A disable also marks an erase as pending in the same edit, so both keys
                        // are applied together.
                        if (!newFlagValue) {
                            editor.putBoolean("diagnostics.erasePending", true)
                        }
                        // apply() commits to disk asynchronously, but the in-memory preferences
                        // already hold the new values.
                        editor.apply()
                        controller.generation += 1L
                        generation = controller.generation
                    }
                    // Tracker teardown runs outside the lock.
                    if (!newFlagValue) {
                        val existing = controller.tracker
                        if (existing != null) {
                            val subscriber = existing.authSubscriber
                            val bus2 = existing.eventBus
                            val context = existing.application
                            if (context != null) {
                                // Clearing application first means a repeated disable finds null
                                // and skips the unregistering.
                                existing.application = null
                                context.unregisterActivityLifecycleCallbacks(existing.lifecycleCallback)
                                // The isRegistered check avoids unregistering a subscriber that is
                                // not on the bus.
                                if (bus2.isRegistered(subscriber)) {
                                    bus2.unregister(subscriber)
                                }
                                // (The rest of the teardown reads tracker members that exist nowhere:
                                // DispatchFunctionPending.kt.)
                            }
                        }
                    }
                    // The activity is passed through a WeakReference, so the queued task does not
                    // keep it reachable.
                    controller.executor.execute(ExportTask(newFlagValue, applicationContext, generation, WeakReference(activity)))
                }
                Unit
            }

            // Columns are read by 0-based index 0 to 8. Columns 1, 5 and 6 use !!, so a null value
            // there throws NullPointerException. toInt on columns 6 to 8 keeps only the low 32
            // bits.
            17 -> return (captured as ReferenceAdapter9).let { instance ->
                val cursor = p1 as CursorReader
                instance.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getLong(1)!!,
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5)!!,
                    cursor.getLong(6)!!.toInt(),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    CursorColumns.requireLongValue(cursor, 8).toInt()
                )
            }

            // Maps the row exactly as case 17 does.
            20 -> return (captured as ReferenceAdapter9).let { instance ->
                val cursor = p1 as CursorReader
                instance.invoke(
                    CursorColumns.requireLong(cursor, "cursor", 0), cursor.getLong(1)!!,
                    cursor.getString(2),
                    cursor.getString(3),
                    cursor.getString(4),
                    cursor.getLong(5)!!,
                    cursor.getLong(6)!!.toInt(),
                    CursorColumns.requireLongValue(cursor, 7).toInt(),
                    CursorColumns.requireLongValue(cursor, 8).toInt()
                )
            }

            21 -> return (captured as StoreCategoryQuery).let { self ->
                val statement = p1 as SqlStatement
                // Statement indices are 1-based. The Int code is widened to a long before binding.
                statement.bindLong(1, self.code.toLong())
                Unit
            }

            22 -> return (captured as StoreCategoryQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.code.toLong())
                Unit
            }

            // Binds container, status and version code at positions 1, 2 and 3, in that order.
            24 -> return (captured as LatestWidgetVersionQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.containerId)
                statement.bindLong(2, self.status.toLong())
                statement.bindLong(3, self.versionCode.toLong())
                Unit
            }

            // Binds the same single parameter as cases 21 and 22.
            26 -> return (captured as StoreCategoryQuery).let { self ->
                val statement = p1 as SqlStatement
                statement.bindLong(1, self.code.toLong())
                Unit
            }

            else -> throw IllegalArgumentException("DispatchFunction case " + caseId)
        }
    }
}
