/*
 * Builds download diagnostics and sends them to the shared event sink taken from LoggerHolder. The
 * events cover failures, metered-network consent changes, handoff changes and HTTP responses. Each
 * logging method builds a DiagnosticContext naming the resource or file, then fills named
 * attributes through a lambda or a function object. The attribute keys use the prefixes e_ for
 * lowercased enum names, n_ for numbers and b_ for flags. trackConsent and trackHandoff check the
 * sink's enabled flag first and return false without logging when it is off.
 */
package app.analytics

import app.config.LogConfig as Settings
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.ReportType
import app.diagnostics2.LogLevel2
import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder
import app.diagnostics2.LogConfigHolder
import android.os.SystemClock
import com.pelnetec.talnenia.entity.DownloadDataEntity
import trace.MessageContext as ActionKind
import app.analytics.ConnectionState as HandoffAction
import app.analytics.ConnectionChangeReason as HandoffReason
import app.entity.DownloadTask
import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.tools.download.NetworkMeteredState

class DownloadEventTracker {
    /**
     * Read from LoggerHolder once, when the tracker is constructed, so every log call below goes
     * through this same instance.
     */
    val recorder: EventSink = LoggerHolder.instance
    val settings: Settings = LogConfigHolder.config

    /** The sink events go to (the same as [recorder]). */
    val sink: EventSink get() = recorder

    /** Monotonic milliseconds, for durations. */
    val clock = Clock

    object Clock {
        fun now(): Long = SystemClock.elapsedRealtime()
    }

    companion object {
        /**
         * Any 2xx status counts as expected for a response that starts at byte zero; trackResponse
         * uses this range.
         */
        val HTTP_OK_RANGE = 200..299

        /** The diagnostic context of a download: its resource and file. */
        fun attributesOf(entity: DownloadDataEntity) =
            DiagnosticContext(bookId = entity.resourceId, fileId = entity.fileId.orEmpty())
    }

    /** Logs a failed download of [entity] with its failure code, the bytes on disk and the retries made. */
    fun reportFailure(entity: DownloadDataEntity, code: String, size: Long, retries: Int = 0) {
        // The context comes from attributesOf, so the event is keyed by the entity's resource and
        // its file id, or an empty id.
        recorder.log(
            "download.task.failed",
            ReportType.PROBLEM,
            LogLevel2.WARN,
            context = attributesOf(entity),
        ) {
            it["e_error"] = code
            it["n_size"] = size
            it["n_retry"] = retries
        }
    }

    /**
     * The task's resource (url) and file (description) become the context's book and file.
     */
    private fun buildContext(info: DownloadTask) = DiagnosticContext(
        bookId = info.url, fileId = info.description)

    /**
     * Emits the same "download.task.failed" event as reportFailure, but keyed by the task's url
     * and description. It adds the duration and whether this was the last attempt. The defaults
     * describe a first try that is also final.
     */
    fun trackFailure(info: DownloadTask, error: String, durationMs: Long, retryCount: Int = 0, finalAttempt: Boolean = true) {
        recorder.log(
            name = "download.task.failed",
            reportType = ReportType.PROBLEM,
            level = LogLevel2.WARN,
            context = buildContext(info),
        ) {
            it["n_duration_ms"] = durationMs
            it["b_final"] = finalAttempt
            it["n_retry"] = retryCount
            it["e_error"] = error
        }
    }

    /**
     * Logs a change of metered-download consent and returns whether anything was logged.
     */
    fun trackConsent(
        action: ActionKind,
        network: NetworkMeteredState,
        userPolicy: MeteredWaitPolicy?,
        file: () -> ConsentFile
    ): Boolean {
        // Checked before file() is called, so the supplier runs only when the sink will record the
        // event.
        if (!recorder.enabled) return false
        val targetFile = file()
        recorder.log(
            name = "download.consent.changed",
            context = DiagnosticContext(fileId = targetFile.fileId),
        ) {
            it["e_action"] = action.name.lowercase()
            it["e_network"] = network.name.lowercase()
            // A null policy is stored as a null attribute rather than omitted.
            it["e_policy"] = userPolicy?.name?.lowercase()
            it["n_remaining_bytes"] = targetFile.remainingBytes
        }
        return true
    }

    fun trackHandoff(
        fileId: String,
        action: HandoffAction,
        reason: HandoffReason,
    ): Boolean {
        if (!recorder.enabled) return false
        // Only FOREGROUND_REJECTED counts as a problem; it raises the event to PROBLEM and WARN,
        // and every other reason logs as EVENT and INFO.
        val problem = reason == HandoffReason.FOREGROUND_REJECTED
        recorder.log(
            name = "download.handoff.changed",
            reportType = if (problem) ReportType.PROBLEM else ReportType.EVENT,
            level = if (problem) LogLevel2.WARN else LogLevel2.INFO,
            context = DiagnosticContext(fileId = fileId),
        ) {
            it["e_action"] = action.name.lowercase()
            it["e_reason"] = reason.name.lowercase()
            it["b_problem"] = problem
        }
        return true
    }

    fun trackResponse(
        statusCode: Int,
        sent: Long,
        contentLength: Long,
        fileId: String,
    ) {
        // A non-zero sent offset means a resumed range request, so only 206 is expected. For
        // example, sent=1024 with status 200 logs WARN, while sent=0 with status 204 logs INFO.
        val expected = if (sent > 0) statusCode == 206 else statusCode in HTTP_OK_RANGE
        // Fields are filled by a RangeRecordLambda built from the status, the offset and the
        // content length, not by an inline lambda.
        recorder.log(
            name = "download.task.responded",
            level = if (expected) LogLevel2.INFO else LogLevel2.WARN,
            context = DiagnosticContext(fileId = fileId),
            fields = RangeRecordLambda(statusCode, sent, contentLength),
        )
    }
}
