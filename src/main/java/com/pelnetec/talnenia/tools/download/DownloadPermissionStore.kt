/*
 * Keeps each file's download request, the user's metered-network choices and the set of stopped
 * files in one immutable DownloadSnapshot held in the volatile state field, loaded from a JSON
 * record read through an atomic file. Queries read that snapshot and route each request through
 * decide, which weighs the network type, the per-file grant map built from the decisions, the
 * request's origin and its size. Each mutator builds a changed copy and hands it to persist, which
 * writes only the persistable projection (non-running requests, decisions, stopped keys) and then
 * swaps state. Mutators are synchronized, while isAllowed and canStart read state without locking.
 */
package com.pelnetec.talnenia.tools.download

import org.json.JSONObject
import persistence.DownloadPermissionFile
import java.io.BufferedReader
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 下载授权持久化存储。
 *
 * 同一个类也用作图片磁盘缓存和 Sentry 组件的延迟持有者，
 * 具体用途由构造时传入的 [source] 决定。
 */
class DownloadPermissionStore {

    /**
     * Holds the DownloadPermissionFile given to the main constructor; persist casts it back to
     * that type, so writing works only for stores built from such a file.
     */
    @JvmField
    val source: Any

    /** 当前状态：下载授权快照、磁盘缓存或延迟创建的对象。 */
    @Volatile
    @JvmField
    var state: Any? = null

    /** The download-permission state; only for stores built from a [DownloadPermissionFile]. */
    val table: DownloadSnapshot
        get() = state as DownloadSnapshot

    /**
     * 读取持久化快照并恢复下载授权状态。
     * @throws IllegalArgumentException 运行中任务无法作为持久化调度恢复时抛出。
     * @throws IOException 下载授权记录无法读取或解析时抛出。
     */
    @Throws(IOException::class)
    constructor(storage: DownloadPermissionFile) {
        source = storage
        val baseFile = storage.file
        // The run block lets the not-found branch hand back an empty snapshot through return@run
        // instead of parsing.
        val loaded = run {
            val stream = try {
                storage.atomicFile.openRead()
            } catch (e: FileNotFoundException) {
                // 主文件和备份都不存在时视为首次使用
                if (!baseFile.exists() && !File("${baseFile.path}.bak").exists()) {
                    return@run PersistedDownloadSnapshot(emptyList(), emptyList(), emptySet())
                }
                throw IOException("下载授权记录读取失败", e)
            }
            try {
                // use closes the reader and stream even when parsing throws, and any parse or
                // mapping exception is wrapped as an IOException.
                BufferedReader(InputStreamReader(stream, Charsets.UTF_8), 8192).use { reader ->
                    val text = reader.readText()
                    DownloadPermissionFile.fromJson(JSONObject(text))
                }
            } catch (error: Exception) {
                throw IOException("下载授权记录无效", error)
            }
        }
        // snapshotOf never writes running requests, so a RUNNING entry in the record is rejected
        // with IllegalArgumentException.
        require(loaded.pending.none { it.phase == TaskState.RUNNING }) {
            "运行任务不能作为持久调度恢复"
        }
        // If two persisted requests share a key, associateBy keeps the later one.
        val requests = loaded.pending.associateBy { it.key }
        val decisions = loaded.decisions.toMutableList()
        val stopped = loaded.stopped.toMutableSet()
        state = DownloadSnapshot(
            requests,
            decisions,
            stopped,
            buildGrantMap(loaded.decisions)
        )
    }

    /** For the image disk cache and the lazy holder (see DownloadPermissionStorePending.kt). */
    internal constructor(source: Any) {
        // state stays null here, and every method that casts state to DownloadSnapshot fails until
        // a snapshot is stored in it.
        this.source = source
    }

