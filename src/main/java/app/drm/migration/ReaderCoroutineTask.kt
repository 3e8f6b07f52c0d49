/*
 * Runs one of four coroutine bodies, chosen by stateKind and reusing the six untyped fields. Kind
 * 0 folds one book's migration outcome into the shared migration state, with per-book and global
 * backoff, then reports it through the order's hooks. Kind 1 loads per-chapter page and character
 * counts from the cache, or measures them. It writes back what it measured, publishes the
 * LoadStats through an AtomicReference and returns it. Kind 2 shows a product sheet while the user
 * and activity are still live. Any other kind clears visible back-stack entries and deletes every
 * key but the target's from a map.
 */
package app.drm.migration

import app.holder.MeasureSession
import app.analytics.ProductResultHandler
import app.analytics.StorageQueryBlock
import android.view.ContextThemeWrapper
import com.google.android.gms.internal.measurement.b4_2
import com.pelnetec.talnenia.tools.download.MultiTaskRunnable
import com.pelnetec.talnenia.ui.reader.readium.ChapterLoadDiagnostics
import com.pelnetec.talnenia.ui.reader.readium.ChapterPaginator
import com.pelnetec.talnenia.ui.reader.readium.ChapterSourceKind
import com.pelnetec.talnenia.ui.reader.readium.LegacyTextOffsetMapper
import com.pelnetec.talnenia.ui.reader.readium.LoadStats
import com.pelnetec.talnenia.ui.reader.readium.PageCountRequest
import com.pelnetec.talnenia.ui.reader.readium.ReadingPosition
import tts2.PurchaseOptions
import app.vault.UserScope
import direction.ChapterItem
import app.tts4.ActivityRef
import app.tts4.CacheAccess
import app.tts4.DialogTheme
import app.tts4.ErrorLog
import app.sync3.ShelfRepository as UserRepository
import app.alipay.ProductSheet
import app.util9.PurchaseAnalyticsContext
import entity.store.serializers.ProductDetail2
import app.core3.ReaderSession
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation

/**
 * A coroutine body with two parameters; create() copies the fields into a fresh instance, so every
 * run sees the same captured values, and invokeSuspend branches on stateKind.
 */
class ReaderCoroutineTask : kotlin.coroutines.jvm.internal.SuspendLambda, Function2<kotlinx.coroutines.CoroutineScope, Continuation<Any?>, Any?> {
    /**
     * Picks the branch: 0, 1 and 2 are matched exactly, and every other value runs the last
     * branch.
     */
    @JvmField val stateKind: Int
    /**
     * The only mutable field, because kind 1 fills it in create() with the CoroutineScope passed
     * to invoke; the other kinds take it from the constructor.
     */
    @JvmField var task: Any?
    @JvmField val state: Any?
    @JvmField val order: Any?
    @JvmField val swmIo: Any?
    @JvmField val pendingGate: Any?
    @JvmField val userScope: Any?

    constructor(arg0: Any?, arg1: Any?, arg2: Any?, arg3: Any?, arg4: Any?, arg5: Any?, completion: Continuation<Any?>?, stateKind: Int) : super(2, completion) {
        this.stateKind = stateKind
        this.task = arg0
        this.state = arg1
        this.order = arg2
        this.swmIo = arg3
        this.pendingGate = arg4
        this.userScope = arg5
    }

    /**
     * The kind-1 constructor fixes stateKind to 1 and leaves task null until create() stores the
     * scope; result receives the LoadStats and counter goes to the progress runnable.
     */
    constructor(session: ReaderSession, request: PageCountRequest, onPageCounts: Function1<Any?, Any?>?, result: AtomicReference<Any?>, counter: AtomicInteger, completion: Continuation<Any?>?) : super(2, completion) {
        this.stateKind = 1
        this.task = null
        this.state = session
        this.order = request
        this.swmIo = onPageCounts
        this.pendingGate = result
        this.userScope = counter
    }

