/*
 * Rewrites one regex match of a book reference into Chinese reference text and can be passed
 * straight to Regex.replace. Group 1 is looked up in table.map, groups 2 to 4 are parsed as
 * numbers, and mode picks the output shape. An unknown or blank book, a needed number that cannot
 * be parsed, or a descending range returns the matched text unchanged.
 */
package app.speech.text

import app.speech.text.ChineseNumbers.formatChapterRange
import app.speech.text.ChineseNumbers.parseChineseNumber
import app.speech.text.ChineseNumbers.toChinese

class MatchReplacer(
    val table: ReplacementTable,
    val mode: Int,
) : (MatchResult) -> String {
    override fun invoke(m: MatchResult): String {
        val bookName = m.groupValues[1]
        val rawCh = m.groupValues[2].parseChineseNumber()
        val rawAy = m.groupValues[3].parseChineseNumber()
        val replacement = table.map[bookName]
        return when (mode) {
            // Chapter range, optionally followed by further chapter numbers.
            2 -> {
                // For example, a known book with groups "3" and "5" and the extra text "，7，9"
                // gives the book's name followed by "三到五章，七，九".
                if (rawCh == null || rawAy == null || replacement.isNullOrBlank()) return m.value
                if (rawAy < rawCh) return m.value
                val rangeSuffix = buildString {
                    append(rawCh.toChinese()).append("到").append(rawAy.toChinese()).append("章")
                    val extra = m.groupValues[4]
                    if (!extra.isBlank()) {
                        // Tokens that fail to parse, such as 0, stay as written.
                        val extraNums = Regex("\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5}").findAll(extra)
                            .map { it.value }
                            .toList()
                            .joinToString("，") { it.parseChineseNumber()?.toChinese() ?: it }
                        if (extraNums.isNotEmpty()) append("，").append(extraNums)
                    }
                }
                replacement + rangeSuffix
            }

            // Verse range whose end verse is required.
            3 -> {
                val rawLastVs = m.groupValues[4].parseChineseNumber()
                if (rawCh == null || rawAy == null || rawLastVs == null || replacement.isNullOrBlank()) return m.value
                if (rawLastVs < rawAy) return m.value
                formatChapterRange(rawCh, rawAy, rawLastVs, replacement)
            }

            else -> {
                val rawLastVs = m.groupValues[4].parseChineseNumber()
                if (rawCh == null || rawAy == null || replacement.isNullOrBlank()) return m.value
                // Invalid range where end < start; do not partially convert a known book.
                if (rawLastVs != null && rawLastVs < rawAy) return m.value
                // A missing end verse gives a single-verse phrase.
                formatChapterRange(rawCh, rawAy, rawLastVs, replacement)
            }
        }
    }
}
