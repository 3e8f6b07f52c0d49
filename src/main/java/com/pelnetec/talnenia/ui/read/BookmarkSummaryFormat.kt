package com.pelnetec.talnenia.ui.read

/** How a bookmark's summary is shown in one line: every run of whitespace becomes one space. */
object BookmarkSummaryFormat {
    val whitespaceRegex = Regex("\\s+")
}
