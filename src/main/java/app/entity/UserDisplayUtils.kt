/*
 * Derives display strings for a user from name, account, country code and userId: a one-grapheme
 * avatar label, a masked account, a stable avatar color and a "user_" fallback name. Text is cut
 * by splitGraphemes, which rebuilds clusters from code points through appendCodePoint, so emoji
 * and flags are not split. Phone accounts go through parsePhoneNumber, which relies on
 * normalizePhone for the country prefix. Blank or unparseable accounts fall back to anonymousName
 * or maskFallback.
 */
package app.entity

import hashing.Digests

/**
 * 用户展示工具：结合账号/国家码/名称构建展示用字符串。
 */
object UserDisplayUtils {

    val avatarColors = listOf(
        "#B64B20",
        "#F97316",
        "#EAB308",
        "#40BF60",
        "#3B82F6",
        "#A855F7",
        "#EC4899"
    )

    /**
     * 以 UTF-16 形式把码点追加到 builder（补充平面字符拆成代理对）。
     */
    fun appendCodePoint(cp: Int, builder: StringBuilder) {
        // Example: 0x1F600 gives v = 0xF600, high unit 0xD83D (0xD800 + 0x3D) and low unit 0xDE00
        // (0xDC00 + 0x200).
        if (cp >= 0x10000) {
            val v = cp - 0x10000
            builder.append((0xD800 + (v shr 10)).toChar())
            builder.append((0xDC00 + (v and 0x3FF)).toChar())
            return
        }
        builder.append(cp.toChar())
    }

    fun avatarColorFor(userId: String): String {
        val bytes = userId.encodeToByteArray()
        var index = 0
        for (b in bytes) {
            // Sums the unsigned UTF-8 bytes modulo the palette size, so a given userId keeps its
            // color; "ab" gives 97 % 7 = 6, then 104 % 7 = 6, index 6, and an empty userId gives
            // index 0.
            index = (index + (b.toInt() and 0xFF)) % avatarColors.size
        }
        return avatarColors[index]
    }

    fun resolveDisplayName(
        displayName: String,
        accountType: Int,
        account: String,
        countryCode: String,
        userId: String
    ): String {
        // Returns one grapheme: the first of the trimmed name, else of the account, with mobile
        // accounts using the first national digit. Every fallback takes the first character of
        // anonymousName, which is "u" from its "user_" prefix.
        val trimmedName = displayName.trim()
        if (trimmedName.isNotEmpty()) return trimmedName.splitGraphemes().first()
        val trimmedAccount = account.trim()
        if (trimmedAccount.isNotEmpty()) {
            if (AccountType.fromValue(accountType) == AccountType.Mobile) {
                val parts = parsePhoneNumber(trimmedAccount, countryCode)
                return if (parts != null) parts.nationalNumber.take(1)
                else anonymousName(userId).take(1)
            }
            return trimmedAccount.splitGraphemes().first()
        }
        return anonymousName(userId).take(1)
    }

    fun maskAccount(
        account: String,
        accountType: Int,
        countryCode: String,
        userId: String
    ): String {
        if (account.isBlank()) return anonymousName(userId)
        return when (AccountType.fromValue(accountType)) {
            AccountType.Mobile -> {
                // Example: "13812345678" with countryCode "86" normalizes the code to "+86"; the
                // 11-digit national part becomes "138****5678", giving "+86 138****5678". Two
                // digits keep one, as in "5****", and a single digit becomes "****".
                val parts = parsePhoneNumber(account, countryCode) ?: return maskFallback(account)
                val national = parts.nationalNumber
                val masked = when {
                    national.length >= 8 -> national.take(3) + "****" + national.takeLast(4)
                    national.length >= 3 -> national.take(1) + "****" + national.takeLast(1)
                    national.length == 2 -> national.take(1) + "****"
                    else -> "****"
                }
                if (parts.countryCode.isEmpty()) masked else "${parts.countryCode} $masked"
            }
            AccountType.Email -> {
                val trimmed = account.trim()
                val atIndex = trimmed.indexOf('@')
                // The first '@' splits local part from domain; no '@' (index -1), a leading '@' or
                // a trailing '@' sends the account to maskFallback.
                if (atIndex <= 0 || atIndex == trimmed.lastIndex) {
                    maskFallback(account)
                } else {
                    val local = trimmed.substring(0, atIndex)
                    val domain = trimmed.substring(atIndex + 1)
                    val graphemes = local.splitGraphemes()
                    // Two to six graphemes keep only the first, so "alice" becomes "a****"; longer
                    // local parts keep three plus the last at the same length, so "abcdefgh"
                    // becomes "abc****h".
                    val maskedLocal = when {
                        graphemes.size == 1 -> local
                        graphemes.size in 2..6 -> graphemes.first() + "*".repeat(graphemes.size - 1)
                        else -> graphemes.take(3).joinToString("") + "*".repeat(graphemes.size - 4) + graphemes.last()
                    }
                    "$maskedLocal@$domain"
                }
            }
            else -> maskFallback(account)
        }
    }

