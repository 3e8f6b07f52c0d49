package app.reader5

import java.util.regex.Pattern

/**
 * Normalizes Greek text written with Latin-letter transliterations, Private Use Area (PUA)
 * characters, or standard Unicode Greek into NFC form, with the diacritical marks on each
 * Greek letter put into a consistent order.
 */

object GreekNormalizer {
    /**
     * Transliteration characters for the Greek diacritical marks → Unicode combining marks.
     */
    private val diacriticMap: Map<Char, Char> = mapOf(
        ')' to '\u0313',  // smooth breathing
        '(' to '\u0314',  // rough breathing
        '/' to '\u0301',  // acute
        '\\' to '\u0300', // grave
        '=' to '\u0342',  // perispomeni
        '|' to '\u0345',  // iota subscript
        '+' to '\u0308',  // diaeresis
    )

    /**
     * Characters for long vowels, each written with an iota subscript.
     */
    private val longVowelMap: Map<Char, Char> = mapOf(
        '#' to '\u03B1',  // alpha
        '$' to '\u03B7',  // eta
        '%' to '\u03C9',  // omega
    )

    /**
     * Combining marks that are collected after a Greek letter, with their type.
     */
    private val markTypeMap: Map<Char, Int> = mapOf(
        '\u0313' to 0,  // smooth breathing
        '\u0314' to 0,  // rough breathing
        '\u0308' to 0,  // diaeresis
        '\u0301' to 1,  // acute
        '\u0300' to 1,  // grave
        '\u0342' to 1,  // perispomeni
        '\u0345' to 2   // iota subscript
    )

    /**
     * Orders combining marks by their markTypeMap type (breathing/diaeresis, then accent, then
     * iota subscript); marks of one type keep their order.
     */
    private val markOrder: Comparator<Char> = compareBy { markTypeMap[it] ?: Int.MAX_VALUE }

    /**
     * Group of each combining mark; a letter keeps only one mark per group.
     */
    internal val capitalLetterMap: Map<Char, Char> = mapOf(
        '\u0313' to 'B',  // smooth breathing
        '\u0314' to 'B',  // rough breathing
        '\u0301' to 'A',  // acute
        '\u0300' to 'A',  // grave
        '\u0342' to 'A',  // perispomeni
        '\u0345' to 'I',  // iota subscript
        '\u0308' to 'D'   // diaeresis
    )

    /**
     * Greek vowels, both lowercase and uppercase. Diacritics that follow
     * a vowel are attached to it; pending diacritics go to the next vowel.
     */
    private val vowels: Set<Char> = "αεηιουωΑΕΗΙΟΥΩ".toSet()

    /**
     * Rho characters, both lowercase and uppercase. Breathings that
     * follow a rho are attached to it.
     */
    private val rhoSet: Set<Char> = "ρΡ".toSet()

    /**
     * Latin transliteration letters → lowercase Greek letters.
     */
    private val latinToGreekMap: Map<Char, Char> = mapOf(
        'a' to 'α', 'b' to 'β', 'g' to 'γ', 'd' to 'δ', 'e' to 'ε',
        'z' to 'ζ', 'h' to 'η', 'q' to 'θ', 'i' to 'ι', 'k' to 'κ',
        'l' to 'λ', 'm' to 'μ', 'n' to 'ν', 'c' to 'ξ', 'o' to 'ο',
        'p' to 'π', 'r' to 'ρ', 's' to 'σ', 'j' to 'ς', 't' to 'τ',
        'u' to 'υ', 'f' to 'φ', 'x' to 'χ', 'y' to 'ψ', 'w' to 'ω',
    )

    /**
     * Latin transliteration letters → uppercase Greek letters.
     */
    private val latinToGreekUpperMap: Map<Char, Char> = mapOf(
        'A' to 'Α', 'B' to 'Β', 'G' to 'Γ', 'D' to 'Δ', 'E' to 'Ε',
        'Z' to 'Ζ', 'H' to 'Η', 'Q' to 'Θ', 'I' to 'Ι', 'K' to 'Κ',
        'L' to 'Λ', 'M' to 'Μ', 'N' to 'Ν', 'C' to 'Ξ', 'O' to 'Ο',
        'P' to 'Π', 'R' to 'Ρ', 'S' to 'Σ', 'T' to 'Τ', 'U' to 'Υ',
        'F' to 'Φ', 'X' to 'Χ', 'Y' to 'Ψ', 'W' to 'Ω',
    )
    private val spanPattern = Regex("(<span\\b[^>]*\\bclass\\s*=\\s*[\"']([^\"']*)[\"'][^>]*>)([^<]*)(</span>)", RegexOption.IGNORE_CASE)
    private val whitespacePattern = Regex("\\s+")
    private val greekScript = Regex(Pattern.quote("SGREEK"), RegexOption.IGNORE_CASE)

