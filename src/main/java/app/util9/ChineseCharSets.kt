package app.util9

import opencc.OpenCcConverter

/**
 * The CJK basic-block characters that only one script uses: a character that converting to
 * traditional changes is simplified-only, one that converting to simplified changes is
 * traditional-only.
 */
class ChineseCharSets {
    val simplifiedOnly: Set<Char>
    val traditionalOnly: Set<Char>

    init {
        val simplified = HashSet<Char>()
        val traditional = HashSet<Char>()
        for (code in 0x4E00..0x9FFF) {
            val ch = code.toChar()
            val s = ch.toString()
            if (OpenCcConverter.toTraditional(s) != s) simplified.add(ch)
            if (OpenCcConverter.toSimplified(s) != s) traditional.add(ch)
        }
        simplifiedOnly = simplified
        traditionalOnly = traditional
    }
}
