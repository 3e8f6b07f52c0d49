/*
 * Runs one reading-progress write-back for the activity. It reads the navigator's locator through
 * the probe guard, falling back to the given snapshot, and takes the location from the href cache
 * or else from parsed locator JSON. commitProgressWriteBack runs on the IO dispatcher without
 * cancellation and fills the outcome and sync-request holders. The finally block always finishes
 * the timer, logs and traces the timing, and calls onComplete. A shared sync is launched
 * afterwards only if the commit asked for one and did not throw.
 */
package com.pelnetec.talnenia.ui.reader.readium

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import locator.ReaderLocator
import v9.Logger2 as AppLogger
import progresssync.ProgressSync
import readerconfig.ReaderLayout
import readerconfig.ReaderTheme
import telemetry.readerTracer
import writeback.WriteBackProbe

/** 阅读进度写回：取 locator → 在 IO 上下文中写入进度并记录耗时，结束后按需触发同步。 */
internal suspend fun ReadiumReaderActivity.writeBackProgress(
    probe: WriteBackProbe,
    fallbackLocator: ReaderLocator,
    timer: WriteBackTimer,
    onComplete: (() -> Unit)?,
    navigator: NavigatorBridge,
    chapterState: ChapterState,
    isFinal: Boolean,
    readerLayout: ReaderLayout,
    bookId: String?,
    readerTheme: ReaderTheme,
    waitForForceChapterIfNeeded: Boolean,
    syncRemote: Boolean,
    pageIndex: Int,
    pageCount: Int,
    chapterIndex: Int,
    chapterHref: String?,
    pageOffsets: IntArray,
    totalPages: Int,
    chapterPageCounts: IntArray,
    progressSync: ProgressSync,
    progression: Double?,
) {
    // 写回块内会改写这两个引用：写回结果与是否需要在结束后触发同步
    val requestSync = Ref.BooleanRef()
    // Stays ABORTED unless commitProgressWriteBack sets it, so a commit that throws first is timed
    // as ABORTED.
    val outcome = Ref.ObjectRef<WriteBackOutcome>()
    outcome.element = WriteBackOutcome.ABORTED
    // 探针被打断时返回 null，此时退回调用方给出的 locator 快照
    val locator = probe.guard { navigator.currentLocator() } ?: fallbackLocator
    // A cached location skips the second navigator call for locator JSON.
    val cachedLocation = cachedLocationFor(locator.href.toString())
    val locatorJson = if (cachedLocation != null) {
        null
    } else {
        probe.guard { navigator.currentLocatorJson() }
    }
    val location = cachedLocation ?: ReadiumReaderActivity.parseLocation(locatorJson)
    // Stamped only after the locator and location are resolved.
    timer.startedAt = timer.now()
    // Checked after both guarded navigator calls, so an interruption in either one is logged and
    // traced here.
    if (probe.interrupted.get()) {
        AppLogger.log(
            "ReadiumReaderActivity",
            "[READER] \u8fdb\u5ea6\u5199\u56de\u63a2\u9488\u88ab navigator \u62c6\u9664\u6253\u65ad\uff0c\u9000\u56de locator \u5feb\u7167\u5b9a\u4f4d href=${locator.href}"
        )
        val tracer = readerTracer
        if (tracer.config.enabled) {
            tracer.event("reader.progress.write_back", telemetryAttributes(telemetryContext, "progress_write_back")) { }
        }
    }
    // Read before the commit starts, so it receives the values held before this write.
    val savedHref = lastProgressHref
    val savedProgression = lastProgression
    try {
        // NonCancellable lets the commit run to its end even if the calling coroutine is
        // cancelled.
        withContext(Dispatchers.IO + NonCancellable) {
            commitProgressWriteBack(
                timer, locator, chapterState, isFinal, this@writeBackProgress, location, fallbackLocator, outcome,
                readerLayout, bookId, readerTheme, waitForForceChapterIfNeeded, syncRemote, pageIndex, pageCount,
                chapterIndex, chapterHref, pageOffsets, totalPages, chapterPageCounts, progressSync, progression,
                requestSync, savedProgression, savedHref
            )
        }
    } finally {
        // 无论成功与否都输出写回耗时，并触发收尾回调
        val timing = timer.finish(outcome.element)
        AppLogger.log(
            "ReadiumReaderActivity",
            "[READER] \u8fdb\u5ea6\u5199\u56de\u8ba1\u65f6 outcome=${timing.outcome} totalMs=${timing.totalMs} lockQueue=${timing.lock?.queueLength} lockWaitMs=${timing.lock?.waitMs} text=${timing.lock?.text}"
        )
        val tracer = readerTracer
        if (tracer.config.enabled) {
            tracer.event("reader.progress.write_back_timing", telemetryAttributes(telemetryContext, "progress_write_back")) {
                timing
            }
        }
        // Runs even when the commit throws, and before any sync is launched.
        onComplete?.invoke()
    }
    if (requestSync.element) {
        val sharedSync = sharedProgressSync
        // Launched in the shared sync's own scope and not awaited; this function returns without
        // waiting for it.
        sharedSync.scope.launch { sharedSync.sync() }
    }
}
