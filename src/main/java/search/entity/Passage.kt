package search.entity

import kotlinx.serialization.Serializable

/**
 * One matched sentence of a full-text search result: its text (plain and with the match tags),
 * its character offsets in the chapter and its sentence index.
 */
@Serializable(with = SearchResultSentenceSerializer::class)
class Passage {
    var content: String = ""
    var contentWithTag: String = ""
    var startOffset: Int = 0
    var endOffset: Int = 0
    var sentenceIndex: Int = 0

    /** Display title of the passage's chapter; not part of the search response. */
    var title: String = ""
}
