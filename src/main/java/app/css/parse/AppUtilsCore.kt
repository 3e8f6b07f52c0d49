@file:JvmName("AppUtilsKt")
@file:JvmMultifileClass

package app.css.parse

import android.graphics.Color
import app.layout.CssLength
import app.tts2.TtsChapterItem
import java.io.BufferedReader

fun parseColorSafe(color: String): Int {
    return try {
        var colorHex = color
        // Short hex forms are expanded by doubling each digit: "#abc" becomes "#aabbcc" and
        // "#abcd" becomes "#aabbccdd". An empty string, a malformed value or a missing '#' ends in
        // 0, which cannot be told apart from a parsed fully transparent black.
        if (colorHex[0] == '#' && colorHex.length < 7) {
            val sb = StringBuilder("#")
            for (i in 1 until colorHex.length) {
                sb.append(colorHex[i]).append(colorHex[i])
            }
            colorHex = sb.toString()
        }
        Color.parseColor(colorHex)
    } catch (ex: Exception) {
        0
    }
}
fun parseLengthValue(length: String): CssLength {
    val lengthValue = CssLength()
    lengthValue.px = 0f
    lengthValue.em = 0f
    try {
        // Only "em" and "px" suffixes are read, and replace strips every occurrence of the unit
        // text. For example, "1.5em" gives em = 1.5 and px = 0. Any other unit, or a number that
        // fails to parse, leaves both values at 0.
        if (length.endsWith("em")) {
            lengthValue.em = length.replace("em", "").toFloat()
        }else if (length.endsWith("px")) {
            lengthValue.px = length.replace("px", "").toFloat()
        }
    }catch (ex: Exception) {
        ex.printStackTrace()
    }
    return lengthValue
}

fun checkEntryNotNull(key: Any?, value: Any?) {
    if (key == null) throw NullPointerException("null key in entry: null=$value")
    if (value == null) throw NullPointerException("null value in entry: $key=null")
}

/**
 * use closes the reader even when action throws partway through.
 */
fun BufferedReader.forEachLine(action: (String) -> Unit): Unit =
    use { it.lineSequence().forEach(action) }

/** 构建目录条目列表 */
fun buildTocEntries(
    tocTitles: List<String>,
    last: Int,
    savedPage: String?,
    useOffset: Boolean,
    currentPage: Int
): ArrayList<TtsChapterItem> {
    val result = ArrayList<TtsChapterItem>()

    for ((index, item) in tocTitles.withIndex()) {
        // Blank titles are dropped unless they sit at the saved position, where savedPage supplies
        // the name. chapterIndex keeps the original index, so dropped titles leave gaps.
        val isLast = savedPage != null && index == last
        val displayName = if (!item.isBlank()) {
            item.trim()
        } else if (isLast) {
            savedPage
        } else {
            null
        }
        val data = displayName?.let {
            TtsChapterItem(
                title = it,
                chapterIndex = index,
                isCurrent = isLast,
                isLocked = if (!useOffset || currentPage < 0) false else index > currentPage
            )
        }
        data?.let { result.add(it) }
    }

    return result
}
