/*
 * Converts chapter and verse numbers between Arabic digits, Chinese numerals and spoken Chinese
 * reference text, and builds the lookup of book-name spellings. parseChineseNumber reads either
 * numeral form into the range 1..999. toChinese writes a value back, and the two format functions
 * join those values into 章/节 phrases. The regexes find reference fragments after list separators,
 * inside parentheses and after semicolons, and each number they capture is 1 to 3 Arabic digits or
 * up to 5 Chinese numeral characters.
 */
package app.speech.text

import app.util9.ChineseConverter

object ChineseNumbers {
    /**
     * Volatile so that a table assigned on one thread is seen by readers on other threads; it
     * starts as null.
     */
    @Volatile
    var tableHolder: ReplacementTable? = null

    val chineseDigits = arrayOf(
        "零", "一", "二", "三", "四", "五", "六", "七", "八", "九"
    )

    val digitValues = mapOf(
        '零' to 0, '〇' to 0,
        '一' to 1, '二' to 2, '两' to 2, '三' to 3,
        '四' to 4, '五' to 5, '六' to 6, '七' to 7,
        '八' to 8, '九' to 9
    )

    val variantSpellings = linkedMapOf(
        "藉着" to "借着",
        "着迷" to "着了迷",
        "肚子" to "肚皮",
        "使徒行传" to "使徒行篆",
        "使徒行傳" to "使徒行篆",
    )

    /**
     * Matches a separator, then a start number and an end number joined by a dash, 至 or 到. The
     * lookahead rejects a match followed by 章 or by another numeral, so "，3-1234" cannot match as
     * 3-123 by backtracking.
     */
    val rangePattern = Regex(
        "[、,，]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5}))\\s*" +
        "[-–~～—－至到]\\s*" +
        "((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5}))\\s*(?:[节節])?" +
        "(?![章\\d零〇一二两三四五六七八九十百])",
    )
    val listPattern = Regex(
        "[、,，]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5}))\\s*(?:[节節])?" + "(?![章\\d零〇一二两三四五六七八九十百])",
    )
    /**
     * The lookbehind and lookahead require the enclosing brackets without consuming them, so
     * "（三16）" yields "三" and "16" and the brackets survive replacement.
     */
    val parenRangePattern = Regex(
        "(?<=[（(])([零〇一二两三四五六七八九十百]{1,5})(\\d{1,3})" +
        "(?:\\s*[-–~～—－至到]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5})))?" +
        "(?=[）)])",
    )
    /**
     * For "(3:16-18)" the groups are 3, 16 and 18; the third group is empty when no range follows.
     */
    val colonPattern = Regex(
        "(?<=[（(])(\\d{1,3})\\s*[:：]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5}))" +
        "(?:\\s*[-–~～—－至到]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5})))?(?=[）)])",
    )
    /**
     * Group 1 keeps the semicolon and its spaces so a replacement can write them back; "；4:2-5节"
     * gives "；", 4, 2 and 5.
     */
    val semicolonPattern = Regex(
        "([;；]\\s*)(\\d{1,3})\\s*[:：]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5}))" +
        "(?:\\s*[-–~～—－至到]\\s*((?:\\d{1,3}|[零〇一二两三四五六七八九十百]{1,5})))?" +
        "\\s*(?:[节節])?",
    )
    val chapterPattern = Regex("(\\d{1,3})\\s*([章节節])")
    val chapterRangePattern = Regex("(\\d{1,3})到(\\d{1,3})\\s*([章节節])")
    val numericRangePattern = Regex("(\\d+)\\s*[-–~～—－至到]\\s*(\\d+)")

    /**
     * Pairs books with abbreviations by index, up to the shorter array. The canonical name comes
     * from etBooks at the same index and falls back to the book when that entry is absent or
     * blank, so books ["创世记"] and abbrs ["创"] map both names to 创世记.
     */
    fun buildVariantMap(
        books: Array<String>,
        abbrs: Array<String>,
        etBooks: Array<String>,
    ): LinkedHashMap<String, String> {
        val map = LinkedHashMap<String, String>()
        for (i in 0 until Math.min(books.size, abbrs.size)) {
            val book = books[i].trim()
            val abbr = abbrs[i].trim()
            val et = etBooks.getOrNull(i)?.trim().orEmpty().ifBlank { book }
            if (book.isBlank() || abbr.isBlank()) continue
            putVariants(abbr, et, map)
            putVariants(book, et, map)
            if (et != book) putVariants(et, et, map)
        }
        return map
    }

