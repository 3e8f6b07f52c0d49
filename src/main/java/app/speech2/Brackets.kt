package app.speech2

/** The brackets that speech text tracks (AssetRequestHandler.trackBracket), as ChineseTextUtils holds them. */
internal object Brackets {
    /** Each opening bracket with its closing one. */
    @Suppress("UNCHECKED_CAST")
    val pairs: Map<Char, Char> get() = ChineseTextUtils.BRACKET_PAIRS as Map<Char, Char>

    /** The closing brackets. */
    @Suppress("UNCHECKED_CAST")
    val closers: Set<Char> get() = ChineseTextUtils.CLOSING_BRACKETS as Set<Char>
}
