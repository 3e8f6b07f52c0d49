package app.speech2

import app.header.LegacyHeader
import app.search.charCount
import app.util7.CharUtils
import com.google.android.gms.internal.measurement.k4_2
import com.stripe.android.link.ui.signup.f_2
import com.stripe.android.paymentsheet.ui.k0_2

object SpeechSplitter {
    fun splitSentences(
        paragraph: String,
        options: SpeechTextOptions,
        links: ArrayList<SpeechTextLink>,
    ): List<SpeechSegment> {
        val normalize = ChineseTextUtils::normalize
        if (paragraph.isBlank()) return emptyList()

        //鏈接讀法
        val paragraphMap: List<LinkReading> = if (links.isEmpty()) {
            emptyList()
        } else {
            val scanner = k4_2(options.scanConfig)
            val linkReadings = ArrayList<LinkReading>()
            //排序
            val sortedLinks = links.sortedWith(compareBy({ it.start }, { -(it.end - it.start) }))
            for (link in sortedLinks) {
                // Links that start before 0, end past the paragraph or have no width are ignored.
                if (link.start < 0 || link.end > paragraph.length || link.start >= link.end) continue
                //規則化
                val range = trimRange(link.start, link.end, paragraph) ?: continue
                val sourceStart = range.first
                val sourceEnd = range.second
                val last = linkReadings.lastOrNull()
                // Readings are added in start order, so comparing only with the last one keeps
                // every kept reading from overlapping another.
                if (last != null && sourceStart < last.end) continue
                val url = link.href.trim()
                // A reading is kept only when the scanner returns exactly one match covering the
                // whole href and that match has exactly one entry; in every other case the link is
                // skipped.
                val reading = if (url.startsWith("wdbible://bible/")) {
                    val match = scanner.F(url).singleOrNull()
                    if (match != null && match.start == 0 && match.end == url.length) {
                        match.entries.singleOrNull()?.reading
                    } else {
                        null
                    }
                } else {
                    null
                } ?: continue
                linkReadings.add(LinkReading(sourceStart, sourceEnd, reading))
            }
            linkReadings
        }
        val segments = ArrayList<SpeechSegment>()
        // The image cleaner exists only when parenthetical content is excluded. It is fed
        // paragraph text from the previous segment start up to each new segment start, in order.
        val imageSpeechCleaner = if (options.includeParentheticalContent) null else AssetRequestHandler(0)
        var imageLastStart = 0
        var lineStart = 0
        // The `<=` lets an empty line after a final '\n' be visited. There lineEnd equals
        // lineStart, and trimRange yields nothing.
        while (lineStart <= paragraph.length) {
            val nextLine = paragraph.indexOf('\n', lineStart)
            val lineEnd = if (nextLine >= 0) nextLine else paragraph.length
            val ranges = ArrayList<Pair<Int, Int>>()
            // Stack of expected closing characters, pushed from QUOTE_PAIRS values and popped when
            // the top one is met.
            val quoteDepth = ArrayList<Char>()
            var titleDepth = 0
            var start = lineStart
            var i = lineStart
            while (i < lineEnd) {
                val ch = paragraph[i]
                val closingQuote = QUOTE_PAIRS[ch]
                if (closingQuote != null) {
                    // Nesting deeper than four quotes resets the stack rather than growing it.
                    if (quoteDepth.size >= 4) quoteDepth.clear()
                    quoteDepth.add(closingQuote)
                } else if (ch in TITLE_PAIRS) {
                    //書名號
                    titleDepth++
                } else if (titleDepth > 0 && ch in TITLE_CLOSERS) {
                    titleDepth--
                } else if (quoteDepth.isNotEmpty() && ch == quoteDepth.last()) {
                    quoteDepth.removeAt(quoteDepth.lastIndex)
                    //最後一個
                    if (quoteDepth.isEmpty() && i > start && i >= lineStart) {
                        val prev = paragraph[i - 1]
                        // A '.' right after a digit does not end the sentence, so "3.」" is not
                        // split.
                        if (prev in "。！？!?；;" || prev == '…' || (prev == '.' && i - 1 > lineStart && paragraph[i - 2] !in '0'..'9')) {
                            var end = i + 1
                            while (end < lineEnd && paragraph[end] in "”’」』）)】〕]》〉") {
                                end++
                            }
                            trimRange(start, end, paragraph)?.let { ranges.add(it) }
                            start = end
                            i = end
                            continue
                        }
                    }
                } else {
                    //引號內超過 120 字, 清除
                    if (quoteDepth.isNotEmpty() && i - start > 120) quoteDepth.clear()
                    // Sentence ends are only looked for outside quotes and title brackets; until
                    // one of the cases sets end past i, no cut is made.
                    if (quoteDepth.isEmpty() && titleDepth <= 0) {
                        var end = i
                        when {
                            //省略號
                            paragraph[i] == '…' -> {
                                end = i + 1
                                while (end < lineEnd && paragraph[end] == '…') {// 連續省略號
                                    end++
                                }
                            }
                            //英文句號
                            paragraph[i] == '.' && i + 2 < lineEnd && paragraph[i + 1] == '.' && paragraph[i + 2] == '.' -> {
                                end = i// 英文省略號
                                while (end < lineEnd && paragraph[end] == '.') {// 連續省略號
                                    end++
                                }
                            }
                            // A single period ends a sentence only if it is followed by whitespace
                            // or the line end and is not preceded by a digit.
                            paragraph[i] == '.' && (i + 1 >= lineEnd || CharUtils.isWhitespace(paragraph[i + 1])) && i > 0 && paragraph[i - 1] !in '0'..'9' -> {
                                val prev = paragraph[i - 1]
                                if (prev in 'a'..'z' || prev in 'A'..'Z') {
                                    // 英文縮寫與單字母不當句尾
                                    val prevStart = (i - 1).let { p ->
                                        var s = p
                                        while (s > 0 && (paragraph[s - 1] in 'a'..'z' || paragraph[s - 1] in 'A'..'Z')) {
                                            s--
                                        }
                                        s
                                    }
                                    val prevLen = i - prevStart
                                    // A word of one letter, or an uppercase-led word of at most
                                    // four letters, is taken as an abbreviation. For example,
                                    // "Mr." (2, uppercase) and "A." are skipped, while "word." (4,
                                    // lowercase) and "Paris." (5) end the sentence.
                                    val shouldSkipAbbr = prevLen == 1 || (prevLen <= 4 && paragraph[prevStart].isUpperCase())
                                    if (!shouldSkipAbbr) end = i + 1
                                } else {
                                    end = i + 1
                                }
                            }
                            paragraph[i] in "。！？!?；;" -> {
                                // A semicolon that is followed by a time such as " 3:15" does not
                                // end the sentence.
                                val skipSemicolon = (paragraph[i] == ';' || paragraph[i] == '；') && isTimeAt(i + 1, lineEnd, paragraph)
                                if (!skipSemicolon) {
                                    end = i + 1
                                }
                            }
                        }
                        if (end > i) {
                            // Absorbs runs like "？！" or "。…" into the same sentence, but stops
                            // before a semicolon that precedes a time.
                            while (end < lineEnd && (paragraph[end] in "。！？!?；;" || paragraph[end] == '…') && !((paragraph[end] == ';' || paragraph[end] == '；') && isTimeAt(end + 1, lineEnd, paragraph))) {
                                end++
                            }
                            i = end
                            // Closing quotes and brackets right after the end stay with the
                            // sentence they close.
                            while (i < lineEnd && paragraph[i] in "”’」』）)】〕]》〉") {
                                i++
                            }
                            trimRange(start, i, paragraph)?.let { ranges.add(it) }
                            start = i
                            continue
                        }
                    }
                }
                i++
            }
            // Whatever follows the last boundary on the line becomes the line's final range.
            trimRange(start, lineEnd, paragraph)?.let { ranges.add(it) }
            for (range in ranges) {
                val segStart = range.first
                val segEnd = range.second
                // Only readings lying wholly inside this sentence are kept, rebased to sentence
                // offsets. A reading that crosses a sentence boundary is dropped for both
                // sentences.
                val localReadings = paragraphMap
                    .filter { it.start >= segStart && it.end <= segEnd }
                    .map {
                        LinkReading(it.start - segStart, it.end - segStart, it.reading)
                    }
                imageSpeechCleaner?.let { cleaner ->
                    cleaner.trackRange(imageLastStart, segStart, paragraph)
                    imageLastStart = segStart
                }
                val imageText = imageSpeechCleaner?.let { it.handlers.joinToString("") }.orEmpty()
                val sentence = paragraph.substring(segStart, segEnd)
                val maxChars = options.maxChars
                // Scanner matches are turned into IntRanges using an exclusive end, so it.last is
                // end - 1.
                val scanRanges = k4_2(options.scanConfig).F(sentence).map { (it.start until it.end) }
                //保留範圍內不切
                val reservedRanges = localReadings.map { (it.start until it.end) } + scanRanges
                val sentenceCleaner = if (options.includeParentheticalContent) {
                    null
                } else {
                    AssetRequestHandler(0).also { it.trackRange(0, imageText.length, imageText) }
                }
                // textFor(start, end) is cast to String and gives the text emitted for a slice;
                // fits(start, end) is cast to Boolean and decides whether a slice is accepted.
                // Both take sentence offsets.
                val textFor = f_2(normalize, sentenceCleaner, sentence, localReadings, options, 3)
                val fits = k0_2(14, textFor, options)
                var pos = 0
                while (pos < sentence.length) {
                    val rest = textFor.invoke(pos, sentence.length) as String
                    var restIndex = 0
                    var restCount = 0
                    // Counts rest by stepping with charCount, adding one per step, and compares
                    // that count with maxChars.
                    while (restIndex < rest.length) {
                        restIndex += rest.charCount(restIndex)
                        restCount++
                    }
                    if (restCount <= maxChars) {
                        segments.add(makeSegment(pos, sentence.length, segStart, sentence, rest))
                        break
                    }

                    // Break candidates are clause punctuation from pos+1 through length-2 that lie
                    // outside reserved ranges. Each cut point is the index just after the
                    // punctuation.
                    val boundarySearchEnd = sentence.length - 2
                    val breakPoints = (pos + 1..boundarySearchEnd)
                        .filter { i -> sentence[i] in "，、；：,;:" }
                        .filterNot { i ->
                            val reservedRangePos = reservedRanges.any { i in it }
                            reservedRangePos
                        }.map { i ->
                            i + 1
                        }
                    //找最後一個可容納的斷點
                    val cutoff = if (breakPoints.isNotEmpty() && fits.invoke(pos, breakPoints[0]) as Boolean) {
                        var high = breakPoints.size
                        var low = 0
                        var step = 1
                        while (true) {
                            val probe = low + step
                            if (probe >= breakPoints.size) break
                            if (!(fits.invoke(pos, breakPoints[probe]) as Boolean)) {
                                high = probe
                                break
                            }
                            step *= 2
                            low = probe
                        }
                        while (high - low > 1) {
                            val mid = (low + high) ushr 1
                            if (fits.invoke(pos, breakPoints[mid]) as Boolean) {
                                low = mid
                            } else {
                                high = mid
                            }
                        }
                        breakPoints[low]
                    } else {
                        null
                    }
                    var candidateEnd = cutoff
                    if (candidateEnd == null) {
                        var countIndex = pos
                        var count = 0
                        while (countIndex < sentence.length) {
                            countIndex += sentence.charCount(countIndex)
                            count++
                        }
                        // When the count is within maxChars, candidateEnd stays null and the rest
                        // of the sentence is emitted as one piece.
                        if (count > maxChars) {
                            //無斷點時按字數上限往前找
                            var limitIndex = pos
                            var limitCount = 0
                            // limitIndex lands just after maxChars charCount steps from pos.
                            while (limitIndex < sentence.length && limitCount < maxChars) {
                                limitIndex += sentence.charCount(limitIndex)
                                limitCount++
                            }
                            var probe = limitIndex
                            var firstFree: Int? = null
                            var fitted: Int? = null
                            while (probe > pos) {
                                // A probe strictly inside a reserved range (first < probe ≤ last)
                                // is skipped. Cutting exactly at a range's start or end is
                                // allowed.
                                if (reservedRanges.none { probe > it.first && probe <= it.last }) {
                                    if (firstFree == null) firstFree = probe
                                    if (fits.invoke(pos, probe) as Boolean) {
                                        fitted = probe
                                        break
                                    }
                                }
                                // Steps back over a surrogate pair as one unit, so a cut never
                                // separates its two halves.
                                if (probe - 2 >= pos && sentence[probe - 1].isLowSurrogate() && sentence[probe - 2].isHighSurrogate()) {
                                    probe -= 2
                                } else {
                                    probe--
                                }
                            }
                            // The first position from the limit downward that fits wins. Failing
                            // that, the nearest unreserved position is used, and failing both, the
                            // raw limit.
                            candidateEnd = fitted ?: firstFree ?: limitIndex
                        }
                    }
                    if (candidateEnd == null) {
                        segments.add(makeSegment(pos, sentence.length, segStart, sentence, rest))
                        break
                    }
                    segments.add(makeSegment(pos, candidateEnd, segStart, sentence, textFor.invoke(pos, candidateEnd) as String))
                    // The emitted slice is passed to trackRange on the sentence cleaner before the
                    // next piece is built.
                    sentenceCleaner?.trackRange(pos, candidateEnd, sentence)
                    pos = candidateEnd
                    // Leading whitespace is skipped so the next piece does not start with a space.
                    while (pos < sentence.length && CharUtils.isWhitespace(sentence[pos])) {
                        pos++
                    }
                }
            }
            // Moves past the '\n' that ended this line.
            lineStart = lineEnd + 1
        }
        return segments
    }
    //去掉空白
    fun trimRange(inputStart: Int, inputEnd: Int, text: String): Pair<Int, Int>? {
        var start = inputStart
        var end = inputEnd
        while (start < end && CharUtils.isWhitespace(text[start])) {
            start++
        }
        while (end > start && CharUtils.isWhitespace(text[end - 1])) {
            end--
        }
        return end.takeIf { start < end }?.let { Pair(start, end) }
    }
    //時間 return true
    fun isTimeAt(start: Int, end: Int, text: String): Boolean {
        var i = start
        while (i < end && CharUtils.isWhitespace(text[i])) {
            i++
        }
        if (i >= end || text[i] !in '0'..'9') return false
        while (i < end && text[i] in '0'..'9') {
            i++
        }
        // Because && binds tighter than ||, this returns false when the text runs out, when the
        // character is neither colon, or when no character follows the colon.
        if (i >= end || text[i] != ':' && text[i] != '：' || i + 1 >= end) return false
        return text[i + 1] in '0'..'9'
    }
    //make Segment
    fun makeSegment(start: Int, end: Int, offset: Int, text: String, segmentText: String): SpeechSegment {
        var segmentEnd = end
        while (segmentEnd > start && CharUtils.isWhitespace(text[segmentEnd - 1])) {
            segmentEnd--
        }
        return SpeechSegment(start + offset, offset + segmentEnd, segmentText, LegacyHeader.isSpeakable(segmentText))
    }
    /**
     * Maps each opening quote to its closing quote. The values are what the quote stack waits for.
     */
    val QUOTE_PAIRS: Map<Char, Char> = mapOf(
        '\u201C' to '\u201D',
        '\u2018' to '\u2019',
        '\u300C' to '\u300D',
        '\u300E' to '\u300F'
    )
    /**
     * Title brackets only raise a depth counter; the opener they came from is not remembered.
     */
    val TITLE_PAIRS: Map<Char, Char> = mapOf(
        '\u300A' to '\u300B',
        '\u3008' to '\u3009',
    )
    /**
     * Any title closer lowers the depth, whichever opener raised it.
     */
    val TITLE_CLOSERS: Set<Char> = TITLE_PAIRS.values.toSet()
}
