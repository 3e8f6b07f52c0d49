package search.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * One page of the in-book full-text search (GET /v1/reader/sentence/search): the page counts and
 * the chapters that matched, each with its matched sentences.
 */
@Serializable(with = SentenceSearchResultEntitySerializer::class)
class MovieInfo {
    var currentPage: Int = 0
    var totalPage: Int = 0
    var total: Int = 0
    var dataContents: List<Chapter> = emptyList()

    companion object {
        /** Element serializers by element index, for [SentenceSearchResultEntitySerializer]; only index 3 is used. */
        @Suppress("UNCHECKED_CAST")
        val lazySerializers: Array<Lazy<KSerializer<Any?>>> = Array(4) { index ->
            lazy {
                if (index == 3) ListSerializer(SearchResultChapterSerializer) as KSerializer<Any?>
                else throw IllegalStateException("no child serializer at $index")
            }
        }
    }
}