    /**
     * 判断正在运行的下载能否在当前网络下继续。
     * @return true 表示请求仍在运行、未被停止且授权允许。
     */
    fun isAllowed(
        account: String,
        fileId: String,
        payloadSize: Long?,
        network: NetworkMeteredState,
    ): Boolean {
        // The snapshot is read once, so all the checks below see the same state even if another
        // thread swaps it.
        val current = state as DownloadSnapshot
        val request = current.requests[FileKey(account, fileId)]
        // A negative payloadSize becomes null, which rules out the size-based auto-allow in
        // decide.
        return request != null &&
                request.phase == TaskState.RUNNING &&
                request.key !in current.stopped &&
                decide(
                    request,
                    normalizeSize(payloadSize),
                    network,
                    current.choices
                ) == Decision.ALLOW
    }

    /**
     * 判断尚未运行且未被停止的请求能否在当前网络下启动。
     * @return true 表示条件满足，可以启动下载。
     */
    fun canStart(
        request: Request,
        network: NetworkMeteredState,
    ): Boolean {
        // A USER_WAITING request can start only on a non-metered network, on top of decide's
        // verdict; running or stopped requests never start.
        return request.phase != TaskState.RUNNING &&
                request.key !in (state as DownloadSnapshot).stopped &&
                (request.phase != TaskState.USER_WAITING || network == NetworkMeteredState.NON_METERED) &&
                decide(
                    request,
                    request.remainingBytes,
                    network,
                    (state as DownloadSnapshot).choices
                ) == Decision.ALLOW
    }

    /**
     * 将已登记且未被停止的请求重新排队。
     */
    @Synchronized
    @Throws(IOException::class)
    fun reschedule(
        account: String,
        fileId: String,
        payloadSize: Long?,
    ) {
        val key = FileKey(account, fileId)
        // Unknown or stopped keys are ignored without writing anything.
        val entry = (state as DownloadSnapshot).requests[key] ?: return
        if (key in (state as DownloadSnapshot).stopped) {
            return
        }
        // A WAIT_NON_METERED choice puts the request in USER_WAITING so canStart holds it until
        // the network is unmetered; otherwise it returns to PENDING.
        val phase = if ((state as DownloadSnapshot).choices[key] == MeteredWaitPolicy.WAIT_NON_METERED) {
            TaskState.USER_WAITING
        } else {
            TaskState.PENDING
        }
        val current = state as DownloadSnapshot
        persist(
            current.copy(
                requests = current.requests + (key to entry.copy(
                    remainingBytes = normalizeSize(payloadSize),
                    phase = phase
                ))
            )
        )
    }

    /**
     * 移除指定文件的下载请求。
     */
    @Synchronized
    @Throws(IOException::class)
    fun remove(
        account: String,
        fileId: String,
    ) {
        // Removing a key that is absent gives an equal snapshot, so persist writes nothing.
        val current = state as DownloadSnapshot
        persist(
            current.copy(
                requests = current.requests - FileKey(account, fileId)
            )
        )
    }

    /**
     * 查找需要向用户确认的下一组下载。
     * @return 同组仍有运行中且未获允许的任务，或没有待确认请求时返回 null。
     */
    @Synchronized
    fun findPromptRequest(
        account: String,
        network: NetworkMeteredState,
        enabled: Boolean,
    ): Prompt? {
        if (!enabled) {
            return null
        }
        // Only PENDING requests of this account whose verdict is PROMPT qualify, in the iteration
        // order of the requests map.
        val candidates = (state as DownloadSnapshot).requests.values.filter {
            it.key.account == account &&
                    it.phase == TaskState.PENDING &&
                    decide(it, it.remainingBytes, network, (state as DownloadSnapshot).choices) == Decision.PROMPT
        }
        val first = candidates.firstOrNull() ?: return null
        // If the first candidate has no group, no prompt is returned, even when other candidates
        // have one.
        val groupId = first.groupId ?: return null
        // The prompt is held back while any running request of the same group is not allowed, so
        // one group is not asked about twice.
        val blocked = (state as DownloadSnapshot).requests.values.any {
            it.key.account == account &&
                    it.groupId == groupId &&
                    it.phase == TaskState.RUNNING &&
                    decide(it, it.remainingBytes, network, (state as DownloadSnapshot).choices) != Decision.ALLOW
        }
        if (blocked) {
            return null
        }
        // Only candidates of the chosen group are offered, ordered by fileId.
        val files = candidates
            .filter { it.groupId == groupId }
            .sortedWith(compareBy { it.key.fileId })
            .map { FileRequest(it.key.fileId, it.remainingBytes) }
        return Prompt(account, groupId, files)
    }

