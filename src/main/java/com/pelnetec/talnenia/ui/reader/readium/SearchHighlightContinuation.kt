/*
 * Packs several suspendable bodies into one object: an integer kind picks the body, and up to five
 * untyped slots are cast by position inside it. Kind 0 relocates a stored search hit in a
 * chapter's text. It tries the LocatorMatcher result first, then a fuzzy keyword range, then a
 * nearby short-keyword occurrence, and returns either highlighted locators paired with true or a
 * progression-only chapter locator paired with false. Kind 1 hands the dispatcher's next entry to
 * a callback holder as a layout setup. Kind 2 launches two coroutines on the caller's scope. Every
 * other kind decodes a decoration rect and point from JSON and passes them to a stored handler.
 */
package com.pelnetec.talnenia.ui.reader.readium

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.node.NodeCoordinator
import com.pelnetec.talnenia.ui.reader.readium.ReaderCallbackDispatcher
import common.AppContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import layout.CoordinatorCoroutine
import v9.Logger2 as AppLogger
import matching.LocatorMatcher
import model.CallbackHolder
import model.DecorationPoint
import model.DecorationRect
import app.holder.MultiHolder
import direction.Locator
import direction.Publication
import app.tts2.ProviderFunction
import search.ApproximateMatch
import app.locator.ExactMatch
import app.locator.NoMatch
import search.SearchTextUtils
import selection.HighlightManager
import selection.LayoutSetup
import app.store.ActionCoroutine
import text.MatchNormalizer
import timber.log.Timber
import kotlin.math.abs

