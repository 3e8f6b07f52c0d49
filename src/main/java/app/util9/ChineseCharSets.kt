package app.util9

import opencc.OpenCcConverter

/** The script-only character sets are the first commit's [VariantChars]; [ChineseCharSets] computes them. */
internal typealias ChineseCharSets = VariantChars

/**
 * The CJK basic-block characters that only one script uses: a character that converting to
 * traditional changes is simplified-only, one that converting to simplified changes is
 * traditional-only.
 */
internal fun ChineseCharSets(): VariantChars {
    val simplified = HashSet<Char>()
    val traditional = HashSet<Char>()
    for (code in 0x4E00..0x9FFF) {
        val ch = code.toChar()
        val s = ch.toString()
        if (OpenCcConverter.toTraditional(s) != s) simplified.add(ch)
        if (OpenCcConverter.toSimplified(s) != s) traditional.add(ch)
    }
    return VariantChars(simplified, traditional)
}