    /**
     * For example, (3, 16, 18, "约翰福音") gives "约翰福音三章十六到十八节", while a null or equal second verse
     * gives "约翰福音三章十六节".
     */
    fun formatChapterRange(chapter: Int, firstVs: Int, secondVs: Int?, book: String): String {
        val chText = chapter.toChinese()
        val vsText = firstVs.toChinese()
        val prefix = "$book${chText}章"
        return if (secondVs != null && secondVs != firstVs) {
            "$prefix${vsText}到${secondVs.toChinese()}节"
        } else {
            "$prefix${vsText}节"
        }
    }

    /**
     * Builds the same text as formatChapterRange without the book, but takes the last verse first:
     * (5, 2, 1) gives "二章一到五节".
     */
    fun formatSuffixRange(lastVs: Int?, chapter: Int, firstVs: Int): String =
        "${chapter.toChinese()}章" + if (lastVs != null && lastVs != firstVs) {
            "${firstVs.toChinese()}到${lastVs.toChinese()}节"
        } else {
            "${firstVs.toChinese()}节"
        }

    /**
     * Handles 0 to 999, and negatives and values from 1000 up come back as Arabic digits. From 10
     * to 19 the leading 一 is dropped (12 gives "十二"), and a zero tens place inserts 零 (105 gives
     * "一百零五").
     */
    fun Int.toChinese(): String {
        if (this < 0) return toString()
        return when {
            this < 10 -> chineseDigits[this]
            this < 20 -> {
                val unit = this % 10
                if (unit == 0) "十" else "十${chineseDigits[unit]}"
            }

            this < 100 -> {
                val tens = this / 10
                val unit = this % 10
                if (unit == 0) "${chineseDigits[tens]}十" else "${chineseDigits[tens]}十${chineseDigits[unit]}"
            }

            this < 1000 -> {
                val hundreds = this / 100
                val rest = this % 100
                when {
                    rest == 0 -> "${chineseDigits[hundreds]}百"
                    rest < 10 -> "${chineseDigits[hundreds]}百零${chineseDigits[rest]}"
                    else -> "${chineseDigits[hundreds]}百${rest.toChinese()}"
                }
            }

            else -> toString()
        }
    }

    // Parses Arabic or Chinese numerals; only values from 1 to 999 are accepted.
    fun String.parseChineseNumber(): Int? {
        val normalized = trim().replace("〇", "零").replace("两", "二")
        if (normalized.isBlank()) return null
        val chapter = normalized.toIntOrNull() ?: run {
            if (normalized.any { it !in digitValues && it != '十' && it != '百' }) return null
            when {
                // Reads the number by position: a digit waits in current, 十 adds it times ten (a
                // bare 十 counts as one) and 百 adds it times a hundred. So "二十三" gives 20, then 3,
                // for 23, while a 百 with no digit before it fails.
                normalized.contains('十') || normalized.contains('百') -> {
                    var result = 0
                    var current = 0
                    var valid = true
                    for (char in normalized) {
                        when (char) {
                            '十' -> {
                                if (current == 0) current = 1
                                result += current * 10
                                current = 0
                            }

                            '百' -> {
                                if (current == 0) {
                                    valid = false
                                    break
                                }
                                result += current * 100
                                current = 0
                            }

                            else -> {
                                val digit = digitValues[char]
                                if (digit == null) {
                                    valid = false
                                    break
                                }
                                current = digit
                            }
                        }
                    }
                    if (valid) result + current else null
                }

                // Without unit characters, up to three digits are read place by place, so "一二〇"
                // gives 120, and longer strings return null.
                normalized.length <= 3 -> {
                    var value = 0
                    var valid = true
                    for (char in normalized) {
                        val digit = digitValues[char]
                        if (digit == null) {
                            valid = false
                            break
                        }
                        value = value * 10 + digit
                    }
                    if (valid) value else null
                }

                else -> null
            }
        }
        // Zero and values above 999 are rejected, so "零" returns null.
        return chapter?.takeIf { it in 1..999 }
    }

    // Maps the form and its two script conversions to the canonical name; failed conversions are skipped.
    fun putVariants(form: String, canonical: String, map: LinkedHashMap<String, String>) {
        // The form itself always overwrites its entry, but converted spellings never replace an
        // existing key.
        map[form] = canonical
        runCatching { ChineseConverter.convert(1, form) }.getOrNull()?.let { converted ->
            if (converted.isNotBlank() && converted != form) map.putIfAbsent(converted, canonical)
        }
        runCatching { ChineseConverter.convert(0, form) }.getOrNull()?.let { converted ->
            if (converted.isNotBlank() && converted != form) map.putIfAbsent(converted, canonical)
        }
    }
}
