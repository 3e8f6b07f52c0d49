package textselect

import com.pelnetec.talnenia.entity.NoteEntity
import search.entity.Chapter
import search.entity.Passage

/** Builds the text range that a picked in-book search result stands for. */
object TextSelectionBuilder {
    private const val MATCH_OPEN = "<em>"
    private const val MATCH_CLOSE = "</em>"

    /**
     * A search highlight (not a saved note) over [passage] of [chapter]: the first span the server
     * tagged as the match in contentWithTag, in chapter offsets, or the whole sentence when the
     * passage carries no such tag.
     */
    fun buildSelection(chapter: Chapter, passage: Passage): NoteEntity {
        val tagged = passage.contentWithTag
        val open = tagged.indexOf(MATCH_OPEN)
        val close = if (open >= 0) tagged.indexOf(MATCH_CLOSE, open + MATCH_OPEN.length) else -1
        val matched = if (close >= 0) tagged.substring(open + MATCH_OPEN.length, close) else ""
        // The plain text must hold the match at the tag's place; otherwise the sentence is taken.
        val inSentence = matched.isNotEmpty() && passage.content.startsWith(matched, open)
        return NoteEntity().apply {
            resourceId = chapter.resourceId
            filePosition = chapter.chapterIndex
            pagePath = chapter.href
            fileName = chapter.fileName
            tocTitle = chapter.title
            summary = if (inSentence) matched else passage.content
            wordStartOffset = passage.startOffset + if (inSentence) open else 0
            wordEndOffset = if (inSentence) wordStartOffset + matched.length else passage.endOffset
            isSearchHighlight = true
        }
    }
}
