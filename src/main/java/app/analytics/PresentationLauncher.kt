/*
 * Starts reader activities while tracking each open as a diagnostic session. createSession builds
 * a ReaderOpenTracker only when the event sink is enabled, and records a start event.
 * startPresentation tags the intent with the tracker's operation id and registers the tracker in
 * the shared DownloadState map under its lock. It then records stages around startActivity and
 * records a success event once. endSession handles opens that fail before presentation by creating
 * a session and reporting the failure at once.
 */
package app.analytics

import android.content.Context
import android.content.Intent
import app.config.LogConfig
import app.diagnostics2.DelegatingEventLogger
import app.diagnostics2.EventSink
import app.diagnostics2.LogConfigHolder
import app.diagnostics2.LogLevel2
import app.diagnostics2.LoggerHolder
import app.diagnostics2.ReportType
import app.dialog.DialogResultCallback
import kotlin.random.Random

/** Diagnostics-owned start helper used in place of a plain startActivity. */
object PresentationLauncher {
    /** Starts a presentation after recording the synchronous start stage. */
    fun startPresentation(
        context: Context,
        intent: Intent,
        tracker: ReaderOpenTracker?
    ) {
        // Without a tracker the activity starts with no diagnostics at all.
        if (tracker == null) {
            context.startActivity(intent)
            return
        }
        // The same id keys the tracker in DownloadState.openTrackers below; the cast throws if
        // operationId is not a String.
        intent.putExtra("DiagnosticOpenOperationId", tracker.logger.operationId as String)
        synchronized(DownloadState.lock) {
            DownloadState.openTrackers[tracker.logger.operationId as String] = tracker
            // Keep at most four trackers, dropping the oldest first.
            while (DownloadState.openTrackers.size > 4) DownloadState.openTrackers.remove(
                DownloadState.openTrackers.keys.first()
            )
        }
        tracker.recordStage(OverlayReason.PRESENTATION_STARTED, null)
        context.startActivity(intent)
        tracker.recordStage(OverlayReason.PRESENTATION_RETURNED, null)
        // The flag is checked and set under the tracker's lock, so this path records the success
        // event at most once per tracker.
        synchronized(tracker) {
            if (!tracker.failed) {
                tracker.failed = true
                tracker.logger.record(
                    "reader.open.succeeded",
                    ReportType.EVENT,
                    LogLevel2.INFO,
                    tracker.createEvent()
                ) { LauncherRecorder(tracker, 0).invoke(this) }
            }
        }
    }

    /** Creates and immediately ends a diagnostic session after an upstream stage fails. */
    fun endSession(
        href: String?,
        hasTrial: Boolean,
        source: ProductPageSource,
        reason: OpenFailureReason
    ) {
        // When diagnostics are disabled no tracker is created, so no failure is reported.
        val tracker = createSession(href, null, hasTrial, source, LoggerHolder.instance, LogConfigHolder.config)
        tracker?.reportOpenFailure(reason)
    }

    /** Creates a tracker for a reader open, or null while diagnostics are disabled. */
    fun createSession(
        itemId: String?,
        filePath: String?,
        hasTrial: Boolean,
        source: ProductPageSource,
        sink: EventSink,
        config: LogConfig
    ): ReaderOpenTracker? {
        // enabled is read from the wrapped sink when the sink is a DelegatingEventLogger, and that
        // inner sink is handed to the logger.
        val operation = if (sink is DelegatingEventLogger) sink.delegate else sink
        // The operation id is a random Int written as eight hex digits, e.g. 255 gives "000000ff"
        // and -1 gives "ffffffff".
        val rd = if (!operation.enabled) null else DialogResultCallback(
            String.format(
                "%08x",
                Random.nextInt()
            ),
            config.sessionId(),
            config,
            operation
        )
        if (rd == null) return null
        // Null ids and paths become empty strings, and hasTrial picks kind "trial" or "full".
        val t = ReaderOpenTracker(
            logger = rd,
            bookId = itemId.orEmpty(),
            initialLocation = filePath.orEmpty(),
            kind = if (hasTrial) {
                "trial"
            } else {
                "full"
            },
            source = source
        )
        // Every returned tracker has already recorded its start event.
        rd.record(
            "reader.open.started",
            ReportType.EVENT,
            LogLevel2.INFO,
            t.createEvent()
        ) { LauncherRecorder(t, 1).invoke(this) }
        return t
    }

    /** Creates a session with the default logger and log configuration. */
    fun createSessionWithDefaults(
        itemId: String?,
        filePath: String?,
        hasTrial: Boolean,
        source: ProductPageSource
    ): ReaderOpenTracker? = createSession(itemId, filePath, hasTrial, source, LoggerHolder.instance, LogConfigHolder.config)
}