    fun maskFallback(account: String): String {
        val graphemes = account.trim().splitGraphemes()
        // Zero or one grapheme is hidden entirely; otherwise only the first shows, so "bob"
        // becomes "b****".
        return if (graphemes.size <= 1) "****" else graphemes.first() + "****"
    }

    fun parsePhoneNumber(account: String, countryCode: String): PhoneParts? {
        val code = normalizePhone(countryCode)
        // Spaces, hyphens and parentheses are stripped; a "+" number must begin with the
        // normalized prefix, so "+86 138-1234" with "86" yields "1381234", while a "+" number with
        // an empty or different code returns null.
        val number = account.trim().replace(" ", "").replace("-", "")
            .replace("(", "").replace(")", "")
        val digits = when {
            number.startsWith("+") -> {
                if (code.isEmpty() || !number.startsWith(code)) return null
                number.removePrefix(code)
            }
            else -> number
        }
        if (digits.isEmpty()) return null
        if (!digits.all { it.isDigit() }) return null
        return PhoneParts(countryCode = code, nationalNumber = digits)
    }

    fun normalizePhone(raw: String): String {
        val trimmed = raw.trim().removePrefix("+")
        val digits = trimmed.filter { it.isDigit() }
        // Keeps only digits after an optional leading "+", so " +1-684 " yields "+1684" and input
        // with no digits yields "".
        return if (digits.isEmpty()) "" else "+$digits"
    }

    fun anonymousName(userId: String): String {
        val digest = Digests.hexDigest(userId.encodeToByteArray())
        val suffix = buildString {
            val letters = "abcdefghijklmnopqrstuvwxyz0123456789"
            // Each of the first four two-character pairs of the digest is read as base 16 and
            // reduced modulo 36 to pick a letter or digit; pair "ff" gives 255 % 36 = 3, the
            // letter 'd'.
            repeat(4) { i ->
                val index = digest.substring(i * 2, i * 2 + 2).toInt(16) % letters.length
                append(letters[index])
            }
        }
        return "user_$suffix"
    }

    /**
     * 按用户感知的字符切分：区域旗帜成对合并，并吸收其后的组合符号与零宽连接序列。
     */
    fun String.splitGraphemes(): List<String> {
        if (isEmpty()) return emptyList()
        // The first pass decodes UTF-16 into code points; a surrogate without its partner is kept
        // as its own code unit value.
        val codePoints = ArrayList<Int>(length)
        var index = 0
        while (index < length) {
            val high = this[index]
            if (high.isHighSurrogate() && index + 1 < length) {
                val low = this[index + 1]
                if (low.isLowSurrogate()) {
                    codePoints.add(
                        0x10000 + ((high.code - 0xD800) shl 10) + (low.code - 0xDC00)
                    )
                    index += 2
                    continue
                }
            }
            codePoints.add(high.code)
            index++
        }

        fun isRegionalIndicator(cp: Int): Boolean = cp in 0x1F1E6..0x1F1FF
        fun isCombining(cp: Int): Boolean = cp in 0x0300..0x036F || cp in 0xFE00..0xFE0F ||
            cp in 0xE0100..0xE01EF || cp in 0x1F3FB..0x1F3FF || cp == 0x20E3 ||
            cp in 0x1AB0 until 0x1B00 || cp in 0x1DC0 until 0x1E00 || cp in 0x20D0 until 0x2100 ||
            cp in 0x0483 until 0x048A || cp in 0x0591..0x05BD || cp in 0x0610..0x061A ||
            cp in 0x064B..0x065F || cp in 0x3099 until 0x309B
        fun isZwj(cp: Int): Boolean = cp == 0x200D

        val result = mutableListOf<String>()
        var i = 0
        while (i < codePoints.size) {
            val builder = StringBuilder()
            val first = codePoints[i]
            appendCodePoint(first, builder)
            i += 1

            // Two adjacent regional indicators form one flag; a third one starts the next cluster.
            if (isRegionalIndicator(first) && i < codePoints.size && isRegionalIndicator(codePoints[i])) {
                appendCodePoint(codePoints[i], builder)
                i += 1
            }

            // Combining marks such as 0x0301 after "e" join that cluster, giving one grapheme for
            // "e" plus the mark.
            while (i < codePoints.size) {
                val cp = codePoints[i]
                if (isCombining(cp)) {
                    appendCodePoint(cp, builder)
                    i += 1
                } else if (isZwj(cp) && i + 1 < codePoints.size) {
                    appendCodePoint(cp, builder)
                    appendCodePoint(codePoints[i + 1], builder)
                    i += 2
                } else {
                    break
                }
            }

            result.add(builder.toString())
        }
        return result
    }
}