    /**
     * Kinds 0, 2 and others copy all six fields unchanged; kind 1 rebuilds through the typed
     * constructor, which checks each field's type by casting, then sets task to the incoming
     * value.
     */
    @Suppress("UNCHECKED_CAST")
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> = when (stateKind) {
        0 -> ReaderCoroutineTask(task, state, order, swmIo, pendingGate, userScope, completion as Continuation<Any?>, 0)
        1 -> ReaderCoroutineTask(
            state as ReaderSession,
            order as PageCountRequest,
            swmIo as Function1<Any?, Any?>?,
            pendingGate as AtomicReference<Any?>,
            userScope as AtomicInteger,
            completion as Continuation<Any?>,
        ).also { it.task = value }
        2 -> ReaderCoroutineTask(task, state, order, swmIo, pendingGate, userScope, completion as Continuation<Any?>, 2)
        else -> ReaderCoroutineTask(task, state, order, swmIo, pendingGate, userScope, completion as Continuation<Any?>, 3)
    } as Continuation<Unit>

    /**
     * Builds a new instance for this scope and completion and runs it at once with Unit as the
     * resume value.
     */
    override fun invoke(p1: kotlinx.coroutines.CoroutineScope, p2: Continuation<Any?>): Any? = (create(p1, p2) as ReaderCoroutineTask).invokeSuspend(Unit)

