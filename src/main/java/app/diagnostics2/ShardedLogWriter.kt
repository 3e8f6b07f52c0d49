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
 * Mutable fields other than the volatile flags and the atomic slots are read and written without
 * locks, so every method that touches them must run on the writer thread.
 */
class ShardedLogWriter(
	val queues: AppServiceHolder,
	@JvmField val shardStore: ShardStore,
	@JvmField val setup: io.sentry.util.LogWriterSetup,
) {
	@Volatile
	@JvmField
	var stopped = false

	// 降级期间暂存的事件，仅 writer 线程访问，无需加锁
	private val pendingEvents: ArrayDeque<DiagRecord> = ArrayDeque()

	private var currentShard: LogStoreProvider? = null
	private var currentShardMeta: ShardInfo? = null
	private var pendingWrites: Int = 0  // 上次 flush 后写入的行数
	private var pendingBytes: Long = 0L  // 上次 flush 后写入的字节数
	private var lastOverflowMs: Long = 0L
	private var overflowReported: Boolean = false

	private var rolling: Boolean = false
	@Volatile
	var recovering: Boolean = true
	private var draining: Boolean = false
	private var cleaning: Boolean = false
	private val shardFormat: JsonEncoder = JsonEncoder
	private val writerState: CircuitBreaker = CircuitBreaker()
	private val scrubReport: SelectionStore = SelectionStore(3)
	private val bookIdTracker: KnownIdRegistry = KnownIdRegistry()
	private val hasher: (String) -> String = { (setup.hasher as SaltedHasher).hash(it) }
	private val scrubber: TextScrubber = TextScrubber(hasher, knownIds = bookIdTracker)
	private val drainBuffer: ArrayList<DiagRecord> = ArrayList(256)
	// ======== Pending slots ========
	val pendingRef: AtomicReference<Thread?> = AtomicReference(null)
	val flushLatch: AtomicReference<CountDownLatch?> = AtomicReference(null)
	@JvmField val pendingCollect: AtomicReference<SessionSlot?> = AtomicReference(null)
	// shard pin 计数：takeBatch() 快照中的分片在释放前不会被清理删除。
	private val shardCounts: LeaseRegistry = LeaseRegistry()
	private var lastFlushMs: Long = (ElapsedRealtime.instance.invoke() as Long)

	private companion object {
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
		val EMPTY_RESULT: RetentionPlan = RetentionPlan(
			emptyList<ShardInfo>(),
			emptyList<ShardInfo>(),
			emptyMap<Any, Any>(),
		)
	}

	@Throws(IOException::class)
	fun appendLine(i1: Int, s: String): Boolean {
		// size = 行长度 + 1（'\n'）
		val size = i1.toLong() + 1L

		// While rolling, emitRollDiag writes back through this method; skipping the roll check
		// here keeps the roll event from starting another roll.
		val r: LogStoreProvider? = if (rolling) {
			// 正在 roll（写 roll 诊断事件）时直接写入当前分片，不再判断是否 roll。
			currentShard
		} else {
			val longValue = (WallClock.instance.invoke() as Long)
			val r21 = this.currentShard
			val a = r21?.settingsProvider as ShardInfo?
			val b = shardStore.bootSessionId

			val k0: EvictionPolicy = run {
				if (a == null) {
					EvictionPolicy.NEW
				} else {
					if (a.sessionId != b) {
						EvictionPolicy.SESSION_CHANGED
					} else {
						// Example: with 4,194,000 bytes already in the shard, a 400-byte line
						// reaches 4,194,400, which is at least 4,194,304, so the shard rolls.
						val d: Long = a.sizeBytes
						if (size > 0L && d > Long.MAX_VALUE - size || d + size >= 4 * 1024 * 1024L) {
							// 每分片 4 MiB 上限（`d > MAX - size` 防 `d + size` 溢出）。
							EvictionPolicy.SIZE
						} else {
							val c3 = a.startMillis
							// 系统时间回拨时不按时长 roll。
							if (longValue < c3 || longValue - c3 < 5 * 60_000L) {
								EvictionPolicy.NONE
							} else {
								EvictionPolicy.AGE
							}
						}
					}
				}
			}

			if (k0 == EvictionPolicy.NONE) {
				currentShard
			} else {
				val r22 = this.currentShard
				val l3 = r22?.run { (settingsProvider as ShardInfo).sizeBytes } ?: 0L
				closeCurrentShard()
				val s2 = currentShardMeta
				val b2 = shardStore.bootSessionId
				// The index continues within the same boot session and restarts at 1 on the first
				// shard or after a session change.
				val i2 = if (s2 != null && s2.sessionId == b2) s2.index + 1 else 1
				val l0 = ShardInfo(b2, i2, longValue, 0L, true)
				val file = ((setup.storeHolder as StoreHolder).store as ShardStore).shardFile(l0)
				file.parentFile?.let { parentFile ->
					if (!parentFile.isDirectory && !parentFile.mkdirs() && !parentFile.isDirectory) {
						throw IOException("无法创建分片目录 ${parentFile.name}")
					}
				}
				// The shard file may already exist, so its size starts from the length on disk and
				// the 4 MiB limit counts those bytes too.
				val l4 = if (file.isFile) file.length() else 0L
				val shard = LogStoreProvider(l0.copy(sizeBytes = l4), file)
				// The new shard must be installed before emitRollDiag so the roll event is the
				// first line of the new shard. l3 is the size of the shard just closed.
				this.currentShard = shard
				this.currentShardMeta = l0
				this.rolling = true
				try {
					emitRollDiag(k0, l0, l3)
				} finally {
					this.rolling = false
				}
				// 清理失败不影响写入。
				runCatching { cleanupStaleShards() }
				shard
			}
		}

		// This is null only when a roll event is written with no open shard. writeEvent treats
		// false as a write failure.
		if (r == null) return false
		val b = r.sessionProvider as BufferedWriter
		b.write(s)
		b.write('\n'.code)
		val a = r.settingsProvider as ShardInfo
		val d1 = a.sizeBytes
		val l2 = size
		// The size includes the '\n', and the caller passes the encoded byte length, so the limit
		// is in bytes rather than characters.
		r.settingsProvider = a.copy(sizeBytes = d1 + l2)
		this.pendingWrites++
		this.pendingBytes += size
		return true
	}

	// 暂存事件，超过 512 条时丢弃最早的；降级状态下丢弃数计入 failures。
	private fun enqueueDropOldest(k: DiagRecord) {
		var l1 = 0L
		// Example: with 512 events held, one is dropped before the add, so the deque stays at 512.
		while (pendingEvents.size >= 512) {
			pendingEvents.removeFirst()
			l1++
		}
		pendingEvents.addLast(k)
		// Drops count as failures only while DEGRADED. On recovery, failures is reported as
		// n_lost.
		if (l1 > 0L) {
			synchronized(writerState) {
				if (writerState.state == CircuitState.DEGRADED) {
					if (l1 <= 0L) return
					// 溢出时饱和到 Long.MAX_VALUE。
					val l2 = writerState.probeCount + l1
					writerState.probeCount = if (l2 < 0L) Long.MAX_VALUE else l2
				}
			}
		}
	}

	fun takeBatch(): ResourceHandle? {
		if (stopped) return null
		// The drain is bounded by the backlog seen now, so producers that keep adding events
		// cannot keep this loop running. It stops early when a drain returns 0.
		var available = (queues.queue as ArrayBlockingQueue<*>).size + (queues.priorityQueue as ArrayBlockingQueue<*>).size
		while (available > 0 && !stopped) {
			val e1 = drainQueues(minOf(available, 256))
			if (e1 != 0) available -= e1 else break
		}
		drainPending()
		// A batch is handed out only while NORMAL and after a successful flush, so the listed
		// shards hold every line written so far.
		if (stopped || writerState.state != CircuitState.NORMAL) return null
		if (!flushFile((ElapsedRealtime.instance.invoke() as Long))) return null
		val iterable = shardStore.listShards()
		val o = shardCounts
		// 本次快照的所有 shard pin 计数加一。
		val set = iterable.map { Pair(it.sessionId, it.fileName) }.toSet()
		// The LeaseHandle below holds this same set. It is closed if building the result throws.
		synchronized(o.counts) {
			for (l1 in set) {
				val a = o.counts
				val integer = a[l1] as Int?
				val i2 = integer ?: 0
				a[l1] = i2 + 1
			}
		}
		val ab = AtomicBoolean()
		val n = LeaseHandle(ab, o, set)
		try {
			val longValue = (WallClock.instance.invoke() as Long)
			val list1 = iterable.map { l0 ->
				val sequenceSupplier = LazySnapshotInputStream(ActionRunner(10, this, l0))
				SnapshotShard(l0, sequenceSupplier)
			}
			// This is the backlog still unwritten: both queues plus the events held back while
			// degraded.
			val i3 = (queues.queue as ArrayBlockingQueue<*>).size + (queues.priorityQueue as ArrayBlockingQueue<*>).size + pendingEvents.size
			val x5 = ResourceCloser(n, this, 1)
			return ResourceHandle(longValue, ArrayList(list1), i3, x5)
		} catch (e: Throwable) {
			// 构建失败时释放 pin。
			n.close()
			throw e
		}
	}

	fun closeCurrentShard() {
		val r = currentShard ?: return
		currentShard = null
		try {
			val c = r.sessionProvider as BufferedWriter
			c.close()
		} catch (e: Throwable) {
			// 关闭失败忽略。
		}
	}

	fun drainQueues(i1: Int): Int {
		val j1 = drainBuffer
		j1.clear()
		val i3: Int = if (i1 <= 0) 0 else {
			val a = queues
			// The priority queue drains first. The normal queue gets only what is left of the
			// limit.
			val drainTo = (a.priorityQueue as ArrayBlockingQueue<DiagRecord>).drainTo(j1, i1)
			val drainTo2 = (a.queue as ArrayBlockingQueue<DiagRecord>).drainTo(j1, i1 - drainTo)
			val i2 = drainTo2 + drainTo
			if (i2 > 1) (a.signal as Semaphore).tryAcquire(i2 - 1)  // pump() 等待时已取走一个许可
			i2
		}
		for (i2 in 0 until j1.size) writeEvent(j1.get(i2))
		j1.clear()
		return i3
	}

	private fun emitDiag(s: String, j: LogLevel2, map: LinkedHashMap<String, Any?>) {
		val thread = Thread.currentThread()
		val h = ReportType.EVENT
		val p = LogChannel.SYSTEM
		val longValue = (WallClock.instance.invoke() as Long)
		val longValue1 = (ElapsedRealtime.instance.invoke() as Long)
		// Internal events take their sequence number from the shared counter. They go straight to
		// writeEvent rather than through the queues.
		val incrementAndGet = (queues.sequence as AtomicLong).incrementAndGet()
		val id = thread.id
		val name = thread.name
		writeEvent(DiagRecord(s, h, j, p, longValue, longValue1, incrementAndGet, id, name, map, 0))
	}

	private fun emitEvictionDiag(j0: RetentionPlan, i1: Int) {
		val l1 = Pair("n_evicted_count", i1)
		var l2 = 0L
		var l3 = 0L
		for (x in j0.delete) {
			l3 += (x as ShardInfo).sizeBytes
		}
		val l5 = Pair("n_bytes", l3)
		for (x in j0.keep) {
			l2 += (x as ShardInfo).sizeBytes
		}

		val map = linkedMapOf<String, Any?>(
			l1,
			l5,
			Pair("n_used_bytes", l2),
		)
		emitDiag("diag.shard.evicted", LogLevel2.INFO, map)
	}

	private fun emitRollDiag(k0: EvictionPolicy, l0: ShardInfo, l1: Long) {
		val map = linkedMapOf<String, Any?>(
			Pair("e_reason", k0.id),
			Pair("n_index", l0.index),
			Pair("n_bytes", l1),
		)
		emitDiag("diag.shard.rolled", LogLevel2.INFO, map)
	}

	private fun emitStateDiag(q0: WriterTransition) {
		val s = q0.from.name
		// Locale.ROOT keeps the lowercasing independent of the device locale, for example the
		// Turkish dotless i.
		val locale = Locale.ROOT
		val b = q0.to
		val map = linkedMapOf<String, Any?>(
			Pair("e_from", s.lowercase(locale)),
			Pair("e_to", b.name.lowercase(locale)),
			Pair("n_degraded_ms", q0.degradedMillis),
			Pair("n_lost", q0.lostRecords),
		)
		val lvl = if (b == CircuitState.NORMAL) LogLevel2.INFO else LogLevel2.WARN
		emitDiag("diag.writer.state_changed", lvl, map)
	}

	// IOException 与 RuntimeException 都交给 writerState 状态机处理，不让 writer 线程退出。
	@Suppress("TooGenericExceptionCaught")
	fun flushFile(v: Long): Boolean {
		// With no open shard there is nothing buffered, so the flush counts as successful.
		val r = currentShard ?: return true
		try {
			(r.sessionProvider as BufferedWriter).flush()
			pendingWrites = 0
			pendingBytes = 0L
			lastFlushMs = v
			synchronized(writerState) {
				if (writerState.state == CircuitState.NORMAL) writerState.failures = 0
			}
			return true
		} catch (e: IOException) {
			val q0 = writerState.recordFailure()
			// Closing the shard makes the next append open a new one. emitStateDiag goes through
			// writeEvent, which holds the event in pendingEvents while the state is not NORMAL.
			if (q0 != null) { closeCurrentShard(); emitStateDiag(q0) }
		} catch (e: RuntimeException) {
			val q0 = writerState.recordFailure()
			if (q0 != null) { closeCurrentShard(); emitStateDiag(q0) }
		}
		return false
	}

	private fun handleWriteFailure(k: DiagRecord) {
		val q0 = writerState.recordFailure()
		// The record is held either way so it can be replayed after recovery.
		enqueueDropOldest(k)
		if (q0 != null) { closeCurrentShard(); emitStateDiag(q0) }
	}

	fun pump(): Int {
		// The 1 s wait bounds each loop, so time-based flush and recovery still run when no events
		// arrive. The interrupt status is restored.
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
		var q0: WriterTransition? = null
		synchronized(writerState) {
			val c1 = writerState.state
			if (c1 == CircuitState.DEGRADED) {
				val longValue = (ElapsedRealtime.instance.invoke() as Long)
				val e2 = writerState.degradedAt
				// A monotonic reading earlier than degradedAt means the clock was reset, and
				// recovery happens at once.
				val i1 = if (longValue < e2) 1 else 0
				val l1 = if (longValue <= e2) 0L else (longValue - e2).let { if (it < 0) Long.MAX_VALUE else it }
				if (i1 != 0 || l1 >= writerState.windowMillis) {
					val f1 = writerState.probeCount
					writerState.failures = 0
					writerState.probeCount = 0L
					writerState.degradedAt = 0L
					writerState.state = CircuitState.NORMAL
					q0 = WriterTransition(c1, CircuitState.NORMAL, l1, f1)
				}
			}
		}
		// Held events are replayed before the state_changed event is written.
		q0?.let { drainPending(); emitStateDiag(it) }
		val e2 = drainQueues(256)
		val longValue = (ElapsedRealtime.instance.invoke() as Long)
		// 队列溢出统计每秒最多上报一次。
		if (!overflowReported || longValue - lastOverflowMs >= 1_000L) {
			val b = queues.overflow as BoundedCounter
			// The map is swapped under the lock so producers keep counting into a fresh one while
			// this summary is built. The total stays on b.
			val h0 = synchronized(b) {
				if (b.counts.isEmpty()) null else {
					val b1 = b.counts
					b.counts = HashMap<String, Any?>()
					val a1 = b.total
					BoundedCounter().also { it.counts = b1; it.total = a1 }
				}
			}
			val i0 = h0?.let { btc ->
				val b1 = btc.counts as Map<String, app.reader.text.Counter>
				var l1 = 0L; val list = ArrayList<Pair<String, Long>>(b1.size)
				for ((key, value) in b1.entries) {
					list.add(Pair(key, value.count)); l1 += value.count
				}
				val list1 = list.sortedWith(BoundedCounter.MAX_SIZE_HOLDER).take(5)
				val a1 = btc.total
				OverflowSummary(l1, a1, list1)
			}
			if (i0 != null) {
				lastOverflowMs = longValue; overflowReported = true
				val l2 = Pair("n_count", i0.droppedInWindow)
				val l4 = Pair("n_dropped_total", i0.droppedTotal)
				val c2 = i0.top as List<Pair<String, Long>>
				// "key=count" 以逗号连接，总长不超过 32 个字符。
				val s: String = if (c2.isNotEmpty()) {
					val builder = StringBuilder(32)
					for (l5: Pair<String, Long> in c2) {
						val s2 = l5.first + "=" + l5.second
						// Example: "a=3" followed by ",bb=10" gives "a=3,bb=10", which is 9
						// characters. The first entry that would pass 32 characters ends the list.
						val i1 = if (builder.isEmpty()) s2.length else s2.length + 1
						if (builder.length + i1 > 32) break
						if (builder.isNotEmpty()) builder.append(",")
						builder.append(s2)
					}
					// If even the first entry is too long, only its key is kept, cut to 32
					// characters.
					if (builder.isEmpty())
						builder.append(c2[0].first.take(32))
					builder.toString()
				} else ""
				val map = linkedMapOf<String, Any?>(
					l2,
					l4,
					Pair("e_top", s),
				)
				emitDiag("diag.queue.overflow", LogLevel2.WARN, map)
			}
		}

		if (pendingWrites > 0) {
			val longValue1 = (ElapsedRealtime.instance.invoke() as Long)
			// Flush after 64 lines, 32 KiB, or 1 s since the last flush, whichever comes first.
			if (pendingWrites >= 64 || pendingBytes >= 32768L || longValue1 - lastFlushMs >= 1_000L) {
				flushFile(longValue1)
			}
		}
		return e2
	}

	fun drainPending() {
		// draining 防止 writeEvent 重入时重复回放。
		if (draining || pendingEvents.isEmpty()) return
		if (writerState.state != CircuitState.NORMAL) return
		draining = true
		try {
			// Copy, then clear: events that fail again during the replay go into the now-empty
			// deque instead of back into this loop.
			val list = ArrayList(pendingEvents)
			pendingEvents.clear()
			for (i1 in list.indices) writeEvent(list.get(i1))
		} finally {
			draining = false
		}
	}

	private fun cleanupStaleShards(): RetentionPlan {
		// This guards against re-entry. emitEvictionDiag writes through appendLine, which may roll
		// and call this method again.
		if (cleaning) return EMPTY_RESULT
		cleaning = true
		try {
			val list = shardStore.listShards()
			val j0 = JsonEncoder.planPrune(list, (WallClock.instance.invoke() as Long))
			if (j0.delete.isEmpty()) return j0

			val list1 = ArrayList<ShardInfo>()
			for (o in j0.delete) {
				val l0 = o as ShardInfo
				// 仍被 takeBatch 快照 pin 住的 shard 不删除。
				val o2 = shardCounts
				val containsKey = synchronized(o2.counts) { o2.counts.containsKey(Pair(l0.sessionId, l0.fileName)) }
				if (containsKey) continue

				val o3 = runCatching {
					val file = shardStore.shardFile(l0)
					when {
						// Paths that isDirectorySafe accepts are kept, not deleted. A file that is
						// already missing counts as removed.
						with(ShardStore) { file.isDirectorySafe() } -> false
						file.exists() -> file.delete()
						else -> true
					}
				}.getOrDefault(false)
				if (o3) list1.add(l0)
			}
			val set = list1.map { it.fileName }.toSet()
			val b = j0.keep
			// Shards that are pinned or could not be deleted return to the retained list and are
			// sorted again.
			val list3 = ((j0.delete - list1.toSet()) + b).sortedWith(LogEntryComparator(1))
			val map = j0.reasons.filterKeys { it in set }

			val j = RetentionPlan(
				list1,
				list3,
				map,
			)
			if (list1.isNotEmpty()) emitEvictionDiag(j, list1.size)
			return j
		} finally {
			cleaning = false
		}
	}

	// 依次处理 pump、flush 请求和批次采集请求，各步失败互不影响。
	fun serviceRequests() {
		runCatching { pump() }
		// The latch is counted down even when the flush fails, so a waiting caller is not left
		// blocked.
		flushLatch.getAndSet(null)?.let {
			runCatching { flushFile((ElapsedRealtime.instance.invoke() as Long)) }
			it.countDown()
		}
		pendingCollect.getAndSet(null)?.let {
			val o = runCatching { takeBatch() }.getOrNull()
			// A failing takeBatch delivers null, the same as a refused batch.
			it.offer(o)
		}
	}

	@Suppress("CognitiveComplexMethod", "LongMethod", "TooGenericExceptionCaught", "SwallowedException")
	private fun writeEvent(k: DiagRecord) {
		// Replaying held events first keeps older events ahead of this one in the file.
		drainPending()
		if (writerState.state != CircuitState.NORMAL) {
			enqueueDropOldest(k)
			return
		}
		val size = k.fields.size
		val set = RESERVED_KEYS
		// Reserved keys go in first, so they lead every line in insertion order.
		val map = LinkedHashMap<String, Any?>(size + set.size)
		map["ts"] = k.timestampMillis
		map["mono"] = k.monotonicMillis
		map["seq"] = k.sequence
		map["evt"] = k.name
		map["kind"] = k.kind.id
		map["lvl"] = k.level.id
		map["src"] = k.source.id
		val c = setup
		val proc = c.processName as String
		// proc is left out when it is empty.
		if (proc.length > 0) map["proc"] = proc
		map["tid"] = k.threadId.toString() + "/" + k.threadName
		map["boot"] = shardStore.bootSessionId
		val kc = k.coalescedCount
		if (kc > 0) map["n_coalesced"] = kc
		// 业务字段不能覆盖保留字段。
		for ((key, value) in k.fields) {
			if (key !in set) map[key] = value
		}
		val g = bookIdTracker
		// The book id is registered before the redaction loop, because scrubber was built with
		// bookIdTracker.
		g.register(map["book_id"]?.toString())
		val iterable = map.entries.iterator() as MutableIterator<MutableMap.MutableEntry<String, Any?>>
		while (iterable.hasNext()) {
			val entry = iterable.next()
			val key = entry.key
			when (FieldPolicy.classify(entry.value, key)) {
				RedactionMode.RAW -> { }
				RedactionMode.DROP -> iterable.remove()
				RedactionMode.SCRUB -> {
					// url 字段走 URL 脱敏，其他字段走文本脱敏。
					val key1 = entry.key; val value = entry.value; val f1 = scrubReport
					val s: String = if (value != null) {
						val s2 = value.toString()
						if (key1 == "url") UrlSanitizer.redactUrl(UrlSanitizer.normalizeUrl(s2, f1, 512), hasher, f1, false)
						else scrubber.scrub(f1, LegacyPayloadGuard.truncateLegacyPayload(f1, s2))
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

		val u = JsonEncoder.encode(map)
		try {
			val a = u.line
			if (appendLine(u.byteLength, a)) {
				synchronized(writerState) {
					if (writerState.state == CircuitState.NORMAL) {
						writerState.failures = 0
					}
				}
			} else {
				handleWriteFailure(k)
			}
		} catch (e: IOException) {
			handleWriteFailure(k)
		} catch (e: RuntimeException) {
			// 写入异常同样走降级路径，不让 writer 线程退出。
			handleWriteFailure(k)
		}
	}
}
