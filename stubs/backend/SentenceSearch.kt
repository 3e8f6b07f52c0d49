// Stand-in for the backend's in-book full-text search (GET /v1/reader/sentence/search): searches
// the chapter texts of the books' files that the backend serves (BookFiles), sentence by sentence: a
// signed-in user who bought the book searches the full book, any other the trial.
package backend

import backend.LocalBackend.Companion.fail
import backend.LocalBackend.Companion.ok
import backend.LocalBackend.Companion.unauthorized
import java.io.ByteArrayInputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.ZipInputStream
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.jsoup.Jsoup
import org.jsoup.parser.Parser

/** The books' chapters (content file path and plain text, in reading order) by resource id and trial or full file. */
class SentenceSearch(private val store: StoreData, private val users: UserData) {
    private val books = ConcurrentHashMap<String, List<Pair<String, String>>>()

    /** The chapters of the EPUB file [epub]. */
    private fun chapters(epub: ByteArray): List<Pair<String, String>> {
        val entries = HashMap<String, ByteArray>()
        ZipInputStream(ByteArrayInputStream(epub)).use { zip ->
            generateSequence { zip.nextEntry }.forEach { entries[it.name] = zip.readBytes() }
        }
        fun xml(path: String) = entries[path]?.let { Jsoup.parse(String(it, Charsets.UTF_8), "", Parser.xmlParser()) }
        val opfPath = xml("META-INF/container.xml")?.selectFirst("rootfile")?.attr("full-path") ?: return emptyList()
        val opf = xml(opfPath) ?: return emptyList()
        val dir = opfPath.substringBeforeLast('/', "").let { if (it.isEmpty()) "" else "$it/" }
        val items = opf.select("manifest > item").associate { it.attr("id") to dir + it.attr("href") }
        return opf.select("spine > itemref").mapNotNull { ref ->
            val path = items[ref.attr("idref")] ?: return@mapNotNull null
            val bytes = entries[path] ?: return@mapNotNull null
            path to Jsoup.parse(String(bytes, Charsets.UTF_8)).body().text()
        }
    }

    fun handle(request: LocalBackend.Request): LocalBackend.Reply? {
        if (request.path != "/v1/reader/sentence/search") return null
        val userId = request.userId ?: return unauthorized()
        val resourceId = request.param("resourceId").orEmpty()
        val book = store.books.firstOrNull { it.resourceId == resourceId } ?: return fail(404, "resource not found")
        val trial = !users.owns(userId, book.productId)
        if (trial && book.trialPercent !in 1..99) return fail(403, "resource not purchased", status = 403)
        val chapters = books.getOrPut(resourceId + trial) { chapters(store.files.epub(book, trial)) }
        val text = request.param("text")?.trim().orEmpty()
        if (text.isEmpty()) return fail(400, "text required")
        val page = request.int("page", 1).coerceAtLeast(1)
        val pageSize = request.int("pageSize", 20).coerceAtLeast(1)
        // Every matching sentence, with its chapter.
        val hits = chapters.flatMapIndexed { chapterIndex, (path, content) ->
            sentences(content).withIndex().filter { it.value.let { r -> content.substring(r).contains(text, ignoreCase = true) } }
                .map { (sentenceIndex, range) -> Triple(chapterIndex, path, sentenceIndex to range) }
        }
        val pageHits = hits.drop((page - 1) * pageSize).take(pageSize)
        return ok(buildJsonObject {
            put("currentPage", page)
            put("totalPage", (hits.size + pageSize - 1) / pageSize)
            put("total", hits.size)
            put("dataContents", JsonArray(pageHits.groupBy { it.first }.map { (chapterIndex, inChapter) ->
                val path = inChapter.first().second
                buildJsonObject {
                    put("fileName", path)
                    put("resourceId", resourceId)
                    put("chapterIndex", chapterIndex)
                    put("sentences", JsonArray(inChapter.map { (_, _, sentence) ->
                        val (sentenceIndex, range) = sentence
                        val content = chapters[chapterIndex].second.substring(range)
                        val at = content.indexOf(text, ignoreCase = true)
                        buildJsonObject {
                            put("content", content)
                            put("contentWithTag", content.substring(0, at) + "<em>" + content.substring(at, at + text.length) + "</em>" + content.substring(at + text.length))
                            put("startOffset", range.first)
                            put("endOffset", range.last + 1)
                            put("sentenceIndex", sentenceIndex)
                        }
                    }))
                }
            }))
        })
    }

    /** The sentences of [text]: each ends after sentence-ending punctuation, leading spaces left out. */
    private fun sentences(text: String): List<IntRange> {
        val ranges = ArrayList<IntRange>()
        var start = 0
        for (i in text.indices) {
            if (text[i] in "。！？!?." || i == text.lastIndex) {
                while (start <= i && text[start].isWhitespace()) start++
                if (start <= i) ranges.add(start..i)
                start = i + 1
            }
        }
        return ranges
    }
}