    /**
     * 返回当前可持久化的快照。
     */
    @Synchronized
    fun snapshot(): PersistedDownloadSnapshot = snapshotOf(state as DownloadSnapshot)

    /**
     * 停止指定文件的下载并记入停止列表。
     */
    @Synchronized
    @Throws(IOException::class)
    fun stop(
        account: String,
        fileId: String,
    ) {
        // The key leaves the requests and joins stopped, so later reschedule and canStart calls
        // refuse it.
        val key = FileKey(account, fileId)
        val current = state as DownloadSnapshot
        persist(
            current.copy(
                requests = current.requests - key,
                stopped = current.stopped + key
            )
        )
    }

    /**
     * 持久化新的状态；可持久化部分未变化时不写文件。
     * @throws IOException 写入授权记录失败时抛出。
     */
    @Throws(IOException::class)
    fun persist(snapshot: DownloadSnapshot) {
        // The persistable projections are compared, so changes that touch only running requests
        // update memory without a disk write.
        val persisted = snapshotOf(snapshot)
        if (persisted != snapshotOf(state as DownloadSnapshot)) {
            val atomicFile = (source as DownloadPermissionFile).atomicFile
            var stream: FileOutputStream? = null
            try {
                // The JSON is serialized before startWrite, so a serialization error leaves no
                // write open.
                val bytes = DownloadPermissionFile.toJson(persisted).toString().toByteArray(Charsets.UTF_8)
                stream = atomicFile.startWrite()
                stream.write(bytes)
                // The data is synced to the device before finishWrite commits it over the old
                // record.
                stream.fd.sync()
                atomicFile.finishWrite(stream)
            } catch (error: Exception) {
                // failWrite discards the partial write; an error from failWrite itself is
                // swallowed so the IOException below is still thrown.
                stream?.let {
                    runCatching { atomicFile.failWrite(it) }
                }
                throw IOException("下载流量决定保存失败")
            }
        }
        // state changes only after a successful write; the grant map is rebuilt only when
        // decisions differ, otherwise the caller's choices are kept.
        state = if (snapshot.decisions != (state as DownloadSnapshot).decisions) {
            snapshot.copy(
                choices = buildGrantMap(snapshot.decisions)
            )
        } else {
            snapshot
        }
    }