// One class for several coroutine bodies; `kind` selects which body runs.
class SearchHighlightContinuation(
    private val kind: Int,
    private var payload: Any?,
    private val secondArg: Any?,
    private val thirdArg: Any?,
    private val fourthArg: Any?,
    private val fifthArg: Any?,
) {
    /**
     * Builds a kind 3 object: the offset JSON goes into payload and the rect JSON into fifthArg,
     * which is where the else branch of run reads them back.
     */
    constructor(
        rectJson: String,
        offsetJson: String,
        holder: MultiHolder,
        first: String,
        second: String,
    ) : this(3, offsetJson, holder, first, second, rectJson)

    /**
     * Builds a kind 2 object: payload stays null, and the four arguments fill slots two to five in
     * the order the kind 2 branch casts them.
     */
    constructor(
        requester: m0.i_2,
        coordinator: NodeCoordinator,
        target: d00.j_2,
        scrollTarget: ScrollTarget,
    ) : this(2, null, requester, coordinator, target, scrollTarget)

    /**
     * Each branch casts only the slots it uses, so a slot of the wrong type fails at its cast.
     * Kind 0 returns Pair<List<Locator>, Boolean> or null. Kind 2 returns the Job from its second
     * launch. Kind 1 and the else branch return Unit.
     */
    suspend fun run(scope: CoroutineScope): Any? {
        return when (kind) {
            0 -> {
                val activity = thirdArg as ReadiumReaderActivity
                val publication = payload as Publication
                val query = fourthArg as SearchQuery
                val content = query.content
                val fileName = query.fileName
                val startOffset = query.startOffset
                // Uses the first reading-order link that jw.y_2.P accepts together with the
                // query's file name; if no link qualifies, the body returns null.
                val chapterInfo = publication.readingOrder.firstOrNull {
                    jw.y_2.P(it.href.toString(), fileName, false)
                } ?: return null
                val href = chapterInfo.href.toString()
                // A missing locator or missing chapter text also returns null, before any matching
                // is tried.
                val locator = publication.locatorFromLink(chapterInfo) ?: return null
                val fetchChapterHtml = secondArg as ChapterContentStore
                val chapterHtml = fetchChapterHtml.fetch(href) ?: return null
                // The snippet is the query content after the activity's keyword normalization and
                // trimming. Its length may differ from content.length, yet content.length still
                // sets the end of the expected span.
                val snippet = activity.normalizeKeyword(content).trim()
                // The expected span is startOffset to startOffset + content.length; for example,
                // offset 120 with 30 characters gives 120 to 150.
                val result = LocatorMatcher.match(
                    startOffset,
                    content.length + startOffset,
                    snippet,
                    chapterHtml
                )
                // Exact and approximate matcher results both become the primary range; only
                // NoMatch lets the keyword fallbacks run.
                val exactRange = when (result) {
                    is ExactMatch -> Pair(result.start, result.end)
                    is ApproximateMatch -> Pair(result.start, result.end)
                    NoMatch -> null
                }
                // The highlight keyword comes from fifthArg and gets the same normalization and
                // trimming as the snippet.
                val keyword = activity.normalizeKeyword(fifthArg as String).trim()

                // Fuzzy match for keywords of at least four normalized characters.
                val fuzzyRange = if (exactRange == null && keyword.isNotEmpty()) {
                    // The length test uses the MatchNormalizer form. A keyword of four or more
                    // normalized characters that findFuzzyRange misses gets no local range either,
                    // because that path needs fewer than four.
                    val range = if (MatchNormalizer.normalize(keyword).length >= 4) {
                        MatchNormalizer.findFuzzyRange(startOffset, chapterHtml, keyword)
                    } else {
                        null
                    }
                    // The range's last index is inclusive, so last + 1 gives the exclusive end
                    // used everywhere else; for example, 40..43 becomes 40 to 44.
                    val match = if (range != null) ApproximateMatch(range.first, range.last + 1) else null
                    if (match != null) Pair(match.start, match.end) else null
                } else {
                    null
                }

                // Filled only on the HIGHLIGHT_HIT path, with keyword occurrences found inside the
                // chosen range.
                var keywordMatches: List<Pair<Int, Int>> = emptyList()

                // Short keywords: pick the occurrence near the original offset whose
                // surroundings share the most context with the search snippet.
                val localRange = if (exactRange == null && fuzzyRange == null && keyword.isNotEmpty()) {
                    val normalizedKeyword = MatchNormalizer.normalize(keyword)
                    val match = if (normalizedKeyword.isNotEmpty() && normalizedKeyword.length < 4) {
                        // Clamped into the chapter text, so an offset past the end measures
                        // distances from the last position.
                        val anchor = startOffset.coerceIn(0, chapterHtml.length)
                        val shortKeyword = MatchNormalizer.normalize(keyword)
                        val candidates: List<Pair<Int, Int>> = if (shortKeyword.isNotEmpty()) {
                            // Searches the normalized text and maps each hit back to raw chapter
                            // offsets through indexMap. The end maps the keyword's last character
                            // and adds one, so a two-character hit at normalized 10 spans raw
                            // indexMap[10] to indexMap[11] + 1.
                            val normalized = MatchNormalizer.indexNormalized(chapterHtml)
                            val indexMap = normalized.indexMap
                            val found = ArrayList<Pair<Int, Int>>()
                            var index = 0
                            while (true) {
                                index = normalized.text.indexOf(shortKeyword, index)
                                if (index < 0) {
                                    break
                                }
                                found.add(Pair(indexMap[index], indexMap[shortKeyword.length + index - 1] + 1))
                                // Advancing by one rather than by the keyword length keeps
                                // overlapping occurrences; for example, "aa" in "aaa" is found at
                                // 0 and at 1.
                                index++
                            }
                            found
                        } else {
                            emptyList()
                        }
                        // Keeps only candidates whose start lies within 800 characters of the
                        // anchor on either side. If none remain, there is no local range.
                        val nearby = candidates.filter { abs(it.first - anchor) <= 800 }
                        if (nearby.isNotEmpty()) {
                            // For each occurrence of the keyword in the snippet, collects up to 18
                            // characters before it and up to 18 after it, normalized. Pieces
                            // shorter than four characters are dropped, and the set removes
                            // duplicates.
                            val contexts: Set<String> = if (snippet.isNotEmpty()) {
                                val found = LinkedHashSet<String>()
                                var from = 0
                                while (true) {
                                    val hit = snippet.indexOf(keyword, from)
                                    if (hit < 0) {
                                        break
                                    }
                                    val before = MatchNormalizer.normalize(
                                        snippet.substring((hit - 18).coerceAtLeast(0), hit)
                                    )
                                    if (before.length >= 4) {
                                        found.add(before)
                                    }
                                    val after = MatchNormalizer.normalize(
                                        snippet.substring(
                                            keyword.length + hit,
                                            (keyword.length + hit + 18).coerceAtMost(snippet.length)
                                        )
                                    )
                                    if (after.length >= 4) {
                                        found.add(after)
                                    }
                                    // Resuming after the whole keyword counts non-overlapping
                                    // occurrences in the snippet, unlike the overlapping chapter
                                    // search above.
                                    from = hit + keyword.length
                                }
                                found
                            } else {
                                emptySet()
                            }
                            var best: Pair<Int, Int>? = null
                            if (contexts.isNotEmpty()) {
                                var bestDistance = Int.MAX_VALUE
                                var bestScore = 0
                                for (candidate in nearby) {
                                    // The window spans 18 characters on each side of the
                                    // candidate, clamped to the chapter text.
                                    val from = (candidate.first - 18).coerceAtLeast(0)
                                    val to = (candidate.second + 18).coerceAtMost(chapterHtml.length)
                                    val surrounding = MatchNormalizer.normalize(chapterHtml.substring(from, to))
                                    // The score is the number of snippet contexts that appear in
                                    // the candidate's normalized surroundings.
                                    val score = contexts.count { surrounding.contains(it) }
                                    val distance = abs(candidate.first - anchor)
                                    // A higher score always wins. Equal nonzero scores go to the
                                    // candidate closer to the anchor, and a score of 0 never
                                    // becomes best. For example, score 1 at distance 300 and score
                                    // 1 at distance 50 pick the second.
                                    if (score > bestScore || score == bestScore && score > 0 && distance < bestDistance) {
                                        bestDistance = distance
                                        bestScore = score
                                        best = candidate
                                    }
                                }
                            }
                            // When no candidate scores, the nearby candidate closest to the anchor
                            // is used; minBy keeps the first of equal distances.
                            val chosen = best ?: nearby.minBy { abs(it.first - anchor) }
                            ApproximateMatch(chosen.first, chosen.second)
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                    if (match != null) Pair(match.start, match.end) else null
                } else {
                    null
                }

                // Priority order is matcher range, then fuzzy range, then local short-keyword
                // range.
                val range = exactRange ?: fuzzyRange ?: localRange
                // Any range gives HIGHLIGHT_HIT; no range gives FALLBACK_CHAPTER.
                val outcome = if (range != null) {
                    SearchRelocateOutcome.HIGHLIGHT_HIT
                } else {
                    SearchRelocateOutcome.FALLBACK_CHAPTER
                }
                when (outcome) {
                    SearchRelocateOutcome.GIVE_UP -> {}
                    SearchRelocateOutcome.FALLBACK_CHAPTER -> {
                        val anchor = startOffset.coerceIn(0, chapterHtml.length)
                        // Without a range, the chapter locator is positioned by clampedRatio of
                        // the clamped offset over the chapter length, and false marks that nothing
                        // is highlighted.
                        val progression = SearchTextUtils.clampedRatio(anchor, chapterHtml.length)
                        return Pair(listOf(locator.copyWithLocations(progression = progression)), false)
                    }
                    SearchRelocateOutcome.HIGHLIGHT_HIT -> {
                        if (exactRange == null && fuzzyRange != null) {
                            // Logs the file, offset and range when the fuzzy fallback supplied the
                            // hit.
                            AppLogger.log(
                                "ReadiumReaderActivity",
                                "[READER] \u641c\u7d22\u5173\u952e\u8bcd\u515c\u5e95\u91cd\u951a\u5b9a file=$fileName offset=$startOffset range=${fuzzyRange.first}..${fuzzyRange.second}"
                            )
                        }
                        // Logs the same details when the short-keyword local search supplied the
                        // hit.
                        if (exactRange == null && localRange != null) {
                            AppLogger.log(
                                "ReadiumReaderActivity",
                                "[READER] \u641c\u7d22\u77ed\u5173\u952e\u8bcd\u5c40\u90e8\u91cd\u951a\u5b9a file=$fileName offset=$startOffset range=${localRange.first}..${localRange.second}"
                            )
                        }
                        // The range cannot be null here, because HIGHLIGHT_HIT is chosen only when
                        // it is set.
                        val hit = range!!
                        val start = hit.first
                        val end = hit.second
                        val results = ArrayList<Locator>()
                        // The normalizer maps one character to one character. That keeps lengths
                        // equal, so a position in the normalized region plus from is a raw chapter
                        // offset.
                        val normalizer: (Char) -> Char = activity::normalizeChineseCharForMatch
                        if (keyword.isNotEmpty()) {
                            val from = start.coerceIn(0, chapterHtml.length)
                            // to never drops below from, so an inverted range yields an empty
                            // region and skips the keyword search.
                            val to = end.coerceIn(from, chapterHtml.length)
                            if (from < to) {
                                val regionBuilder = StringBuilder()
                                for (i in from until to) {
                                    regionBuilder.append(normalizer(chapterHtml[i]))
                                }
                                val normalizedRegion = regionBuilder.toString()
                                val keywordBuilder = StringBuilder()
                                for (i in 0 until keyword.length) {
                                    keywordBuilder.append(normalizer(keyword[i]))
                                }
                                val normalizedKeyword = keywordBuilder.toString()
                                if (normalizedKeyword.isNotEmpty() && normalizedKeyword.length <= normalizedRegion.length) {
                                    val hits = ArrayList<Pair<Int, Int>>()
                                    var i = 0
                                    // Finds non-overlapping keyword hits inside the range and
                                    // converts each to chapter offsets. For example, from 100,
                                    // position 5 and keyword length 2 give 105 to 107.
                                    while (i <= normalizedRegion.length - normalizedKeyword.length) {
                                        val position = normalizedRegion.indexOf(normalizedKeyword, i)
                                        if (position < 0) {
                                            break
                                        }
                                        val absolute = from + position
                                        hits.add(Pair(absolute, normalizedKeyword.length + absolute))
                                        i = position + normalizedKeyword.length
                                    }
                                    keywordMatches = hits
                                }
                            }
                        }
                        // Each keyword hit inside the range becomes its own highlighted locator.
                        for (match in keywordMatches) {
                            results.add(buildSearchResult(chapterHtml, locator, activity, query, match.first, match.second))
                        }
                        // If the keyword is empty or not found inside the range, one locator
                        // covers the whole range instead.
                        if (results.isEmpty()) {
                            results.add(buildSearchResult(chapterHtml, locator, activity, query, start, end))
                        }
                        // true marks the results as highlighted hits.
                        return Pair(results, true)
                    }
                }

                null
            }

            1 -> {
                val validator = payload as ReaderCallbackDispatcher
                // Does nothing when the dispatcher has no next entry. Otherwise, a non-null holder
                // in the callback state receives a new tag wrapping a LayoutSetup built from that
                // entry and slots three to five.
                val location = validator.nextEntry()
                if (location != null) {
                    val callback = secondArg as androidx.compose.runtime.MutableState<Any?>
                    (callback.value as CallbackHolder?)?.let { launcher ->
                        launcher.tag = AppContainer(
                            17,
                            LayoutSetup(
                                location,
                                thirdArg as androidx.compose.ui.unit.LayoutDirection,
                                fourthArg as HighlightManager,
                                fifthArg as androidx.compose.runtime.MutableState<Any?>,
                                0
                            ),
                            ProviderFunction(19)
                        )
                    }
                }

                // Kind 1 always completes with Unit, whether or not an entry existed.
                Unit
            }

            2 -> {
                val requester = secondArg as m0.i_2
                // Both coroutines are launched on the caller's scope without being awaited and
                // share the same requester. The branch's value is the Job of the second launch.
                scope.launch(
                    block = CoordinatorCoroutine(
                        requester,
                        thirdArg as NodeCoordinator,
                        fourthArg as d00.j_2,
                        null,
                        8
                    )
                )
                scope.launch(
                    block = ActionCoroutine(
                        requester,
                        fifthArg as ScrollTarget,
                        null,
                        19
                    )
                )
            }

            else -> {
                // Every kind other than 0, 1 or 2 lands here. The rect JSON sits in fifthArg and
                // the point JSON in payload, and malformed JSON throws from decodeFromString
                // before any handler runs.
                val rect = Json.decodeFromString(DecorationRect.serializer(), fifthArg as String)
                val offset = Json.decodeFromString(DecorationPoint.serializer(), payload as String)
                // Logs the decoded point and the rect's top-left corner before dispatch.
                Timber.Forest.a("onDecorationActivated offset ${offset.x} ${offset.y}")
                Timber.Forest.a("onDecorationActivated rect ${rect.left} ${rect.top}")
                (secondArg as MultiHolder).tag?.let { handler ->
                    @Suppress("UNCHECKED_CAST")
                    (handler.d as (String, String, Rect, Offset) -> Any?).invoke(
                        thirdArg as String,
                        fourthArg as String,
                        Rect(rect.left.toFloat(), rect.top.toFloat(), rect.right.toFloat(), rect.bottom.toFloat()),
                        Offset(offset.x, offset.y)
                    )
                }
                // The handler runs only when the holder's tag is non-null. Its d field is cast to
                // a four-argument function that receives the two strings, the rect converted to
                // floats and the point.
                Unit
            }
        }
    }

    companion object {
        /**
         * Builds one locator for a hit at startIndex to endIndex. Progression comes from the start
         * ratio, up to 24 characters of context on each side pass through normalizeFor, and the
         * highlight is the matched text, narrowed by extractMatch when it returns a value.
         */
        fun buildSearchResult(
            content: String,
            source: Locator,
            activity: ReadiumReaderActivity,
            query: SearchQuery,
            startIndex: Int,
            endIndex: Int,
        ): Locator {
            val start = startIndex.coerceIn(0, content.length)
            val end = endIndex.coerceIn(start, content.length)
            // Context windows clamp at the text edges; for example, start 10 gives before from 0
            // to 10, and end 990 in a 1000-character text gives after from 990 to 1000.
            val before = content.substring((start - 24).coerceAtLeast(0), start)
            val after = content.substring(end, (end + 24).coerceAtMost(content.length))
            val locations = source.locations.copy(
                progression = SearchTextUtils.clampedRatio(startIndex, content.length)
            )
            val leftText = query.fileName
            val beforeText = activity.normalizeFor(content, leftText, startIndex, before, true)
            // The raw indexes are used here without clamping, so they must lie within content with
            // startIndex not after endIndex, or substring throws.
            val matchedText = content.substring(startIndex, endIndex)
            val root = activity.chapterRef
            // Without a chapter reference, the section ranges are empty.
            val sectionRanges = root?.getSectionRanges(query.fileName) ?: emptyList()
            val match = SearchTextUtils.extractMatch(startIndex, matchedText, sectionRanges)
            // Falls back to the whole matched text when extractMatch returns null.
            val highList = activity.normalizeSimple(match ?: matchedText)
            val afterText = activity.normalizeFor(content, query.fileName, endIndex, after, false)
            return source.copy(
                locations = locations,
                text = Locator.Text(
                    before = beforeText,
                    highlight = highList,
                    after = afterText,
                ),
            )
        }
    }
}
