/*
 * Converts between Chinese numeral strings and Int values. Two lookup tables map digit characters,
 * including variant and formal forms, and unit characters to numbers. isChineseNumeral and parse
 * read those tables, while toChinese writes only the simplified digits from DIGIT_CHARS plus 十 and
 * 百. parse chooses between two modes: place-value accumulation when any unit character is present,
 * otherwise digit-by-digit concatenation.
 */
package app.search

object ChineseNumerals {

    /**
     * Indexed by digit value 0 to 9, and toChinese relies on that order.
     */
    val DIGIT_CHARS = arrayOf("零", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    private val DIGIT_VALUES = mapOf(
        '零' to 0, '〇' to 0, '○' to 0,
        '一' to 1, '二' to 2, '三' to 3, '四' to 4,
        '五' to 5, '六' to 6, '七' to 7, '八' to 8,
        '九' to 9,
        '两' to 2, '兩' to 2,
        '壹' to 1, '贰' to 2, '貳' to 2, '叁' to 3,
        '參' to 3, '肆' to 4, '伍' to 5, '陆' to 6,
        '陸' to 6, '柒' to 7, '捌' to 8, '玖' to 9
    )

    /**
     * 廿, 卄, 卅 and 卌 hold whole tens rather than multipliers, and parse adds them as they are.
     */
    private val UNIT_VALUES = mapOf(
        '十' to 10, '拾' to 10,
        '百' to 100, '佰' to 100,
        '千' to 1000, '仟' to 1000,
        '廿' to 20, '卄' to 20,
        '卅' to 30, '卌' to 40
    )

    /**
     * True for any character in either table, so a lone unit such as 百 also counts.
     */
    fun isChineseNumeral(c: Char): Boolean = c in DIGIT_VALUES || c in UNIT_VALUES

    /**
     * 将中文数字（基本十进制）字符串解析为阿拉伯整数。
     * 支持形式如："二十三"、"一百零五"、"两千零八"、大写 "壹贰叁" 等。
     * 不支持小数或万/亿（单位最高千）。
     * 解析失败返回 null。
     */
    fun parse(token: String): Int? {
        if (token.isEmpty()) return null

        // 如果包含单位字符，按基本十进制解析
        val containsUnit = token.any { it in UNIT_VALUES }
        if (containsUnit) {
            var total = 0
            // Holds the digit waiting for a unit, and null means no digit has appeared since the
            // last unit. Only the most recent digit before a unit is used as its multiplier.
            var lastDigit: Int? = null
            for (c in token) {
                val unit = UNIT_VALUES[c]
                if (unit != null) {
                    // 单位前没有数字或数字为零时按 1 计
                    val multiplier = if (lastDigit != null && lastDigit != 0) lastDigit else 1
                    val addition = if (unit == 20 || unit == 30 || unit == 40) {
                        // 廿=20, 卅=30, 卌=40（简化：忽略前置数字）
                        unit
                    } else {
                        multiplier * unit
                    }
                    total += addition
                    lastDigit = null
                } else {
                    // Any character found in neither table makes the whole token fail with null.
                    val d = DIGIT_VALUES[c] ?: return null
                    lastDigit = if (c == '零' || c == '〇' || c == '○') 0 else d
                }
            }
            // A trailing digit with no unit is the ones place. Example: 一百零五 adds 100 at 百, then 零
            // and 五 leave lastDigit 5, giving 105.
            total += lastDigit ?: 0
            return total
        }

        // 纯数字串：逐位十进制（格式“零贰三”等）；单字则取值
        var acc = 0
        for (c in token) {
            if (c !in DIGIT_VALUES) return null
            val d = DIGIT_VALUES[c]!!
            acc = acc * 10 + d
        }
        return acc
    }

    /**
     * 将阿拉伯整数转换为简体中文数字字符串（仅 0 ~ 999），
     * 如 17 → "十七"；超出范围时返回阿拉伯数字字符串。
     */
    fun toChinese(num: Int): String {
        // Values outside 0..999 fall back to Arabic digits.
        if (num < 0 || num > 999) return num.toString()
        val digits = DIGIT_CHARS
        return when {
            num < 10 -> digits[num]
            // Teens drop the leading 一, so 17 gives 十七 and 10 gives 十.
            num < 20 -> {
                val ones = num % 10
                if (num == 10) "十" else "十" + digits[ones]
            }
            num < 100 -> {
                val tens = num / 10
                val ones = num % 10
                // Example: 40 gives 四十 and 45 gives 四十五.
                digits[tens] + "十" + if (ones == 0) "" else digits[ones]
            }
            else -> {
                // Example: 305 gives 三百零五, 310 gives 三百一十 because the tens digit is always written
                // here, and 300 gives 三百.
                val hundreds = num / 100
                val remainder = num % 100
                buildString {
                    append(digits[hundreds])
                    append("百")
                    if (remainder != 0) {
                        when {
                            remainder < 10 -> {
                                // 百后十位缺省为零："一百三" → "一百零三"
                                append("零")
                                append(digits[remainder])
                            }
                            else -> {
                                val tens = remainder / 10
                                val ones = remainder % 10
                                append(digits[tens])
                                append("十")
                                if (ones != 0) append(digits[ones])
                            }
                        }
                    }
                }
            }
        }
    }
}
