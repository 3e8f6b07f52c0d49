/*
 * Writes diagnostic records as one JSON line each into shard files that roll on size, age and boot
 * session, with nearly all work done on the writer thread. Producers fill the two blocking queues
 * and the signal semaphore. pump waits on that semaphore, drains the priority queue before the
 * regular one and passes each record to writeEvent. writeEvent adds envelope fields, redacts
 * values, encodes the line and hands it to appendLine, which rolls shards as needed. Write and
 * flush failures feed the writerState circuit: while it is not NORMAL, records wait in
 * pendingEvents, and they are replayed once pump sees the degraded window end.
 */
package app.diagnostics2

import app.tasks.ActionRunner
import com.pelnetec.talnenia.ui.reader.readium.ResourceCloser
import holders.StoreHolder
import java.io.BufferedWriter
import java.io.IOException
import java.util.Locale
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import app.reader.text.BoundedCounter
import app.reader.text.CircuitBreaker
import app.reader.text.CircuitState
import app.reader.text.DiagRecord
import app.reader.text.EvictionPolicy
import app.reader.text.FieldPolicy
import app.reader.text.JsonEncoder
import app.reader.text.KnownIdRegistry
import app.reader.text.LeaseHandle
import app.reader.text.LegacyPayloadGuard
import app.reader.text.LogChannel
import app.reader.text.LogLevel2
import app.reader.text.OverflowSummary
import app.reader.text.RedactionMode
import app.reader.text.ReportType
import app.reader.text.RetentionPlan
import app.reader.text.ShardInfo
import app.reader.text.TextScrubber
import app.reader.text.UrlSanitizer
import app.reader.text.WriterTransition
import app.analytics.AppServiceHolder
import leasing.LeaseRegistry
import app.shelf2.SelectionStore

/**
 * Apart from stopped, recovering and the AtomicReference slots, the fields are plain and
 * unsynchronized; the only locks taken are on writerState, the overflow counter and
 * shardCounts.counts.
 */
