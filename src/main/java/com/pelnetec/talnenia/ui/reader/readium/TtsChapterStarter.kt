package com.pelnetec.talnenia.ui.reader.readium

/** Reads the text the reader's TTS chapter switch speaks, from the reader's open chapter texts. */
internal object TtsChapterStarter {
    /** The chapter's text as the reader shows it; null when the book's text is not open. */
    fun readCurrentPageText(activity: ReadiumReaderActivity, href: String): String? =
        activity.chapterTextCache?.ensureLoaded(href)

    /**
     * The chapter made ready for speech, with its soft line-break offsets and its ranges that are
     * not read aloud. An unreadable chapter gives an empty document.
     */
    fun loadChapterDocument(activity: ReadiumReaderActivity, href: String): Triple<TtsChapterDocument, Set<Int>, List<IntRange>> {
        val document = activity.chapterTextCache?.let { TtsChapterDocument.load(it, href) }
            ?: TtsChapterDocument(href, "", emptyList(), emptySet(), emptyList())
        return Triple(document, document.softBreaks, document.skipRanges)
    }
}
