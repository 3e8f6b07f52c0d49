package app.reader5

import java.text.Normalizer
import java.util.regex.Pattern

/**
 * Normalizes synthetic Latin-encoded Hebrew input to standard Unicode.
 *
 * The input uses Latin characters that stand for Hebrew letters and vowels (nikud).
 * This rewriter:
 * 1. Maps base consonants to Hebrew letters
 * 2. Maps nikud characters to Unicode combining marks
 */
object HebrewNormalizer {

    /**
     * Values may be longer than one char: several add a dagesh or shin/sin dot after the letter,
     * so one input char can become two or three.
     */
    private val charToHebrew: Map<Char, String> = mapOf(
        // 単子音字 (Single consonants)
        ')' to "א", 'b' to "ב", 'd' to "ד", 'h' to "ה", 'w' to "ו",
        '+' to "ט", 'y' to "י", 'k' to "כ", 'l' to "ל", 'm' to "מ", 'n' to "נ",
        's' to "ס", '(' to "ע", 'r' to "ר", '\$' to "\u05e9\u05c1", '&' to "\u05e9\u05c2", 't' to "ת",
        '|' to "ך", '{' to "ם", '}' to "ן", '\\' to "ן",
        // 二重字 (Doubled consonants)
        'B' to "ב\u05bc", 'D' to "ד\u05bc", 'K' to "כ\u05bc", 'T' to "ת\u05bc", '>' to "\u05e9\u05bc\u05c2",
        // 完全母音記号 (Full vowel signs)
        'O' to "\u05d5\u05b9",
        'q' to "\u05e7"
    )

    /**
     * Each vowel char maps to exactly one combining point.
     */
    private val vowelMap: Map<Char, Char> = mapOf(
        'a' to '\u05b7', 'e' to '\u05b6', 'f' to '\u05b8', 'i' to '\u05b4', 'o' to '\u05b9',
        ':' to '\u05b0', '"' to '\u05b5', 'A' to '\u05b2', 'E' to '\u05b1'
    )

    /**
     * Groups: 1 is the opening tag, 2 its class value, 3 the text up to the next '<', 4 the
     * closing tag.
     */
    private val languagePattern = Regex("(<span\\b[^>]*\\bclass\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>)([^<]*)(</span>)", RegexOption.IGNORE_CASE)
    private val whitespacePattern = Regex("\\s+")
    private val readerSupport = Regex(Pattern.quote("shebrew"), RegexOption.IGNORE_CASE)

    /**
     * Normalizes keyboard-synthetic Hebrew to standard Hebrew Unicode (NFC).
     * Input that already contains Hebrew Unicode only gets '>' (also as `&gt;`) mapped and is NFC-normalized.
     */
    fun normalize(synthetic: String): String {
        // Empty input is returned as is.
        if (synthetic.isEmpty()) return synthetic
        // If text contains actual Hebrew unicode, assume it's already Hebrew.
        if (synthetic.any { it.code in 0x0590..0x05FF }) {
            // One char in the Hebrew block is enough to take this path, so any Latin letters in
            // mixed text stay untouched.
            return Normalizer.normalize(
                synthetic
                    .replace("&gt;", charToHebrew.getValue('>'))
                    .replace(">", charToHebrew.getValue('>')),
                Normalizer.Form.NFC
            )
        }

        // Tokenizer: keeps unknown glyphs and ASCII as they are instead of dropping them.
        val tokens = buildList<Token>(synthetic.length) {
            var index = 0
            while (index < synthetic.length) {
                val char = synthetic[index]
                // A whole entity becomes one token, so its '&' is never mapped on its own; numeric
                // and unknown named entities keep their raw text.
                val entityEnd = entityEndIfKnown(synthetic, index)
                if (entityEnd > index) {
                    val entity = synthetic.substring(index, entityEnd)
                    // Decoded entity chars are mapped like typed ones, e.g. "&amp;" becomes the
                    // '&' letter and "&quot;" the '"' vowel.
                    add(Token(entity, entityCharacter(entity)))
                    index = entityEnd
                    continue
                }
                // A surrogate pair stays one token with no char, so it is copied as is; a lone
                // surrogate falls through as an ordinary char.
                if (char.isHighSurrogate() && index + 1 < synthetic.length &&
                    synthetic[index + 1].isLowSurrogate()
                ) {
                    add(Token(synthetic.substring(index, index + 2), null))
                    index += 2
                    continue
                }
                add(Token(char.toString(), char))
                index++
            }
            // Tokens are processed in reverse order.
            reverse()
        }

        // Extra capacity only allows for the multi-char mappings.
        return buildString(synthetic.length + 8) {
            tokens.forEach { token ->
                val letter = token.synthetic?.let(charToHebrew::get)
                if (letter != null) {
                    append(letter)
                } else {
                    // Vowel marks are only attached after a Hebrew letter or mark;
                    // otherwise the raw text of the token is kept.
                    val nikud = token.synthetic?.let(vowelMap::get)
                    // The range covers the points and the letters, so vowels attach after a
                    // letter, after its dagesh or dot, or after another vowel.
                    val lastChar = lastOrNull()
                    when {
                        // Any other token, including a vowel char with nothing Hebrew before it,
                        // keeps its raw text.
                        nikud != null && lastChar != null && lastChar in '\u05b0'..'\u05ea' -> append(nikud)
                        else -> append(token.raw)
                    }
                }
            }
        }.let { Normalizer.normalize(it, Normalizer.Form.NFC) }
    }

    /**
     * Returns the index just past ';' for a well-formed entity, or -1, so a lone '&' stays a plain
     * char.
     */
    private fun entityEndIfKnown(text: String, start: Int): Int {
        if (text[start] != '&') return -1
        var end = start + 1
        if (end >= text.length) return -1
        // Numeric form needs at least one decimal digit, or one hex digit after 'x' or 'X', and a
        // closing ';'.
        if (text[end] == '#') {
            var hex = false
            end++
            if (end < text.length && (text[end] == 'x' || text[end] == 'X')) {
                hex = true
                end++
            }
            val numberStart = end
            while (end < text.length && (if (hex) text[end].isLetterOrDigit() && (
                        text[end] in '0'..'9' || text[end].lowercaseChar() in 'a'..'f'
                        ) else text[end] in '0'..'9')
            ) end++
            return if (end > numberStart && end < text.length && text[end] == ';') end + 1 else -1
        }

        val characterStart = end
        // Named entities start with an ASCII letter and continue with ASCII letters or digits.
        if (text[end] !in 'a'..'z' && text[end] !in 'A'..'Z') return -1
        while (end < text.length && (text[end] in 'a'..'z' || text[end] in 'A'..'Z' || text[end] in '0'..'9')) end++
        return if (end > characterStart && end < text.length && text[end] == ';') end + 1 else -1
    }

    /**
     * Only these five names are decoded; every other entity yields null and stays raw.
     */
    private fun entityCharacter(entity: String): Char? = when (entity) {
        "&gt;" -> '>'
        "&lt;" -> '<'
        "&amp;" -> '&'
        "&quot;" -> '"'
        "&apos;" -> '\''
        else -> null
    }

    /** One input unit: its raw text and, for a single char or a decoded entity, that char. */
    private class Token(val raw: String, val synthetic: Char?)
}