    companion object {

        /** 按流量自动允许的最大下载字节数（100 MiB）。 */
        private const val AUTO_ALLOW_MAX_BYTES = 100L * 1024 * 1024

        /**
         * 生成由来源、账户和文件列表决定的 SHA-256 十六进制摘要。
         */
        @JvmStatic
        @Throws(NoSuchAlgorithmException::class)
        fun batchIdOf(
            account: String,
            fileIds: List<String>,
            mode: DownloadMode,
        ): String {
            // Length prefixes keep the text unambiguous: mode AUTOMATIC, account "ab" and files
            // ["x","yz"] give "AUTOMATIC:2:ab:1:x:2:yz", and the order of fileIds changes the
            // digest.
            val text = buildString {
                append(mode.name)
                append(':')
                append(account.length)
                append(':')
                append(account)
                for (fileId in fileIds) {
                    append(':')
                    append(fileId.length)
                    append(':')
                    append(fileId)
                }
            }
            val digest = MessageDigest.getInstance("SHA-256")
            val bytes = text.toByteArray(Charsets.UTF_8)
            // Each digest byte becomes two lowercase hex digits, so the result is 64 characters.
            return digest.digest(bytes).joinToString("") { "%02x".format(it) }
        }

        /**
         * 将授权决定展开为按文件索引的映射。
         */
        @JvmStatic
        fun buildGrantMap(
            decisions: List<DecisionRecord>
        ): LinkedHashMap<FileKey, MeteredWaitPolicy> {
            // A later decision overwrites an earlier one for the same file, and the map keeps the
            // position where each key was first inserted.
            val grants = LinkedHashMap<FileKey, MeteredWaitPolicy>()
            for (record in decisions) {
                for (fileId in record.fileIds) {
                    grants[FileKey(record.account, fileId)] = record.choice
                }
            }
            return grants
        }

        /**
         * 按文件合并请求；只有同一文件的所有请求都有有效大小时才给出总量。
         */
        @JvmStatic
        fun normalize(
            requests: List<FileRequest>
        ): List<FileRequest> {
            // Example: [("a",10),("a",5),("b",-1),("",3)] drops the blank id, sums a to 15 and
            // gives b null because its only size is negative, yielding [a:15, b:null].
            return requests
                .filterNot { it.fileId.isBlank() }
                .groupBy { it.fileId }
                .map { (fileId, grouped) ->
                    val sizes = grouped.mapNotNull { normalizeSize(it.remainingBytes) }
                    FileRequest(
                        fileId,
                        if (sizes.size == grouped.size) sizes.sum() else null,
                    )
                }
                .sortedWith(compareBy { it.fileId })
        }

        /**
         * 根据网络类型、用户授权和请求来源决定是否允许下载。
         */
        @JvmStatic
        fun decide(
            request: Request,
            payloadSize: Long?,
            network: NetworkMeteredState,
            grants: Map<FileKey, MeteredWaitPolicy>,
        ): Decision {
            val key = request.key
            // A WAIT_NON_METERED choice on a metered network waits before any other rule; on a
            // non-metered network the same choice falls through to ALLOW.
            if (network == NetworkMeteredState.METERED && grants[key] == MeteredWaitPolicy.WAIT_NON_METERED) {
                return Decision.WAIT
            }
            val origin = request.origin
            val allowMetered = grants[key] == MeteredWaitPolicy.ALLOW_METERED
            // An unknown network always waits, whatever the grants.
            if (network == NetworkMeteredState.UNKNOWN) {
                return Decision.WAIT
            }
            if (network != NetworkMeteredState.NON_METERED && !allowMetered) {
                // Without an ALLOW_METERED grant on a network that is not non-metered, automatic
                // downloads always prompt; other requests are allowed only for known sizes from 0
                // to 100 MiB, so 50 MiB is allowed while 200 MiB or null prompts.
                if (origin == DownloadMode.AUTOMATIC) {
                    return Decision.PROMPT
                }
                if (payloadSize != null && payloadSize in 0L..AUTO_ALLOW_MAX_BYTES) {
                    return Decision.ALLOW
                }
                return Decision.PROMPT
            }
            return Decision.ALLOW
        }

        /**
         * 生成可持久化的快照：去掉运行中的请求并按账户和文件排序。
         */
        @JvmStatic
        fun snapshotOf(snapshot: DownloadSnapshot): PersistedDownloadSnapshot {
            // Running requests are dropped, and sorting by account then fileId makes equal states
            // compare equal and serialize the same whatever the map order.
            val pending = snapshot.requests.values
                .filter { it.phase != TaskState.RUNNING }
                .sortedWith(compareBy({ it.key.account }, { it.key.fileId }))
            return PersistedDownloadSnapshot(
                pending,
                snapshot.decisions.toMutableList(),
                snapshot.stopped.toMutableSet()
            )
        }

        /**
         * 负数大小视为未知。
         */
        @JvmStatic
        fun normalizeSize(value: Long?): Long? {
            // Zero counts as a known size; only null and negative values become null.
            if (value != null && value >= 0L) {
                return value
            }
            return null
        }
    }
}