    /**
     * Every branch first passes result to n8.a_2.K, then casts the untyped fields to the types its
     * own constructor call supplied; a field of the wrong type fails with a cast error.
     */
    @Suppress("UNCHECKED_CAST")
    public override fun invokeSuspend(result: Any?): Any? {
        when (stateKind) {
            // Branch 0 replaces order.state with a copy that includes this outcome; the current
            // state is read once, so the new state is built from a single snapshot.
            0 -> {
                n8.a_2.K(result)
                val order = task as DispatchOrder
                val current = order.state
                val bookId = (state as DrmV1MigrationBook).bookId
                val newStatus = (this.order as MigrationResult).outcome
                val nowMillis = MigrationClock.now.invoke()
                val books = current.books
                val newState: MigrationState
                // A successful migration drops the book's entry entirely instead of recording it.
                if (newStatus == MigrationOutcome.MIGRATED) {
                    val remaining = books.minus(bookId)
                    val probeGeneration = current.probeGeneration
                    // A migrated book clears the shared backoff and asks for a new probe.
                    newState = current.copy(
                        books = remaining,
                        nextCheckAtMs = 0L,
                        backoffLevel = 0,
                        probeGeneration = if (probeGeneration != Long.MAX_VALUE) 1L + probeGeneration else Long.MAX_VALUE,
                        lastOutcome = null,
                    )
                } else {
                    // A book with no entry yet starts from zero attempts, zero failures, no retry
                    // time and no outcome.
                    var existing = books[bookId] as BookMigrationEntry?
                    if (existing == null) {
                        existing = BookMigrationEntry(0, 0, 0L, null)
                    }
                    var failures = existing.failures
                    val failed = MigrationOutcome.FAILED
                    // Only FAILED counts as a failure, and the counter saturates at Int.MAX_VALUE
                    // instead of wrapping.
                    if (newStatus == failed && failures != Int.MAX_VALUE) {
                        failures++
                    }
                    var nextCheckAtMs = current.nextCheckAtMs
                    var lastOutcome = current.lastOutcome
                    var backoffLevel = current.backoffLevel
                    // Outcomes in escalatingOutcomes, DISABLED, NEEDS_UPGRADE, DEVICE_KEY and
                    // DISK_LOW move the global nextCheckAtMs and lastOutcome; the rest change only
                    // this book's retry time.
                    val escalates = MigrationBackoff.escalatingOutcomes.contains(newStatus)
                    val nextAttemptAtMs: Long
                    if (escalates) {
                        // The delay is a minute count from minuteSteps, times 60000 ms; its index
                        // comes from backoffLevel, which is raised here and then held at 4 at
                        // most, so repeated escalations stop growing after four steps.
                        nextCheckAtMs = MigrationBackoff.after(nowMillis, MigrationBackoff.minuteSteps[b4_2.l(backoffLevel, 0, 4)] * 60000L)
                        if (++backoffLevel > 4) {
                            backoffLevel = 4
                        }
                        lastOutcome = newStatus
                        nextAttemptAtMs = nextCheckAtMs
                    } else if (newStatus == MigrationOutcome.DISABLED) {
                        nextCheckAtMs = MigrationBackoff.after(nowMillis, 21600000L)
                        lastOutcome = newStatus
                        nextAttemptAtMs = nextCheckAtMs
                    } else if (newStatus != MigrationOutcome.NEEDS_UPGRADE && newStatus != MigrationOutcome.DEVICE_KEY) {
                        if (newStatus != MigrationOutcome.DISK_LOW) {
                            // Per-book delays only: outcomes in dailyOutcomes wait 86400000 ms,
                            // one day, and NO_RIGHTS waits 604800000 ms, seven days.
                            nextAttemptAtMs = if (MigrationBackoff.dailyOutcomes.contains(newStatus)) {
                                MigrationBackoff.after(nowMillis, 86400000L)
                            } else if (newStatus == MigrationOutcome.NO_RIGHTS) {
                                MigrationBackoff.after(nowMillis, 604800000L)
                            } else if (newStatus == failed) {
                                // The step index comes from failures - 1, so the first FAILED
                                // (failures 1) reads failureHourSteps from index 0; the step is
                                // counted in hours, 3600000 ms each.
                                MigrationBackoff.after(nowMillis, MigrationBackoff.failureHourSteps[b4_2.l(failures - 1, 0, 4)] * 3600000L)
                            } else {
                                // Any other outcome leaves the book with retry time 0.
                                0L
                            }
                        } else {
                            // DISK_LOW sets a one-hour global delay.
                            nextCheckAtMs = MigrationBackoff.after(nowMillis, 3600000L)
                            lastOutcome = newStatus
                            nextAttemptAtMs = nextCheckAtMs
                        }
                    } else {
                        nextCheckAtMs = MigrationBackoff.after(nowMillis, 86400000L)
                        lastOutcome = newStatus
                        nextAttemptAtMs = nextCheckAtMs
                    }
                    // The attempt count rises on every non-migrated outcome and also saturates at
                    // Int.MAX_VALUE.
                    val attempts = existing.attempts
                    val nextBookAttemptCount = if (attempts != Int.MAX_VALUE) attempts + 1 else attempts
                    // The book's entry is replaced, not merged; a duplicate bookId overwrites its
                    // earlier entry.
                    val nextEntry = BookMigrationEntry(nextBookAttemptCount, failures, nextAttemptAtMs, newStatus)
                    newState = current.copy(
                        books = books.plus(Pair(bookId, nextEntry)),
                        nextCheckAtMs = nextCheckAtMs,
                        backoffLevel = backoffLevel,
                        lastOutcome = lastOutcome,
                    )
                }
                // The state is assigned before both hooks run, so hooks.third receives the updated
                // state along with the job's workId.
                order.state = newState
                val updatedOrder = task as DispatchOrder
                updatedOrder.hooks.third.invoke((swmIo as MigrationJob).workId, updatedOrder.state)
                // The report always carries the "book" tag, the migration context, result and
                // book, and the attempt number taken from the userScope field.
                val report = (task as DispatchOrder).hooks.pending
                report.invoke(
                    "book",
                    pendingGate as MigrationContext,
                    this.order as MigrationResult,
                    state as DrmV1MigrationBook,
                    (userScope as MigrationAttempt).number,
                )
                return Unit
            }
            // Branch 1 loads or measures per-chapter counts, then saves any newly measured counts
            // so later runs can skip measuring.
            1 -> {
                val coroutineScope = task as kotlinx.coroutines.CoroutineScope
                n8.a_2.K(result)
                val session = state as ReaderSession
                val offsetMapper = session.mapper as LegacyTextOffsetMapper
                val position = session.position as ReadingPosition
                val counter = userScope as AtomicInteger
                // One progress runnable is built from the counter and scope and shared with
                // MeasureSession; it is invoked once before any cache read.
                val progress = MultiTaskRunnable(8, counter, coroutineScope)
                val measurement = MeasureSession(offsetMapper, position, progress)
                val request = order as PageCountRequest
                val onPageCounts = swmIo as Function1<Any?, Any?>?
                var charCounts: IntArray? = request.chapterCharCounts
                val layoutKey = request.layoutKey
                val pagedChapterCount = request.pagedChapterCount
                val chapters = request.chapters
                progress.invoke()
                val bookKey = request.bookKey
                val blank = jw.r.r0(bookKey)
                var storedText: String? = ""
                // Stored page counts have the form "total#end1#end2...", one cumulative end per chapter.
                val pageCounts: IntArray? = run parse@{
                    // Stored page counts are looked up only when the blank flag is false and at
                    // least one chapter is paginated; otherwise pageCounts is null and pages are
                    // measured.
                    if (blank || pagedChapterCount <= 0) return@parse null
                    val cache = CacheAccess.cache()
                    // The read is keyed by bookKey and layoutKey, so counts for one layout are
                    // never used for another; read errors are reported, not thrown.
                    val rawOffsets: String? = try {
                        val repository = cache.repository as UserRepository
                        repository.read(StorageQueryBlock(bookKey, layoutKey, 1), true) as String?
                    } catch (error: Throwable) {
                        ErrorLog.report(error)
                        ""
                    }
                    if (rawOffsets == null || jw.r.r0(rawOffsets) || pagedChapterCount <= 0) return@parse null
                    val segments = jw.r.F0(rawOffsets, arrayOf("#"), 0, 6)
                    val cumulativeEndPositions = ArrayList<Int>(segments.collectionSizeOrDefault(10))
                    for (segment in segments) {
                        val end = jw.y_2.Z(segment) ?: return@parse null
                        cumulativeEndPositions.add(end)
                    }
                    // The list must hold exactly pagedChapterCount + 1 numbers, and a segment that
                    // does not parse rejects the whole string.
                    if (cumulativeEndPositions.size != pagedChapterCount + 1) return@parse null
                    val total = (ws.q_2.o0(cumulativeEndPositions) as Number).toInt()
                    if (total <= 0) return@parse null
                    val resolvedPageCounts = IntArray(pagedChapterCount)
                    var previousPageEnd = 0
                    var pageIndex = 0
                    // Chapter counts are the differences between neighbouring ends, starting from
                    // 0. With pagedChapterCount 2 and ends 5 and 12 this gives [5, 7].
                    while (pageIndex < pagedChapterCount) {
                        val nextIndex = pageIndex + 1
                        val pageEnd = cumulativeEndPositions[nextIndex]
                        val pageLength = pageEnd - previousPageEnd
                        // A zero or negative difference means the ends do not increase, so the
                        // cached string is discarded.
                        if (pageLength <= 0) return@parse null
                        resolvedPageCounts[pageIndex] = pageLength
                        pageIndex = nextIndex
                        previousPageEnd = pageEnd
                    }
                    // The last end must equal total; in the example, 12 must equal total,
                    // otherwise all counts are dropped.
                    if (previousPageEnd == total) resolvedPageCounts else null
                }
                // Stored character counts are read only if the request carries none; they use
                // layout key -1, so one entry serves all layouts.
                val storedCharCounts: IntArray?
                if (charCounts == null && !blank) {
                    val cache = CacheAccess.cache()
                    try {
                        val repository = cache.repository as UserRepository
                        storedText = repository.read(StorageQueryBlock(bookKey, -1, 1), true) as String?
                    } catch (error: Throwable) {
                        ErrorLog.report(error)
                    }
                    val text = storedText
                    // Stored character counts have the form "WDCC|1|count1#count2...", one count per chapter.
                    storedCharCounts = if (text != null) {
                        run parse@{
                            val size = chapters.size
                            if (jw.r.r0(text) || size <= 0) return@parse null
                            val fields = jw.r.F0(text, arrayOf("|"), 0, 6)
                            // Exactly three fields, with the "WDCC" tag and version "1", are
                            // accepted; any other shape yields null.
                            if (fields.size != 3 || fields[0] != "WDCC" || fields[1] != "1") return@parse null
                            val values = jw.r.F0(fields[2] as CharSequence, arrayOf("#"), 0, 6)
                            // There must be one value per chapter in chapters, not per paged
                            // chapter, and a single negative or unparseable value rejects all of
                            // them.
                            if (values.size != size) return@parse null
                            val counts = IntArray(size)
                            var index = 0
                            while (index < size) {
                                val count = jw.y_2.Z(values[index] as String) ?: return@parse null
                                if (count < 0) return@parse null
                                counts[index] = count
                                index++
                            }
                            counts
                        }
                    } else {
                        null
                    }
                } else {
                    storedCharCounts = null
                }
                // Counts given in the request take priority; stored counts are used only when the
                // request had none.
                if (charCounts == null) {
                    charCounts = storedCharCounts
                }
                val stats: LoadStats
                // With both arrays known, nothing is measured; the diagnostics report 0 measured
                // chapters, not complete, failure index -1 and nothing saved.
                if (pageCounts != null && charCounts != null) {
                    val fromStoredCharCounts = storedCharCounts != null
                    val size = chapters.size
                    val sourceKind = ChapterSourceKind.NONE
                    val hasCharCounts = !(charCounts.size == 0)
                    val noPageCounts = pageCounts.size == 0
                    val diagnostics = ChapterLoadDiagnostics(size, 0, false, -1, sourceKind, hasCharCounts, !noPageCounts, false)
                    stats = LoadStats(pageCounts, charCounts, true, fromStoredCharCounts, diagnostics)
                } else {
                    // Stored page counts are handed to onPageCounts before measuring begins, so
                    // the caller can use them while character counts are still being measured.
                    if (pageCounts != null && onPageCounts != null) {
                        onPageCounts.invoke(pageCounts)
                    }
                    // Missing arrays start as zeros: pages sized to pagedChapterCount, characters
                    // sized to chapters.size.
                    val measuredPages: IntArray = pageCounts ?: IntArray(pagedChapterCount)
                    var measuredChars: IntArray? = charCounts ?: IntArray(chapters.size)
                    // The number of chapters to measure is derived from pagedChapterCount with
                    // bounds 0 and chapters.size; measurement is complete only when it reaches
                    // every chapter.
                    val measuredChapterCount = b4_2.l(pagedChapterCount, 0, chapters.size)
                    val complete = measuredChapterCount == chapters.size
                    val pagesFailed = kotlin.jvm.internal.w_2()
                    val charsFailed = kotlin.jvm.internal.w_2()
                    // failedIndex starts at -1 and failedKind at NONE, and both are read into the
                    // diagnostics after measurement.
                    val failedIndex = kotlin.jvm.internal.z_2()
                    failedIndex.a = -1
                    val failedKind = kotlin.jvm.internal.b0_2(0)
                    failedKind.a = ChapterSourceKind.NONE
                    val onFailure = com.stripe.android.paymentsheet.ui.k0_2(13, failedIndex, failedKind)
                    // Hrefs are collected from measuredChapters in order, so position i in hrefs
                    // lines up with index i of the count arrays.
                    val measuredChapters = ws.q_2.S0(chapters, measuredChapterCount)
                    val hrefs = ArrayList<String>(measuredChapters.collectionSizeOrDefault(10))
                    for (chapter in measuredChapters) {
                        hrefs.add((chapter as ChapterItem).link.href.toString())
                    }
                    (measurement.mapper as LegacyTextOffsetMapper).measureChapters(
                        hrefs,
                        ChapterPaginator(measurement, measuredChapterCount, onFailure, request, pageCounts, pagesFailed, charCounts, charsFailed, measuredChars, measuredPages),
                    )
                    // Page counts are dropped if pagination reported a failure or any chapter
                    // still has a count of 0 or less.
                    var checkedPages: IntArray? = measuredPages
                    if (!pagesFailed.a) {
                        for (count in measuredPages) {
                            if (count <= 0) {
                                checkedPages = null
                                break
                            }
                        }
                    } else {
                        checkedPages = null
                    }
                    val pages = checkedPages ?: IntArray(0)
                    // Pages are written back only when the blank flag is false, nothing was read
                    // from the cache and measurement gave a non-empty array.
                    if (!blank && pageCounts == null && pages.size != 0) {
                        var encoded: String? = null
                        if (pages.size != 0) {
                            var valid = true
                            for (count in pages) {
                                if (count <= 0) {
                                    valid = false
                                    break
                                }
                            }
                            if (valid) {
                                val builder = StringBuilder()
                                // The encoding puts ws.n_2.y0(pages) first, then running ends; [5,
                                // 7] yields that value followed by "#5#12", the form the parser
                                // above reads back.
                                builder.append(ws.n_2.y0(pages))
                                var pageEnd = 0
                                for (count in pages) {
                                    pageEnd += count
                                    builder.append('#')
                                    builder.append(pageEnd)
                                }
                                encoded = builder.toString()
                            }
                        }
                        if (encoded != null) {
                            // Saved under the same layoutKey and bookKey that the read used.
                            CacheAccess.cache().storeOffsets(layoutKey, bookKey, encoded)
                        }
                    }
                    // A character-measurement failure discards every measured count, not only the
                    // failing chapter's.
                    if (charsFailed.a) {
                        measuredChars = null
                    }
                    val chars = measuredChars ?: IntArray(0)
                    val savedCharCounts: Boolean
                    // Character counts are saved only if neither the request nor the cache
                    // supplied them, every chapter was measured and the array is non-empty; zero
                    // counts are allowed, negatives block the save.
                    if (!blank && charCounts == null && complete && chars.size != 0) {
                        var encoded: String? = null
                        if (chars.size != 0) {
                            var valid = true
                            for (count in chars) {
                                if (count < 0) {
                                    valid = false
                                    break
                                }
                            }
                            if (valid) {
                                // The "WDCC|1|" prefix and "#" separator match what the reader
                                // above accepts.
                                encoded = "WDCC|1|" + ws.n_2.m0(chars, "#", 60)
                            }
                        }
                        if (encoded != null) {
                            CacheAccess.cache().storeOffsets(-1, bookKey, encoded)
                            savedCharCounts = true
                        } else {
                            savedCharCounts = false
                        }
                    } else {
                        savedCharCounts = false
                    }
                    val fromStoredPages = pageCounts != null
                    val fromStoredChars = storedCharCounts != null
                    val size = chapters.size
                    val failedAt = failedIndex.a
                    val failureKind = failedKind.a as ChapterSourceKind
                    val hasChars = !(chars.size == 0)
                    val noPages = pages.size == 0
                    // The diagnostics record chapter total, measured count, completeness, the
                    // first failure seen and whether character counts were saved.
                    val diagnostics = ChapterLoadDiagnostics(size, measuredChapterCount, complete, failedAt, failureKind, hasChars, !noPages, savedCharCounts)
                    stats = LoadStats(pages, chars, fromStoredPages, fromStoredChars, diagnostics)
                }
                (pendingGate as AtomicReference<Any?>).set(stats)
                return stats
            }
            // Branch 2 shows a product sheet only while the user scope is current and the activity
            // is neither finishing nor destroyed; otherwise it returns Unit and does nothing.
            2 -> {
                val holder = state as ActivityRef
                val activity = holder.activity
                n8.a_2.K(result)
                val userState = task as UserScope
                if (userState.isCurrent() && !activity.isFinishing && !activity.isDestroyed) {
                    val product = order as ProductDetail2?
                    val analytics = userScope as PurchaseAnalyticsContext
                    val handler = ProductResultHandler(holder, product, analytics, userState, 23)
                    // Without a product, no sheet is shown and the handler is invoked directly
                    // with null.
                    if (product == null) {
                        handler.invoke(null)
                    } else {
                        // The sheet gets the activity wrapped in the resolved dialog theme; its
                        // boolean flag is true only when the purchase options' mode is 2.
                        val theme = DialogTheme.resolve()
                        ProductSheet.show(
                            ContextThemeWrapper(activity, theme),
                            order as ProductDetail2,
                            userState.key,
                            swmIo as ArrayList<*>,
                            (pendingGate as PurchaseOptions).mode == 2,
                            handler,
                        )
                    }
                }
                return Unit
            }
            else -> {
                // The last branch runs for every stateKind other than 0, 1 and 2; it acts only if
                // the transition's current state equals the target's value, and either the checked
                // value on state is null or the target equals order.
                n8.a_2.K(result)
                val transition = task as z.q1_2
                val currentState = transition.a.K0()
                val targetState = transition.d
                if (currentState == targetState.value && ((state as n6.z_2).b.f.y() == null || targetState.value == order as n6.i_2)) {
                    val visibleEntries = (pendingGate as androidx.compose.runtime.State<*>).value as List<*>
                    val navigator = userScope as o6.i_2
                    // Every visible entry is passed to navigator.b().c(...) in list order before
                    // the map is pruned.
                    for (entry in visibleEntries) {
                        navigator.b().c(entry as n6.i_2)
                    }
                    // Removes every key other than the target entry's id from the open-addressing map.
                    val zIndices = swmIo as w.z_2<*>
                    val metadata = zIndices.a
                    // Each 64-bit metadata word covers eight slots, one byte each; if the array
                    // has fewer than two words, no slot is visited.
                    val lastGroup = metadata.size - 2
                    if (lastGroup >= 0) {
                        var group = 0
                        while (true) {
                            var word = metadata[group]
                            // A group whose word fails this bit test is skipped without inspecting
                            // its slots.
                            if ((word.inv() shl 7) and word and -0x7f7f7f7f7f7f7f80L != -9187201950435737472L) {
                                // Gives 8 slots for every group before lastGroup and 7 for
                                // lastGroup itself: with lastGroup 2, groups 0 and 1 scan 8 slots
                                // and group 2 scans 7.
                                val slotsInGroup = 8 - ((group - lastGroup).inv() ushr 31)
                                for (slot in 0 until slotsInGroup) {
                                    if ((word and 0xffL) < 128L) {
                                        // The slot index is group * 8 + slot; group 1, slot 2 is
                                        // index 10, which indexes the key array b and the value
                                        // array c alike.
                                        val index = (group shl 3) + slot
                                        val key = zIndices.b[index]
                                        val value = zIndices.c[index]
                                        // Keys are compared with the target entry's f field; a
                                        // matching or null-equal key is left in place.
                                        if (key as String? != (targetState.value as n6.i_2).f) {
                                            // e is decremented once for each removed key.
                                            zIndices.e--
                                            val control = zIndices.a
                                            val capacity = zIndices.d
                                            val controlIndex = index shr 3
                                            val shift = (index and 7) shl 3
                                            // The slot's control byte is replaced with 254; for
                                            // index 10 that is word 1, at bit shift 16.
                                            control[controlIndex] = (control[controlIndex] and (255L shl shift).inv()) or (254L shl shift)
                                            // The same word is copied into the second position
                                            // given by ((index - 7) and capacity) + (capacity and
                                            // 7), so both control positions stay equal.
                                            control[(((index - 7) and capacity) + (capacity and 7)) shr 3] = control[controlIndex]
                                            zIndices.b[index] = null
                                        }
                                    }
                                    word = word shr 8
                                }
                                // Only lastGroup has fewer than 8 slots, so the walk ends after
                                // it.
                                if (slotsInGroup != 8) {
                                    break
                                }
                            }
                            if (group == lastGroup) {
                                break
                            }
                            group++
                        }
                    }
                }
                return Unit
            }
        }
    }
}
