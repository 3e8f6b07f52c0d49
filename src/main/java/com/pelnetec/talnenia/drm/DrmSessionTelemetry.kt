/*
 * Sends at most one open event and one close event per DRM reading session to both DrmTelemetry
 * and a ReaderEventSink. reportOpen fills two parallel maps: plain field names for telemetry and
 * prefixed names for the sink. reportClosed sends only to the sink and adds optional check and
 * preparation counters. Both methods share one monitor, and once the session is closed, open
 * reports are ignored.
 */
package com.pelnetec.talnenia.drm

import drm.DrmTelemetry
import v9.Logger2

internal class DrmSessionTelemetry(
    private val resourceId: String,
    private val artifactKind: String,
    private val telemetry: DrmTelemetry,
    private val sink: ReaderEventSink,
) : AutoCloseable {
    private var opened = false
    private var succeeded = false
    private var reserved = false
    private var pending = false
    private var closed = false

    @Synchronized
    fun reportOpen(
        succeeded: Boolean,
        online: Boolean,
        fromCache: Boolean,
        failStage: String?,
        errno: Int,
    ) {
        // Only the first open report counts, and none is sent after the session is closed.
        if (closed || opened) return
        opened = true
        this.succeeded = succeeded

        val result = if (succeeded) "ok" else "failed"
        val fields = linkedMapOf<String, Any>(
            "resourceId" to resourceId,
            "artifactKind" to artifactKind,
            "result" to result,
            "online" to online,
            "fromCache" to fromCache,
        )
        val sinkEvent = linkedMapOf<String, Any>(
            "e_event" to "book_open",
            "e_result" to result,
            "b_online" to online,
            "b_from_cache" to fromCache,
        )
        // Any other artifact kind is left out of the sink event but still goes to telemetry.
        if (artifactKind == "full" || artifactKind == "trial") {
            sinkEvent["e_kind"] = artifactKind
        }

        if (!succeeded) {
            // Unknown stages are reported as "parse", errno values below -2 as -1.
            val validatedFailStage = failStage?.takeIf { it in validStages } ?: "parse"
            // For example, -2 and 0 pass unchanged, while -7 becomes -1.
            val validatedErrno = if (errno >= -2) errno else -1
            fields["failStage"] = validatedFailStage
            fields["errno"] = validatedErrno
            sinkEvent["e_fail_stage"] = validatedFailStage
            sinkEvent["n_errno"] = validatedErrno
        }

        Logger2.log(
            "ReaderDrmOpenTelemetry",
            "[ReadiumPerf] event=drm_book_open fromCache=$fromCache online=$online result=$result",
        )
        telemetry.report("drm_book_open", fields)
        // Errors from the sink are swallowed, so reporting cannot break the caller.
        runCatching { sink(sinkEvent) }
    }

    @Synchronized
    fun reportClosed(
        currentChecks: CurrentChecks?,
        closeReason: DiagnosticReason?,
        preparationStats: PreparationStats?,
    ) {
        // Repeated closes, including close() after an explicit report, send nothing more.
        if (closed) return
        closed = true

        val fields = linkedMapOf<String, Any>(
            "e_event" to "session_closed",
            "e_close_reason" to (closeReason?.diagnosticValue ?: "closed"),
        )
        currentChecks?.let {
            fields["n_current_checks"] = it.count
            fields["n_current_check_ms"] = it.totalMs
            fields["n_current_check_max_ms"] = it.maxMs
        }
        preparationStats?.let {
            fields["n_protected_entries"] = it.protectedEntries
            fields["n_initialized_entries"] = it.initializedEntries
            fields["n_session_prepare_ms"] = it.elapsedMs
            // Zip validation time is sent only when preparation stats exist.
            fields["n_zip_validate_ms"] = it.zipValidationMs
            Logger2.log(
                "ReaderDrmOpenTelemetry",
                "[ReadiumPerf] event=drm_session_closed " +
                    "protectedEntries=${it.protectedEntries} initializedEntries=${it.initializedEntries} " +
                    "prepareMs=${it.elapsedMs} zipValidateMs=${it.zipValidationMs} " +
                    "currentChecks=${currentChecks?.count ?: 0L} " +
                    "currentCheckMs=${currentChecks?.totalMs ?: 0L} " +
                    "currentCheckMaxMs=${currentChecks?.maxMs ?: 0L}",
            )
        }
        runCatching { sink(fields) }
    }

    @Synchronized
    override fun close() {
        // Closing without a report sends only the event and the default "closed" reason.
        reportClosed(null, null, null)
    }

    internal companion object {
        private val validStages = setOf(
            "resolve",
            "download",
            "license",
            "unwrap",
            "decrypt",
            "parse",
        )
    }
}
