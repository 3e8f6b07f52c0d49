package com.pelnetec.talnenia.ui.reader.readium

/**
 * One chapter made ready for speech, as the reader's chapter switch (TtsChapterStarter) and the
 * global player's session (ReaderSession.prepareChapter) hand it to the TTS controller.
 *
 * [text] is the chapter's text with the parts that are not read aloud ([skipRanges], and what
 * ReaderConstants.blankNonReadable also marks, such as note numbers) turned into spaces, so offsets
 * into it match the chapter text. [softBreaks]
 * are the chapter's soft line-break offsets and [segments] its scripture links.
 */
class TtsChapterDocument(
    val href: String,
    val text: String,
    val skipRanges: List<IntRange>,
    val softBreaks: Set<Int>,
    val segments: List<BibleLinkRange>,
) {
    companion object {
        /** Reads chapter [href] from [content]; null when the chapter has no text. */
        fun load(content: BookContent, href: String): TtsChapterDocument? {
            val raw = content.ensureLoaded(href) ?: return null
            val ranges = content.getOffsetRanges(href)
            val text = ReaderConstants.blankNonReadable(raw, ranges)
            return TtsChapterDocument(href, text, ranges, content.getHighlightSets(href), content.getLinks(href))
        }
    }
}
