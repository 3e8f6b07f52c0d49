package com.pelnetec.talnenia.ui.reader.readium

import app.ui.sheet.SheetController

internal object PageNumbers {

    /**
     * 页码标题识别：正则锚定全串匹配。
     */
    val patterns = listOf(
        // 「第N页」/「第N頁」
        Regex("^第\\s*(\\d+)\\s*[页頁]$"),
        // 英文页码型：「page 175」「pg. 221」
        Regex("^(?:page|pg\\.?|p\\.?)\\s*(\\d+)$", RegexOption.IGNORE_CASE),
        // 纯数字页码
        Regex("^(\\d+)$"),
    )

    /**
     * 把按 stampedPageCount 页记下的页索引等比换算到 totalPages 页。
     */
    fun rescalePage(page: Int, totalPages: Int, stampedPageCount: Int): Int {
        if (page < 0) return 0
        // Unusable counts or matching counts return the page unchanged.
        if (totalPages <= 0 || stampedPageCount <= 0 || stampedPageCount == totalPages) return page
        // Shrinking scales proportionally, e.g. page 9 of 10 into 5 pages gives 4. Growing maps
        // last to last, e.g. page 9 of 10 into 19 gives 18. A single stamped page maps to the last
        // page.
        return (if (stampedPageCount > totalPages) page.toLong() * totalPages / stampedPageCount
            else if (stampedPageCount == 1) (totalPages - 1).toLong()
            else page.toLong() * (totalPages - 1) / (stampedPageCount - 1)).toInt().coerceIn(0, totalPages - 1)
    }

    /**
     * 把「章 + 页」换算成全书绝对页序。
     * @param pageCountTable 按页堆排版的章节数表
     * @return 全书绝对页序（换算不出 → 0）
     */
    fun absolutePageIndex(resourceIndex: Int, indexInResource: Int, pageCountTable: SheetController): Int {
        if (resourceIndex < 0) return 0
        val resourceCount = pageCountTable.data
        // An incomplete table or an out-of-range index yields 0.
        if (resourceIndex >= resourceCount.size || indexInResource < 0 || !pageCountTable.isComplete) return 0
        val starts = pageCountTable.scheduled
        // indexInResource is capped at the chapter's last page.
        return starts[resourceIndex] + indexInResource.coerceAtMost(resourceCount[resourceIndex] - 1)
    }

    /**
     * Page index inside a chapter that starts at absolute page [chapterStartPage], for the absolute
     * page [startPage]; capped to the chapter's [pageCount] pages (0 when the count is unknown).
     */
    fun pageOffset(startPage: Int, chapterStartPage: Int, pageCount: Int): Int =
        (startPage - chapterStartPage).coerceIn(0, (pageCount - 1).coerceAtLeast(0))

    /** 1-based absolute page of page [pageInChapter] of chapter [chapterIndex]; 0 when [chapterStartPages] has no such chapter. */
    fun absolutePageNumber(chapterIndex: Int, pageInChapter: Int, chapterStartPages: IntArray): Int =
        chapterStartPages.getOrNull(chapterIndex)?.let { it + pageInChapter + 1 } ?: 0

    /** 「序/总」格式页码；换算不出来 → 空串 */
    fun pageLabel(resourceIndex: Int, indexInResource: Int, pageCountTable: SheetController): String {
        val absolute = absolutePageIndex(resourceIndex, indexInResource, pageCountTable)
        // 0 is also the failure value, so absolute index 0 yields an empty string too.
        if (absolute <= 0) return ""
        return "$absolute/${pageCountTable.pendingState}"
    }
}
