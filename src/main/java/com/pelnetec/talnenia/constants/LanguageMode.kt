/*
 * UI languages, each paired with its language tag.
 */
package com.pelnetec.talnenia.constants

enum class LanguageMode(val value: String) {
    SimplifiedChinese("zh-Hans"),
    TraditionalChinese("zh-Hant"),
    English("en");

    companion object {
        /**
         * Only "en" and "zh-Hant" are matched exactly, so anything else, including "zh-Hans" or
         * "fr", yields SimplifiedChinese.
         */
        fun contentOf(value: String): LanguageMode {
            return when (value) {
                "en" -> English
                "zh-Hant" -> TraditionalChinese
                else -> SimplifiedChinese
            }
        }
    }
}
