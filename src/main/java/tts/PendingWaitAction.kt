/*
 * One callback type serves as both an event filler and a statement binder. For that reason
 * primary, secondary and tertiary are untyped and are cast according to kind, and a value of the
 * wrong type throws ClassCastException.
 */
package tts

import db.SqlStatement
import kotlin.jvm.internal.Ref

/**
 * Kind 0 fills the pending-wait event; any other kind binds the statement parameters.
 */
class PendingWaitAction(
    private val kind: Int,
    private val timeMs: Long,
    private val budgetMs: Long,
    private val primary: Any?,
    private val secondary: Any?,
    private val tertiary: Any?
) : (Any?) -> Unit {
    override fun invoke(event: Any?) {
        when (kind) {
            0 -> {
                val controller = primary as TtsPlaybackController
                val pendingEnd = secondary as Ref.LongRef
                val waited = tertiary as Ref.LongRef
                val map = event as MutableMap<String, Any?>
                val chapter = controller.currentChapterIndex()
                val value = waited.element
                // timeMs is reported as the pending start. It also decides head readability below.
                val rawHeadStart = timeMs
                // The outcome comes from pendingEnd alone: 0 gives drained, any negative value
                // gives head_unreadable, and any positive value gives timed_out. For example,
                // pendingEnd 1200 gives timed_out.
                val value2 =
                    if (pendingEnd.element == 0L) {
                        "drained"
                    } else if (pendingEnd.element < 0L) {
                        "head_unreadable"
                    } else {
                        "timed_out"
                    }
                map += mapOf(
                    "n_chapter" to chapter,
                    "n_pending_start" to rawHeadStart,
                    "n_pending_end" to pendingEnd.element,
                    "n_waited" to value,
                    "n_budget" to budgetMs,
                    "b_head_readable" to (rawHeadStart >= 0L),
                    "e_outcome" to value2
                )
            }

            else -> {
                // Parameter indexes start at 1. The three strings fill positions 1 to 3, then
                // timeMs and budgetMs fill 4 and 5, so the statement must expect that order.
                val statement = event as SqlStatement
                statement.bindString(1, primary as String)
                statement.bindString(2, secondary as String)
                statement.bindString(3, tertiary as String)
                statement.bindLong(4, timeMs)
                statement.bindLong(5, budgetMs)
            }
        }
    }
}
