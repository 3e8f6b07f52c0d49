/*
 * Computes page and character counts for the whole book in the background and applies them to the
 * reader activity only if they are still wanted. It builds the task, calculator, request and
 * launch callback, then runs one calculation. It labels where the counts came from for logs and
 * metrics. Then it compares the publication, page index and generation it was started with against
 * the activity's current values. A stale result is logged and dropped. A current one stores the
 * char counts, refreshes the progress display and applies the page counts unless the list is
 * empty.
 */
package com.pelnetec.talnenia.ui.reader.readium

import android.os.SystemClock
import v9.Logger2 as AppLogger
import app.diagnostics2.LoggerHolder
import pagecount.PageCountCalculator
import app.reader5.ReaderViewMode

/**
 * 计算全书页码数据，并通过 generation 丢弃过期的返回结果。
 *
 * @param book 书籍文本仓库。
 * @param resourceId 源书籍 ID。
 * @param fileId 本地文件 ID。
 * @param scale 传递给 [PageCountTask] 的字体缩放系数。
 * @param layoutKey 传递给 [PageCountTask] 的布局 key。
 * @param forceRescan 是否强制重新计算。
 * @param pageIndex 发起本次计算的 reader 页码。
 * @param spineItems 章节链接。
 * @param chapterCount 章节数量。
 * @param cachedPages 作为计算捷径传入的内存页数缓存。
 * @param startTime 日志使用的启动时间戳。
 * @param activity 宿主 activity。
 * @param pageList 发起计算时的 publication。
 * @param generation 用于丢弃过期结果的 page-count 任务代数。
 */
internal class PageCountJob(
    private val book: LegacyTextOffsetMapper,
    private val resourceId: String,
    private val fileId: String,
    private val scale: Float,
    private val layoutKey: Int,
    private val forceRescan: Boolean,
    private val pageIndex: Int,
    private val spineItems: List<Any>,
    private val chapterCount: Int,
    private val cachedPages: IntArray?,
    private val startTime: Long,
    private val activity: ReadiumReaderActivity,
    private val pageList: i00.j0_2,
    private val generation: Int,
) {
    /**
     * 执行页码计算，结果仍属于当前页码任务时更新 activity。
     */
    suspend fun run() {
        val task = PageCountTask(
            resourceId, fileId, scale, layoutKey, forceRescan,
        )
        val calculator = PageCountCalculator(
            book, task, ReaderTimedLambda(startTime, 0), ReaderActivityLambda(activity, 10),
        )
        val request = PageCountRequest(
            fileId, pageIndex, spineItems, chapterCount, cachedPages,
        )
        val callback = ReaderLaunchCallback(
            activity, pageList, pageIndex, generation, fileId, startTime,
        )
        val batch = calculator.calculate(request, callback, tw.n0_2.a)
        // The order of the branches matters. Both cache flags give sentinel before the memory
        // check is reached. Cached page counts with an in-memory array passed in give memory,
        // cached page counts alone give cache, and no cache gives scan.
        val hitSource = when {
            batch.usedCachedPageCounts && batch.usedCachedCharCounts -> "sentinel"
            batch.usedCachedPageCounts && cachedPages != null -> "memory"
            batch.usedCachedPageCounts -> "cache"
            else -> "scan"
        }
        if (batch.usedCachedPageCounts) {
            val cachedTotal = batch.chapterPageCounts.sum()
            val elapsed = SystemClock.uptimeMillis() - startTime
            AppLogger.info(
                "ReadiumReaderActivity",
                "[ReadiumPerf] event=page_info_cache_hit fileId=" + fileId +
                    " resourceId=" + resourceId +
                    " chapters=" + chapterCount +
                    " total=" + cachedTotal +
                    " elapsedMs=" + elapsed +
                    " source=" + hitSource,
            )
        }
        // The publication is compared by identity. A null pageCountIndex on the activity means no
        // count is expected, so the result is treated as stale.
        val isCurrent = activity.publication === pageList &&
            activity.pageCountIndex != null &&
            pageIndex == activity.pageCountIndex &&
            generation == activity.pageCountGeneration
        // Metrics are logged before the staleness check, so stale runs are still recorded, with
        // isCurrent set to false.
        LoggerHolder.logger.log(
            "reader.metrics.ready",
            activity.metricsContext(activity.metricsSession, "page_count"),
            ReaderMetricsBuilder(batch, hitSource, isCurrent, startTime),
        )

        if (!isCurrent) {
            AppLogger.info(
                "ReadiumReaderActivity",
                "[READER] 丢弃过期全书页码结果 index=$pageIndex generation=$generation",
            )
            return
        }
        // Char counts are stored before the empty-list check, so they are applied even when the
        // page counts come back empty.
        activity.chapterCharCounts = batch.chapterCharCounts
        // 刷新当前位置的进度显示。
        if (activity.readerConfig().pageProgressEnabled) {
            if (activity.viewMode == ReaderViewMode.CONTINUOUS_SCROLL) {
                activity.scrollState?.position?.let { activity.updateScrollProgress(it) }
            } else {
                val navigator = activity.navigator
                // Paged progress is reported only when no navigation is pending and the locator's
                // href still equals the activity's current href, so a page that is still moving
                // never gets its progress overwritten.
                if (navigator != null && navigator.pendingNavigation() == null) {
                    val locator = navigator.currentLocator().value
                    val href = locator.a.toString()
                    if (activity.currentHref == href) {
                        activity.reportProgress(
                            "paged",
                            activity.titleFormatter.format(activity.tocTitleFor(locator)),
                            activity.progressionOf(locator),
                            href,
                        )
                    }
                }
            }
        }

        val pageCounts = batch.chapterPageCounts
        // An empty page-count list is treated as failure: a warning is logged and the existing
        // page counts are left unchanged.
        if (pageCounts.isEmpty()) {
            AppLogger.warn(
                "ReadiumReaderActivity",
                "[READER] 全书页码计算失败 index=$pageIndex generation=$generation",
            )
            return
        }

        activity.applyPageCounts(pageList, pageCounts)
        val total = pageCounts.sum()
        // This local shadows the chapterCount argument, so the log reports how many chapters were
        // actually counted.
        val chapterCount = pageCounts.size
        val charTotal = batch.chapterCharCounts.sum()
        val elapsed = SystemClock.uptimeMillis() - startTime
        AppLogger.info(
            "ReadiumReaderActivity",
            "[READER] 全书页码计算完成 index=$pageIndex generation=$generation" +
                " total=$total chapters=$chapterCount chars=$charTotal" +
                " elapsedMs=$elapsed source=$hitSource",
        )
    }
}
