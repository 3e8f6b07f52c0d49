package com.pelnetec.talnenia.ui.reader.readium

/** Page labels of the scope (jump) bar, from the page count of each chapter. */
internal object ScopePageCounter {

    /**
     * "page/total" for page [pageInChapter] (0-based, capped at the chapter's last page) of chapter
     * [chapterIndex], counted over all chapters of [pageCounts]; empty while the chapter or its
     * count is unknown.
     */
    fun pageNumber(chapterIndex: Int, pageInChapter: Int, pageCounts: IntArray): String {
        if (chapterIndex !in pageCounts.indices || pageInChapter < 0 || pageCounts[chapterIndex] <= 0) return ""
        var before = 0
        for (i in 0 until chapterIndex) before += pageCounts[i]
        val page = before + pageInChapter.coerceAtMost(pageCounts[chapterIndex] - 1) + 1
        return "$page/${pageCounts.sum()}"
    }
}
