/*
 * Builds analytics callbacks, where kind picks what target, context, value and p1 hold. Some
 * callbacks fill an event's extra map and others report a failed activity load. Kind 0 adds
 * reader-open stage timing from a ReaderOpenTracker and kind 1 adds a store category and filters.
 * Kinds 4 and 6 report a load failure through a OnceReporter, and kinds 8 and 9 do nothing.
 */
package app.analytics

import app.callbacks.ActionDispatcher2
import app.holder.ReaderStoreBridge
import com.pelnetec.talnenia.ui.home.BookSectionListActivity
import com.pelnetec.talnenia.ui.store.ProductActiveActivity
import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import app.network2.ErrorWrapper
import app.diagnostics2.ResultKind

class EventLambda(
    val value: Long,
    val target: Any?,
    val context: Any?,
    val kind: Int,
) : Function1<Any?, Any?> {

    /**
     * Sets the same fields as the primary constructor, which takes value first; only the argument
     * order differs.
     */
    constructor(target: Any?, value: Long, context: Any?, kind: Int) : this(
        value,
        target,
        context,
        kind,
    )

    /** Kinds 8 and 9: the span extras of the promotion page's detail load and quote, which capture nothing. */
    constructor(kind: Int) : this(0L, null, null, kind)

    /**
     * A target, context or p1 of the wrong type for the kind fails with ClassCastException. Every
     * known kind returns Unit.
     */
    override fun invoke(p1: Any?): Any {
        return when (kind) {
            0 -> {
                val stage = target as OverlayReason
                val tracker = context as ReaderOpenTracker
                val extra = p1 as MutableMap<String, Any?>
                extra["e_stage"] = stage.id
                extra["n_elapsed_ms"] = value
                val durationStart = stage.durationStart
                if (durationStart != null) {
                    val start = tracker.stageTimes[durationStart]
                    if (start != null) {
                        // Example: value 900 with the start stage recorded at 300 gives
                        // n_duration_ms 600. If the start stage was never recorded, the key is
                        // left out.
                        extra["n_duration_ms"] = value - start
                    }
                }
                Unit
            }
            1 -> {
                val dispatcher = target as ReaderStoreBridge
                val request = context as ListQuery
                val extra = p1 as MutableMap<String, Any?>
                // The category id is stored as text, so 42 becomes "42".
                extra["category_id"] = value.toString()
                ReaderStoreBridge.putStoreFilters(extra, request)
                Unit
            }
            4 -> {
                val activity = target as ProductActiveActivity
                val data = context as OnceReporter?
                val throwable = p1 as Throwable
                val flags = ProductActiveActivity.DEFAULT_FLAG
                // A failure is reported only if its sequence still matches the activity's current
                // one, so failures from superseded loads are dropped.
                if (value == activity.loadSequence) {
                    val factory = SharedDispatchHolder.dispatchFactory
                    val product = activity.activityData
                    // Cancellations are not reported as failures.
                    if (throwable !is CancellationException) {
                        data?.report(
                            ResultKind.FAILURE,
                            ErrorWrapper.buildErrorTag(throwable),
                            FinishEventRecorder(factory, product, 1),
                        )
                    }
                }
                Unit
            }
            6 -> {
                val activity = target as BookSectionListActivity
                val reporterRef = context as Ref.ObjectRef<*>
                val throwable = p1 as Throwable
                val flags = BookSectionListActivity.NO_FLAGS
                // Runs the same staleness check against the activity's current request id. The
                // reporter is read from the shared reference when the failure happens and may be
                // null.
                if (value == activity.loadRequestId) {
                    val factory = SharedCacheHolder.cacheFactory
                    val reporter = reporterRef.element as OnceReporter?
                    if (reporter != null) {
                        // OnceReporter logs at most once, so a second failure on the same reporter
                        // is ignored.
                        reporter.report(
                            ResultKind.FAILURE,
                            ErrorWrapper.buildErrorTag(throwable),
                            { ActionDispatcher2(14, factory).invoke(this) },
                        )
                    }
                }
                Unit
            }
            // The promotion detail load (8) and quote (9) spans add no extra attributes here; the
            // activity id and the selection come from their second lambda.
            8, 9 -> Unit
            else -> throw IllegalArgumentException("EventLambda kind $kind")
        }
    }
}
