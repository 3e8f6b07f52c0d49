package search.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * One chapter (content file) of a full-text search result, with the sentences that matched in it.
 * In the result list a chapter row is followed by the rows of its [passages].
 */
@Serializable(with = SearchResultChapterSerializer::class)
class Chapter {
    var fileName: String = ""
    var fileId: Long = 0L
    var fileUuid: String = ""
    var resourceId: String = ""
    var chapterIndex: Int = 0
    var sentences: List<Passage> = emptyList()

    /** Display title of the chapter; not part of the search response. */
    var title: String = ""

    /** The matched sentences of this chapter. */
    val passages: List<Passage>
        get() = sentences

    val chapterId: Int
        get() = chapterIndex

    /** The chapter's content file inside the publication, where a jump to a passage goes. */
    val href: String
        get() = fileName

    companion object {
        /** Element serializers by element index, for [SearchResultChapterSerializer]; only index 5 is used. */
        @Suppress("UNCHECKED_CAST")
        val lazySerializers: Array<Lazy<KSerializer<Any?>>> = Array(6) { index ->
            lazy {
                if (index == 5) ListSerializer(SearchResultSentenceSerializer) as KSerializer<Any?>
                else throw IllegalStateException("no child serializer at $index")
            }
        }
    }
}