    /**
     * Converts Greek text from PUA codepoints or Latin transliterations
     * into Unicode NFC, with the diacritical marks of each letter ordered.
     */
    fun normalize3(input: String): String {
        // Empty input is returned as is, before any parsing or normalization runs.
        if (input.isEmpty()) return input

        // First pass: handle diacritical marks combining
        val entities = ArrayList<ComposeBuffer>(input.length)
        // Marks seen with no vowel or rho before them wait here until the next vowel or long vowel
        // takes them. Consonants do not clear them, so "(rh" puts the rough breathing on η, not on
        // ρ.
        val pendingDiacritics = ArrayList<Char>(2)
        var idx = 0
        while (idx < input.length) {
            var c = input[idx]
            var b: Char?
            // Keep HTML named/numeric character references (e.g.
            // &#7979; or &amp;) as a single token, so the ampersand and
            // entity characters are never read as Latin-letter keyboard
            // input. The token takes no pending diacritics.
            var ampEnd = -1
            if (c == '&' && idx < input.length && input[idx] == '&') {
                var k = idx + 1
                if (k < input.length) {
                    if (input[k] == '#') {
                        k++
                        val hex = k < input.length && (input[k] == 'x' || input[k] == 'X')
                        if (hex) k++
                        while (k < input.length) {
                            val ch = input[k]
                            val digit = if (hex) {
                                ch in '0'..'9' || ch in 'a'..'f' || ch in 'A'..'F'
                            } else {
                                ch in '0'..'9'
                            }
                            if (!digit) break
                            k++
                        }
                        // A numeric reference needs at least one digit after "&#" or "&#x" and a
                        // closing ';'. For "&#65;" at idx 0, k stops at 4 and ampEnd is 5.
                        if (k > idx + 2 + (if (hex) 1 else 0) && k < input.length && input[k] == ';') {
                            ampEnd = k + 1
                        }
                    } else if (input[k] in 'a'..'z' || input[k] in 'A'..'Z') {
                        while (k < input.length && (input[k] in 'a'..'z' || input[k] in 'A'..'Z' || input[k] in '0'..'9')) {
                            k++
                        }
                        // A named reference also needs a closing ';'. Without it, "&amp" fails and
                        // its letters are read as transliteration, giving α μ π.
                        if (k > idx + 1 && k < input.length && input[k] == ';') {
                            ampEnd = k + 1
                        }
                    }
                }
            }
            // When no reference is found, '&' passes through as a plain character. A following '#'
            // is then read as the long-vowel key for alpha with iota subscript.
            if (ampEnd > idx) {
                val tok = StringBuilder()
                for (p in idx until ampEnd) tok.append(input[p])
                entities.add(ComposeBuffer(tok.toString()))
                idx = ampEnd
                continue
            }
            // Convert PUA codepoints (F000-F0FF) to 00-FF
            if (c.code in 0xF000..0xF0FF) {
                // PUA characters are shifted down before every lookup, so U+F029 acts exactly like
                // ')' as a smooth breathing.
                c = (c.code - 0xF000).toChar()
            }
            val diacritic = diacriticMap[c]
            if (diacritic != null) {
                b = diacritic
                // This is a diacritical mark - try to combine with
                // previous vowel or rho.
                val lastEntry = entities.lastOrNull()
                if (lastEntry != null) {
                    val base = lastEntry.base
                    // Only a single-character vowel or rho base takes a trailing mark. A kept
                    // reference token or a precomposed letter such as ά never does, and rho
                    // accepts breathings only, so an accent after ρ waits for the next vowel.
                    if (base.length == 1 && (
                                base[0] in vowels || (base[0] in rhoSet && (b == '\u0313' || b == '\u0314'))
                            )) {
                        // Repeats are not filtered here: "e//" puts two acutes on ε, and the
                        // second pass keeps one.
                        lastEntry.addChar(b)
                        idx++
                        continue
                    }
                }
                // No previous vowel or can't combine - add to pending
                if (b !in pendingDiacritics) {
                    // A repeated pending mark is dropped, so "))a" gives α with a single smooth
                    // breathing.
                    pendingDiacritics.add(b)
                }
                idx++
                continue
            }

            // Long vowel with iota subscript; it also takes any
            // pending diacritics
            val longVowelChar = longVowelMap[c]
            if (longVowelChar != null) {
                // The three keys give lowercase letters only, and the iota subscript is added
                // after any pending marks.
                val entry = ComposeBuffer(longVowelChar.toString())
                for (pending in pendingDiacritics) {
                    entry.addChar(pending)
                }
                pendingDiacritics.clear()
                entry.addChar('\u0345')
                entities.add(entry)
                idx++
                continue
            }

            // Map Latin characters to Greek - check both lowercase and
            // uppercase versions of Latin-to-Greek map.
            val latinChar = c
            // 's' always gives medial σ. Final ς comes only from 'j', and the uppercase table has
            // no key for it.
            b = latinToGreekMap[latinChar]
            if (b == null) {
                b = latinToGreekUpperMap[latinChar]
            }
            if (b != null) {
                c = b
            }

            // Characters found in no table, such as digits, spaces or Unicode Greek, go through
            // unchanged.
            val entry = ComposeBuffer(c.toString())

            // The vowel set holds bare letters only, so a precomposed vowel leaves pending marks
            // for the next bare vowel.
            if (c in vowels) {
                // Attach pending diacritics to this vowel
                for (pending in pendingDiacritics) {
                    entry.addChar(pending)
                }
                pendingDiacritics.clear()
            }

            entities.add(entry)
            idx++
        }

        // Join entities to string
        val sb = StringBuilder()
        for (entry in entities) {
            sb.append(entry.base)
            // Each entry's collected marks are ordered by their markTypeMap type.
            val pendingList = entry.pendingChars.sortedWith(markOrder)
            for (d in pendingList) {
                sb.append(d)
            }
        }
        // Marks still pending at the end are emitted as trailing combining characters with no base
        // of their own.
        for (d in pendingDiacritics) {
            sb.append(d)
        }

        // Get NFD form for joined string: base chars followed by
        // combining marks.
        val nfdStr = java.text.Normalizer.normalize(sb.toString(), java.text.Normalizer.Form.NFD)

        // Second pass on NFD string to order diacritical marks on base character
        val result = StringBuilder(nfdStr.length)
        var j = 0
        while (j < nfdStr.length) {
            val c = nfdStr[j]
            result.append(c)
            j++

            // Only for Greek letters: collect the following marks, keeping
            // one per group, and append them in order.
            if ((c.code in 0x0370..0x03FF || c.code in 0x1F00..0x1FFF)
                && c.isLetter()) {
                // After NFD, marks from precomposed input and from transliteration sit in one run,
                // so the one-per-group rule covers both. The run ends at the first mark missing
                // from markTypeMap, and marks after that keep their place.
                val marks = ArrayList<Char>(3)
                while (j < nfdStr.length && nfdStr[j] in markTypeMap) {
                    val mark = nfdStr[j]
                    val capMark = capitalLetterMap[mark]
                    if (capMark != null && marks.isNotEmpty()) {
                        // The first mark of a group wins, so acute then grave keeps only the
                        // acute. Breathing and diaeresis are separate groups, so a letter can keep
                        // both.
                        val alreadyHas = marks.any { m -> capitalLetterMap[m] == capMark }
                        if (alreadyHas) {
                            j++
                            continue
                        }
                    }
                    marks.add(nfdStr[j])
                    j++
                }
                // markOrder sets the final order of the kept marks before NFC recomposes
                // them.
                val orderedMarks = marks.sortedWith(
                    markOrder
                )
                for (m in orderedMarks) {
                    result.append(m)
                }
            }
        }

        // Recompose to NFC for canonical form
        return java.text.Normalizer.normalize(result, java.text.Normalizer.Form.NFC)
    }
}
