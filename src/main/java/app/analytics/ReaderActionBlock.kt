package app.analytics

import android.os.SystemClock
import android.webkit.WebView
import app.drm.migration.BookMigrationState
import app.drm.migration.DownloadRetryPolicy
import app.drm.migration.MigrationBook
import com.pelnetec.talnenia.ui.reader.readium.ReadiumDiagnostics
import com.pelnetec.talnenia.ui.reader.readium.ReadiumReaderActivity
import java.util.concurrent.CancellationException

/** Attributes naming a stage and the number of items it handled. */
fun stageDetails(
    e_stage: String,
    n_item_count: Int
): (MutableMap<String, Any?>) -> Unit {
    return { details ->
        details["e_stage"] = e_stage
        details["n_item_count"] = n_item_count
    }
}

/** Attributes for a widget being opened on its first page. */
fun widgetOpenDetails(
    kind: WidgetKind,
    widgetId: Long
): (MutableMap<String, Any?>) -> Unit {
    return { details ->
        details["widget_id"] = widgetId.toString()
        details["e_widget_kind"] = kind.id
        // The page is always 1.
        details["n_page"] = 1
    }
}

/** True when the book has a known state in a retryable status that changed after [since]. */
fun isRetryDue(
    migration: BookMigrationState,
    since: Long
): (MigrationBook) -> Boolean {
    return { book ->
        val state = migration.states[book.bookId]
        // Books without a state are never due. The comparison is strict, so a state updated
        // exactly at since is not due.
        state != null && state.status in DownloadRetryPolicy.retryableStatuses && state.updatedAt > since
    }
}

/** Resumes once the web view has drawn the state of the given request. */
fun postVisualState(
    view: WebView,
    requestId: Long
): ((Unit) -> Unit) -> Unit {
    return { resume ->
        view.postVisualStateCallback(requestId, object : WebView.VisualStateCallback() {
            override fun onComplete(requestId: Long) {
                resume(Unit)
            }
        })
    }
}

/** Attributes for a failed or cancelled build started at [startedAt]. */
fun buildFailureDetails(
    error: Throwable,
    startedAt: Long
): (MutableMap<String, Any?>) -> Unit {
    return { details ->
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        // Only CancellationException counts as cancelled. Coroutine cancellation uses this same
        // class.
        val outcome = if (error is CancellationException) "cancelled" else "build_failed"
        details.putAll(
            mapOf(
                "e_outcome" to outcome,
                "e_error" to ReadiumDiagnostics.errorLabel(error.javaClass.simpleName),
                "n_build_ms" to elapsed
            )
        )
    }
}

/** Attributes for a finished build with the sizes of what the reader prepared. */
fun buildPreparedDetails(
    activity: ReadiumReaderActivity,
    startedAt: Long
): (MutableMap<String, Any?>) -> Unit {
    return { details ->
        val elapsed = SystemClock.elapsedRealtime() - startedAt
        val itemCount = activity.items.size
        val spineCount = activity.spineItems().size
        val bibleRefCount = activity.bibleRefs.size
        details.putAll(
            mapOf(
                "e_outcome" to "prepared",
                "n_build_ms" to elapsed,
                "n_items" to itemCount,
                "n_spine" to spineCount,
                "n_bible_refs" to bibleRefCount
            )
        )
    }
}
