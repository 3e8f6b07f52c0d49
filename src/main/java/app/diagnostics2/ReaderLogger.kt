/*
 * Builds and enqueues reader diagnostic records while keeping a per-thread diagnostic scope.
 * takeSnapshot installs a new scope on the current thread and returns a token describing the old
 * one. write consumes that token to restore the old scope, so every takeSnapshot must be followed
 * by write on the same thread. Each record merges the current scope's non-empty fields with the
 * caller's fields. Events with a positive minimum interval are checked against a shared rate
 * limiter, whose coalesced count is carried on the record.
 */
package app.diagnostics2

import app.analytics.AppServiceHolder
import app.reader.text.DiagContext
import app.reader.text.DiagRecord
import app.reader.text.EventBatch
import app.reader.text.FieldKeys
import app.reader.text.LogChannel
import app.reader.text.LogLevel2
import app.reader.text.ReportType
import app.reader.text.TextRewriter
import app.reader.text.ThrottleDecision
import kotlin.concurrent.getOrSet

class ReaderLogger(
    private val sink: AppServiceHolder,
) : EventLogger {
    /**
     * Holds the thread-local EventBatch; its state field is the scope that scopedFields reads.
     */
    private val tagStore = TextRewriter(ThreadLocal<EventBatch>())
    private val sampler = TextRewriter(512)

    override fun write(snapshot: Any?) {
        runCatching {
            // A token that is not an ExportState, such as null from a failed takeSnapshot, leaves
            // the scope unchanged.
            val exportState = snapshot as? ExportState ?: return@runCatching
            tagStore.truncateScopes(exportState.index)
            val batch = tagStore.event.getOrSet { EventBatch() }
            batch.state = exportState.previous
            // When the thread has no pending events and no scope, the thread-local is cleared so
            // an idle thread keeps no batch.
            if ((tagStore.event.get()?.events?.size ?: 0) == 0 && tagStore.currentScope() == DiagContext.EMPTY) {
                tagStore.event.remove()
            }
        }
    }

    /**
     * Records a captured log line. The message and stack are cut to 512 characters, while their
     * original lengths and truncation flags are also recorded. For example, a 600-character
     * message stores 512 characters, n_message_chars 600 and b_message_truncated true.
     */
    fun dispatcher(
        source: LogChannel,
        level: LogLevel2,
        message: String,
        stack: String?,
    ) {
        runCatching {
            val fields = linkedMapOf<String, Any?>(
                "msg" to message.take(512),
                "n_message_chars" to message.length,
                "b_message_truncated" to (message.length > 512)
            )
            if (stack != null) {
                fields["stack"] = stack.take(512)
                fields["n_stack_chars"] = stack.length
                fields["b_stack_truncated"] = stack.length > 512
            }
            // The record is built with LogChannel.DIRECT and then copied with the caller's
            // channel.
            sink.enqueueEvent(
                this.dispatcher(
                    "log.capture.recorded", ReportType.EVENT, level, fields, 0
                ).copy(source = source)
            )
        }
    }

    /**
     * Stamps a record with wall-clock time, elapsed realtime, the next value of the sink's shared
     * counter, and the calling thread's id and name. Call this on the thread whose scope should be
     * attached.
     */
    fun dispatcher(
        recordId: String,
        reportKind: ReportType,
        logLevel: LogLevel2,
        properties: java.util.LinkedHashMap<String, Any?>,
        throttleCount: Int,
    ): DiagRecord {
        return DiagRecord(
            recordId,
            reportKind,
            logLevel,
            LogChannel.DIRECT,
            CurrentTimeMillisSource.instance.invoke() as Long,
            ElapsedRealtimeSource.instance.invoke() as Long,
            sink.holder.incrementAndGet(),
            Thread.currentThread().getId(),
            Thread.currentThread().getName(),
            scopedFields(properties),
            throttleCount
        )
    }

    // Fields of the current scope first, then the caller's fields except reserved keys.
    private fun scopedFields(properties: java.util.LinkedHashMap<String, Any?>): Map<String, Any?> {
        val scope: DiagContext = tagStore.currentScope()
        val map = java.util.LinkedHashMap<String, Any?>(11)
        // Empty strings and zero numbers are omitted, so an unset scope contributes no keys.
        if (scope.bootSessionId.length > 0) {
            map["boot"] = scope.bootSessionId
        }
        if (scope.readSessionId.length > 0) {
            map["rsess"] = scope.readSessionId
        }
        if (scope.opId.length > 0) {
            map["op_id"] = scope.opId
        }
        if (scope.opPath.length > 0) {
            map["op_path"] = scope.opPath
        }
        if (scope.bookIdHash.length > 0) {
            map["book_id"] = scope.bookIdHash
        }
        if (scope.fileIdHash.length > 0) {
            map["file_id"] = scope.fileIdHash
        }
        if (scope.webViewId.length > 0) {
            map["wv_id"] = scope.webViewId
        }
        if (scope.locator.length > 0) {
            map["loc"] = scope.locator
        }
        val generation: Long = scope.generation
        if (generation != 0L) {
            map["gen"] = generation
        }
        val accountEpoch: Long = scope.accountEpoch
        if (accountEpoch != 0L) {
            map["acct_epoch"] = accountEpoch
        }
        if (scope.voiceIdHash.length > 0) {
            map["voice_id"] = scope.voiceIdHash
        }
        // With no caller fields, the scope map is returned as is, which avoids a second copy.
        if (properties.isEmpty()) {
            return map
        }
        val merged = java.util.LinkedHashMap<String, Any?>(map.size + properties.size)
        merged.putAll(map)
        for ((key, value) in properties.entries) {
            // Caller keys listed in FieldKeys.allowedKeys are skipped, so those names can come
            // only from the scope. Any other caller key, including one equal to a scope key,
            // overwrites the scope's value.
            if (!FieldKeys.allowedKeys.contains(key)) {
                merged[key] = value
            }
        }
        return merged
    }

    fun recordPattern(
        recordId: String,
        reportKind: ReportType,
        logLevel: LogLevel2,
        properties: java.util.LinkedHashMap<String, Any?>,
        throttleCount: Int,
    ) {
        // Enqueue failures are swallowed, so callers never see an exception from logging.
        runCatching {
            sink.enqueueEvent(this.dispatcher(recordId, reportKind, logLevel, properties, throttleCount))
        }
    }

    override fun logEvent(
        recordId: String,
        minIntervalMs: Long,
        properties: java.util.LinkedHashMap<String, Any?>,
    ) {
        runCatching {
            // A non-positive interval bypasses the limiter. A positive one asks it under a lock,
            // because one sampler is shared by every thread.
            val decision: ThrottleDecision = if (minIntervalMs <= 0) {
                TextRewriter.ALLOWED
            } else {
                val sampler1: TextRewriter = this.sampler
                synchronized(sampler1) {
                    sampler1.checkRateLimit(
                        minIntervalMs,
                        recordId
                    )
                }
            }
            if (decision.allowed) {
                // This path always records an EVENT at DEBUG level. The limiter's coalesced count
                // becomes the record's throttle count.
                this.recordPattern(
                    recordId,
                    ReportType.EVENT,
                    debugLevel,
                    properties,
                    decision.coalescedCount
                )
            }
        }
    }

    override fun logWithContext(
        recordId: String,
        kind: ReportType,
        level: LogLevel2,
        minIntervalMs: Long,
        properties: java.util.LinkedHashMap<String, Any?>,
    ) {
        runCatching {
            // Problems are never throttled.
            if (kind === ReportType.PROBLEM) {
                recordPattern(
                    recordId,
                    kind,
                    level,
                    properties,
                    0
                )
                return@runCatching
            }
            val decision: ThrottleDecision =
                if (minIntervalMs <= 0) {
                    TextRewriter.ALLOWED
                } else {
                    val sampler1: TextRewriter = this.sampler
                    synchronized(sampler1) {
                        sampler1.checkRateLimit(
                            minIntervalMs,
                            recordId
                        )
                    }
                }
            if (decision.allowed) {
                recordPattern(
                    recordId,
                    kind,
                    level,
                    properties,
                    decision.coalescedCount
                )
            }
        }
    }

    /**
     * Snapshots are recorded at INFO with no throttling. recordPattern catches any failure.
     */
    override fun logSnapshot(recordId: String, properties: java.util.LinkedHashMap<String, Any?>) {
        recordPattern(
            recordId,
            ReportType.SNAPSHOT,
            infoLevel,
            properties,
            0
        )
    }

    /**
     * Captures the current scope and the batch's pending event count as the token for write. It
     * then sets the given context as this thread's scope. On failure it returns null, which write
     * ignores.
     */
    override fun takeSnapshot(diagContext: DiagContext): Any? {
        return runCatching {
            val current: DiagContext = this.tagStore.currentScope()
            val old = this.tagStore.event.get()
            val state = ExportState(
                current,
                old?.events?.size ?: 0
            )
            this.tagStore.event.getOrSet {
                EventBatch()
            }.state = diagContext
            state
        }.getOrNull()
    }

    companion object {
        val infoLevel = LogLevel2.INFO
        val debugLevel = LogLevel2.DEBUG
    }
}
