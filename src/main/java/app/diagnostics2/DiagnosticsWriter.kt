package app.diagnostics2

import com.google.android.gms.internal.measurement.g5_2
import hooks.LogHooks
import app.cysatia.Callbacks
import app.reader.text.DiagContext
import app.reader.text.LogChannel
import app.reader.text.LogLevel2
import app.reader.text.ReportType
import app.network2.NetworkRequestDiagnostic
import routing.LogRouting
import app.util7.CharUtils
import app.util7.ReaderUtils
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 诊断写入器：把日志器、分片 writer、上下文、哈希与全局接管聚合到一个生命周期对象之中。
 * 也是动态日志（来自 `LogHooks`）、SSO 信道（来自 `Callbacks`）与网络请求进入诊断的接管点。
 */
class DiagnosticsWriter(
    val logger: ReaderLogger,
    val writer: ShardedLogWriter,
    val config: SaltedHasher
) : EventLogger, AutoCloseable {

    val context = ReaderEventReporter().also { it.logger = logger }
    private val started = AtomicBoolean(false)

    /** 动态日志接管：以 channel 区分 KLog 与 WLog 来源。 */
    private val logHandler: (channel: String, level: String, tag: String, message: String) -> Unit = { ch, level, tag, message ->
        logger.captureLog(
            channel = if (ch == LogChannel.WLOG.id) LogChannel.WLOG else LogChannel.KLOG,
            level = parseLevel(level),
            message = "$tag $message",
            stackTrace = null
        )
    }

    /**
     * SSO 信道：解析并校验 SessionAuthHost 的 WDSSO 消息后上报事件；
     * 只要本实例仍是当前接管者，每条消息都同时写入 KMM 日志。
     */
    private val ssoHandler: (level: String, tag: String?, throwable: Throwable?, message: String?) -> Unit =
        handler@{ level, tag, throwable, message ->
            if (Callbacks.interceptor != ssoHandler) return@handler
            // A message that fails parsing or validation is not reported as an event, but it still
            // reaches the KMM log below.
            parseSsoEvent(tag, message)?.let { event ->
                if (context.enabled) {
                    // FAILED and REJECTED results are reported as PROBLEM at WARN. Every other
                    // result is reported as EVENT at INFO.
                    val failed = event.result == StepStatus.FAILED || event.result == StepStatus.REJECTED
                    context.logWithDefaults(
                        "app.auth.sso_channel",
                        if (failed) EventCategory.PROBLEM else EventCategory.EVENT,
                        if (failed) Severity.WARN else Severity.INFO
                    ) {
                        field("e_stage", event.stage.id)
                        field("e_dir", event.direction.id)
                        field("e_peer", event.peer.id)
                        field("e_action", event.action.id)
                        field("e_result", event.result.id)
                        field("e_reason", event.reason.id)
                    }
                }
            }
            // This runs whether or not the message parsed or reporting is enabled. The stack trace
            // is capped at the first 32 frames.
            logger.captureLog(
                channel = LogChannel.KMM,
                level = parseLevel(level),
                message = "${tag.orEmpty()} ${message.orEmpty()}",
                stackTrace = throwable?.stackTrace?.take(32)?.joinToString("\n")
            )
        }

    /** HTTP 请求面：只采集结构化终态，不读取请求或响应正文。 */
    private val requestHandler: (NetworkRequestDiagnostic) -> Unit = { request ->
        val error = request.error
        try {
            val fields = LinkedHashMap<String, Any?>(10)
            fields["e_method"] = request.method
            fields["url"] = request.path
            fields["n_status"] = request.status
            fields["n_latency_ms"] = request.latencyMs
            request.traceId?.let { fields["trace_id"] = it }
            fields["e_error"] = error
            fields["b_proxy"] = request.proxied
            // Any error value other than "none" raises the level to WARN.
            val level = if (error != "none") LogLevel2.WARN else LogLevel2.DEBUG
            logger.sink.enqueue(logger.buildEvent("net.request.finished", ReportType.EVENT, level, fields, 0))
        } catch (t: Throwable) {
            // Errors are reported and not rethrown, so this handler never throws into the caller.
            ReaderUtils.reportError(t)
        }
    }

    /**
     * 接管动态日志、SSO 信道与网络请求，并启动 writer 线程；同一实例只生效一次。
     * writer 已停止或线程槽位已被占用时抛出异常，此前安装的接管会被撤销。
     */
    fun start() {
        // Only the first call does anything. The flag is never reset, so retrying after a failed
        // start is also a no-op.
        if (!started.compareAndSet(false, true)) return
        LogHooks.logHandler = logHandler
        // The interceptor is swapped and routing refreshed under the Callbacks lock, so the
        // refresh sees the new interceptor.
        synchronized(Callbacks) {
            Callbacks.interceptor = ssoHandler
            LogRouting.refresh()
        }
        g5_2.c = requestHandler
        try {
            if (!writer.stopped) {
                val worker = Thread(writer, "wd-diag-writer")
                // pendingRef is the single thread slot. If it is already set, this thread is never
                // started and the error below is raised.
                if (writer.pendingRef.compareAndSet(null, worker)) {
                    worker.isDaemon = true
                    worker.start()
                    return
                }
            }
            error("诊断 writer 启动失败")
        } catch (t: Throwable) {
            // Hooks are removed before rethrowing, so no global keeps pointing at a handler whose
            // writer never ran.
            unhookGlobals()
            throw t
        }
    }

    /**
     * Matching is exact and case-sensitive. Unknown strings fall back to DEBUG, and WTF/ASSERT
     * collapse into ERROR.
     */
    private fun parseLevel(level: String): LogLevel2 = when (level) {
        "V", "VERBOSE" -> LogLevel2.VERBOSE
        "I", "INFO" -> LogLevel2.INFO
        "W", "WARNING" -> LogLevel2.WARN
        "E", "ERROR" -> LogLevel2.ERROR
        "WTF", "ASSERT" -> LogLevel2.ERROR
        else -> LogLevel2.DEBUG
    }

    /** 解析 `WDSSO key=value ...` 消息；任一字段缺失、非法、越界或重复都返回 null。 */
    private fun parseSsoEvent(tag: String?, message: String?): SsoChannelEvent? {
        if (tag != "SessionAuthHost" || message == null || message.length > 1024 || !message.startsWith("WDSSO ")) {
            return null
        }
        val body = message.substringAfter("WDSSO ")
        // 只允许普通空格作为分隔，其他空白字符一律拒绝
        if (body.any { CharUtils.isWhitespace(it) && it != ' ' }) return null
        val fields = LinkedHashMap<String, String>()
        // Splitting on single spaces means doubled, leading or trailing spaces yield an empty
        // token, which the check below rejects. For example, "a=1  b=2" returns null, and so does
        // a bare "WDSSO ".
        for (token in body.split(' ')) {
            val eq = token.indexOf('=')
            // This rejects a missing '=' (-1), an empty key (0) and an empty value ("k="). Only
            // the first '=' splits, so "op=a=b" gives the value "a=b".
            if (eq <= 0 || eq == token.lastIndex) return null
            val key = token.substring(0, eq)
            if (key !in SsoChannelSchema.allowedKeys) return null
            // A non-null previous value means the key is a duplicate.
            if (fields.put(key, token.substring(eq + 1)) != null) return null
        }
        if (!fields.keys.containsAll(SsoChannelSchema.requiredKeys)) return null

        val stage = SsoChannelSchema.stagesById[fields["stage"]] ?: return null
        val direction = SsoChannelSchema.directionsById[fields["dir"]] ?: return null
        val peer = SsoChannelSchema.peersById[fields["peer"]] ?: return null
        val action = SsoChannelSchema.actionsById[fields["action"]] ?: return null
        val result = SsoChannelSchema.resultsById[fields["result"]] ?: return null
        val reason = SsoChannelSchema.reasonsById[fields["reason"]] ?: return null
        // errno may be negative. elapsedMs may not.
        val errno = fields["errno"]?.toIntOrNull() ?: return null
        val elapsedMillis = fields["elapsedMs"]?.toLongOrNull()?.takeIf { it >= 0L } ?: return null
        if (!SsoChannelSchema.opPattern.matches(fields.getValue("op"))) return null

        // 计数字段出现任意一个时，全部必须存在且为非负整数
        val counterKeys = SsoChannelSchema.counterKeys
        // Counters are all-or-nothing. For example, one counter present with another missing, or
        // one equal to "-1", rejects the message.
        if (counterKeys.any { fields.containsKey(it) } &&
            !counterKeys.all { key -> fields[key]?.toIntOrNull()?.let { it >= 0 } == true }
        ) {
            return null
        }
        // 窗口字段出现任意一个时，windowMs 与 freshToken 必须合法
        if (SsoChannelSchema.windowKeys.any { fields.containsKey(it) }) {
            val windowMs = fields["windowMs"]?.toLongOrNull()
            // freshToken must be exactly lowercase "true" or "false".
            if (windowMs == null || windowMs < 0L || fields["freshToken"] !in setOf("true", "false")) return null
        }
        return SsoChannelEvent(stage, direction, peer, action, result, reason, errno, elapsedMillis)
    }

    override fun logEvent(event: String?, kind: ReportType, level: LogLevel2, timestamp: Long, fields: LinkedHashMap<String, Any?>?) = logger.logEvent(event, kind, level, timestamp, fields)
    override fun write(value: Any?) = logger.write(value)
    override fun logWithContext(event: String?, timestamp: Long, fields: LinkedHashMap<String, Any?>?) = logger.logWithContext(event, timestamp, fields)
    /**
     * The snapshot kind and level are fixed here, not taken from the caller.
     */
    override fun logSnapshot(event: String?, fields: LinkedHashMap<String, Any?>?) = logger.logSnapshot(event, ReportType.SNAPSHOT, ReaderLogger.SNAPSHOT_LEVEL, fields, 0)
    override fun takeSnapshot(b: DiagContext?): Any? = logger.takeSnapshot(b)

    private fun unhookGlobals() {
        // Each global is cleared only if it still holds this instance's handler, so a later
        // owner's hook stays installed.
        if (LogHooks.logHandler == this.logHandler) LogHooks.logHandler = null
        if (Callbacks.interceptor == this.ssoHandler) {
            synchronized(Callbacks) {
                Callbacks.interceptor = null
                LogRouting.refresh()
            }
        }
        if (g5_2.c == requestHandler) g5_2.c = null
    }

    override fun close() {
        unhookGlobals()
        val w = writer
        // stopped is set before the wakeups below, so the woken thread observes it.
        w.stopped = true
        // 投放哨兵 null，唤醒等待中的收集方
        w.pendingCollect.getAndSet(null)?.offer(null)
        // 释放信号量，令 writer 线程醒来检查 stopped 并退出
        w.queues.writerState.release()
        val thread = w.pendingRef.get()
        var finished = true
        // On the writer thread itself, a join would just wait out the timeout and report failure.
        if (thread != null && thread.isAlive && thread !== Thread.currentThread()) {
            val stopped = try {
                thread.join(3000L)
                !thread.isAlive
            } catch (e: InterruptedException) {
                // The interrupt flag is restored, and the thread counts as not stopped.
                Thread.currentThread().interrupt()
                false
            }
            if (!stopped) finished = false
        }
        // Draining happens only when no writer thread can still touch the queues.
        if (finished) {
            // 线程已停止或从未运行：由当前线程有界地排空残余队列并落盘
            try {
                var rounds = 0
                // This is bounded to 16 rounds of 256, at most 4096 entries. It ends early once a
                // round drains nothing.
                while (rounds < 16 && w.drainQueues(256) > 0) rounds++
                w.drainPending()
                w.flushFile(w.clock.now())
            } catch (t: Throwable) {
                ReaderUtils.reportError(t)
            }
            // 关闭当前分片文件句柄
            w.closeCurrentShard()
        }
        // This is thrown after unhooking. The shard is left open because the thread may still be
        // writing.
        if (!finished) throw IllegalStateException("诊断 writer 未在期限内停止")
    }

    companion object {
        /** SSO 信道事件名 → 各枚举字段允许取值的 id 集合。 */
        val SSO_EVENT_FIELDS: Map<String, Map<String, Set<String>>> = mapOf(
            "app.auth.sso_channel" to mapOf(
                "e_stage" to AccountOperation.entries.map { it.id }.toSet(),
                "e_dir" to LinkDirection.entries.map { it.id }.toSet(),
                "e_peer" to BibleType.entries.map { it.id }.toSet(),
                "e_action" to ResolveMode.entries.map { it.id }.toSet(),
                "e_result" to StepStatus.entries.map { it.id }.toSet(),
                "e_reason" to AuthErrorCode.entries.map { it.id }.toSet()
            )
        )
    }
}
