package app.analytics

import app.config.Settings
import app.diagnostics2.DiagnosticContext
import app.diagnostics2.ReportType
import app.diagnostics2.LogLevel2
import app.diagnostics2.EventSink
import app.diagnostics2.defaultEventSink
import app.diagnostics2.diagnosticSettings
import app.entity.DownloadTask
import com.pelnetec.talnenia.tools.download.MeteredWaitPolicy
import com.pelnetec.talnenia.tools.download.NetworkMeteredState

class DownloadEventTracker {
    val recorder: EventSink = defaultEventSink
    val settings: Settings = diagnosticSettings

    companion object { val HTTP_OK_RANGE = 200..299 }

    /**
     * A null fileId becomes an empty label, so the label is never null.
     */
    private fun buildContext(info: DownloadTask) = DiagnosticContext(
        resourceId = info.resourceId, resourceLabel = info.fileId ?: "")

    /**
     * Logs even when the recorder is disabled, unlike trackConsent and trackHandoff.
     */
    fun trackFailure(info: DownloadTask, error: String, durationMs: Long, retryCount: Int = 0, finalAttempt: Boolean = true) {
        recorder.log(
            action = "download.task.failed",
            reportType = ReportType.PROBLEM,
            level = LogLevel2.WARN,
            context = buildContext(info),
            data = ResumeState(durationMs, finalAttempt, retryCount, error))
    }

    fun trackConsent(
        action: ActionKind,
        network: NetworkMeteredState,
        userPolicy: MeteredWaitPolicy?,
        file: () -> ConsentFile
    ): Boolean {
        // When disabled, `file` is never called and false is returned, so building the file costs
        // nothing.
        if (!recorder.enabled) return false
        val targetFile = file()
        recorder.log(
            action = "download.consent.changed",
            context = DiagnosticContext(resourceLabel = targetFile.fileId),
            data = StringActionLambda(action, network, userPolicy, targetFile, 2)
        )
        return true
    }

    fun trackHandoff(
        fileId: String,
        action: HandoffAction,
        reason: HandoffReason,
    ): Boolean {
        if (!recorder.enabled) return false
        // Only a rejected foreground handoff counts as a problem, logged at WARN. All other
        // reasons log as INFO events.
        val problem = reason == HandoffReason.FOREGROUND_REJECTED
        recorder.log(
            action = "download.handoff.changed",
            reportType = if (problem) ReportType.PROBLEM else ReportType.EVENT,
            level = if (problem) LogLevel2.WARN else LogLevel2.INFO,
            context = DiagnosticContext(resourceLabel = fileId),
            data = EventRecorder2(action, reason, problem),
        )
        return true
    }

    fun trackResponse(
        statusCode: Int,
        sent: Long,
        contentLength: Long,
        fileId: String,
    ) {
        // When bytes were already sent, the request was a resume, so only 206 Partial Content is
        // expected. A 200 would mean the range was ignored. Fresh requests accept any 2xx.
        // Anything unexpected logs at WARN.
        val expected = if (sent > 0) statusCode == 206 else statusCode in HTTP_OK_RANGE
        recorder.log(
            action = "download.task.responded",
            level = if (expected) LogLevel2.INFO else LogLevel2.WARN,
            context = DiagnosticContext(resourceLabel = fileId),
            data = RangeRecordLambda(statusCode, sent, contentLength),
        )
    }
}
