/*
 * Wraps a ReaderLogger, a ShardedLogWriter and a SaltedHasher in one object with a start/close
 * lifecycle, and forwards every EventLogger call straight to the logger. start runs once per
 * instance: it creates a daemon thread around BackgroundTask(0, writer) and claims
 * writer.pendingRef for it before starting it. close sets writer.stopped, then wakes any waiting
 * collector and the writer thread, and joins that thread for up to three seconds. Only when the
 * thread has ended, never ran, or is the caller does the calling thread drain the leftover queues,
 * flush, and close the shard. The companion map lists the allowed enum ids for each field of the
 * SSO channel event.
 */
package app.diagnostics2

import app.reader.text.DiagContext
import app.reader.text.LogChannel
import app.reader.text.LogLevel2
import app.reader.text.ReportType
import app.tts4.ErrorReporter2
import java.util.concurrent.Semaphore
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

    /**
     * The reporter is given the same logger, so events it reports go through the writer's logger.
     */
    val context = ReaderEventReporter().also { it.logger = logger }
    /**
     * Guards start against repeated or concurrent calls. Nothing resets it, so a failed start
     * cannot be retried on this instance.
     */
    private val started = AtomicBoolean(false)

    // The dynamic-log, SSO-channel and HTTP-request handlers are in DiagnosticsWriterPending.kt: the hooks they
    // go into (LogHooks, LogRouting, the request hook) and the SSO channel schema exist nowhere.
    /**
     * 接管动态日志、SSO 信道与网络请求，并启动 writer 线程；同一实例只生效一次。
     * writer 已停止或线程槽位已被占用时抛出异常，此前安装的接管会被撤销。
     */
    fun start() {
        // Only the first caller gets past this line; every later call returns silently, even if
        // the first call threw.
        if (!started.compareAndSet(false, true)) return
        // (The hooks were installed here: DiagnosticsWriterPending.kt.)
        try {
            if (!writer.stopped) {
                val worker = Thread(BackgroundTask(0, writer), "wd-diag-writer")
                // The thread is started only if the slot is empty. If the slot is taken or the
                // writer is already stopped, execution falls through to error below.
                if (writer.pendingRef.compareAndSet(null, worker)) {
                    // A daemon thread does not keep the JVM alive at exit.
                    worker.isDaemon = true
                    worker.start()
                    return
                }
            }
            // error throws IllegalStateException, which the catch below rethrows unchanged.
            error("诊断 writer 启动失败")
        } catch (t: Throwable) {
            // (The hooks were removed here before rethrowing: DiagnosticsWriterPending.kt.)
            throw t
        }
    }

    override fun logEvent(event: String, timestamp: Long, fields: LinkedHashMap<String, Any?>) = logger.logEvent(event, timestamp, fields)
    override fun write(value: Any?) = logger.write(value)
    override fun logWithContext(event: String, kind: ReportType, level: LogLevel2, timestamp: Long, fields: LinkedHashMap<String, Any?>) = logger.logWithContext(event, kind, level, timestamp, fields)
    override fun logSnapshot(event: String, fields: LinkedHashMap<String, Any?>) = logger.logSnapshot(event, fields)
    override fun takeSnapshot(b: DiagContext): Any? = logger.takeSnapshot(b)

    override fun close() {
        // This is set before the wake-ups so that the woken writer thread sees stopped and exits.
        writer.stopped = true
        // 投放哨兵 null，唤醒等待中的收集方
        writer.pendingCollect.getAndSet(null)?.offer(null)
        // 释放信号量，令 writer 线程醒来检查 stopped 并退出
        (writer.queues.signal as Semaphore).release()
        val thread = writer.pendingRef.get()
        var finished = true
        // Joining is skipped when close runs on the writer thread itself. Joining there would wait
        // the full timeout and then wrongly report a failure.
        if (thread != null && thread.isAlive && thread !== Thread.currentThread()) {
            val stopped = try {
                thread.join(3000L)
                !thread.isAlive
            } catch (e: InterruptedException) {
                // The interrupt flag is restored, and the thread is treated as not stopped, so
                // close ends by throwing.
                Thread.currentThread().interrupt()
                false
            }
            if (!stopped) finished = false
        }
        if (finished) {
            // 线程已停止或从未运行：由当前线程有界地排空残余队列并落盘
            try {
                var rounds = 0
                // The drain is bounded to at most 16 calls and stops early at the first call that
                // returns 0.
                while (rounds < 16 && writer.drainQueues(256) > 0) rounds++
                writer.drainPending()
                writer.flushFile(ElapsedRealtime.instance.invoke() as Long)
            } catch (t: Throwable) {
                // Errors are reported, not rethrown, so the shard below is still closed.
                ErrorReporter2.reportError(t)
            }
            // 关闭当前分片文件句柄
            writer.closeCurrentShard()
        }
        // Here the drain and shard close were skipped, which leaves them to the thread that is
        // still running.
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
