package app.search

/** 统计字符占用的 UTF-16 code unit 数（BMP 内 1，补充平面 2） */
internal fun CharSequence.charCount(index: Int): Int =
    if (this[index].isHighSurrogate() && index + 1 < length && this[index + 1].isLowSurrogate()) 2 else 1

/** 取 Unicode code point */
internal fun String.codePointAt(index: Int): Int {
    val unit = this[index]
    // An unpaired high surrogate, or one at the end of the string, returns its own code unit.
    if (unit.isHighSurrogate() && index + 1 < length) {
        val low = this[index + 1]
        if (low.isLowSurrogate()) {
            // D83D followed by DE00 gives 0x3D shl 10 + 0x200 + 0x10000 = 0x1F600.
            return ((unit.code - 0xD800) shl 10) + (low.code - 0xDC00) + 0x10000
        }
    }
    return unit.code
}

/** 近似 emoji 判定：补充平面符号 + BMP Symbol 类别 */
internal fun isEmoji(cp: Int): Boolean {
    // 补充平面（emoji 大多在此区）
    if (cp in 0x1F000..0x1FFFF) return true
    // BMP 内 U+2C00 及以上的 Other Symbol
    if (cp <= 0xFFFF && cp > 0x2BFF) {
        // cp is at most 0xFFFF here, so the conversion to Char keeps every bit.
        val ch = cp.toChar()
        return ch.category == CharCategory.OTHER_SYMBOL
    }
    return false
}

/** 是否为字母或数字等单词字符（含全角字母数字及拉丁扩展字母） */
internal fun isWordChar(c: Char): Boolean =
    c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' ||
        c in '０'..'９' || c in 'À'..'ʯ' || c in 'Ḁ'..'ỿ' ||
        c in 'Ａ'..'Ｚ' || c in 'ａ'..'ｚ'
