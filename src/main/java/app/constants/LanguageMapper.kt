package app.constants

/**
 * The [Language] whose tag is [code] ("zh-Hans", "zh-Hant-TW", "en" ...); a tag that names no
 * language gives [Language.SimplifiedChinese], the market a fresh install starts with.
 */
fun fromLanguageCode(code: String): Language =
    Language.values().firstOrNull { it.value == code } ?: Language.SimplifiedChinese