class ShardedLogWriter(
	val queues: AppServiceHolder,
	@JvmField val shardStore: ShardStore,
	@JvmField val setup: io.sentry.util.LogWriterSetup,
) {
	/**
	 * Volatile so another thread can set it; takeBatch checks it before, during and after draining
	 * and returns null once it is set.
	 */
	@Volatile
	@JvmField
	var stopped = false

	// 降级期间暂存的事件，仅 writer 线程访问，无需加锁
	private val pendingEvents: ArrayDeque<DiagRecord> = ArrayDeque()

	/**
	 * Its settingsProvider carries the live ShardInfo with the running byte count. It is null
	 * before the first write and after any close, which makes the next appendLine roll with reason
	 * NEW.
	 */
	private var currentShard: LogStoreProvider? = null
	/**
	 * closeCurrentShard leaves this set, so the next roll in the same boot session continues at
	 * index + 1 instead of restarting at 1. Its sizeBytes stays 0 because the live size is kept on
	 * currentShard.
	 */
	private var currentShardMeta: ShardInfo? = null
	private var pendingWrites: Int = 0  // 上次 flush 后写入的行数
	private var pendingBytes: Long = 0L  // 上次 flush 后写入的字节数
	/**
	 * Together with overflowReported this limits overflow reports: the first report is
	 * unconditional, and each later one needs 1000 ms of ElapsedRealtime since the previous one.
	 */
	private var lastOverflowMs: Long = 0L
	private var overflowReported: Boolean = false

	/**
	 * True only while emitRollDiag runs, so the roll event's own appendLine writes straight into
	 * the freshly installed shard instead of evaluating and rolling again.
	 */
	private var rolling: Boolean = false
	@Volatile
	var recovering: Boolean = true
	private var draining: Boolean = false
	/**
	 * The eviction event goes through writeEvent and appendLine, which can roll and call cleanup
	 * again; this flag makes that nested call return EMPTY_RESULT.
	 */
	private var cleaning: Boolean = false
	private val shardFormat: JsonEncoder = JsonEncoder
	/**
	 * Its fields are changed here under synchronized(writerState). probeCount accumulates records
	 * dropped while DEGRADED, and pump later reports it as n_lost.
	 */
	private val writerState: CircuitBreaker = CircuitBreaker()
	private val scrubReport: SelectionStore = SelectionStore(3)
	/**
	 * Fed every event's book_id and shared with scrubber through knownIds.
	 */
	private val bookIdTracker: KnownIdRegistry = KnownIdRegistry()
	private val hasher: (String) -> String = { (setup.hasher as SaltedHasher).hash(it) }
	private val scrubber: TextScrubber = TextScrubber(hasher, knownIds = bookIdTracker)
	/**
	 * Reused on every drainQueues call and cleared both before and after, so no record is written
	 * twice or kept referenced.
	 */
	private val drainBuffer: ArrayList<DiagRecord> = ArrayList(256)
	// ======== Pending slots ========
	val pendingRef: AtomicReference<Thread?> = AtomicReference(null)
	/**
	 * A flush requester stores a latch here. serviceRequests claims it, flushes, and counts it
	 * down even if the flush failed.
	 */
	val flushLatch: AtomicReference<CountDownLatch?> = AtomicReference(null)
	/**
	 * serviceRequests offers this slot the takeBatch result, or null when takeBatch returns null
	 * or throws.
	 */
	@JvmField val pendingCollect: AtomicReference<SessionSlot?> = AtomicReference(null)
	// shard pin 计数：takeBatch() 快照中的分片在释放前不会被清理删除。
	private val shardCounts: LeaseRegistry = LeaseRegistry()
	/**
	 * Stamped only by a successful flush; pump flushes once 1000 ms have passed since this value.
	 */
	private var lastFlushMs: Long = (ElapsedRealtime.instance.invoke() as Long)

	private companion object {
		// Keys that writeEvent sets itself. Event fields with these names are skipped so that
		// business data cannot replace envelope values.
		private val RESERVED_KEYS: Set<String> = setOf(
			"ts",
			"mono",
			"seq",
			"evt",
			"kind",
			"lvl",
			"src",
			"proc",
			"tid",
			"boot",
			"n_coalesced",
			"_trunc",
		)
		// Returned by a nested cleanupStaleShards call; it means nothing was planned or deleted.
		val EMPTY_RESULT: RetentionPlan = RetentionPlan(
			emptyList<ShardInfo>(),
			emptyList<ShardInfo>(),
			emptyMap<Any, Any>(),
		)
	}

	/**
	 * Returns false only when there is no shard to write to, which can happen during a roll if
	 * currentShard was closed. Each line adds byteLength + 1 to the shard's sizeBytes and to
	 * pendingBytes, the value pump compares with its flush thresholds.
	 */
	@Throws(IOException::class)
	fun appendLine(byteLength: Int, s: String): Boolean {
		// size = 行长度 + 1（'\n'）
		val size = byteLength.toLong() + 1L

		// The roll reason is chosen in this order: no shard gives NEW, another boot session gives
		// SESSION_CHANGED, reaching 4 MiB gives SIZE, and being open at least 5 minutes gives AGE;
		// otherwise NONE.
		val target: LogStoreProvider? = if (rolling) {
			// 正在 roll（写 roll 诊断事件）时直接写入当前分片，不再判断是否 roll。
			currentShard
		} else {
			val longValue = (WallClock.instance.invoke() as Long)
			val current = this.currentShard
			val info = current?.settingsProvider as ShardInfo?

			val reason: EvictionPolicy = run {
				if (info == null) {
					EvictionPolicy.NEW
				} else {
					if (info.sessionId != shardStore.bootSessionId) {
						EvictionPolicy.SESSION_CHANGED
					} else {
						val shardBytes: Long = info.sizeBytes
						// Example: a shard at 4,194,000 bytes and a 400-byte line give size 401,
						// and 4,194,401 ≥ 4,194,304, so the shard rolls before the write. Because
						// && binds tighter than ||, the overflow test is an alternative to the
						// size test.
						if (size > 0L && shardBytes > Long.MAX_VALUE - size || shardBytes + size >= 4 * 1024 * 1024L) {
							// 每分片 4 MiB 上限（`shardBytes > MAX - size` 防 `shardBytes + size` 溢出）。
							EvictionPolicy.SIZE
						} else {
							// 系统时间回拨时不按时长 roll。
							if (longValue < info.startMillis || longValue - info.startMillis < 5 * 60_000L) {
								EvictionPolicy.NONE
							} else {
								// Example: with startMillis 0 and now 300,000 ms the difference
								// equals 5 × 60,000, which is not less, so the reason is AGE.
								EvictionPolicy.AGE
							}
						}
					}
				}
			}

			if (reason == EvictionPolicy.NONE) {
				currentShard
			} else {
				val closing = this.currentShard
				// Read before closeCurrentShard clears currentShard, and reported as n_bytes in
				// the roll event; it is 0 for NEW.
				val closedBytes = closing?.run { (settingsProvider as ShardInfo).sizeBytes } ?: 0L
				closeCurrentShard()
				val previous = currentShardMeta
				// Example: a previous shard with index 3 in this boot session gives index 4; no
				// previous shard, or one from another session, gives index 1.
				val index = if (previous != null && previous.sessionId == shardStore.bootSessionId) previous.index + 1 else 1
				val newInfo = ShardInfo(shardStore.bootSessionId, index, longValue, 0L, true)
				val file = ((setup.storeHolder as StoreHolder).store as ShardStore).shardFile(newInfo)
				// mkdirs returning false is accepted when the directory now exists, for instance
				// when it was created concurrently.
				file.parentFile?.let { parentFile ->
					if (!parentFile.isDirectory && !parentFile.mkdirs() && !parentFile.isDirectory) {
						throw IOException("无法创建分片目录 ${parentFile.name}")
					}
				}
				// An existing file's length seeds sizeBytes, so the 4 MiB limit also counts bytes
				// already in that file.
				val existingBytes = if (file.isFile) file.length() else 0L
				val shard = LogStoreProvider(newInfo.copy(sizeBytes = existingBytes), file)
				// The new shard must be installed before emitRollDiag so the roll event is the
				// first line of the new shard. closedBytes is the size of the shard just closed.
				this.currentShard = shard
				this.currentShardMeta = newInfo
				this.rolling = true
				// rolling is reset in finally, so a failing roll event cannot leave appendLine
				// skipping roll checks.
				try {
					emitRollDiag(reason, newInfo, closedBytes)
				} finally {
					this.rolling = false
				}
				// 清理失败不影响写入。
				runCatching { cleanupStaleShards() }
				shard
			}
		}

		if (target == null) return false
		val writer = target.sessionProvider as BufferedWriter
		writer.write(s)
		writer.write('\n'.code)
		val info = target.settingsProvider as ShardInfo
		// The ShardInfo is replaced by a copy with the new size, and the next call's roll check
		// reads that value.
		target.settingsProvider = info.copy(sizeBytes = info.sizeBytes + size)
		this.pendingWrites++
		this.pendingBytes += size
		return true
	}

	// 暂存事件，超过 512 条时丢弃最早的；降级状态下丢弃数计入 failures。
	private fun enqueueDropOldest(record: DiagRecord) {
		var dropped = 0L
		// Example: at 512 entries one record is removed and dropped becomes 1 before the new
		// record is added, so the deque never exceeds 512 entries.
		while (pendingEvents.size >= 512) {
			pendingEvents.removeFirst()
			dropped++
		}
		pendingEvents.addLast(record)
		if (dropped > 0L) {
			// Drops are counted in probeCount only in DEGRADED; in any other state they go
			// uncounted.
			synchronized(writerState) {
				if (writerState.state == CircuitState.DEGRADED) {
					if (dropped <= 0L) return
					// 溢出时饱和到 Long.MAX_VALUE。
					val total = writerState.probeCount + dropped
					writerState.probeCount = if (total < 0L) Long.MAX_VALUE else total
				}
			}
		}
	}

	/**
	 * Writes out queued and pending records, flushes, then returns a snapshot of every listed
	 * shard with a lease. Returns null if the writer is stopped, the circuit is not NORMAL, or the
	 * flush fails.
	 */
	fun takeBatch(): ResourceHandle? {
		if (stopped) return null
		// The size taken at entry caps the total drained in 256-record chunks; a chunk of 0 ends
		// the loop.
		var available = (queues.queue as ArrayBlockingQueue<*>).size + (queues.priorityQueue as ArrayBlockingQueue<*>).size
		while (available > 0 && !stopped) {
			val drained = drainQueues(minOf(available, 256))
			if (drained != 0) available -= drained else break
		}
		drainPending()
		if (stopped || writerState.state != CircuitState.NORMAL) return null
		if (!flushFile((ElapsedRealtime.instance.invoke() as Long))) return null
		val iterable = shardStore.listShards()
		// 本次快照的所有 shard pin 计数加一。
		val set = iterable.map { Pair(it.sessionId, it.fileName) }.toSet()
		synchronized(shardCounts.counts) {
			for (key in set) {
				val integer = shardCounts.counts[key] as Int?
				val count = integer ?: 0
				shardCounts.counts[key] = count + 1
			}
		}
		val closed = AtomicBoolean()
		// The lease gets the same key set and the shared counts so that closing it can undo these
		// increments.
		val lease = LeaseHandle(closed, shardCounts, set)
		try {
			val longValue = (WallClock.instance.invoke() as Long)
			val list1 = iterable.map { info ->
				val sequenceSupplier = LazySnapshotInputStream(ActionRunner(10, this, info))
				SnapshotShard(info, sequenceSupplier)
			}
			// backlog counts records still waiting after the drain, including those held in
			// pendingEvents.
			val backlog = (queues.queue as ArrayBlockingQueue<*>).size + (queues.priorityQueue as ArrayBlockingQueue<*>).size + pendingEvents.size
			val closer = ResourceCloser(lease, this, 1)
			return ResourceHandle(longValue, ArrayList(list1), backlog, closer)
		} catch (e: Throwable) {
			// 构建失败时释放 pin。
			lease.close()
			throw e
		}
	}

	fun closeCurrentShard() {
		// currentShard is cleared before close, so a failed close still drops the shard and the
		// next appendLine rolls with NEW.
		val shard = currentShard ?: return
		currentShard = null
		try {
			val writer = shard.sessionProvider as BufferedWriter
			writer.close()
		} catch (e: Throwable) {
			// 关闭失败忽略。
		}
	}

	/**
	 * Takes from the priority queue first and fills the rest of the limit from the regular queue.
	 * Example: limit 256 with 10 priority and 300 regular records drains 10 + 246. Returns the
	 * count drained whatever the write outcome; a limit of 0 or less drains nothing.
	 */
	fun drainQueues(limit: Int): Int {
		drainBuffer.clear()
		val drained: Int = if (limit <= 0) 0 else {
			val drainTo = (queues.priorityQueue as ArrayBlockingQueue<DiagRecord>).drainTo(drainBuffer, limit)
			val drainTo2 = (queues.queue as ArrayBlockingQueue<DiagRecord>).drainTo(drainBuffer, limit - drainTo)
			val total = drainTo2 + drainTo
			// Example: total 5 takes 4 more permits.
			if (total > 1) (queues.signal as Semaphore).tryAcquire(total - 1)  // pump() 等待时已取走一个许可
			total
		}
		for (i in 0 until drainBuffer.size) writeEvent(drainBuffer.get(i))
		drainBuffer.clear()
		return drained
	}

	/**
	 * Bypasses the queues and calls writeEvent directly with the next shared sequence and both
	 * clocks. When the circuit is not NORMAL, the record lands in pendingEvents like any other.
	 */
	private fun emitDiag(s: String, level: LogLevel2, map: LinkedHashMap<String, Any?>) {
		val thread = Thread.currentThread()
		val longValue = (WallClock.instance.invoke() as Long)
		val longValue1 = (ElapsedRealtime.instance.invoke() as Long)
		val incrementAndGet = (queues.sequence as AtomicLong).incrementAndGet()
		val id = thread.id
		val name = thread.name
		writeEvent(DiagRecord(s, ReportType.EVENT, level, LogChannel.SYSTEM, longValue, longValue1, incrementAndGet, id, name, map, 0))
	}

	/**
	 * n_bytes is the total size of the deleted shards and n_used_bytes the total size of the kept
	 * shards.
	 */
	private fun emitEvictionDiag(plan: RetentionPlan, evictedCount: Int) {
		val countEntry = Pair("n_evicted_count", evictedCount)
		var keptBytes = 0L
		var evictedBytes = 0L
		for (x in plan.delete) {
			evictedBytes += (x as ShardInfo).sizeBytes
		}
		val bytesEntry = Pair("n_bytes", evictedBytes)
		for (x in plan.keep) {
			keptBytes += (x as ShardInfo).sizeBytes
		}

		val map = linkedMapOf<String, Any?>(
			countEntry,
			bytesEntry,
			Pair("n_used_bytes", keptBytes),
		)
		emitDiag("diag.shard.evicted", LogLevel2.INFO, map)
	}

	private fun emitRollDiag(reason: EvictionPolicy, info: ShardInfo, closedBytes: Long) {
		val map = linkedMapOf<String, Any?>(
			Pair("e_reason", reason.id),
			Pair("n_index", info.index),
			Pair("n_bytes", closedBytes),
		)
		emitDiag("diag.shard.rolled", LogLevel2.INFO, map)
	}

	/**
	 * State names are lowercased with Locale.ROOT so the values do not depend on the device
	 * locale; a return to NORMAL logs at INFO, anything else at WARN.
	 */
	private fun emitStateDiag(transition: WriterTransition) {
		val locale = Locale.ROOT
		val newState = transition.to
		val map = linkedMapOf<String, Any?>(
			Pair("e_from", transition.from.name.lowercase(locale)),
			Pair("e_to", newState.name.lowercase(locale)),
			Pair("n_degraded_ms", transition.degradedMillis),
			Pair("n_lost", transition.lostRecords),
		)
		val lvl = if (newState == CircuitState.NORMAL) LogLevel2.INFO else LogLevel2.WARN
		emitDiag("diag.writer.state_changed", lvl, map)
	}

	// IOException 与 RuntimeException 都交给 writerState 状态机处理，不让 writer 线程退出。
	@Suppress("TooGenericExceptionCaught")
	fun flushFile(now: Long): Boolean {
		// With no open shard there is nothing to flush, so the result is true. failures is reset
		// only in NORMAL. On an exception, a non-null transition closes the shard and reports the
		// change, and the method returns false.
		val shard = currentShard ?: return true
		try {
			(shard.sessionProvider as BufferedWriter).flush()
			pendingWrites = 0
			pendingBytes = 0L
			lastFlushMs = now
			synchronized(writerState) {
				if (writerState.state == CircuitState.NORMAL) writerState.failures = 0
			}
			return true
		} catch (e: IOException) {
			val transition = writerState.recordFailure()
			if (transition != null) { closeCurrentShard(); emitStateDiag(transition) }
		} catch (e: RuntimeException) {
			val transition = writerState.recordFailure()
			if (transition != null) { closeCurrentShard(); emitStateDiag(transition) }
		}
		return false
	}

	private fun handleWriteFailure(record: DiagRecord) {
		val transition = writerState.recordFailure()
		// The record is queued before any state event, so it stays ahead of that event in
		// pendingEvents.
		enqueueDropOldest(record)
		if (transition != null) { closeCurrentShard(); emitStateDiag(transition) }
	}

	fun pump(): Int {
		try {
			(queues.signal as Semaphore).tryAcquire(1000L, TimeUnit.MILLISECONDS)
		} catch (e: InterruptedException) {
			Thread.currentThread().interrupt()
		}
		// 首次 pump() 时清理过期分片。
		if (recovering) {
			recovering = false
			runCatching { cleanupStaleShards() }
		}
		// DEGRADED 持续超过 threshold（或时钟回拨）后恢复为 NORMAL。
		var transition: WriterTransition? = null
		synchronized(writerState) {
			val fromState = writerState.state
			if (fromState == CircuitState.DEGRADED) {
				val longValue = (ElapsedRealtime.instance.invoke() as Long)
				val degradedAt = writerState.degradedAt
				val clockReset = if (longValue < degradedAt) 1 else 0
				// Example: degradedAt 10,000, now 40,000 and windowMillis 30,000 give elapsed
				// 30,000, which is at least the window, so the state returns to NORMAL. If now <
				// degradedAt, elapsed is 0 and clockReset recovers at once.
				val elapsed = if (longValue <= degradedAt) 0L else (longValue - degradedAt).let { if (it < 0) Long.MAX_VALUE else it }
				if (clockReset != 0 || elapsed >= writerState.windowMillis) {
					val lost = writerState.probeCount
					writerState.failures = 0
					writerState.probeCount = 0L
					writerState.degradedAt = 0L
					writerState.state = CircuitState.NORMAL
					transition = WriterTransition(fromState, CircuitState.NORMAL, elapsed, lost)
				}
			}
		}
		// Runs outside the lock: pending records are replayed before the state event is written,
		// so older records come first.
		transition?.let { drainPending(); emitStateDiag(it) }
		val drained = drainQueues(256)
		val longValue = (ElapsedRealtime.instance.invoke() as Long)
		// 队列溢出统计每秒最多上报一次。
		if (!overflowReported || longValue - lastOverflowMs >= 1_000L) {
			val overflow = queues.overflow as BoundedCounter
			// The map is swapped under the lock so producers keep counting into a fresh one while
			// this summary is built. The total stays on overflow.
			val snapshot = synchronized(overflow) {
				if (overflow.counts.isEmpty()) null else {
					val counts = overflow.counts
					overflow.counts = HashMap<String, Any?>()
					val total = overflow.total
					BoundedCounter().also { it.counts = counts; it.total = total }
				}
			}
			val summary = snapshot?.let { btc ->
				val counts = btc.counts as Map<String, app.reader.text.Counter>
				var windowCount = 0L; val list = ArrayList<Pair<String, Long>>(counts.size)
				for ((key, value) in counts.entries) {
					list.add(Pair(key, value.count)); windowCount += value.count
				}
				// Sorted by MAX_SIZE_HOLDER and cut to five entries; windowCount still sums every
				// key.
				val list1 = list.sortedWith(BoundedCounter.MAX_SIZE_HOLDER).take(5)
				val total = btc.total
				OverflowSummary(windowCount, total, list1)
			}
			if (summary != null) {
				lastOverflowMs = longValue; overflowReported = true
				val countEntry = Pair("n_count", summary.droppedInWindow)
				val totalEntry = Pair("n_dropped_total", summary.droppedTotal)
				val top = summary.top as List<Pair<String, Long>>
				// "key=count" 以逗号连接，总长不超过 32 个字符。
				val s: String = if (top.isNotEmpty()) {
					// Example: ("net",12),("disk",3) give "net=12,disk=3". The first item that
					// would pass 32 characters stops the loop, and if even the first item does not
					// fit, its key alone, cut to 32 characters, is used.
					val builder = StringBuilder(32)
					for (entry: Pair<String, Long> in top) {
						val item = entry.first + "=" + entry.second
						val needed = if (builder.isEmpty()) item.length else item.length + 1
						if (builder.length + needed > 32) break
						if (builder.isNotEmpty()) builder.append(",")
						builder.append(item)
					}
					if (builder.isEmpty())
						builder.append(top[0].first.take(32))
					builder.toString()
				} else ""
				val map = linkedMapOf<String, Any?>(
					countEntry,
					totalEntry,
					Pair("e_top", s),
				)
				emitDiag("diag.queue.overflow", LogLevel2.WARN, map)
			}
		}

		if (pendingWrites > 0) {
			val longValue1 = (ElapsedRealtime.instance.invoke() as Long)
			// Flushes on 64 lines, 32768 bytes or 1000 ms since the last flush, whichever comes
			// first.
			if (pendingWrites >= 64 || pendingBytes >= 32768L || longValue1 - lastFlushMs >= 1_000L) {
				flushFile(longValue1)
			}
		}
		return drained
	}

	fun drainPending() {
		// draining 防止 writeEvent 重入时重复回放。
		if (draining || pendingEvents.isEmpty()) return
		if (writerState.state != CircuitState.NORMAL) return
		draining = true
		try {
			// Copying and clearing before the replay means records that fail again are re-queued
			// by writeEvent instead of looping. If the circuit degrades midway, the remaining
			// records are queued again in order.
			val list = ArrayList(pendingEvents)
			pendingEvents.clear()
			for (i in list.indices) writeEvent(list.get(i))
		} finally {
			draining = false
		}
	}

	/**
	 * Deletes the planned shards that are not pinned and returns a plan rebuilt from what was
	 * actually removed.
	 */
	private fun cleanupStaleShards(): RetentionPlan {
		if (cleaning) return EMPTY_RESULT
		cleaning = true
		try {
			val list = shardStore.listShards()
			val plan = JsonEncoder.planPrune(list, (WallClock.instance.invoke() as Long))
			if (plan.delete.isEmpty()) return plan

			val list1 = ArrayList<ShardInfo>()
			for (o in plan.delete) {
				val info = o as ShardInfo
				// 仍被 takeBatch 快照 pin 住的 shard 不删除。
				val containsKey = synchronized(shardCounts.counts) { shardCounts.counts.containsKey(Pair(info.sessionId, info.fileName)) }
				if (containsKey) continue

				val removed = runCatching {
					val file = shardStore.shardFile(info)
					when {
						// A directory at the shard path counts as not removed, a missing file as
						// removed, and any exception as not removed.
						with(ShardStore) { file.isDirectorySafe() } -> false
						file.exists() -> file.delete()
						else -> true
					}
				}.getOrDefault(false)
				if (removed) list1.add(info)
			}
			val set = list1.map { it.fileName }.toSet()
			// Planned shards that were skipped, because they were pinned or failed to delete, join
			// the kept list, sorted with LogEntryComparator(1).
			val list3 = ((plan.delete - list1.toSet()) + plan.keep).sortedWith(LogEntryComparator(1))
			// Keeps only the reasons whose key is the fileName of a removed shard.
			val map = plan.reasons.filterKeys { it in set }

			val pruned = RetentionPlan(
				list1,
				list3,
				map,
			)
			if (list1.isNotEmpty()) emitEvictionDiag(pruned, list1.size)
			return pruned
		} finally {
			cleaning = false
		}
	}

	// 依次处理 pump、flush 请求和批次采集请求，各步失败互不影响。
	fun serviceRequests() {
		// Each step runs even if an earlier one threw.
		runCatching { pump() }
		flushLatch.getAndSet(null)?.let {
			runCatching { flushFile((ElapsedRealtime.instance.invoke() as Long)) }
			it.countDown()
		}
		pendingCollect.getAndSet(null)?.let {
			val batch = runCatching { takeBatch() }.getOrNull()
			it.offer(batch)
		}
	}

	@Suppress("CognitiveComplexMethod", "LongMethod", "TooGenericExceptionCaught", "SwallowedException")
	private fun writeEvent(record: DiagRecord) {
		// Replaying first keeps older pending records ahead of this one. If the circuit is still
		// not NORMAL, this record joins them.
		drainPending()
		if (writerState.state != CircuitState.NORMAL) {
			enqueueDropOldest(record)
			return
		}
		val size = record.fields.size
		val map = LinkedHashMap<String, Any?>(size + RESERVED_KEYS.size)
		map["ts"] = record.timestampMillis
		map["mono"] = record.monotonicMillis
		map["seq"] = record.sequence
		map["evt"] = record.name
		map["kind"] = record.kind.id
		map["lvl"] = record.level.id
		map["src"] = record.source.id
		val proc = setup.processName as String
		// proc is added only when non-empty and n_coalesced only when positive; tid reads like
		// "42/main".
		if (proc.length > 0) map["proc"] = proc
		map["tid"] = record.threadId.toString() + "/" + record.threadName
		map["boot"] = shardStore.bootSessionId
		val kc = record.coalescedCount
		if (kc > 0) map["n_coalesced"] = kc
		// 业务字段不能覆盖保留字段。
		for ((key, value) in record.fields) {
			if (key !in RESERVED_KEYS) map[key] = value
		}
		// Registered before classification, so scrubber's knownIds already include this value when
		// the event's fields are scrubbed.
		bookIdTracker.register(map["book_id"]?.toString())
		val iterable = map.entries.iterator() as MutableIterator<MutableMap.MutableEntry<String, Any?>>
		while (iterable.hasNext()) {
			val entry = iterable.next()
			val key = entry.key
			// Envelope fields are classified too, so the policy may drop or hash them as well.
			when (FieldPolicy.classify(entry.value, key)) {
				RedactionMode.RAW -> { }
				RedactionMode.DROP -> iterable.remove()
				RedactionMode.SCRUB -> {
					// url 字段走 URL 脱敏，其他字段走文本脱敏。
					val key1 = entry.key; val value = entry.value
					val s: String = if (value != null) {
						val text = value.toString()
						// URLs are normalized with a limit of 512 before redaction; other text is
						// first passed through truncateLegacyPayload.
						if (key1 == "url") UrlSanitizer.redactUrl(UrlSanitizer.normalizeUrl(text, scrubReport, 512), hasher, scrubReport, false)
						else scrubber.scrub(scrubReport, LegacyPayloadGuard.truncateLegacyPayload(scrubReport, text))
					} else ""
					entry.setValue(s)
				}
				else -> {
					// 其余字段替换为 `<h:...>` 形式的哈希值，null 记为空字符串。
					val value = entry.value
					val s: String = if (value != null) {
						"<h:${(setup.hasher as SaltedHasher).hash(value.toString())}>"
					} else ""
					entry.setValue(s)
				}
			}
		}

		val encoded = JsonEncoder.encode(map)
		try {
			// Success resets failures only in NORMAL. A false result (no shard) and both exception
			// types go to handleWriteFailure, which re-queues the record.
			if (appendLine(encoded.byteLength, encoded.line)) {
				synchronized(writerState) {
					if (writerState.state == CircuitState.NORMAL) {
						writerState.failures = 0
					}
				}
			} else {
				handleWriteFailure(record)
			}
		} catch (e: IOException) {
			handleWriteFailure(record)
		} catch (e: RuntimeException) {
			// 写入异常同样走降级路径，不让 writer 线程退出。
			handleWriteFailure(record)
		}
	}
}
